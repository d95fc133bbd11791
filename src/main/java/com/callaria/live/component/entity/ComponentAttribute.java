/*
 * Holds one attribute of a component: its code, display name, render, description, visibility flag
 * and a list of data constraints. Every constructor chains down to the five-argument one, so each
 * new instance starts with an empty, mutable constraint list. Constraints are looked up by the
 * code they point to.
 */
package com.callaria.live.component.entity;

import java.util.ArrayList;
import java.util.List;

public class ComponentAttribute {
	private String code;
	private String name;
	private String render;
	private String desc;
	private boolean visible;
	private List<DataConstraint> constraints;

	public ComponentAttribute(String code, String name, String desc,
			String render, boolean visible) {
		super();
		this.code = code;
		this.name = name;
		this.render = render;
		this.desc = desc;
		this.visible = visible;
		// Created here so that addConstraint and getConstraint work right after construction, with
		// no need to call setConstraints first.
		constraints = new ArrayList<DataConstraint>();
	}

	public ComponentAttribute(String attrCode, String name) {
		// Description and render default to empty strings, and the attribute starts visible.
		this(attrCode, name, "", "", true);
	}

	public ComponentAttribute(){
		this("", "");
	}

	

	public String getCode() {
		return code;
	}

	public void setCode(String attrCode) {
		this.code = attrCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRender() {
		return render;
	}

	public void setRender(String render) {
		this.render = render;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public List<DataConstraint> getConstraints() {
		return constraints;
	}

	/**
	 * Scans in insertion order and returns the first constraint whose getTo() equals the code.
	 * Returns null when none matches, including when the list is empty.
	 */
	public DataConstraint getConstraint(String code){
		for(DataConstraint dc:constraints){
			if(dc.getTo().equals(code))
				return dc;
		}
		return null;
	}
	
	public void addConstraint(DataConstraint dataConstraint) {
		constraints.add(dataConstraint);
	}
	


	/**
	 * Replaces the live list, so later addConstraint calls add to the list passed in here.
	 */
	public void setConstraints(List<DataConstraint> constraints) {
		this.constraints = constraints;
	}

}
