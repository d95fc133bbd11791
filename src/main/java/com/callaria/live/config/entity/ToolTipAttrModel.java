package com.callaria.live.config.entity;

import java.util.List;

/**
 * Holds one tooltip attribute entry: name, code path, display type, value, expression value and a
 * list of more-info rows.
 */
public class ToolTipAttrModel {
	private String name;
	private String codePath;
	private String disType;
	/**
	 * Typed as Object, so any value type can be stored without conversion.
	 */
	private Object value;
	/**
	 * Null until setAttributes is called, since there is no constructor that creates it.
	 */
	private List<MoreInfoModel> attributes;
	private String expVal;
	
	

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

	public String getDisType() {
		return disType;
	}

	public void setDisType(String disType) {
		this.disType = disType;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public String getExpVal() {
		return expVal;
	}

	public void setExpVal(String expVal) {
		this.expVal = expVal;
	}
	public List<MoreInfoModel> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<MoreInfoModel> attributes) {
		this.attributes = attributes;
	}
}
