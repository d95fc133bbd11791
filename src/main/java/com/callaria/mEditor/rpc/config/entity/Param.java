/*
 * Pairs a style parameter's name with its value; both are plain strings that start null.
 */
package com.callaria.mEditor.rpc.config.entity;

/**
 * 样式参数
 */
public class Param {
	private String name;

	private String value;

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
}
