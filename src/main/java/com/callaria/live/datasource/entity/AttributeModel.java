/*
 * Serializable bean describing one attribute definition of a resource type. It holds an id, code,
 * name, data type, description, sort position and owning resource name. It has only a no-argument
 * constructor and plain accessors, with no checks, so every field may stay null except sortIdx.
 */
package com.callaria.live.datasource.entity;

import java.io.Serializable;

/**
 * 资源属性(模板属性)定义
 */
public class AttributeModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 属性ID */
	private String id;

	/** 属性编码 */
	private String code;

	/** 属性名称 */
	private String name;

	/** 数据类型 */
	private String dataType;

	/** 描述 */
	private String desc;

	/** 排序号 */
	private int sortIdx;

	/** 所属资源名称 */
	private String resName;

	public AttributeModel() {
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

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * Returns 0 when never set, because the field is a primitive int.
	 */
	public int getSortIdx() {
		return sortIdx;
	}

	public void setSortIdx(int sortIdx) {
		this.sortIdx = sortIdx;
	}

	public String getResName() {
		return resName;
	}

	public void setResName(String resName) {
		this.resName = resName;
	}
}
