/*
 * Adds a text value, with getter and setter, to what ModelItemObject holds.
 */
package com.callaria.live.graph.entity;

/**
 * 文本编辑节点：只有ID和文本
 */
public class TextEditNodeModelItemObject extends ModelItemObject {

	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
