// Stand-in for the maker's graph library: a small replacement written from its callers in this project.
package com.callaria.mRavis.io.graphml;

/**
 * Scopes of user data, named as the GraphML key attribute "for".
 */
public class GraphMLConstants {

	public static final String SCOPE_GRAPH = "graph";

	public static final String SCOPE_NODE = "node";

	public static final String SCOPE_EDGE = "edge";
}
