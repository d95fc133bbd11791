/*
 * Holds one key and value pair; the driver test builds its JDBC connection settings from a list of
 * these.
 */
package com.callaria.mEditor.rpc.sourceDB.entity;

/**
 * 数据源、数据集的属性（键值对）
 */
public class PropertyEntity {
	private String key;

	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
