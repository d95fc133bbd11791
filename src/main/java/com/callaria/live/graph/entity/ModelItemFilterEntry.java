/*
 * Holds one filter condition: an operation and a dataset added to the code, name and value that
 * AbstractAttribute keeps, with the value narrowed to String.
 */
package com.callaria.live.graph.entity;

import com.callaria.coredb.util.ObjectUtil;

/**
 * 过滤器：数据集dataset上的条件 row["code"] operation value，值中可含${param}占位符
 */
public class ModelItemFilterEntry extends AbstractAttribute {

	private static final long serialVersionUID = 1L;

	private String operation;// 操作符

	private String dataset;// 数据集

	public ModelItemFilterEntry() {
		this(null, null, null, null, null);
	}

	public ModelItemFilterEntry(String code, String name, String operation, String dataset, String value) {
		super(code, name, value);
		this.operation = operation;
		this.dataset = dataset;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getDataset() {
		return dataset;
	}

	public void setDataset(String dataset) {
		this.dataset = dataset;
	}

	@Override
	public String getValue() {
		// Casts the inherited value, which setValue stores only as a String or null.
		return (String) value;
	}

	@Override
	public void setValue(Object value) {
		// Any argument that is not a String or null fails this cast with ClassCastException.
		this.value = (String) value;
	}

	@Override
	public boolean equals(Object obj) {
		// Equal only when the parent's comparison holds and operation and dataset also match
		// through ObjectUtil.isObjectEquals.
		if (!super.equals(obj)) {
			return false;
		}
		ModelItemFilterEntry temp = (ModelItemFilterEntry) obj;
		return ObjectUtil.isObjectEquals(temp.getOperation(), this.operation)
				&& ObjectUtil.isObjectEquals(temp.getDataset(), this.dataset);
	}
}
