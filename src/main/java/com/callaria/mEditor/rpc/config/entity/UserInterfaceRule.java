/*
 * Holds one interaction rule: its id, name and description, the trigger and filter texts, and the
 * behaviors it runs. Every field is null until its setter is called; no list of behaviors is
 * created here.
 */
package com.callaria.mEditor.rpc.config.entity;

import com.callaria.live.config.entity.Behavior;

import java.util.List;

/**
 * 交互规则：触发方式、过滤条件及其行为
 */
public class UserInterfaceRule {
	private String id;

	private String name;

	private String desc;

	/**
	 * Written as the triger element of the rule.
	 */
	private String trigerEnglish;

	/**
	 * Written as the filter element of the rule.
	 */
	private String filterFormat;

	/**
	 * Holds Behavior objects from the live config package; setBehaviorList stores the caller's
	 * list itself, so later changes to that list show here.
	 */
	private List<Behavior> behaviorList;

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

	public String getTrigerEnglish() {
		return trigerEnglish;
	}

	public void setTrigerEnglish(String trigerEnglish) {
		this.trigerEnglish = trigerEnglish;
	}

	public String getFilterFormat() {
		return filterFormat;
	}

	public void setFilterFormat(String filterFormat) {
		this.filterFormat = filterFormat;
	}

	public List<Behavior> getBehaviorList() {
		return behaviorList;
	}

	public void setBehaviorList(List<Behavior> behaviorList) {
		this.behaviorList = behaviorList;
	}
}
