/*
 * Serializable bean defining one performance item. It holds an id, code, name and description, the
 * number of decimal places, the value unit and the root performance path. It has only a
 * no-argument constructor and plain accessors with no checks, so the string fields may stay null.
 */
package com.callaria.live.datasource.entity;

import java.io.Serializable;

/**
 * 性能项定义
 */
public class PerformanceItemModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 性能项ID */
	private String id;

	/** 性能项编码 */
	private String code;

	/** 性能项名称 */
	private String name;

	/** 描述 */
	private String desc;

	/** 小数位数 */
	private int decimalSize;

	/** 值单位 */
	private String valueUnit;

	/** 根性能路径 */
	private String rootPerfPath;

	public PerformanceItemModel() {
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

	/**
	 * Returns 0 when never set, because the field is a primitive int.
	 */
	public int getDecimalSize() {
		return decimalSize;
	}

	public void setDecimalSize(int decimalSize) {
		this.decimalSize = decimalSize;
	}

	public String getValueUnit() {
		return valueUnit;
	}

	public void setValueUnit(String valueUnit) {
		this.valueUnit = valueUnit;
	}

	public String getRootPerfPath() {
		return rootPerfPath;
	}

	public void setRootPerfPath(String rootPerfPath) {
		this.rootPerfPath = rootPerfPath;
	}
}
