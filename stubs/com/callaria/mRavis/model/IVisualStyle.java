// Stand-in for the maker's graph library: a small replacement written from its callers in this project.
package com.callaria.mRavis.model;

public interface IVisualStyle {

	/** The style or component code, e.g. "FlatTable". */
	public String identifier();

	/** The style as an XML string that declares the prefixes it uses, or null. */
	public String getContent();
}
