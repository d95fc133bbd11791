/*
 * Builds a graph of resources linked by references, spreading out from one root resource to a
 * requested depth. process parses the root id and depth, makes the root node, and hands off to
 * createNodeAndEdge. That method adds a node and an edge for every referenced and referencing
 * resource, then recurses from each new node with one level fewer. Edges run from the referencing
 * resource to the referenced one.
 */
package com.callaria.live.graph.process.impl;

import com.callaria.live.data.enginer.ResultSetIterator;
import com.callaria.live.datasource.DataSourceResultParser;
import com.callaria.live.datasource.entity.ResourceModel;
import com.callaria.live.graph.process.GraphProcessor;
import com.callaria.live.graph.process.GraphProcessorHelper;
import com.callaria.live.graph.process.entity.GraphProcessParam;
import com.callaria.mRavis.model.DefaultGraph;
import com.callaria.mRavis.model.IGraph;
import com.callaria.mRavis.model.INode;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * 通过资源引用关系生成视图
 * 
 */
public class ReferenceGraphProcessor implements GraphProcessor {

	private static final Log logger = LogFactory.getLog(ReferenceGraphProcessor.class);

	private List<GraphProcessParam> paramList = new ArrayList<GraphProcessParam>();

	public ReferenceGraphProcessor() {
		paramList.add(new GraphProcessParam("RES_ID", "资源ID", "mx.controls.TextInput"));
		paramList.add(new GraphProcessParam("LEVEL", "引用层次", "mx.controls.NumericStepper"));
	}

	@Override
	public List<GraphProcessParam> getAllParams() {
		return paramList;
	}

	@Override
	public String getCode() {
		return "Reference";
	}

	@Override
	public String getName() {
		return "资源引用关系处理";
	}

	@Override
	public String getDesc() {
		return "根据资源的引用关系生成相应的视图，以连线连接各引用资源";
	}

	/**
	 * Takes args[0] as the root id and args[1] as the level. A non-numeric level throws
	 * NumberFormatException out of here. If the first next() fails or finds no row, this is logged
	 * where it fails and an empty graph is returned.
	 */
	@Override
	public IGraph process(Object... args) {
		String resId = args[0].toString(); // 查询的起始级别的资源ID
		int level = Integer.parseInt(args[1].toString());
		IGraph graph = new DefaultGraph();
		ResultSetIterator resIt1 = GraphProcessorHelper.getResourceById(resId);
		try {
			if (!resIt1.next())
				return graph;
		} catch (OdaException e) {
			logger.warn(getName() + "处理数据出现异常。");
			if (logger.isDebugEnabled())
				logger.debug("", e);
			return graph;
		}
		ResourceModel resModel = DataSourceResultParser.toResourceModel(resIt1);
		INode resNode = GraphProcessorHelper.createNode(graph, resModel,
				GraphProcessorHelper.createModelItemData(resIt1));
		// The root id is passed as the previous id too, so a resource that references itself is
		// not added as its own neighbour.
		createNodeAndEdge(graph, resId, resNode, level, resId);
		return graph;
	}

	// 递归创建节点，引用层次是大于0的int整数，previousResId参数是上一层资源的id
	private void createNodeAndEdge(IGraph graph, String resId, INode resNode, int referLevel, String previousResId) {
		// Depth bound: a LEVEL of 0 leaves only the root node. With LEVEL 2, the root's neighbours
		// are added in the first call and their neighbours in the second, whose recursive calls
		// stop here.
		if (referLevel == 0)
			return;
		referLevel--;
		try {
			ResultSetIterator tagRes = GraphProcessorHelper.getTagResourceById(resId); // 被引用资源
			ResultSetIterator srcRes = GraphProcessorHelper.getSrcResourceById(resId); // 引用资源
			// Both result sets are fetched before either loop runs; a null from the helper skips
			// that direction.
			if (tagRes != null) {
				while (tagRes.next()) {
					ResourceModel model = DataSourceResultParser.toResourceModel(tagRes);
					// Skips the resource this call was reached from, so the edge just followed is
					// not walked back the other way.
					if (model.getId().equals(previousResId)) {
						continue;
					} else {
						INode trgNode = GraphProcessorHelper.createNode(graph, model,
								GraphProcessorHelper.createModelItemData(tagRes));
						// The edge runs from the current node to the resource it references.
						GraphProcessorHelper.createEdge(graph, resNode, trgNode, null, null);
						createNodeAndEdge(graph, model.getId(), trgNode, referLevel, resId);
					}
				}
			}
			if (srcRes != null) {
				while (srcRes.next()) {
					ResourceModel model = DataSourceResultParser.toResourceModel(srcRes);
					if (model.getId().equals(previousResId)) {
						continue;
					} else {
						INode srcNode = GraphProcessorHelper.createNode(graph, model,
								GraphProcessorHelper.createModelItemData(srcRes));
						// The edge runs from the referencing resource into the current node.
						GraphProcessorHelper.createEdge(graph, srcNode, resNode, null, null);
						createNodeAndEdge(graph, model.getId(), srcNode, referLevel, resId);
					}
				}
			}
		} catch (Exception e) {
			// Each recursive call has its own catch, so a failure deep in one branch is logged and
			// the caller's loop goes on with its remaining rows.
			logger.warn("获取COREDB数据源异常。");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}
	}
}
