/*
 * Builds a graph around one resource, showing the resources tied to it through its Device
 * attribute. process makes the root node, then calls createRefModel twice: first with "target" to
 * add resources that point at the root, then with "source" to add those the root points at.
 * createRefModel finds the root's Device attribute, fetches the related resource models by that
 * attribute, and fetches each one's row so its node carries item data. An IllegalArgumentException
 * for a missing Device attribute is not caught in process and reaches the caller.
 */
package com.callaria.live.graph.process.impl;

import com.callaria.live.data.enginer.ResultSetIterator;
import com.callaria.live.datasource.DataSourceQuery;
import com.callaria.live.datasource.entity.AttributeValueModel;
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
 * 获取资源端口视图处理
 */
public class ReferencePortGraphProcessor implements GraphProcessor {

	private static final Log logger = LogFactory.getLog(ReferencePortGraphProcessor.class);

	private List<GraphProcessParam> paramList;

	private DataSourceQuery dataSourceQuery = DataSourceQuery.getInstance();

	public ReferencePortGraphProcessor() {
		paramList = new ArrayList<GraphProcessParam>();
		paramList.add(new GraphProcessParam("RES_ID", "资源ID", "mx.controls.TextInput"));
	}

	@Override
	public List<GraphProcessParam> getAllParams() {
		return paramList;
	}

	@Override
	public String getCode() {
		return "ReferencePort";
	}

	@Override
	public String getDesc() {
		return "根据资源引用的端口生成相应的视图，以连线连接各引用资源";
	}

	@Override
	public String getName() {
		return "资源关联端口处理";
	}

	@Override
	public IGraph process(Object... args) {
		String resId = args[0].toString();
		IGraph graph = new DefaultGraph();
		// The node's model comes from getResourceById, while its item data comes from this
		// iterator. If next() throws, the warning is logged and the node is still created from the
		// iterator as it stands.
		ResultSetIterator resIt = GraphProcessorHelper.getResourceById(resId);
		try {
			resIt.next();
		} catch (OdaException e) {
			logger.warn(getName() + "处理数据出现异常。");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}
		INode resNode = GraphProcessorHelper.createNode(graph, dataSourceQuery.getResourceById(resId),
				GraphProcessorHelper.createModelItemData(resIt));
		// 获取资源为目标资源的资源，即作为源
		createRefModel(graph, resId, resNode, "target");
		// 获取以资源为源的资源，即作为目标
		createRefModel(graph, resId, resNode, "source");
		return graph;
	}

	/**
	 * 查找资源的Device属性，按类型获取引用资源并创建节点，以连线连接到resNode；找不到Device属性时抛出IllegalArgumentException
	 */
	private void createRefModel(IGraph graph, String resId, INode resNode, String type) {
		AttributeValueModel attrValModel = null;
		List<AttributeValueModel> attrList = dataSourceQuery.getAttributeByResId(resId);
		// The first attribute whose id is Device wins; since the match is on that id, the id
		// passed to the reference queries below is always Device.
		for (AttributeValueModel attr : attrList) {
			if (attr.getAttribute().getId().equals("Device")) {
				attrValModel = attr;
				break;
			}
		}
		if (attrValModel == null)
			throw new IllegalArgumentException("在资源ID为 " + resId + "上无法找到Code为Device的属性");
		List<ResourceModel> resModelList = null;
		// The type string picks the query: target calls getRefSrcModelWithAttr and source calls
		// getRefTrgModelWithAttr, both keyed on resId and the Device attribute id.
		if ("target".equals(type))
			resModelList = dataSourceQuery.getRefSrcModelWithAttr(resId, attrValModel.getAttribute().getId());
		else if ("source".equals(type))
			resModelList = dataSourceQuery.getRefTrgModelWithAttr(resId, attrValModel.getAttribute().getId());
		for (ResourceModel resModel : resModelList) {
			// Row data comes from resModel, so every node carries its own resource's item data.
			// A referencing resource gets an edge into resNode, a referenced one an edge from it.
			ResultSetIterator resIt1 = GraphProcessorHelper.getResourceById(resModel.getId());
			try {
				// A failed next() is logged and the node is still added, built from the iterator
				// in whatever state it was left.
				resIt1.next();
			} catch (OdaException e) {
				logger.warn(getName() + "处理数据出现异常。");
				if (logger.isDebugEnabled())
					logger.debug("", e);
			}
			INode node = GraphProcessorHelper.createNode(graph, resModel, GraphProcessorHelper.createModelItemData(resIt1));
			if ("target".equals(type))
				GraphProcessorHelper.createEdge(graph, node, resNode, null, null);
			else
				GraphProcessorHelper.createEdge(graph, resNode, node, null, null);
		}
	}

}
