/*
 * Exposes view attributes by forwarding each view ID, and the code where given, unchanged to the
 * GraphAttrManager singleton and returning its result as is, so null still means the view or its
 * data was not found or loading failed.
 */
package com.callaria.live.graph;

import com.callaria.live.graph.entity.GraphParameterEntry;
import com.callaria.mEditor.rpc.graph.entity.GraphProcessItem;

import java.util.List;
import java.util.Map;

/**
 * @description  对外提供获取视图属性的接口
 *
 */
public class GraphAttrFacade {

	public Map<String,Object> getAllGraphAttrs(String viewId){
		return GraphAttrManager.getInstance().getAllGraphAttrs(viewId);
	}
	
	public Object getGraphAttrByCode(String viewId,String code){
		return GraphAttrManager.getInstance().getGraphAttrByCode(viewId, code);
	}
	
	public List<GraphParameterEntry> getGraphParameters(String viewId){
		return GraphAttrManager.getInstance().getGraphParameters(viewId);
	}
	
	public List<GraphProcessItem> getGraphProcessors(String viewId){
		return GraphAttrManager.getInstance().getGraphProcessors(viewId);
	}
	
	public String getGraphLayout(String viewId){
		return GraphAttrManager.getInstance().getGraphLayout(viewId);
	}
	
}
