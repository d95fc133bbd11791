/*
 * Describes one style of a render rule: id, name and type, with its list of Param entries. param
 * is null until setParam is called, and the setter keeps the caller's list itself.
 */
package com.callaria.mEditor.rpc.config.entity;

import java.util.List;

/**
 * 渲染规则的样式
 */
public class Style {
	private String id;

	private String name;

	private String type;

	private List<Param> param;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<Param> getParam() {
		return param;
	}

	public void setParam(List<Param> param) {
		this.param = param;
	}
}
