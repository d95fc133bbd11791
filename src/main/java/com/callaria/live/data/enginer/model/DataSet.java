/*
 * Describes a dataset: its id, name, owning data source, a render value, string properties and an
 * insertion-ordered field map keyed by column index. The query text, primary key and display field
 * are read through named accessors over the same Properties object.
 */
package com.callaria.live.data.enginer.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 数据集：所属数据源、查询语句等属性及字段(以columnIndex为键)
 */
public class DataSet implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	public static final String PROP_QUERY_TEXT = "queryText";

	public static final String PROP_PRIMARY_KEY = "primaryKey";

	public static final String PROP_DISPLAY_FIELD = "displayField";

	private String id;

	private String name;

	private DataSource dataSource;

	private String render;

	private Properties properties = new Properties();

	/**
	 * The LinkedHashMap keeps fields in the order they were added.
	 */
	private Map<String, DataField> dataField = new LinkedHashMap<String, DataField>();

	public DataSet(String id, String name, DataSource dataSource) {
		this.id = id;
		this.name = name;
		this.dataSource = dataSource;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public String getRender() {
		return render;
	}

	public void setRender(String render) {
		this.render = render;
	}

	/**
	 * 返回属性对象本身，调用者可直接修改
	 */
	public Properties getProperties() {
		return properties;
	}

	public void addProperty(String key, String value) {
		// Properties rejects null values, so null is stored as an empty string; after
		// setQueryText(null), getQueryText returns "".
		properties.put(key, value == null ? "" : value);
	}

	public String getQueryText() {
		// Returns null until the property has been set.
		return properties.getProperty(PROP_QUERY_TEXT);
	}

	public void setQueryText(String queryText) {
		addProperty(PROP_QUERY_TEXT, queryText);
	}

	public String getPrimaryKey() {
		return properties.getProperty(PROP_PRIMARY_KEY);
	}

	public String getDisplayField() {
		return properties.getProperty(PROP_DISPLAY_FIELD);
	}

	public Map<String, DataField> getDataField() {
		return dataField;
	}

	public void setDataField(Map<String, DataField> dataField) {
		this.dataField = dataField;
	}

	public void addDataField(String columnIndex, DataField field) {
		dataField.put(columnIndex, field);
	}

	/**
	 * 浅拷贝，属性对象另行复制；字段表仍为同一对象，由调用者替换
	 */
	public Object clone() {
		try {
			// The copy gets its own Properties, so edits there leave the original alone. The data
			// source and field map stay shared until a caller replaces the map with setDataField.
			DataSet copy = (DataSet) super.clone();
			copy.properties = new Properties();
			copy.properties.putAll(properties);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
