/*
 * Holds one node of a project's view tree: its identity, display data, the graph and project it
 * belongs to, template and visibility flags, and links to its parent and children. The children
 * list is created on the first addChildren call. Before that, getChildren returns null, while
 * getChildrenArray and hasChildren treat the missing list as empty. addChildren does not touch the
 * child's parent link.
 */
package com.callaria.live.project.entity;

import java.util.ArrayList;
import java.util.List;

public class View {
	private String id;
	private String name;

	private String icon;
	private String graphId;
	private String projectId;

	private View parent;
	private boolean isTemplate = false;
	private  boolean visible=true;
	private List<View> children;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public boolean isTemplate() {
		return isTemplate;
	}

	/**
	 * Returns the same flag as isTemplate, under a get-prefixed name that pairs with
	 * setIsTemplate.
	 */
	public boolean getIsTemplate() {
		return isTemplate;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setIsTemplate(boolean isTemplate) {
		this.isTemplate = isTemplate;
	}



	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public View getParent() {
		return parent;
	}

	public void setParent(View parent) {
		this.parent = parent;
	}

	public List<View> getChildren() {
		return children;
	}

	/**
	 * Copies the list into a fresh array, and gives a zero-length array when no children were ever
	 * added.
	 */
	public View[] getChildrenArray() {
		if (children != null)
			return (View[]) children.toArray(new View[0]);
		else
			return new View[0];
	}

	public void setChildren(List<View> children) {
		this.children = children;
	}

	public void addChildren(View view) {
		if (children == null)
			children = new ArrayList<View>();
		children.add(view);
	}

	public String getGraphId() {
		return graphId;
	}

	public void setGraphId(String graphId) {
		this.graphId = graphId;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public boolean hasChildren() {
		return children != null && !children.isEmpty();
	}
}
