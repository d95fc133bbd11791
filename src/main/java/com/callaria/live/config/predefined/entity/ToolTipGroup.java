/*
 * Holds a group's index, name, description and an ordered list of tooltip items. The constructor
 * creates the list, so addItem can be called right away, and items keep their insertion order.
 */
package com.callaria.live.config.predefined.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of tooltip items, rendered by common_group_tooltip.ftl.
 */
public class ToolTipGroup {
	private String index;
	private String name;
	private String desc;
	private List<ToolTipItem> items;

	public ToolTipGroup() {
		items = new ArrayList<ToolTipItem>();
	}

	/**
	 * Appends as given; duplicates and nulls are not filtered.
	 */
	public void addItem(ToolTipItem item) {
		items.add(item);
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public List<ToolTipItem> getItems() {
		return items;
	}

	public void setItems(List<ToolTipItem> items) {
		this.items = items;
	}
}
