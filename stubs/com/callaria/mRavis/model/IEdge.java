// Stand-in for the maker's graph library: a small replacement written from its callers in this project.
package com.callaria.mRavis.model;

public interface IEdge extends IModelItem {

	public IPort getSourcePort();

	public IPort getTargetPort();
}
