/*
 * Forms a tree of tooltip lines. Each item carries its own child list, created empty in the
 * constructor and extended by addItem, so a leaf is an item with an empty list rather than null.
 */
package com.callaria.live.config.predefined.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A tooltip line: a name and value, with optional child items.
 */
public class ToolTipItem {
	private String index;
	private String name;
	private String value;
	private List<ToolTipItem> items;

	public ToolTipItem() {
		items = new ArrayList<ToolTipItem>();
	}

	/**
	 * Adds a child without checks; callers must avoid making an item its own descendant.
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

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public List<ToolTipItem> getItems() {
		return items;
	}

	public void setItems(List<ToolTipItem> items) {
		this.items = items;
	}
}
