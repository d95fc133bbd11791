// Stand-in for the maker's graph library: a small replacement written from its callers in this project.
package com.callaria.mRavis.model;

public abstract class DefaultModelItem extends DataHolder implements IModelItem {

	private final String id;

	private String label;

	private IVisualStyle visualStyle;

	protected DefaultModelItem(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public IVisualStyle getVisualStyle() {
		return visualStyle;
	}

	public void setVisualStyle(IVisualStyle visualStyle) {
		this.visualStyle = visualStyle;
	}
}
