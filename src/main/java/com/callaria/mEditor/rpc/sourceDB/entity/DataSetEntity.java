/*
 * Describes one data set: identity, a render value, its primary key and display field, a link back
 * to its data source, and two lists of properties and fields.
 */
package com.callaria.mEditor.rpc.sourceDB.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据集及其属性、字段
 */
public class DataSetEntity {
	private String id;

	private String name;

	private String render;

	private String primaryKey;

	private String displayField;

	/**
	 * Nothing here keeps this link and the source's dataSets list in step;
	 * DataSourceEntity.addDataSet does not set it, so the builder must call setParent as well.
	 */
	private DataSourceEntity parent;

	/**
	 * Both lists start empty, so addProperty and addDataField work on a new object; passing null
	 * to a list setter makes the matching add method throw NullPointerException.
	 */
	private List<PropertyEntity> properties = new ArrayList<PropertyEntity>();

	private List<DataFieldEntity> dataFields = new ArrayList<DataFieldEntity>();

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

	public String getRender() {
		return render;
	}

	public void setRender(String render) {
		this.render = render;
	}

	public String getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}

	public String getDisplayField() {
		return displayField;
	}

	public void setDisplayField(String displayField) {
		this.displayField = displayField;
	}

	public DataSourceEntity getParent() {
		return parent;
	}

	public void setParent(DataSourceEntity parent) {
		this.parent = parent;
	}

	public List<PropertyEntity> getProperties() {
		return properties;
	}

	public void setProperties(List<PropertyEntity> properties) {
		this.properties = properties;
	}

	public List<DataFieldEntity> getDataFields() {
		return dataFields;
	}

	public void setDataFields(List<DataFieldEntity> dataFields) {
		this.dataFields = dataFields;
	}

	public void addProperty(PropertyEntity property) {
		properties.add(property);
	}

	/**
	 * Fields are appended in call order; nothing here sorts them by columnIndex.
	 */
	public void addDataField(DataFieldEntity dataField) {
		dataFields.add(dataField);
	}
}
