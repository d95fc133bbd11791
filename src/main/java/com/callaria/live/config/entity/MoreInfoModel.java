/*
 * Holds one extra line of tooltip detail: name, code path, value, an optional unit and a time. The
 * constructors chain, so the four-argument form sets the same three fields and then the unit, and
 * time stays null until setTime is called.
 */
package com.callaria.live.config.entity;

public class MoreInfoModel {
	private String name;
	private String codePath;
	private Object value;
	private String valUnit; // 属性变量的单位
	private String time;

	public MoreInfoModel() {

	}

	/**
	 * The unit and time are left null here.
	 */
	public MoreInfoModel(String codePath, String name, Object value) {
		this.codePath = codePath;
		this.name = name;
		this.value = value;
	}

	public MoreInfoModel(String codePath, String name, Object value,
			String valUnit) {
		this(codePath, name, value);
		this.valUnit = valUnit;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCodePath() {
		return codePath;
	}

	public void setCodePath(String codePath) {
		this.codePath = codePath;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public String getValUnit() {
		return valUnit;
	}

	public void setValUnit(String valUnit) {
		this.valUnit = valUnit;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime() {
		return time;
	}
}
