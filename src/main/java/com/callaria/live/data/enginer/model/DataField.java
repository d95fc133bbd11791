/*
 * Describes one dataset field with four immutable strings: its index key, column name, display
 * name and data type.
 */
package com.callaria.live.data.enginer.model;

import java.io.Serializable;

/**
 * 数据集字段
 */
public class DataField implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private String columnIndex;

	private String columnName;

	private String displayName;

	private String dataType;

	public DataField(String columnIndex, String columnName, String displayName, String dataType) {
		this.columnIndex = columnIndex;
		this.columnName = columnName;
		this.displayName = displayName;
		this.dataType = dataType;
	}

	public String getColumnIndex() {
		return columnIndex;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getDataType() {
		return dataType;
	}

	/**
	 * A shallow copy is enough because every field is an immutable String. The exception cannot
	 * occur, since the class implements Cloneable.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
