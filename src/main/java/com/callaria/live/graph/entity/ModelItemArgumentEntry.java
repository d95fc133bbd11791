/*
 * Attribute whose value must be a String. getValue narrows the return type, and setValue casts, so
 * passing a non-String throws ClassCastException.
 */
package com.callaria.live.graph.entity;

/**
 * 附加变量：值中可含${VAR}形式的系统变量
 */
public class ModelItemArgumentEntry extends AbstractAttribute {

	private static final long serialVersionUID = 1L;

	public ModelItemArgumentEntry() {
		this(null, null, null);
	}

	public ModelItemArgumentEntry(String code, String name, String value) {
		super(code, name, value);
	}

	@Override
	public String getValue() {
		return (String) value;
	}

	@Override
	public void setValue(Object value) {
		this.value = (String) value;
	}
}
