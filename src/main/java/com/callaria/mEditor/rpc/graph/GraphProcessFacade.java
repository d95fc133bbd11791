/*
 * Exposes the graph processors known to GraphProcessorManager: the parameters of one processor by
 * code, and summaries that copy each processor's code, name, description and parameter list into a
 * GraphProcessItem.
 */
package com.callaria.mEditor.rpc.graph;

import com.callaria.live.graph.process.GraphProcessor;
import com.callaria.live.graph.process.GraphProcessorManager;
import com.callaria.live.graph.process.entity.GraphProcessParam;
import com.callaria.mEditor.rpc.graph.entity.GraphProcessItem;

import java.util.ArrayList;
import java.util.List;

public class GraphProcessFacade {

	public List<GraphProcessParam> getAllParamsByCode(String code) {
		return GraphProcessorManager.getInstance().getAllParamsByCode(code);
	}

	public List<GraphProcessItem> getAllProcessors() {
		List<GraphProcessor> processList = GraphProcessorManager.getInstance().getAllProcessors();
		GraphProcessItem item = null;
		List<GraphProcessItem> itemList = null;
		// When the manager returns null this method returns null rather than an empty list;
		// callers must check.
		if (processList != null) {
			itemList = new ArrayList<GraphProcessItem>();
			for (GraphProcessor processor : processList) {
				item = new GraphProcessItem();
				item.setCode(processor.getCode());
				item.setName(processor.getName());
				item.setDesc(processor.getDesc());
				item.setParamList(processor.getAllParams());
				itemList.add(item);
			}
		}
		return itemList;
	}

}
