// Stand-in for the maker's graph library: a small replacement written from its callers in this project.
package com.callaria.mRavis.model;

public interface INode extends IModelItem {

	public void setLabel(String label);
}
