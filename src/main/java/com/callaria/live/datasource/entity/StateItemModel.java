/*
 * Serializable bean defining one state item. It holds an id, code, name and description, and the
 * root state path. It has only a no-argument constructor and plain accessors, and every field
 * starts null.
 */
package com.callaria.live.datasource.entity;

import java.io.Serializable;

/**
 * 状态项定义
 */
public class StateItemModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 状态项ID */
	private String id;

	/** 状态项编码 */
	private String code;

	/** 状态项名称 */
	private String name;

	/** 描述 */
	private String desc;

	/** 根状态路径 */
	private String rootStatePath;

	public StateItemModel() {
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

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getRootStatePath() {
		return rootStatePath;
	}

	public void setRootStatePath(String rootStatePath) {
		this.rootStatePath = rootStatePath;
	}
}
