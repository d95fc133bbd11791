/*
 * Builds a graph around one resource in which each edge is a network link resource joining it to
 * the device at the link's other end. process makes the root node, then walks the links found
 * under the down-link reference path, then those under the up-link path. For each link,
 * getNetWorkResultSetIterator runs again with the link's id and the opposite path to find the far
 * device. Any exception ends the walk and is logged, and the graph built so far is returned.
 */
package com.callaria.live.graph.process.impl;

import com.callaria.live.data.enginer.QueryFilter;
import com.callaria.live.data.enginer.ResultSetIterator;
import com.callaria.live.data.rdb.CoreDBConstant;
import com.callaria.live.datasource.DataSourceQuery;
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

/**
 * 通过网络链路生成视图处理类
 * 
 */
public class NetworkLinkGraphProcessor implements GraphProcessor {

	private static final Log logger = LogFactory.getLog(NetworkLinkGraphProcessor.class);

	private List<GraphProcessParam> paramList;

	private DataSourceQuery dataSourceQuery = DataSourceQuery.getInstance();

	public NetworkLinkGraphProcessor() {
		paramList = new ArrayList<GraphProcessParam>();
		paramList.add(new GraphProcessParam("RES_ID", "资源ID", "mx.controls.TextInput"));
	}

	@Override
	public List<GraphProcessParam> getAllParams() {
		return paramList;
	}

	@Override
	public String getCode() {
		return "NetworkLink";
	}

	@Override
	public String getName() {
		return "资源网络链路处理";
	}

	@Override
	public String getDesc() {
		return "根据资源的连接引用生成相应的视图，以网络链路资源作为连线连接上下联设备";
	}

	@Override
	public IGraph process(Object... args) {
		String resId = args[0].toString();
		IGraph graph = new DefaultGraph();
		try {
			ResourceModel resModel = dataSourceQuery.getResourceById(resId);
			// The root node's item data is read from this iterator's current row, which is why it
			// is advanced once before createModelItemData.
			ResultSetIterator resIt = GraphProcessorHelper.getResourceById(resId);
			// 初始化游标
			resIt.next();
			INode resNode = GraphProcessorHelper.createNode(graph, resModel,
					GraphProcessorHelper.createModelItemData(resIt));

			// 通过下联链路查找链路另一端的设备并连线
			ResultSetIterator downLinkIter = getNetWorkResultSetIterator(resId, "Object/NetLink.DownLinkDevice");
			while (downLinkIter.next()) {
				ResourceModel linkResModel = DataSourceResultParser.toResourceModel(downLinkIter);
				// The RES_ID column of each row is the link's own id, used below to look up the
				// link's far end.
				String linkId = downLinkIter.getResultSetValue(CoreDBConstant.COREDB_Ressource_RES_ID);
				ResultSetIterator upRetIterator = getNetWorkResultSetIterator(linkId, "NetLink/UpLinkDevice");
				// Only the first far device is used; a link with no row adds neither node nor
				// edge.
				if (upRetIterator.next()) {
					ResourceModel downResModel = DataSourceResultParser.toResourceModel(upRetIterator);
					INode downNode = GraphProcessorHelper
							.createNode(graph, downResModel, GraphProcessorHelper.createModelItemData(upRetIterator));
					// The link's model and row become the edge's payload, so the edge stands for
					// the link itself.
					GraphProcessorHelper.createEdge(graph, downNode, resNode, linkResModel,
							GraphProcessorHelper.createModelItemData(downLinkIter));
				}
			}

			// 通过上联链路查找链路另一端的设备并连线
			ResultSetIterator upLinkIter = getNetWorkResultSetIterator(resId, "Object/NetLink.UpLinkDevice");
			while (upLinkIter.next()) {
				ResourceModel linkResModel = DataSourceResultParser.toResourceModel(upLinkIter);
				String linkId = upLinkIter.getResultSetValue(CoreDBConstant.COREDB_Ressource_RES_ID);
				ResultSetIterator downIter = getNetWorkResultSetIterator(linkId, "NetLink/DownLinkDevice");
				if (downIter.next()) {
					ResourceModel upResModel = DataSourceResultParser.toResourceModel(downIter);
					INode upNode = GraphProcessorHelper.createNode(graph, upResModel,
							GraphProcessorHelper.createModelItemData(downIter));
					// As in the down-link pass, the edge runs from the far device into resNode.
					GraphProcessorHelper.createEdge(graph, upNode, resNode, linkResModel,
							GraphProcessorHelper.createModelItemData(upLinkIter));
				}
			}
		} catch(Exception e) {
			logger.warn(getName() + "处理数据异常。");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}
		return graph;
	}

	/**
	 * Both filters, RES_ID and REFERENCE_PATH, go to the DEFAULT_RDB_RESOURCE source, so the path
	 * string selects which reference of resId is followed.
	 */
	private ResultSetIterator getNetWorkResultSetIterator(String resId, String path) {
		List<QueryFilter> filterList = new ArrayList<QueryFilter>();
		filterList.add(dataSourceQuery.generateQueryFilter(CoreDBConstant.COREDB_Ressource_RES_ID, resId));
		filterList.add(dataSourceQuery.generateQueryFilter(CoreDBConstant.COREDB_Ressource_REFERENCE_PATH, path));
		return dataSourceQuery.getResultSet("DEFAULT_RDB_RESOURCE", filterList);
	}
}
