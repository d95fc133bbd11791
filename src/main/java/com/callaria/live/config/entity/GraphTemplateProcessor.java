package com.callaria.live.config.entity;

/**
 * A graph processor of a view template, named by code as in GraphProcessorEntry.
 */
public class GraphTemplateProcessor {
	private String code;
	private String name;

	public GraphTemplateProcessor() {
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
}
