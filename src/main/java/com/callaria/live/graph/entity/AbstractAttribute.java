/*
 * Serializable base for model item attributes, holding a code, a name and an untyped value. The
 * no-argument constructor leaves all three null. equals compares all three fields null-tolerantly.
 */
package com.callaria.live.graph.entity;

import com.callaria.coredb.util.ObjectUtil;

import java.io.Serializable;

/**
 * 模型项属性的基类：编码、名称与值
 */
public abstract class AbstractAttribute implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;

	private String name;

	/**
	 * Protected so subclasses can read the field directly when they narrow the value's type.
	 */
	protected Object value;

	public AbstractAttribute() {
		this(null, null, null);
	}

	public AbstractAttribute(String code, String name, Object value) {
		this.code = code;
		this.name = name;
		this.value = value;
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

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * Equal when of the same class with the same code, name and value; two nulls count as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		// Comparing getClass means instances of two different subclasses are never equal, even
		// when all three fields match.
		if (obj == null || obj.getClass() != this.getClass())
			return false;
		AbstractAttribute temp = (AbstractAttribute) obj;
		return ObjectUtil.isObjectEquals(temp.getCode(), this.code)
				&& ObjectUtil.isObjectEquals(temp.getName(), this.name)
				&& ObjectUtil.isObjectEquals(temp.value, this.value);
	}
}
