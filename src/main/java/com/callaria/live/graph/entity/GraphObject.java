/*
 * Groups the model items of one graph with its graph-level parameters, processor settings and a
 * template flag; the item list starts empty in the constructor, while graph data and the processor
 * object stay null until set.
 */
package com.callaria.live.graph.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * GraphicObject，保存一张图所包含的Item集合List<ModelItemObject>
 */
public class GraphObject {

	private String id;
	private List<ModelItemObject> items;
	private GraphData graphData;
	private GraphProcessorObject processorObject;
	/**
	 * Defaults to false until setTemplate is called.
	 */
	private boolean isTemplate = false;

	public GraphData getGraphData() {
		return graphData;
	}

	public void setGraphData(GraphData graphData) {
		this.graphData = graphData;
	}

	public GraphObject() {
		items = new ArrayList<ModelItemObject>();
	}

	public void addItem(ModelItemObject mio) {
		items.add(mio);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<ModelItemObject> getItems() {
		return items;
	}

	public void setItems(List<ModelItemObject> items) {
		this.items = items;
	}

	public GraphProcessorObject getProcessorObject() {
		return processorObject;
	}

	public void setProcessorObject(GraphProcessorObject processorObject) {
		this.processorObject = processorObject;
	}

	@Override
	public String toString() {
		// Returns the id as is, so it is null when no id has been set.
		return getId();
	}

	public boolean isTemplate() {
		return isTemplate;
	}

	public void setTemplate(boolean isTemplate) {
		this.isTemplate = isTemplate;
	}

}
