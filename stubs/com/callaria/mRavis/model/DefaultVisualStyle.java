// Stand-in for the maker's graph library: a small replacement written from its callers in this project.
package com.callaria.mRavis.model;

/**
 * Immutable, so one style may be shared by items of several graphs.
 */
public class DefaultVisualStyle implements IVisualStyle {

	private final String identifier;

	private final String content;

	public DefaultVisualStyle(String identifier, String content) {
		this.identifier = identifier;
		this.content = content;
	}

	public String identifier() {
		return identifier;
	}

	public String getContent() {
		return content;
	}
}
