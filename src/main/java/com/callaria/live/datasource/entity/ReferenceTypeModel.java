/*
 * Serializable bean for a reference relation type, holding an id, name and description. Every
 * field starts null and is set only through the accessors.
 */
package com.callaria.live.datasource.entity;

import java.io.Serializable;

/**
 * 引用关系类型
 */
public class ReferenceTypeModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 类型ID */
	private String id;

	/** 类型名称 */
	private String name;

	/** 描述 */
	private String desc;

	public ReferenceTypeModel() {
	}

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

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
