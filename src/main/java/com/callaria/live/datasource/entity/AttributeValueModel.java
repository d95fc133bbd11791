package com.callaria.live.datasource.entity;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 资源属性值
 */
public class AttributeValueModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 属性定义 */
	private AttributeModel attribute;

	/** 属性值，数字文本存为BigDecimal */
	private Object value;

	/** 显示值 */
	private String displayValue;

	public AttributeValueModel() {
	}

	public AttributeModel getAttribute() {
		return attribute;
	}

	public void setAttribute(AttributeModel attribute) {
		this.attribute = attribute;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * Numeric text that reads back unchanged ("1000", "2.5", not "007") is kept as a BigDecimal
	 * (BandwidthMarco reads the value as one); any other value is kept as it is.
	 */
	public void setValue(Object value) {
		if (value instanceof String) {
			try {
				BigDecimal number = new BigDecimal((String) value);
				if (number.toString().equals(value))
					value = number;
			} catch (NumberFormatException e) {
				// 非数字文本按原值保存
			}
		}
		this.value = value;
	}

	public String getDisplayValue() {
		return displayValue;
	}

	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}
}
