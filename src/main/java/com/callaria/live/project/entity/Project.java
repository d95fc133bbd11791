/*
 * Holds a project's identity, its template and visibility flags, and its list of views; addView,
 * hasViews and getViewArray each cope with a list that has not been created.
 */
package com.callaria.live.project.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 工程：视图树的根；viewList stays null until addView or setViewList is called.
 */
public class Project {
	private String id;
	private String name;

	/**
	 * A new project is not a template and is visible.
	 */
	private boolean isTemplate = false;
	private boolean visible = true;
	private List<View> viewList;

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

	public boolean getIsTemplate() {
		return isTemplate;
	}

	public void setIsTemplate(boolean isTemplate) {
		this.isTemplate = isTemplate;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public List<View> getViewList() {
		return viewList;
	}

	public void setViewList(List<View> viewList) {
		this.viewList = viewList;
	}

	/**
	 * The first call creates the list and later calls append; duplicates and null views are
	 * accepted.
	 */
	public void addView(View view) {
		if (viewList == null)
			viewList = new ArrayList<View>();
		viewList.add(view);
	}

	public boolean hasViews() {
		// False both for a null list and for an empty one.
		return viewList != null && !viewList.isEmpty();
	}

	/**
	 * Never null: no views give an empty array.
	 */
	public View[] getViewArray() {
		if (viewList == null)
			return new View[0];
		// The array is a snapshot; later changes to viewList do not show in it.
		return viewList.toArray(new View[viewList.size()]);
	}
}
