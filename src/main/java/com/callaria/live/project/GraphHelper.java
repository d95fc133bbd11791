/*
 * Converts graphs between GraphML and the application's topology objects, in both directions. On
 * the way in, GraphML is read into a DefaultGraph. The graph-level user datum "process" and
 * "data", and each node's or edge's "behavior", "data" and "effect" datum, are parsed as XML
 * fragments through conventToDocument and mapped into entry objects. On the way out, the
 * parser*ToString methods emit the same element and attribute names that the create* methods read,
 * so any rename has to be made on both sides. Behaviour and effect ids are resolved through
 * ConfigManager, and render and constraint details come from ComponentManager.
 */
package com.callaria.live.project;

import com.callaria.live.component.ComponentManager;
import com.callaria.live.component.entity.Component;
import com.callaria.live.component.entity.ComponentAttribute;
import com.callaria.live.component.entity.DataConstraint;
import com.callaria.live.config.ConfigManager;
import com.callaria.live.config.entity.Effect;
import com.callaria.live.data.rdb.CoreDBConstant;
import com.callaria.live.datasource.DataEntityHelper;
import com.callaria.live.datasource.entity.DataEntity;
import com.callaria.live.datasource.entity.DimensionDataEntity;
import com.callaria.live.datasource.entity.MeasureDataEntity;
import com.callaria.live.datasource.entity.RowDataEntity;
import com.callaria.live.datasource.entity.SetDataEntity;
import com.callaria.live.datasource.entity.SourceDataEntity;
import com.callaria.live.graph.GraphFacade;
import com.callaria.live.graph.entity.GraphData;
import com.callaria.live.graph.entity.GraphObject;
import com.callaria.live.graph.entity.GraphParameterEntry;
import com.callaria.live.graph.entity.GraphProcessorEntry;
import com.callaria.live.graph.entity.GraphProcessorObject;
import com.callaria.live.graph.entity.ModelDataEntity;
import com.callaria.live.graph.entity.ModelDataInternalEntity;
import com.callaria.live.graph.entity.ModelItemArgumentEntry;
import com.callaria.live.graph.entity.ModelItemBehavior;
import com.callaria.live.graph.entity.ModelItemBehaviorEntry;
import com.callaria.live.graph.entity.ModelItemData;
import com.callaria.live.graph.entity.ModelItemDataEntry;
import com.callaria.live.graph.entity.ModelItemEffect;
import com.callaria.live.graph.entity.ModelItemEffectEntry;
import com.callaria.live.graph.entity.ModelItemFilterEntry;
import com.callaria.live.graph.entity.ModelItemObject;
import com.callaria.live.graph.entity.ModelItemParameterEntry;
import com.callaria.live.graph.entity.ModelItemPivotEntry;
import com.callaria.live.graph.entity.TextEditNodeModelItemObject;
import com.callaria.live.graph.impl.GraphFacadeImpl;
import com.callaria.live.graph.process.entity.GraphProcessParam;
import com.callaria.live.project.entity.View;
import com.callaria.live.util.DocumentHelper;
import com.callaria.live.util.StringEscapeUtil;
import com.callaria.mRavis.io.graphml.GraphMLConstants;
import com.callaria.mRavis.io.graphml.GraphMLIOHandler;
import com.callaria.mRavis.io.graphml.reader.GraphMLParseException;
import com.callaria.mRavis.io.graphml.reader.UserDatumInputHandler;
import com.callaria.mRavis.io.graphml.writer.GraphMLWriteException;
import com.callaria.mRavis.io.graphml.writer.UserDatumOutputHandler;
import com.callaria.mRavis.model.DefaultGraph;
import com.callaria.mRavis.model.IEdge;
import com.callaria.mRavis.model.IGraph;
import com.callaria.mRavis.model.INode;
import com.callaria.mRavis.model.TextEditNode;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.json.JSONException;

/**
 * 拓扑转换帮助类
 */
public class GraphHelper {

	/**
	 * Shared by every static method here. Each failure is logged once at warn level, and its stack
	 * trace is logged only when debug is enabled.
	 */
	static Log logger = LogFactory.getLog(GraphHelper.class);

	static GraphFacade graphFacade = new GraphFacadeImpl();

	/**
	 * 根据输入流内部的基本信息构造拓扑对象
	 * 
	 * @param id
	 *            视图ID
	 * @param is
	 *            序列化的IGraph对象的输入流
	 * @return
	 * @throws GraphMLParseException
	 */
	public static GraphObject createGraphObject(String id, InputStream is)
			throws GraphMLParseException {
		// 转换数据，用框架自带的转换机制转换为IGraph
		IGraph graph = new DefaultGraph();
		// The UserDatumInputHandler is registered before read so that parsing restores the user
		// datum that the create* methods later look up under keys such as "process", "data" and
		// "behavior".
		GraphMLIOHandler ioHandler = new GraphMLIOHandler();
		ioHandler.addInputHandler(new UserDatumInputHandler());

		// A GraphMLParseException is not caught here; it reaches the caller, and no GraphObject is
		// built.
		ioHandler.read(graph, is);

		return createGraphObject(id, graph);
	}

	/**
	 * 根据IGraph对象构造拓扑对象
	 * 
	 * @param id
	 *            视图ID
	 * @param graph
	 *            IGraph对象
	 * @return
	 */
	public static GraphObject createGraphObject(String id, IGraph graph) {
		// Builds the processor and graph-level data first, then the template flag, then one item
		// per node followed by one item per edge, so node items always come before edge items in
		// the GraphObject.
		GraphObject go = new GraphObject();

		List<INode> nodes = graph.getNodes();
		go.setId(id);

		go.setProcessorObject(createGraphProcessor(graph));
		go.setGraphData(createGraphData(graph));
		// The template flag comes from the view stored under the same id. When no such view
		// exists, the flag is false.
		View view = ProjectManager.getInstance().getViewById(id);
		go
				.setTemplate(view == null ? false : view.isTemplate());

		List<IEdge> edges = graph.getEdges();

		// An empty graph still yields a GraphObject with its id, processor and graph data set, but
		// no items.
		if (nodes.size() > 0) {
			for (INode node : nodes) {
				ModelItemObject mio = createModelItemObject(node);
				// Every item is stamped with the owning view id and with the identifier of the
				// element's visual style. An element with no visual style gets an empty graph
				// type, which parserModelItemDataToString later treats as "RECTANGLE".
				mio.getItemData().setViewId(id);
				mio.getItemData().setGraphType(
						node.getVisualStyle() == null ? "" : node
								.getVisualStyle().identifier());
				go.addItem(mio);
			}
		}

		// Edges go through the same stamping as nodes, using the IEdge overload of
		// createModelItemObject.
		if (edges.size() > 0) {
			for (IEdge edge : edges) {
				ModelItemObject mio = createModelItemObject(edge);
				mio.getItemData().setViewId(id);
				mio.getItemData().setGraphType(
						edge.getVisualStyle() == null ? "" : edge
								.getVisualStyle().identifier());
				go.addItem(mio);
			}
		}

		return go;
	}

	/**
	 * 根据IGraph的数据构造图处理的数据对象
	 * 
	 * @param graph
	 * @return
	 */
	public static GraphProcessorObject createGraphProcessor(IGraph graph) {
		// With no "process" datum, or with one that fails to parse, conventToDocument returns null
		// and an empty processor object is returned. Otherwise each graphProcessor child becomes
		// an entry keyed by its code attribute, and its graphProcessParam children become
		// code/value pairs.
		GraphProcessorObject processorObject = new GraphProcessorObject();
		Document xml = conventToDocument(graph.getUserDatum("process"));
		if (xml != null) {
			List<Element> els = xml.getRootElement().elements(
					"graphProcessor");
			if (els != null) {
				for (Element e : els) {
					GraphProcessorEntry entry = new GraphProcessorEntry(e
							.attributeValue("code"));
					List<Element> els2 = e.elements("graphProcessParam");
					if (els2 != null) {
						for (Element e2 : els2) {
							GraphProcessParam param = new GraphProcessParam();
							param.setCode(e2.attributeValue("code"));
							param.setValue(e2.attributeValue("value"));
							entry.addGraphProcessParam(param);
						}
					}
					processorObject.addGraphProcessorEntry(entry);
				}
			}
		}
		return processorObject;
	}

	/**
	 * 根据IGraph的数据构造图数据对象
	 * 
	 * @param graph
	 * @return
	 */
	public static GraphData createGraphData(IGraph graph) {
		// Attributes of each graphParameterEntry are passed to the constructor by position, in the
		// order code, name, value, dataType, controlType, blankReplace, initValue. A missing
		// attribute arrives as null.
		Document xml = conventToDocument(graph.getUserDatum("data"));
		GraphData graphData = new GraphData();
		if (xml != null) {
			List<Element> els = xml.getRootElement().elements(
					"graphParameterEntry"); // 拓扑参数配置
			if (els != null) {
				for (Element e : els) {
					graphData.addParameter(new GraphParameterEntry(e
							.attributeValue("code"), e.attributeValue("name"),
							e.attributeValue("value"), e
									.attributeValue("dataType"), e
									.attributeValue("controlType"), e.attributeValue("blankReplace"), e
									.attributeValue("initValue")));
				}
			}
		}
		return graphData;
	}

	/**
	 * 将GraphData转化成xml格式的字符串
	 * @param graphObj GraphData
	 * @return
	 */
	public static String parserGraphDataToString(GraphData graphObj){
		// Produces sibling graphParameterEntry elements with no enclosing root, the same fragment
		// shape that createGraphData reads through conventToDocument. A null field is written as
		// an empty attribute, so it reads back as "" rather than null. For example, code "a" with
		// every other field null gives <graphParameterEntry code="a" name="" value="" dataType=""
		// controlType="" blankReplace="" initValue=""/>.
		StringBuffer xml = new StringBuffer();
		if (graphObj != null) {
			if (graphObj.getParameters() != null
					&& graphObj.getParameters().size() > 0) {
				for (GraphParameterEntry entry : graphObj.getParameters()) {
					xml.append('<').append("graphParameterEntry")
							.append(" code=\"").append(entry.getCode() == null ? "" : entry.getCode())
							.append('"').append(" name=\"").append(entry.getName() == null ? "" : entry.getName())
							.append('"').append(" value=\"").append(entry.getValue() == null ? "" : entry.getValue())
							.append('"').append(" dataType=\"").append(
									entry.getDataType() == null ? "" : entry.getDataType())
							.append('"').append(" controlType=\"").append(
									entry.getControlType() == null ? "" : entry.getControlType())
							.append('"').append(" blankReplace=\"").append(
									entry.getBlankReplace() == null ? "" : entry.getBlankReplace())
									.append('"').append(" initValue=\"")
							.append(entry.getInitValue() == null ? "" : entry.getInitValue())
							.append('"').append("/>");
				}
			}
		}
		return xml.toString();
	}

	/**
	 * 根据INode数据得到ModelItemObject对象
	 * 
	 * @param node
	 *            INode对象
	 * @return 文本编辑节点只取文本和ID，其他节点取得以下属性：<br>
	 *         ModelItemData<br>
	 *         ModelItemBehavior<br>
	 *         ModelItemEffect
	 */
	public static ModelItemObject createModelItemObject(INode node) {
		// Text-edit nodes keep only their id and text. Their label and their behaviour, data and
		// effect datum are not read.
		if (node instanceof TextEditNode) {
			ModelItemObject mio = new TextEditNodeModelItemObject();
			TextEditNodeModelItemObject textEditNodeMio = (TextEditNodeModelItemObject) mio;
			textEditNodeMio.setText( ((TextEditNode)node).getText());
			mio.setId(node.getId());
			return mio;
		} else {
			// Each of the three user datum values is parsed independently. A missing or unparsable
			// datum gives an empty behaviour, data or effect object rather than null, because the
			// create methods always return a new object.
			ModelItemObject mio = new ModelItemObject();
			mio.setId(node.getId());
			mio.setLabel(node.getLabel());
			mio
					.setItemBehavior(createModeItemBehavior(conventToDocument(node
							.getUserDatum("behavior"))));
			// The item's own id is passed in so that the ModelItemData records which item it
			// belongs to.
			mio.setItemData(createModeItemData(mio.getId(),
					conventToDocument(node.getUserDatum("data"))));
			mio
					.setItemEffect(createModeItemEffect(conventToDocument(node
							.getUserDatum("effect"))));
			return mio;
		}
	}

	/**
	 * 根据IEdge数据得到ModelItemObject对象
	 * 
	 * @param edge
	 *            IEdge边对象
	 * @return 取得以下属性：<br>
	 *         ModelItemData<br>
	 *         ModelItemBehavior<br>
	 *         ModelItemEffect
	 */
	public static ModelItemObject createModelItemObject(IEdge edge) {
		// Follows the same path as a non-text node: id, label, then the behaviour, data and effect
		// datum.
		ModelItemObject mio = new ModelItemObject();
		mio.setId(edge.getId());
		mio.setLabel(edge.getLabel());
		mio
				.setItemBehavior(createModeItemBehavior(conventToDocument(edge
						.getUserDatum("behavior"))));
		mio.setItemData(createModeItemData(mio.getId(),
				conventToDocument(edge.getUserDatum("data"))));
		mio
				.setItemEffect(createModeItemEffect(conventToDocument(edge
						.getUserDatum("effect"))));
		return mio;
	}

	/**
	 * 根据拓扑对象上的XML信息创建ModelItemBehavior对象
	 * 
	 * @param xml
	 *            拓扑对象上的XML信息
	 * @return
	 */
	static ModelItemBehavior createModeItemBehavior(Document xml) {
		// Reads each modelItemBehaviorEntry's id, motion and used attributes. The id is then
		// resolved against the behaviour configuration.
		ModelItemBehavior mib = new ModelItemBehavior();
		if (xml != null) {
			List<Element> els = xml.getRootElement().elements(
					"modelItemBehaviorEntry");
			if (els != null) {
				for (Element e : els) {
					String id = e.attributeValue("id");
					String motion = e.attributeValue("motion");
					String usedStr = e.attributeValue("used");
					// A missing used attribute means true. Otherwise only the exact string "true"
					// counts, so "TRUE" or "yes" gives false.
					boolean used = usedStr == null ? true : ("true".equals(usedStr) ? true
							: false);
					ModelItemBehaviorEntry be = new ModelItemBehaviorEntry();
					be.setMotion(motion);
					be.setUsed(used);
					// An entry whose behaviour is no longer configured is left out.
					be.setBeavior(ConfigManager.getInstance()
							.getBehaviorConfiger().getById(id));
					if (be.getBeavior() != null)
						mib.addBehavior(be);
				}
			}
		}
		return mib;
	}

	/**
	 * 将模型行为对象转化成基于标签的xml格式字符串
	 * @param behavior ModelItemBehavior
	 * @return
	 */
	public static String parserModelItemBehaviorToString(ModelItemBehavior behavior){
		// Writes motion, id and used for each entry, mirroring createModeItemBehavior. The
		// behaviour is dereferenced for its id; entries built by createModeItemBehavior always
		// carry one, because null lookups are dropped there. A null motion is written as "".
		StringBuffer xml = new StringBuffer();
		if (behavior != null) {
			for (ModelItemBehaviorEntry behaviorEntry : behavior.getBehaviors()) {
				xml.append('<').append("modelItemBehaviorEntry").append(
						" motion=\"").append(
						behaviorEntry.getMotion() == null ? "" : behaviorEntry
								.getMotion()).append('"').append(" id=\"")
						.append(behaviorEntry.getBeavior().getId()).append('"')
						.append(" used=\"").append(behaviorEntry.isUsed()).append(
								'"').append('/').append('>');
			}
		}
		return xml.toString();
	}
	
	/**
	 * Builds data with a single base entry "resource" that uses CommonRender. Its one internal
	 * entity selects the resource id column through the expression row['<column>'] and has a null
	 * calculate, which parserDataEntryToString later writes as "average".
	 */
	public static ModelItemData createCoreDBGeneralModelItemData(
			DataEntity dataEntity) {
		ModelItemData data = new ModelItemData();
		ModelItemDataEntry dataEntry = new ModelItemDataEntry();
		dataEntry.setRender("com.callaria.conponent.render.CommonRender");
		ModelDataEntity modelDataEntity = new ModelDataEntity();
		modelDataEntity.addModelDataInternalEntity("resource","resource",dataEntity
				,"row['" + CoreDBConstant.COREDB_Ressource_RES_ID + "']",null);
		dataEntry.setModelDataEntity(modelDataEntity);
		dataEntry.setCode("resource");
		dataEntry.setName("资源属性");
		data.addBaseData(dataEntry);
		return data;
	}
	/**
	 * 根据视图数据创建ModelItemData数据
	 * 
	 * @param id
	 *            拓扑对象的ID
	 * @param xml
	 *            拓扑对象上的XML信息
	 * @return
	 */
	public static ModelItemData createModeItemData(String id, Document xml) {
		// Reads five groups of children from the same root, in this order: modelItemDataEntry,
		// modelItemArgumentEntry, modelItemFilterEntry, modelItemParameterEntry and
		// modelItemPivotEntry. A null document yields data that carries only the item id.
		ModelItemData mid = new ModelItemData();
		mid.setModelItemId(id);
		if (xml != null) {
			List<Element> els = xml.getRootElement().elements(
					"modelItemDataEntry");
			if (els != null) {
				for (Element e : els) {
					ModelItemDataEntry itemDE = new ModelItemDataEntry();
					itemDE.setCode(e.attributeValue("code"));
					itemDE.setName(e.attributeValue("name"));
					itemDE.setRender(e.attributeValue("render"));

					// 取得拓扑数据实体
					List<Element> dels = e.elements("modelDataEntity");
					ModelDataEntity modelDataEntity = new ModelDataEntity();
					for (Element mde : dels) {
						Element dataEntityE = mde.element("dataEntity");
						modelDataEntity
								.addModelDataInternalEntity(mde.attributeValue("code"),
										mde.attributeValue("name"),
										createDataEntry(dataEntityE),
										mde.attributeValue("expression"),
										mde.attributeValue("calculate"));
					}
					itemDE.setModelDataEntity(modelDataEntity);

					mid.addBaseData(itemDE);
				}
			}

			els = xml.getRootElement().elements("modelItemArgumentEntry");
			if (els != null) {
				for (Element e : els) {
					ModelItemArgumentEntry itemDE = new ModelItemArgumentEntry();
					itemDE.setCode(e.attributeValue("code"));
					itemDE.setName(e.attributeValue("name"));
					itemDE.setValue(e.attributeValue("value"));

					mid.addArgumentData(itemDE);
				}
			}

			els = xml.getRootElement().elements("modelItemFilterEntry");
			if (els != null) {
				for (Element e : els) {
					ModelItemFilterEntry itemDE = new ModelItemFilterEntry();
					itemDE.setCode(e.attributeValue("code"));
					itemDE.setName(e.attributeValue("name"));
					itemDE.setDataset(e.attributeValue("dataset"));
					itemDE.setOperation(e.attributeValue("operation"));
					itemDE.setValue(e.attributeValue("value"));

					mid.addFilterData(itemDE);
				}
			}

			els = xml.getRootElement().elements("modelItemParameterEntry");
			if (els != null) {
				for (Element e : els) {
					ModelItemParameterEntry itemDE = new ModelItemParameterEntry();
					itemDE.setCode(e.attributeValue("code"));
					itemDE.setName(e.attributeValue("name"));
					itemDE.setValue(e.attributeValue("value"));
					itemDE.setBlankReplace(e.attributeValue("blankReplace"));
					itemDE.setControlType(e.attributeValue("controlType"));
					itemDE.setInitValue(e.attributeValue("initValue"));

					// The list is split on ';'. Java's split drops trailing empty strings, so
					// "a;b;" gives a and b. An empty attribute gives a single empty string.
					String optionals = e.attributeValue("optionals");
					if (optionals != null) {
						for (String optional : optionals.split(";")) {
							itemDE.addOptional(optional);
						}
					}

					mid.addParameterData(itemDE);
				}
			}

			els = xml.getRootElement().elements("modelItemPivotEntry");
			if (els != null) {
				for (Element e : els) {
					ModelItemPivotEntry itemDE = new ModelItemPivotEntry();
					itemDE.setCode(e.attributeValue("code"));
					itemDE.setName(e.attributeValue("name"));

					// Only the first dataEntity child is read, inside the modelDataEntity the writer
					// emits. A pivot with no dataEntity keeps a null value and is later written
					// without a modelDataEntity child.
					Element pe = e.element("modelDataEntity") == null ? e : e.element("modelDataEntity");
					if (pe.elements("dataEntity") != null
							&& pe.elements("dataEntity").size() > 0) {
						itemDE.setValue(createDataEntry((Element) pe
								.elements("dataEntity").get(0)));
					}
					mid.addPivotData(itemDE);
				}
			}
		}
		return mid;
	}

	/**
	 * 将模型与数据对象转化成基于标签的xml格式字符串
	 * @param data ModelItemData
	 * @return
	 */
	public static String parserModelItemDataToString(ModelItemData data){
		// The component is looked up by graph type, with "RECTANGLE" used for a null or empty
		// type. The component's attributes and constraints are then used to choose each entry's
		// render and each internal entity's name.
		StringBuffer xml = new StringBuffer();
		Component c = ComponentManager
				.getComponentFacade()
				.getComponent(
						(data.getGraphType() == null || data.getGraphType()
								.equals("")) ? "RECTANGLE" : data
								.getGraphType());
		for (String key : data.baseKeySet()) {
			ComponentAttribute attr = c.getComponentAttribute(key);
			String render = "";
			boolean visible = true;
			ModelItemDataEntry entry = data.getBaseDataEntry(key);
			// The render is chosen in three steps. With no component attribute for the key, the
			// entry's own render is used. With an attribute, the entry's render is used unless it
			// is null or the literal "null", in which case the attribute's render is used. Any
			// remaining null becomes CommonRender. For example, an entry render of "null" with an
			// attribute render of X writes X.
			if (attr == null) {
				render = entry.getRender();
			} else {
				render = (entry.getRender() == null || entry
						.getRender().equals("null")) ? attr
						.getRender() : entry.getRender();
			}
			render = render == null ? "com.callaria.conponent.render.CommonRender"
					: render;
			
			xml
					.append('<')
					.append("modelItemDataEntry")
					.append(" code=\"" + key + "\"")
					.append(" name=\"" + StringEscapeUtil.escapeAttr(entry.getName()) + "\"")
					.append(" render=\"" + render + "\"")
					.append(" visible=\"" + visible + "\"").append('>');
			
			// 将子对象数据进行转换
			ModelDataEntity entity = entry.getModelDataEntity();
			// When the component attribute has a constraint for an internal entity's code, the
			// constraint's name replaces the stored name in the output.
			for (String code : entity.getModelDataInternalEntitys().keySet()) {
				DataConstraint constraint = attr == null ? 
						null : attr.getConstraint(code);
				for(ModelDataInternalEntity internalEntity : entity.getModelDataInternalEntitys(code)){
					DataEntity dataEntity = internalEntity.getDataEntity();
					// Calculate is passed before expression, matching the order of
					// parserDataEntryToString's parameters.
					xml.append(parserDataEntryToString(
							code, 
							dataEntity, 
							constraint == null ? 
								internalEntity.getName() : constraint.getName(), 
						    internalEntity.getCalculate(), 
						    internalEntity.getExpression()));
				}
			}
			xml.append("</").append("modelItemDataEntry")
					.append('>');

		}

		// Arguments, filters and parameters are written as self-closing elements. Their null
		// fields are written as "", mirroring the attributes that createModeItemData reads.
		for (ModelItemArgumentEntry itemDE : data.argumentValues()) {
			xml
					.append('<')
					.append("modelItemArgumentEntry")
					.append(
							" code=\""
									+ (itemDE.getCode() == null ? "" : itemDE
											.getCode()) + "\"")
					.append(
							" name=\""
									+ StringEscapeUtil.escapeAttr(itemDE.getName() == null ? "" : itemDE
											.getName()) + "\"")
					.append(" value=\"" + StringEscapeUtil.escapeAttr(itemDE.getValue() == null ? "" : itemDE.getValue()) + "\" />");
		}

		for (ModelItemFilterEntry itemDE : data.filterValues()) {
			xml
					.append('<')
					.append("modelItemFilterEntry")
					.append(
							" code=\""
									+ (itemDE.getCode() == null ? "" : itemDE
											.getCode()) + "\"")
					.append(
							" name=\""
									+ StringEscapeUtil.escapeAttr(itemDE.getName() == null ? "" : itemDE
											.getName()) + "\"")
					.append(
							" dataset=\""
									+ (itemDE.getDataset() == null ? "" : itemDE
											.getDataset()) + "\"")
					.append(
							" operation=\""
									+ StringEscapeUtil.escapeAttr(itemDE.getOperation() == null ? ""
											: itemDE.getOperation()) + "\"")
					.append(
							" value=\"" + StringEscapeUtil.escapeAttr(itemDE.getValue() == null ? ""
									: itemDE.getValue()) + "\" />");
		}

		for (ModelItemParameterEntry itemDE : data.parameterValues()) {
			// Each optional is followed by ';', so [a, b] becomes "a;b;". createModeItemData
			// splits that back into a and b.
			String optionals = "";
			for (String optional : itemDE.getOptionals()) {
				optionals += optional + ";";
			}
			optionals.replaceFirst(",$", "");
			xml
					.append('<')
					.append("modelItemParameterEntry")
					.append(
							" code=\""
									+ (itemDE.getCode() == null ? "" : itemDE
											.getCode()) + "\"")
					.append(
							" name=\""
									+ StringEscapeUtil.escapeAttr(itemDE.getName() == null ? "" : itemDE
											.getName()) + "\"")
					.append(
							" blankReplace=\""
									+  StringEscapeUtil.escapeAttr(itemDE.getBlankReplace() == null ? "" : itemDE
											.getBlankReplace()) + "\"")
					.append(
							" controlType=\"" + 
							(itemDE.getControlType() == null ? "" : itemDE
									.getControlType()) + "\"")
					.append(
							" initValue=\"" + StringEscapeUtil.escapeAttr(itemDE.getInitValue() == null ? ""
									: itemDE.getInitValue()) + "\"")
					.append(" optionals=\"" + StringEscapeUtil.escapeAttr(optionals) + "\"").append(
							" value=\"" + StringEscapeUtil.escapeAttr(itemDE.getValue()) + "\" />");
		}

		// Pivot values are written with null calculate and expression. parserDataEntryToString
		// therefore applies its defaults: calculate "average" and expression row['<dimension>'].
		for (ModelItemPivotEntry itemDE : data.pivotValues()) {
			xml
					.append('<')
					.append("modelItemPivotEntry")
					.append(
							" code=\""
									+ (itemDE.getCode() == null ? "" : itemDE
											.getCode()) + "\"")
					.append(
							" name=\""
									+ StringEscapeUtil.escapeAttr(itemDE.getName() == null ? "" : itemDE
											.getName()) + "\" >");
			if (itemDE.getValue() != null) {
				xml.append(parserDataEntryToString(itemDE.getCode(), itemDE
						.getValue(), itemDE.getName(), null, null));
			}
			xml.append("</").append("modelItemPivotEntry").append('>');
		}
		
		return xml.toString(); 
	}

	/**
	 * 将数据实体转化成modelDataEntity标签的xml格式字符串，数据实体为空时返回空字符串
	 */
	private static String parserDataEntryToString(String code,
			DataEntity dataEntity, String name, String calculate,
			String expression) {
		// Returns "" for a null DataEntity. Otherwise the type string selects the subclass cast
		// and the fields to copy, so the type must match the concrete class. An unknown or null
		// type leaves every field empty.
		StringBuffer xml = new StringBuffer();
		if (dataEntity != null) {
			String type = dataEntity.getType();
			String datasource = "";
			String dataset = "";
			String row = "";
			String dimension = "";
			Object measure = "";
			String filter = "";
			String primaryKey="";
			String displayValue="";
			name = name == null ? "" : name;
			calculate = calculate == null ? "" : calculate;
			expression = expression == null ? "" : expression;
			if (type != null) {
				if (type.equals("source")) {
					SourceDataEntity temp = (SourceDataEntity) dataEntity;
					datasource = temp.getDataSource();
					filter = temp.getFilter();
				} else if (type.equals("set")) {
					SetDataEntity temp = (SetDataEntity) dataEntity;
					datasource = temp.getDataSource();
					dataset = temp.getDataSet();
					filter = temp.getFilter();
				} else if (type.equals("dimension")) {
					DimensionDataEntity temp = (DimensionDataEntity) dataEntity;
					datasource = temp.getDataSource();
					dataset = temp.getDataSet();
					dimension = temp.getDimension();
					filter = temp.getFilter();
				} else if (type.equals("row")) {
					RowDataEntity temp = (RowDataEntity) dataEntity;
					datasource = temp.getDataSource();
					dataset = temp.getDataSet();
					StringBuffer sb = new StringBuffer();
					sb.append('{');
					// Both field names and field values are escaped as attributes here. For that
					// reason the finished row value is appended at the end without escaping again.
					for (String filed : temp.getFields().keySet()) {
						sb.append("&quot;").append(StringEscapeUtil.escapeAttr(filed)).append("&quot;")
								.append(':').append("&quot;")
								.append(StringEscapeUtil.escapeAttr(String.valueOf(temp.getFields().get(filed)))).append(
										"&quot;").append(',');
					}
					// Quotes are written as &quot; so the JSON text can sit inside a double-quoted
					// attribute. For example, fields a=1 and b=2 give
					// {&quot;a&quot;:&quot;1&quot;,&quot;b&quot;:&quot;2&quot;} once the trailing
					// comma is stripped. No fields give {}. Key order follows getFields' key set.
					row = sb.toString().replaceFirst(",$", "") + "}";
					filter = temp.getFilter();
				} else if (type.equals("measure")) {
					MeasureDataEntity temp = (MeasureDataEntity) dataEntity;
					datasource = temp.getDataSource();
					dataset = temp.getDataSet();
					dimension = temp.getDimension();
					measure = temp.getMeasure();
					primaryKey=temp.getPrimaryKey();
					filter = temp.getFilter();
					displayValue = temp.getDisplayValue() == null ? "" : temp.getDisplayValue();
				}
			}
			// An empty or "null" calculate falls back to "average".
			if (calculate == null || calculate.equals("null")
					|| calculate.equals("")) {
				calculate = "average";
			}

			// The default expression is built before the null fields are replaced. A null
			// dimension therefore gives row['null'], and types without a dimension, such as
			// "source", give row[''].
			if (expression == null || expression.equals("null")
					|| expression.equals("")) {
				expression = "row['" + dimension + "']";
			}
			// Every remaining null is turned into "" so that no attribute is written as the text
			// "null".
			type = type == null ? "" : type;
			datasource = datasource == null ? "" : datasource;
			dataset = dataset == null ? "" : dataset;
			row = row == null ? "" : row;
			dimension = dimension == null ? "" : dimension;
			measure = measure == null ? "" : measure;
			filter = filter == null ? "" : filter;
			primaryKey=primaryKey == null ? "" : primaryKey;
			calculate = calculate == null ? "" : calculate;
			expression = expression == null ? "" : expression;
			
			// Writes one modelDataEntity wrapping one dataEntity, the nesting that
			// createModeItemData and the pivot reader expect. The measure is an Object and is
			// written through toString.
			xml.append('<').append("modelDataEntity").append(
					" code=\"" + StringEscapeUtil.escapeAttr(code) + "\"").append(
					" calculate=\"" + StringEscapeUtil.escapeAttr(calculate) + "\"").append(
					" expression=\"" + StringEscapeUtil.escapeAttr(expression) + "\"").append(
					" name=\"" + StringEscapeUtil.escapeAttr(name) + "\"")
					.append(" >")
					.append('<').append("dataEntity")
					.append(" datasource=\"" + StringEscapeUtil.escapeAttr(datasource) + "\"").append(
							" dataset=\"" + StringEscapeUtil.escapeAttr(dataset) + "\"")
					.append(" row=\"" + row + "\"")
					.append(" dimension=\"" + StringEscapeUtil.escapeAttr(dimension) + "\"").append(
							" type=\"" + StringEscapeUtil.escapeAttr(type) + "\"")
					.append(" filter=\"" + StringEscapeUtil.escapeAttr(filter) + "\"")
					.append(" primaryKey=\"" + StringEscapeUtil.escapeAttr(primaryKey) + "\"")
					.append(" displayValue=\"" + StringEscapeUtil.escapeAttr(displayValue) + "\"")
					.append(" measure=\"" + StringEscapeUtil.escapeAttr(measure.toString())
							+ "\"")
					.append("/>").append("</").append(
							"modelDataEntity").append('>');
		}
		return xml.toString();
	}

	/**
	 * 根据dataEntity标签的XML信息创建DataEntity对象
	 * 
	 * @param e
	 *            dataEntity标签元素
	 * @return 创建失败或元素为空时返回空
	 */
	private static DataEntity createDataEntry(Element e) {
		// Attribute names mirror those written by parserDataEntryToString, and the row attribute
		// carries JSON text. When DataEntityHelper throws a JSONException, the failure is logged
		// and null is returned.
		DataEntity dn = null;
		if (e == null)
			return null;

		String type = e.attributeValue("type"); // 拓扑数据模型类型
		String dataSource = e.attributeValue("datasource"); // 拓扑数据模型数据源
		String dataSet = e.attributeValue("dataset"); // 拓扑数据模型数据数据集
		String dimension = e.attributeValue("dimension"); // 拓扑数据模型数据数据量纲
		String row = e.attributeValue("row"); // 拓扑数据模型数据行
		String measure = e.attributeValue("measure"); // 拓扑数据模型数据量纲值
		String filter = e.attributeValue("filter"); // 拓扑数据模型数据量过滤条件
		String primaryKey=e.attributeValue("primaryKey");//扩扑数据模型主键字段
		String displayValue=e.attributeValue("displayValue");//扩扑数据模型量纲值显示数据
		try {
			dn = DataEntityHelper.createDataEntity(type, dataSource,
					dataSet, dimension, row, measure, filter,primaryKey,displayValue);
		} catch (JSONException e1) {
			if (logger.isWarnEnabled()) {
				logger.warn("根据数据模型类型：" + type + " 构造DataEntity对象失败。");
			}
			if (logger.isDebugEnabled()) {
				logger.debug("", e1);
			}
		}
		return dn;
	}

	/**
	 * 根据拓扑对象上的XML信息创建ModelItemEffect对象
	 * 
	 * @param xml
	 *            拓扑对象上的XML信息
	 * @return
	 */
	static ModelItemEffect createModeItemEffect(Document xml) {
		// Unknown effect ids are dropped. A missing or blank used attribute means true. Otherwise
		// Boolean.valueOf ignores case, so "TRUE" gives true here, where the behaviour reader
		// would give false.
		ModelItemEffect mie = new ModelItemEffect();
		if (xml != null) {
			List<Element> els = xml.getRootElement().elements(
					"modelItemEffectEntry");
			if (els != null) {
				for (Element e : els) {
					String id = e.attributeValue("id");
					boolean used = Boolean.valueOf(e.attributeValue("used") == null
							|| e.attributeValue("used").trim().equals("") ? "true"
							: e.attributeValue("used"));
					Effect effect = ConfigManager.getInstance()
							.getEffectConfiger().getById(id);
					if (effect != null) {
						mie.addEffect(effect, used);
					}
				}
			}
		}
		return mie;
	}

	/**
	 * 将模型外观对象转化成基于标签的xml格式字符串
	 * 
	 * @param effect
	 * @return
	 */
	public static String parserModelItemEffectToString(ModelItemEffect effect) {
		// Writes one self-closing modelItemEffectEntry per entry, with used and id, which are the
		// two attributes createModeItemEffect reads.
		StringBuffer xml = new StringBuffer();
		if (effect != null) {
			for (ModelItemEffectEntry effectEntry : effect.getEffectEntrys()) {
				xml.append('<').append("modelItemEffectEntry")
						.append(" used=\"").append(effectEntry.isUsed())
						.append('"').append(" id=\"").append(
								effectEntry.getId()).append('"').append("/>");
			}
		}
		return xml.toString();
	}

	/**
	 * 将IGraph对象转换成XML字符串
	 * 
	 * @param graph
	 *            IGraph对象
	 * @return XML字符串，转换失败返回空
	 */
	public static String parserIGraphToString(IGraph graph) {
		// 输出数据的转换
		GraphMLIOHandler ioHandler = new GraphMLIOHandler();
		// User datum output handlers are registered for the node scope and the edge scope.
		ioHandler.addOutputHandler(new UserDatumOutputHandler(),
				GraphMLConstants.SCOPE_NODE);
		ioHandler.addOutputHandler(new UserDatumOutputHandler(),
				GraphMLConstants.SCOPE_EDGE);
		
		try {
			// On a GraphMLWriteException, the failure is logged and null is returned instead of a
			// string.
			return ioHandler.write(graph);
		} catch (GraphMLWriteException e) {
			if (logger.isWarnEnabled()) {
				logger.warn("根据IGraph对象转换为XML对象失败。");
			}
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}
		return null;
	}

	/**
	 * 根据拓扑对象上的XML信息创建IGraph对象
	 * 
	 * @param xml
	 *            拓扑对象上的XML信息
	 * @return
	 * @throws Exception
	 */
	public IGraph parserXMLToGraph(String xml) throws Exception {
		// Unlike the other methods, this is an instance method. The string is encoded as UTF-8
		// before parsing. A parse failure is logged, not thrown, and the same DefaultGraph is
		// returned either way.
		IGraph graph = new DefaultGraph();
		GraphMLIOHandler ioHandler = new GraphMLIOHandler();
		ioHandler.addInputHandler(new UserDatumInputHandler());
		ByteArrayInputStream stream = new ByteArrayInputStream(xml
				.getBytes("utf-8"));
		try {
			ioHandler.read(graph, stream);
		} catch (GraphMLParseException e) {
			if (logger.isWarnEnabled()) {
				logger.warn("根据XML对象转换IGraph对象失败。");
			}
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}
		return graph;
	}

	/**
	 * 将XML字符串类型的数据转换成XML文档对象
	 * 
	 * @param stringObj
	 * @return 文档对象，如果不成功返回空
	 */
	public static Document conventToDocument(Object stringObj) {
		// Accepts any object and parses its toString(). Null input, an encoding failure and a
		// parse failure all return null, and every create* method treats null as having no
		// entries.
		if (stringObj == null)
			return null;
		try {
			return DocumentHelper.conventToDocumentAddRoot(stringObj
					.toString());
		} catch (UnsupportedEncodingException e) {
			if (logger.isWarnEnabled()) {
				logger.warn("根据XML字符串转换DOM对象失败。未设置字符编码。");
			}
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		} catch (DocumentException e) {
			if (logger.isWarnEnabled()) {
				logger.warn("根据XML字符串转换DOM对象失败。出现DocumentException异常。");
			}
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}
		return null;
	}

}
