/*
 * Holds one parameter of a model item, such as a period, a list, alarm info or a quick jump. It
 * carries the inherited code, name and value, plus a data type, control type, blank replacement,
 * initial value and a list of optional values. The value is always a String: the overrides cast
 * both when reading and when writing. equals first checks the base attribute, then compares the
 * optional lists as sets, then compares the four string fields.
 */
package com.callaria.live.graph.entity;

import com.callaria.coredb.util.ObjectUtil;

import java.util.ArrayList;
import java.util.List;

//模块参数，如：周期、列表、告警信息、快速跳转
public class ModelItemParameterEntry extends AbstractAttribute {

	private String dataType;//数据类型

	private String controlType;//控件类型

	private String blankReplace;//空白替代符

	private String initValue;//初始值

	private List<String> optionals;//可选值

	public ModelItemParameterEntry() {
		// Every field starts null, but the full constructor still creates the optionals list, so
		// addOptional works at once.
		this(null, null, null, null, null, null, null);
	}

	public ModelItemParameterEntry(String code, String name, String value) {
		this(code, name, value, null, null, null, null);
	}

	public ModelItemParameterEntry(String code, String name, String value, String dataType, String controlType,
								   String blankReplace, String initValue) {
		super(code, name, value);
		this.dataType = dataType;
		this.controlType = controlType;
		this.blankReplace = blankReplace;
		this.initValue = initValue;
		// The list always starts empty and is owned by this entry until setOptionals replaces it.
		this.optionals = new ArrayList<String>();
	}

	public String getControlType() {
		return controlType;
	}

	public void setControlType(String controlType) {
		this.controlType = controlType;
	}

	public String getBlankReplace() {
		return blankReplace;
	}

	public void setBlankReplace(String blankReplace) {
		this.blankReplace = blankReplace;
	}

	public String getInitValue() {
		return initValue;
	}

	public void setInitValue(String initValue) {
		this.initValue = initValue;
	}

	public List<String> getOptionals() {
		return optionals;
	}

	public void setOptionals(List<String> optionals) {
		this.optionals = optionals;
	}

	public void addOptional(String optional) {
		optionals.add(optional);
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String type) {
		this.dataType = type;
	}

	@Override
	public String getValue() {
		return (String) value;
	}

	@Override
	public void setValue(Object value) {
		// A non-String argument throws ClassCastException, while null is stored as null.
		this.value = (String) value;
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}
		ModelItemParameterEntry temp = (ModelItemParameterEntry) obj;

		// Containment is checked in both directions, so order and duplicates are ignored:
		// ["a","a","b"] equals ["b","a"].
		for (String op : optionals) {
			if (!temp.getOptionals().contains(op)) {
				return false;
			}
		}
		for (String op : temp.getOptionals()) {
			if (!optionals.contains(op)) {
				return false;
			}
		}
		// After the optional lists match, the blank replacement, control type, data type and
		// initial value must all compare equal through ObjectUtil.
		return ObjectUtil.isObjectEquals(temp.getBlankReplace(), this.blankReplace) &&
				ObjectUtil.isObjectEquals(temp.getControlType(), this.controlType) &&
				ObjectUtil.isObjectEquals(temp.getDataType(), this.dataType) &&
				ObjectUtil.isObjectEquals(temp.getInitValue(), this.initValue);
	}
}
