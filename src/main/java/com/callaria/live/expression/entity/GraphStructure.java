/*
 * Bean holding a topology id and its list of GraphModel elements; each element may hold a nested
 * GraphStructure, so the two types can form a tree.
 */
package com.callaria.live.expression.entity;

import java.util.List;

/**
 * 图形拓扑结构对象
 */
public class GraphStructure {

	private String id;

	// 由GraphModel对象组成
	private List<GraphModel> graphElements;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<GraphModel> getGraphElements() {
		return graphElements;
	}

	public void setGraphElements(List<GraphModel> graphElements) {
		this.graphElements = graphElements;
	}

}
