/*
 * Carries one parameter of a graph processor as four plain strings. The three-argument constructor
 * fills code, name and control type; the empty one leaves every field null.
 */
package com.callaria.live.graph.process.entity;

/**
 * 图形处理器的参数：编码、名称、编辑控件类型（Flex类名）与值
 */
public class GraphProcessParam {

	private String code;

	private String name;

	private String controlType;// 如 mx.controls.TextInput

	private String value;// 值或${param}占位符

	public GraphProcessParam() {

	}

	/**
	 * The value stays null here until setValue is called.
	 */
	public GraphProcessParam(String code, String name, String controlType) {
		this.code = code;
		this.name = name;
		this.controlType = controlType;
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

	public String getControlType() {
		return controlType;
	}

	public void setControlType(String controlType) {
		this.controlType = controlType;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
