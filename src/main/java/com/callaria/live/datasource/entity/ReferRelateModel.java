/*
 * Serializable bean describing one reference relation usable by a resource type. It holds the
 * referring attribute's id and code, the reference path and the display names of the reference,
 * attribute and type. It has only a no-argument constructor and plain accessors, and every field
 * starts null.
 */
package com.callaria.live.datasource.entity;

import java.io.Serializable;

/**
 * 资源类型可用的引用关系
 */
public class ReferRelateModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 引用属性ID */
	private String id;

	/** 引用属性编码 */
	private String code;

	/** 引用路径 */
	private String codePath;

	/** 引用名称 */
	private String referName;

	/** 属性名称 */
	private String attrName;

	/** 引用类型名称 */
	private String typeName;

	public ReferRelateModel() {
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

	public String getCodePath() {
		return codePath;
	}

	public void setCodePath(String codePath) {
		this.codePath = codePath;
	}

	public String getReferName() {
		return referName;
	}

	public void setReferName(String referName) {
		this.referName = referName;
	}

	public String getAttrName() {
		return attrName;
	}

	public void setAttrName(String attrName) {
		this.attrName = attrName;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
