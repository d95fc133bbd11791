/*
 * Describes one parameter of a behavior template: its key, display name, current value, type, and
 * a list of default values that is created only when the first default is added.
 */
package com.callaria.live.config.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A param of a behavior template; defaultVal stays null until a default value is added.
 */
public class BehaviorParam {
	private String key;
	private String name;
	private String value;
	private String type;
	private List<String> defaultVal;

	public BehaviorParam() {
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<String> getDefaultVal() {
		return defaultVal;
	}

	public void setDefaultVal(List<String> defaultVal) {
		this.defaultVal = defaultVal;
	}

	/**
	 * Creates the list on first use and then appends, so defaults keep call order and duplicates
	 * or nulls are stored as given. After setDefaultVal(null), the next call starts a fresh list.
	 */
	public void addDefautlVal(String val) {
		if (defaultVal == null)
			defaultVal = new ArrayList<String>();
		defaultVal.add(val);
	}
}
