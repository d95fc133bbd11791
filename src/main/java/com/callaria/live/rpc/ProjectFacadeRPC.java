/*
 * Exposes graph registration, cancellation and data submission to remote clients. Each call is
 * forwarded with its clientId to the shared GraphManager instance, so results and side effects
 * come from GraphManager.
 */
package com.callaria.live.rpc;

import com.callaria.live.graph.entity.CalBackModel;
import com.callaria.live.graph.entity.GraphData;
import com.callaria.live.graph.entity.ModelItemData;
import com.callaria.live.project.GraphManager;

import java.util.Map;

/**
 * 描述：注册服务端
 */

public class ProjectFacadeRPC {

    public CalBackModel registerGraph(String clientId, Map params, boolean isLibraryMode, boolean isEditMode) {

    		return GraphManager.getInstance().registerGraph(clientId, params, isLibraryMode,isEditMode);
    	
    }

    public void cancelGraph(String clientId) {

        GraphManager.getInstance().cancelGraph(clientId);
    }
    
    
  
    /**
     * The submit overload is picked at compile time from the argument type: ModelItemData here and
     * GraphData in submitGraphData.
     */
    public void submitModelItemData(String clientId, ModelItemData graphParam) {

        GraphManager.getInstance().submit(clientId, graphParam);
    }
    

    public void submitGraphData(String clientId, GraphData graphParam) {

        GraphManager.getInstance().submit(clientId, graphParam);
    }

}
