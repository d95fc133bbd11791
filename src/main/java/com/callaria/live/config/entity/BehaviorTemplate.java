/*
 * Collects a behavior template's identifying fields and an ordered parameter list that callers
 * fill through addParam.
 */
package com.callaria.live.config.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A behavior template; type is the text of its type element.
 */
public class BehaviorTemplate {
	private String id;
	private String name;
	private String desc;
	private String type;
	private List<BehaviorParam> params;

	/**
	 * Created up front so addParam never sees a null list.
	 */
	public BehaviorTemplate() {
		params = new ArrayList<BehaviorParam>();
	}

	public void addParam(BehaviorParam param) {
		params.add(param);
	}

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

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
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

	/**
	 * Null is replaced by a fresh empty list, which keeps params non-null so addParam and
	 * iteration over getParams stay valid.
	 */
	public void setParams(List<BehaviorParam> params) {
		this.params = params == null ? new ArrayList<BehaviorParam>() : params;
	}
}
