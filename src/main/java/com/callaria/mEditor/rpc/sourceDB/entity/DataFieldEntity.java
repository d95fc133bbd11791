/*
 * Describes one column of a data set: its position, column name, display name, data type and
 * owning data set id, every one kept as a string.
 */
package com.callaria.mEditor.rpc.sourceDB.entity;

/**
 * 数据集字段，columnIndex为数字文本（DataFieldSort按数值排序）
 */
public class DataFieldEntity {
	private String columnIndex;

	private String columnName;

	private String displayName;

	private String dataType;

	/**
	 * Refers to the data set by id only, unlike DataSetEntity, which holds its parent
	 * DataSourceEntity as an object.
	 */
	private String dataSetId;

	public String getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(String columnIndex) {
		this.columnIndex = columnIndex;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getDataSetId() {
		return dataSetId;
	}

	public void setDataSetId(String dataSetId) {
		this.dataSetId = dataSetId;
	}
}
