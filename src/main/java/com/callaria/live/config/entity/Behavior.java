package com.callaria.live.config.entity;

import java.util.List;

/**
 * A behavior of a UI rule: its type and, optionally, its params.
 */
public class Behavior {
	private String type;
	private List<BehaviorParam> params;

	public Behavior() {
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<BehaviorParam> getParams() {
		return params;
	}

	public void setParams(List<BehaviorParam> params) {
		this.params = params;
	}
}
