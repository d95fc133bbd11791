/*
 * Builds graph nodes and edges from resource rows and predefined rules, and runs the registered
 * graph processors over a stored view. createModelItemData turns a resource query row into item
 * data. createNode and createEdge attach that data as serialized user data, along with effect and
 * behavior user data that they resolve through the predefined facade and the config manager.
 * createProcessorGraph copies view parameter values into processor parameters and then, for each
 * processor entry, resolves placeholder arguments and calls the processor. It merges the returned
 * graph's user data, nodes and edges into the main graph through addNodeToGraph.
 */
package com.callaria.live.graph.process;

import com.callaria.live.config.ConfigManager;
import com.callaria.live.config.entity.BehaviorTemplate;
import com.callaria.live.config.entity.Effect;
import com.callaria.live.config.predefined.PredefinedManager;
import com.callaria.live.data.enginer.QueryFilter;
import com.callaria.live.data.enginer.ResultSetIterator;
import com.callaria.live.data.enginer.model.DataField;
import com.callaria.live.data.enginer.model.DataSet;
import com.callaria.live.data.rdb.CoreDBConstant;
import com.callaria.live.datasource.DataSourceManager;
import com.callaria.live.datasource.DataSourceQuery;
import com.callaria.live.datasource.entity.ResourceModel;
import com.callaria.live.datasource.entity.RowDataEntity;
import com.callaria.live.graph.entity.GraphData;
import com.callaria.live.graph.entity.GraphObject;
import com.callaria.live.graph.entity.GraphParameterEntry;
import com.callaria.live.graph.entity.GraphProcessorEntry;
import com.callaria.live.graph.entity.GraphProcessorObject;
import com.callaria.live.graph.entity.ModelDataEntity;
import com.callaria.live.graph.entity.ModelItemBehavior;
import com.callaria.live.graph.entity.ModelItemData;
import com.callaria.live.graph.entity.ModelItemDataEntry;
import com.callaria.live.graph.entity.ModelItemEffect;
import com.callaria.live.graph.impl.GraphFacadeImpl;
import com.callaria.live.graph.process.entity.GraphProcessParam;
import com.callaria.live.project.GraphHelper;
import com.callaria.live.subgraph.GraphUserDatumConstant;
import com.callaria.live.util.DocumentHelper;
import com.callaria.live.util.StringEscapeUtil;
import com.callaria.mRavis.model.DefaultGraph;
import com.callaria.mRavis.model.IEdge;
import com.callaria.mRavis.model.IGraph;
import com.callaria.mRavis.model.INode;
import com.callaria.mRavis.model.IPort;
import com.callaria.mRavis.model.TextEditNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * @Function：图处理器帮助类
 */
public class GraphProcessorHelper {
	private static final Log logger = LogFactory.getLog(GraphProcessorHelper.class);

	/**
	 * Shared facade used by createProcessorGraph to load a view by id when no source graph is
	 * passed; createNode and createModelItemData create their own instances for parsing templates.
	 */
	private static GraphFacadeImpl graphFacade = new GraphFacadeImpl();

	public GraphProcessorHelper() {
		super();
	}

	/**
	 * 读取文件的全部内容,以字节数组方式返回
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 文件内容,二进制数组
	 */
	public static byte[] getFileContext(String filePath) {
		// Sizes the buffer from File.length() and fills it with a single read call; on an
		// IOException, including a missing file, the warning is logged and an empty array is
		// returned rather than null.
		File file = new File(filePath);
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			long contentLength = file.length();
			byte[] ba = new byte[(int) contentLength];
			is.read(ba);
			return ba;
		} catch (IOException e) {
			logger.warn("读取文件：" + filePath + "出现IO异常。");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		} finally {
			// Closing in finally releases the stream on both the success return and the error
			// path; a failure to close is only logged.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					logger.warn("关闭流出现异常。");
					if (logger.isDebugEnabled()) {
						logger.debug("", e);
					}
				}
			}
		}
		// Reached only after an IOException, so an empty result covers both an empty file and an
		// unreadable one.
		return new byte[0];
	}

	/**
	 * 创建图元
	 */
	public static INode createNode(IGraph graph, ResourceModel resModel,
			ModelItemData data) {
		// Builds a node labelled with the resource name; when data is given it attaches data,
		// effect and behavior user data and writes the derived graph type back into data through
		// setGraphType.
		INode node = graph.createNode();
		// The resource name datum is stored with escapeGreatSymbol applied, while the label set at
		// the end uses the raw name.
		node.addUserDatum(GraphUserDatumConstant.RESOURCE_NAME,
				StringEscapeUtil.escapeGreatSymbol(resModel.getName()));
		if (data != null) {
			String dataStr = GraphHelper.parserModelItemDataToString(data);
			if (dataStr != null && !dataStr.equals("")) {
				node.addUserDatum("data",
						GraphHelper.parserModelItemDataToString(data));
			}

			// The behavior definition is fetched here but parsed only after the graph type is set;
			// any non-null predefined result is used through toString.
			Object temp = PredefinedManager.getPredefineFacaded().execute(
					"behavior", data);
			String behaDefStr = temp == null ? null : temp.toString();

			temp = PredefinedManager.getPredefineFacaded().execute(
					"effect", data);
			String effectDeftStr = temp == null ? null : temp.toString();
			if (effectDeftStr != null && !effectDeftStr.equals("")) {
				// The effect definition is a comma-separated id list, e.g. "e1,e2" looks up e1 and
				// e2; ids with no configured Effect are skipped, and the effect datum is still
				// added when none match.
				String[] effectId = effectDeftStr.split(",");
				ModelItemEffect modelItemEffect = new ModelItemEffect();
				for (int i = 0; i < effectId.length; i++) {
					Effect effect = ConfigManager.getInstance()
							.getEffectConfiger().getById(effectId[i]);
					if (effect != null) {
						modelItemEffect.addEffect(effect, true);
					}
				}
				node.addUserDatum("effect", GraphHelper
						.parserModelItemEffectToString(modelItemEffect));
			}

			// The component template is XML wrapped under an added root; only the first node of
			// its graphml element supplies the visual style, and that style's identifier becomes
			// the graph type. A parsing error is logged and leaves the node's style unchanged.
			Object graphXMLStr = PredefinedManager.getPredefineFacaded()
					.execute("component", data);
			String graphType = null;
			if (graphXMLStr != null) {
				try {
					Document doc = DocumentHelper
							.conventToDocumentAddRoot(graphXMLStr.toString());
					Element el = doc.getRootElement().element("graphml");
					if (el != null) {
						IGraph graphTemp = new GraphFacadeImpl()
								.parserGraph(el.asXML());
						if (graphTemp != null
								&& graphTemp.getNodes().size() > 0) {
							node.setVisualStyle(graphTemp.getNodes().get(0)
									.getVisualStyle());
							graphType = graphTemp.getNodes().get(0)
									.getVisualStyle().identifier();
						}
					}
				} catch (Exception e) {
					logger.warn("创建节点失败。");
					if (logger.isDebugEnabled()) {
						logger.debug("", e);
					}
				}
			}

			// Falls back to RECTANGLE when there is no template, no graphml element, no node, or
			// only a blank identifier.
			if (graphType == null || graphType.trim().equals("")) {
				graphType = "RECTANGLE";
			}

			data.setGraphType(graphType);
			if (behaDefStr != null && !behaDefStr.equals("")) {
				// Entries are separated by semicolons and have the form key@behaviorId; e.g.
				// "click@b1;bad" adds behavior b1 under click and drops "bad" because it has no @.
				// Entries with more than one @ and ids unknown to the behavior config are dropped
				// too.
				String[] behaviors = behaDefStr.split(";");
				ModelItemBehavior modelItemBehavior = new ModelItemBehavior();
				for (int i = 0; i < behaviors.length; i++) {
					String[] tempBehavior = behaviors[i].split("@");
					if (tempBehavior.length == 2) {// 2表示标示节点端格式正确
						// tempBehavior[1]表示所需要查找的行为ID。
						BehaviorTemplate behavior = ConfigManager.getInstance()
								.getBehaviorConfiger().getById(tempBehavior[1]);
						if (behavior != null) {
							modelItemBehavior.addBehavior(tempBehavior[0],
									behavior);
						}
					}
				}
				node.addUserDatum("behavior", GraphHelper
						.parserModelItemBehaviorToString(modelItemBehavior));
			}
		}
		// The label is set whether or not data was given.
		node.setLabel(resModel.getName());
		return node;
	}

	/**
	 * 通过结果集创建对象
	 */
	public static ModelItemData createModelItemData(
			ResultSetIterator downLinkIter) {
		// Copies the value of each field of the DEFAULT_RDB_RESOURCE data set from the iterator's
		// current row into a row entity, skipping null values. An OdaException stops the copy,
		// keeps the fields read so far and is only logged.
		DataSet dataSet = DataSourceManager.getDataSourceManager().getDataSetById(
				"DEFAULT_RDB_RESOURCE");
		ModelItemData data = new ModelItemData();
		ModelItemDataEntry dataEntry = new ModelItemDataEntry();
		dataEntry.setRender("com.callaria.conponent.render.CommonRender");
		ModelDataEntity modelDataEntity = new ModelDataEntity();
		RowDataEntity dataEntity = new RowDataEntity();
		try {
			for (DataField filed : dataSet.getDataField().values()) {
				String value = downLinkIter.getResultSetValue(filed
						.getColumnName());
				if (value != null) {
					dataEntity.addField(filed.getColumnName(), downLinkIter
							.getResultSetValue(filed.getColumnName()));
				}
			}
		} catch (OdaException e) {
			logger.warn("创建图元ModelItemData对象出现异常。");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}
		// The row entity is tagged with the default data source and data set and registered under
		// code resource, with a row expression built from the resource-id column constant.
		dataEntity.setDataSource("DEFAULT_RDB");
		dataEntity.setDataSet("DEFAULT_RDB_RESOURCE");
		modelDataEntity.addModelDataInternalEntity(
				"resource", "resource", dataEntity,
				"row['" + CoreDBConstant.COREDB_Ressource_RES_ID + "']", null);
		dataEntry.setModelDataEntity(modelDataEntity);
		dataEntry.setCode("resource");
		dataEntry.setName("资源属性");
		data.addBaseData(dataEntry);

		// Graph type derivation follows createNode, but it reads only the identifier and sets no
		// visual style because no node exists here.
		Object graphXMLStr = PredefinedManager.getPredefineFacaded().execute(
				"component", data);
		String graphType = null;
		if (graphXMLStr != null) {
			try {
				Document doc = DocumentHelper
						.conventToDocumentAddRoot(graphXMLStr.toString());
				Element el = doc.getRootElement().element("graphml");
				if (el != null) {
					IGraph graphTemp = new GraphFacadeImpl()
							.parserGraph(el.asXML());
					if (graphTemp != null && graphTemp.getNodes().size() > 0) {
						graphType = graphTemp.getNodes().get(0)
								.getVisualStyle().identifier();
					}
				}
			} catch (Exception e) {
				logger.warn("计算图元类型出现异常。");
				if (logger.isDebugEnabled()) {
					logger.debug("", e);
				}
			}

		}

		if (graphType == null || graphType.trim().equals("")) {
			graphType = "RECTANGLE";
		}

		data.setGraphType(graphType);
		return data;
	}

	/**
	 * 创建边
	 */
	public static IEdge createEdge(IGraph graph, INode fromNode, INode toNode,
			ResourceModel linkResModel, ModelItemData data) {
		// Each call adds a fresh port at offset 0,0 on both nodes, so repeated edges between the
		// same pair get separate ports.
		IPort port1 = graph.addPort(fromNode, 0, 0);
		IPort port2 = graph.addPort(toNode, 0, 0);
		IEdge edge = graph.createEdge(port1, port2);
		// Data, effect and behavior handling follows createNode, including the comma and key@id
		// formats, but no graph type is derived for edges.
		if (data != null) {
			String dataStr = GraphHelper.parserModelItemDataToString(data);
			if (dataStr != null && !dataStr.equals("")) {
				edge.addUserDatum("data",
						GraphHelper.parserModelItemDataToString(data));
			}
			Object temp = PredefinedManager.getPredefineFacaded().execute(
					"behavior", data);
			String behaDefStr = temp == null ? null : temp.toString();

			temp = PredefinedManager.getPredefineFacaded().execute(
					"effect", data);
			String effectDeftStr = temp == null ? null : temp.toString();
			if (effectDeftStr != null && !effectDeftStr.equals("")) {
				String[] effectId = effectDeftStr.split(",");
				ModelItemEffect modelItemEffect = new ModelItemEffect();
				for (int i = 0; i < effectId.length; i++) {
					Effect effect = ConfigManager.getInstance()
							.getEffectConfiger().getById(effectId[i]);
					if (effect != null) {
						modelItemEffect.addEffect(effect, true);
					}
				}
				edge.addUserDatum("effect", GraphHelper
						.parserModelItemEffectToString(modelItemEffect));
			}

			if (behaDefStr != null && !behaDefStr.equals("")) {
				String[] behaviors = behaDefStr.split(";");
				ModelItemBehavior modelItemBehavior = new ModelItemBehavior();
				for (int i = 0; i < behaviors.length; i++) {
					String[] tempBehavior = behaviors[i].split("@");
					if (tempBehavior.length == 2) {// 2表示标示节点端格式正确
						// tempBehavior[1]表示所需要查找的行为ID。
						BehaviorTemplate behavior = ConfigManager.getInstance()
								.getBehaviorConfiger().getById(tempBehavior[1]);
						if (behavior != null) {
							modelItemBehavior.addBehavior(tempBehavior[0],
									behavior);
						}
					}
				}
				edge.addUserDatum("behavior", GraphHelper
						.parserModelItemBehaviorToString(modelItemBehavior));
			}
		}

		return edge;
	}

	// 将视图的数据保存到图元处理器中
	private static void resolveGraphDataToGraphProcessorObject(
			GraphProcessorObject data, GraphData graphData) {
		// Null view data leaves the processor parameters untouched.
		if (graphData == null) {
			return;
		}
		// For every parameter of every processor entry whose code appears in the view data, the
		// value is overwritten with the view's value; other parameters keep their current value.
		for (GraphProcessorEntry processorEntry : data
				.getGraphProcessorEntrys()) {
			for (GraphProcessParam param : processorEntry
					.getGraphProcessParams()) {
				if (graphData.parameterCodeSet().contains(param.getCode())) {
					GraphParameterEntry graphParameterEntry = graphData
							.getParameterByCode(param.getCode());
					if (graphParameterEntry != null) {
						param.setValue(graphParameterEntry.getValue());
					}
				}
			}
		}
		for (GraphParameterEntry parameter : graphData.getParameters()) {
			data.getGraphProcessorEntry(parameter.getCode());
		}
	}

	/**
	 * 
	 * @param temp
	 *            原图，不为空时直接使用该图进行处理；否则加载视图进行处理
	 * @param graph
	 *            图元对象
	 * @param graphData
	 *            视图参数集合
	 * @param removeProcessor
	 *            是否从视图数据中移除已被处理器引用的参数
	 * @return 返回解析处理器后的视图
	 */
	public static IGraph createProcessorGraph(IGraph temp, GraphObject graph,
			GraphData graphData, boolean removeProcessor) {
		// Returned as null when there is no graph object or no processor entries.
		IGraph main = null;
		try {
			if (graph == null
					|| graph.getProcessorObject().getGraphProcessorEntrys() == null
					|| graph.getProcessorObject().getGraphProcessorEntrys()
							.size() == 0) {
				return main;
			}
			// View values are copied into the entries' parameters before any processor runs.
			if (graphData != null) {
				resolveGraphDataToGraphProcessorObject(graph
						.getProcessorObject(), graphData);
			}
			// A given source graph is modified in place and returned; otherwise the view is loaded
			// by the graph object's id.
			if (temp == null) {
				main = graphFacade.loadGraph(graph.getId());
			} else {
				main = temp;
			}
			// After this loop the process datum is removed, data is rewritten from the graph
			// object's own view data, reflecting any removeProcessor deletions, and the entry list
			// is cleared, so a second call with the same graph object returns null.
			for (GraphProcessorEntry processorEntry : graph
					.getProcessorObject().getGraphProcessorEntrys()) {
				// Entries whose code has no registered processor are skipped silently.
				GraphProcessor processor = GraphProcessorManager.getInstance()
						.getProcessor(processorEntry.getCode());
				if (processor == null) {
					continue;
				}
				// Arguments are positional, built in the order of the processor's getAllParams
				// list and passed as strings.
				Object[] args = new Object[processor.getAllParams().size()];
				boolean isCanExecute = true; // 如果存在数据不全时不执行
				for (int i = 0; i < processor.getAllParams().size(); i++) {
					String paramCode = processor.getAllParams().get(i)
							.getCode();
					Object val = processorEntry.getParamValue(paramCode);
					// A missing value becomes the empty string, which later stops this processor
					// from running.
					String value = val == null ? "" : val.toString().trim();
					// 将值如果是占位符格式，则进行替换
					if (value.startsWith("${")) {
						// The placeholder code is extracted by removing every ${ and }, e.g.
						// "${host}" gives host. That code is looked up in the passed view data;
						// when removeProcessor is set, the same code is also dropped from the
						// graph object's own view data.
						String code = value.replace("${", "").replace("}", "");
						if (removeProcessor) {
							graph.getGraphData().removeGraphParameterEntry(code);
						}
						GraphParameterEntry entry = graphData == null ? null
								: graphData.getParameterByCode(code);
						// An unresolved placeholder keeps its ${...} text, so the check below
						// skips this processor.
						value = entry == null ? value : entry.getValue();
					}
					args[i] = value;
					// The processor runs only when every argument is non-null, non-empty and no
					// longer a placeholder; one bad argument skips this entry, but later entries
					// still run.
					if ((args[i] == null || args[i].equals(""))
							|| args[i].toString().trim().startsWith("${")) {
						isCanExecute = false;
					}
				}
				if (!isCanExecute) {
					continue;
				}
				IGraph graphUnSolve = null;
				try {
					// A throwing processor is logged and treated like a null result, so nothing is
					// merged from it.
					graphUnSolve = processor.process(args);
				} catch (Exception e) {
					logger.warn("执行视图处理器[" + processor.getName() + "]出现异常。");
					if (logger.isDebugEnabled()) {
						logger.debug("", e);
					}
				}
				if (logger.isDebugEnabled()) {
					logger.debug("执行视图处理器：" + processor.getName());
				}
				if (graphUnSolve != null) {
					// Graph-level user data is merged by key: an existing value is concatenated as
					// text with the new one, e.g. "a" then "b" gives "ab"; otherwise the new value
					// is stored.
					for (Object key : graphUnSolve.getAllUserDatumKey()) {
						if (main.getUserDatum(key) != null) {
							main.addUserDatum(key, main.getUserDatum(key)
									.toString()
									+ graphUnSolve.getUserDatum(key));
						} else {
							main.addUserDatum(key, graphUnSolve
									.getUserDatum(key));
						}
					}
					List<IEdge> temps = new ArrayList<IEdge>();
					// Maps each node of the processor's graph to its copy in main, so a node
					// shared by several edges is copied once and all those edges attach to that
					// copy.
					Map<INode, INode> oldAndNewMap = new HashMap<INode, INode>();
					for (IEdge edge : graphUnSolve.getEdges()) {
						INode sourceNode = edge.getSourcePort().getOwner();
						INode targetNode = edge.getTargetPort().getOwner();

						INode newSourceNode = oldAndNewMap.get(sourceNode);
						if (newSourceNode == null) {
							newSourceNode = addNodeToGraph(main, sourceNode);
							oldAndNewMap.put(sourceNode, newSourceNode);
						}
						INode newTargetNode = oldAndNewMap.get(targetNode);
						if (newTargetNode == null) {
							newTargetNode = addNodeToGraph(main, targetNode);
							oldAndNewMap.put(targetNode, newTargetNode);
						}
						// Each merged edge gets new ports at 0,0 on both copied nodes, and its
						// style and user data are copied with the same concatenation rule.
						IEdge mainEdge = main.createEdge(main.addPort(
								newSourceNode, 0, 0), main.addPort(
								newTargetNode, 0, 0));
						mainEdge.setVisualStyle(edge.getVisualStyle());
						for (Object key : edge.getAllUserDatumKey()) {
							if (mainEdge.getUserDatum(key) != null) {
								mainEdge.addUserDatum(key, mainEdge
										.getUserDatum(key).toString()
										+ edge.getUserDatum(key));
							} else {
								mainEdge.addUserDatum(key, edge
										.getUserDatum(key));
							}
						}
					}
					// Nodes that no edge touches are copied afterwards so isolated nodes are kept.
					for (INode node : graphUnSolve.getNodes()) {
						if (oldAndNewMap.get(node) == null) {
							addNodeToGraph(main, node);
						}
					}
				}
			}
			
			// 删除过程数据
			main.removeUserDatum("process");
			
			//处理器解析完成后，将处理器参数重新赋值至视图中
			main.addUserDatum(
					"data", GraphHelper
							.parserGraphDataToString(graph.getGraphData()));
			
			// 将处理器执行完后，将处理器中的执行列表进行清除
			graph.getProcessorObject().getGraphProcessorEntrys().clear();
		} catch (Exception e) {
			// Any failure during loading, processing or merging is logged, and the graph built so
			// far, or null, is returned.
			if (logger.isWarnEnabled()) {
				logger.warn("通过处理器解析视图出现异常。");
			}
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}
		return main;
	}

	private static INode addNodeToGraph(IGraph graph, INode node) {
		// Text edit nodes are recreated empty through DefaultGraph, carrying no style, label or
		// user data from the source, so the target graph must be a DefaultGraph here.
		if (node instanceof TextEditNode) {
			INode mainNode = ((DefaultGraph) graph).createTextEditNode();
			return mainNode;
		}
		// Other nodes become a new node with the source's style, label and user data, merged key
		// by key with the same concatenation rule.
		INode mainNode = graph.createNode();
		mainNode.setVisualStyle(node.getVisualStyle());
		mainNode.setLabel(node.getLabel());
		for (Object key : node.getAllUserDatumKey()) {
			if (mainNode.getUserDatum(key) != null) {
				mainNode.addUserDatum(key, mainNode.getUserDatum(key)
						.toString()
						+ node.getUserDatum(key));
			} else {
				mainNode.addUserDatum(key, node.getUserDatum(key));
			}
		}
		return mainNode;
	}

	public static ResultSetIterator getResourceById(String resId) {
		// Queries DEFAULT_RDB_RESOURCE filtered on the resource id column alone and returns the
		// iterator unread.
		DataSourceQuery dataSourceQuery = DataSourceQuery.getInstance();
		List<QueryFilter> filterList = new ArrayList<QueryFilter>();
		filterList.add(dataSourceQuery.generateQueryFilter(
				CoreDBConstant.COREDB_Ressource_RES_ID, resId));
		ResultSetIterator result = dataSourceQuery
				.getResultSet(
						"DEFAULT_RDB_RESOURCE",
						filterList);
		return result;
	}

	/**
	 * 通过ID获取目标资源信息。
	 */
	public static ResultSetIterator getTagResourceById(String resId) {
		// Same query as getResourceById, with an extra filter that requires the target refer type.
		DataSourceQuery dataSourceQuery = DataSourceQuery.getInstance();
		List<QueryFilter> filterList = new ArrayList<QueryFilter>();
		filterList.add(dataSourceQuery.generateQueryFilter(
				CoreDBConstant.COREDB_Ressource_RES_ID, resId));
		filterList.add(dataSourceQuery.generateQueryFilter(
				CoreDBConstant.COREDB_Ressource_REFER_TYPE,
				CoreDBConstant.REFER_TYPE_TARGET));
		ResultSetIterator result = dataSourceQuery
				.getResultSet(
						"DEFAULT_RDB_RESOURCE",
						filterList);
		return result;
	}

	/**
	 * 通过ID获取源资源信息。
	 */
	public static ResultSetIterator getSrcResourceById(String resId) {
		// Same as getTagResourceById, except that it filters on the source refer type.
		DataSourceQuery dataSourceQuery = DataSourceQuery.getInstance();
		List<QueryFilter> filterList = new ArrayList<QueryFilter>();
		filterList.add(dataSourceQuery.generateQueryFilter(
				CoreDBConstant.COREDB_Ressource_RES_ID, resId));
		filterList.add(dataSourceQuery.generateQueryFilter(
				CoreDBConstant.COREDB_Ressource_REFER_TYPE,
				CoreDBConstant.REFER_TYPE_SOURCE));
		ResultSetIterator result = dataSourceQuery
				.getResultSet(
						"DEFAULT_RDB_RESOURCE",
						filterList);
		return result;
	}
}
