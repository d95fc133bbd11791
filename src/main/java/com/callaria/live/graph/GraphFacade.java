/*
 * Creates, loads and saves graphs by view ID; GraphAttrManager uses one implementation for
 * template views and another for the rest.
 */
package com.callaria.live.graph;

import com.callaria.live.graph.entity.GraphObject;
import com.callaria.mRavis.model.IGraph;

public interface GraphFacade {

	public IGraph createGraph();

	public GraphObject loadGraphObject(String viewId) throws Exception;

	public IGraph loadGraph(String viewId) throws Exception;

	public void saveGraph(String viewId, IGraph graph) throws Exception;

}
