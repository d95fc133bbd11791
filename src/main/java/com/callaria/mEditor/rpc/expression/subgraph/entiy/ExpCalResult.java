package com.callaria.mEditor.rpc.expression.subgraph.entiy;

import java.io.Serializable;

/**
 * One evaluation result of a graph item: its weight and a description. A plain bean, so it can
 * also travel as the web service type ExpCalResult.
 */
public class ExpCalResult implements Serializable {
	private int weight;

	private String description;

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
