/*
 * Serializable bean for a resource type, holding an id, code and name. Every field starts null and
 * is set only through the accessors.
 */
package com.callaria.live.datasource.entity;

import java.io.Serializable;

/**
 * 资源类型(资源模板)
 */
public class ResourceTypeModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 类型ID */
	private String id;

	/** 类型编码 */
	private String code;

	/** 类型名称 */
	private String name;

	public ResourceTypeModel() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
