// Stand-in for the maker's graph library: a small replacement written from its callers in this project.
package com.callaria.mRavis.model;

/**
 * A port belongs to its node, not to a graph.
 */
public interface IPort {

	public INode getOwner();
}
