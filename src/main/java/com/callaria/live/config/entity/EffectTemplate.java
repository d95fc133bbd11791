/*
 * Describes an effect template: an expression, the macros it relies on (held under the name
 * maros), and its property list. The constructor sets modifyType to false and creates both lists
 * empty, so the getters return non-null values until a setter replaces them. Both list setters
 * store the argument as given, without copying it or checking for null.
 */
package com.callaria.live.config.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * An effect template: its expression, the macros it uses and its properties.
 */
public class EffectTemplate {
	private String id;
	private String name;
	private String desc;
	private String expression;
	private String type;
	/**
	 * A Boolean object rather than a primitive, so setModifyType(null) is accepted, and callers
	 * that unbox the getter's result must handle null.
	 */
	private Boolean modifyType;
	private List<String> maros;
	private List<EffectProperty> propertyList;

	public EffectTemplate() {
		modifyType = Boolean.FALSE;
		maros = new ArrayList<String>();
		propertyList = new ArrayList<EffectProperty>();
	}

	/**
	 * Appends in call order and keeps duplicates.
	 */
	public void addMaro(String maro) {
		maros.add(maro);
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

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Boolean getModifyType() {
		return modifyType;
	}

	public void setModifyType(Boolean modifyType) {
		this.modifyType = modifyType;
	}

	public List<String> getMaros() {
		return maros;
	}

	public void setMaros(List<String> maros) {
		this.maros = maros;
	}

	public List<EffectProperty> getPropertyList() {
		return propertyList;
	}

	public void setPropertyList(List<EffectProperty> propertyList) {
		this.propertyList = propertyList;
	}
}
