/*
 * Gathers the view templates of one template project in the order they are added. The constructor
 * creates the list, so addGraphTemplate works without prior setup.
 */
package com.callaria.live.config.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The view templates of one template project: type is the project id, name the project name.
 */
public class GraphTemplateGroup {
	private String type;
	private String name;
	private List<GraphTemplate> graphTemplates;

	public GraphTemplateGroup() {
		graphTemplates = new ArrayList<GraphTemplate>();
	}

	public void addGraphTemplate(GraphTemplate template) {
		graphTemplates.add(template);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<GraphTemplate> getGraphTemplates() {
		return graphTemplates;
	}

	/**
	 * Stores the given list itself, so after passing null a caller must set a list again before
	 * calling addGraphTemplate.
	 */
	public void setGraphTemplates(List<GraphTemplate> graphTemplates) {
		this.graphTemplates = graphTemplates;
	}
}
