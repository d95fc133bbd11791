package com.callaria.live.config.entity;

/**
 * A view-template property: the code, name and value of one of the view's parameters.
 */
public class GraphTemplateProperty {
	private String code;
	private String name;
	private String value;

	public GraphTemplateProperty() {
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

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
