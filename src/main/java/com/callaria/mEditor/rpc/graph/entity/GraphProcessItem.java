/*
 * Describes one graph processor for the editor: code, name and description, plus the
 * GraphProcessParam entries it takes. paramList is null until set, and setParamList keeps the
 * caller's list itself rather than a copy.
 */
package com.callaria.mEditor.rpc.graph.entity;

import com.callaria.live.graph.process.entity.GraphProcessParam;

import java.util.List;

/**
 * 图形处理器及其参数
 */
public class GraphProcessItem {
	private String code;

	private String name;

	private String desc;

	private List<GraphProcessParam> paramList;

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

	public List<GraphProcessParam> getParamList() {
		return paramList;
	}

	public void setParamList(List<GraphProcessParam> paramList) {
		this.paramList = paramList;
	}
}
