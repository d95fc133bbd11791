/*
 * Plain holder with no logic. Every field starts null and changes only through its setter, so
 * readers must allow for any field being unset, for example displayValue when only the template
 * fields were filled.
 */
package com.callaria.live.config.entity;

/**
 * A property of an effect template (name, desc, render, format) or of an effect (value,
 * displayValue).
 */
public class EffectProperty {
	/**
	 * Identifies the property; nothing here enforces that codes are unique within a property list.
	 */
	private String code;
	private String name;
	private String desc;
	private String value;
	private String displayValue;
	private String group;
	private String render;
	private String format;

	public EffectProperty() {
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

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDisplayValue() {
		return displayValue;
	}

	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getRender() {
		return render;
	}

	public void setRender(String render) {
		this.render = render;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}
}
