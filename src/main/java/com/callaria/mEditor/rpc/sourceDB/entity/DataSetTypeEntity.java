/*
 * Describes one data set type by its type key, name and description, with the OdaDataProperty
 * definitions it accepts; properties is null until set, unlike the lists in DataSetEntity, which
 * start empty.
 */
package com.callaria.mEditor.rpc.sourceDB.entity;

import com.callaria.live.datasource.type.OdaDataProperty;

import java.util.List;

/**
 * 数据集类型及其属性定义
 */
public class DataSetTypeEntity {
	private String type;

	private String name;

	private String desc;

	private List<OdaDataProperty> properties;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public List<OdaDataProperty> getProperties() {
		return properties;
	}

	public void setProperties(List<OdaDataProperty> properties) {
		this.properties = properties;
	}
}
