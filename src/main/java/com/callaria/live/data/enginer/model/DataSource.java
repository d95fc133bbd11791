/*
 * Holds a data source's type, id and name, plus a mutable set of string connection properties.
 */
package com.callaria.live.data.enginer.model;

import java.io.Serializable;
import java.util.Properties;

/**
 * 数据源：类型(即驱动包名)、ID、名称及连接属性
 */
public class DataSource implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;

	private String id;

	private String name;

	private Properties properties = new Properties();

	public DataSource(String type, String id, String name) {
		this.type = type;
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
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

	/**
	 * 返回属性对象本身，调用者可直接修改
	 */
	public Properties getProperties() {
		return properties;
	}

	public void addProperty(String key, String value) {
		// Properties rejects null values, so a null value is stored as an empty string, and
		// getProperty then returns "" rather than null.
		properties.put(key, value == null ? "" : value);
	}
}
