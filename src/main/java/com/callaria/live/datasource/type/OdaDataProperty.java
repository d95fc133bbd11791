/*
 * Serializable bean describing one property of a data source or data set type. It holds a key, a
 * display name, a description and an ordered list of offered values. The list is never null
 * through the setter.
 */
package com.callaria.live.datasource.type;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据源/数据集类型的一个属性定义：键、名称、说明及可选值(按加入顺序)
 */
public class OdaDataProperty implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;

	private String name;

	private String description;

	private List<String> defaultValues = new ArrayList<String>();

	public OdaDataProperty() {
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller change this property.
	 */
	public List<String> getDefaultValues() {
		return defaultValues;
	}

	public void setDefaultValues(List<String> defaultValues) {
		// A null argument is replaced by a new empty list, so addDefaultValue can always append.
		this.defaultValues = defaultValues == null ? new ArrayList<String>() : defaultValues;
	}

	public void addDefaultValue(String value) {
		defaultValues.add(value);
	}
}
