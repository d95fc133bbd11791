/*
 * Holds one filter clause, a key and the values it accepts, and writes it out as text through
 * toString.
 */
package com.callaria.mEditor.rpc.config.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 渲染规则的过滤条件：属性key取values中任一值时匹配。
 */
public class Filter {
	private String key;

	private List<String> values = new ArrayList<String>();

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public List<String> getValues() {
		return values;
	}

	public void setValues(List<String> values) {
		this.values = values;
	}

	/**
	 * Gives the clause that ExpCalculateFacade.check parses: "key:value1|value2".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// A null key prints as "null", and a null or empty values list gives just "key:".
		sb.append(key).append(":");
		if (values != null) {
			for (int i = 0; i < values.size(); i++) {
				if (i > 0)
					sb.append("|");
				sb.append(values.get(i));
			}
		}
		return sb.toString();
	}
}
