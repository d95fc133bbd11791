package com.callaria.live.config.entity;

/**
 * A predefined setting per resource type: type is the type code (the class id in 1.6 files),
 * value the setting text, e.g. "motion@id1,id2;...".
 */
public class DefineItem {
	private String type;
	private String value;

	public DefineItem() {
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
