// Stand-in for the maker's graph library: a small replacement written from its callers in this project.
package com.callaria.mRavis.model;

/**
 * A node that shows a free text.
 */
public class TextEditNode extends DefaultNode {

	private String text = "";

	protected TextEditNode(String id) {
		super(id);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
