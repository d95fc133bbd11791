/*
 * Describes one data source: id, name and type, with its properties and the data sets it owns.
 * Both lists start empty, so the add methods can be called on a new object at once.
 */
package com.callaria.mEditor.rpc.sourceDB.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据源及其属性、数据集
 */
public class DataSourceEntity {
	private String id;

	private String name;

	private String type;

	private List<PropertyEntity> properties = new ArrayList<PropertyEntity>();

	private List<DataSetEntity> dataSets = new ArrayList<DataSetEntity>();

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<PropertyEntity> getProperties() {
		return properties;
	}

	public void setProperties(List<PropertyEntity> properties) {
		this.properties = properties;
	}

	public List<DataSetEntity> getDataSets() {
		return dataSets;
	}

	public void setDataSets(List<DataSetEntity> dataSets) {
		this.dataSets = dataSets;
	}

	public void addProperty(PropertyEntity property) {
		properties.add(property);
	}

	/**
	 * Only appends: the data set's parent is not set here, and the same data set can be added more
	 * than once.
	 */
	public void addDataSet(DataSetEntity dataSet) {
		dataSets.add(dataSet);
	}
}
