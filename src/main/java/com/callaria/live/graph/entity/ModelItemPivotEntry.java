/*
 * Ties an indicator axis of a component to a data calculation, as an attribute whose value is a
 * DataEntity. The Object setter casts its argument and passes it to the typed setter.
 */
package com.callaria.live.graph.entity;

import com.callaria.live.datasource.entity.DataEntity;

/**
 * 用于组件指标轴与数据计算之间的关系。
 */
public class ModelItemPivotEntry extends AbstractAttribute {

	public ModelItemPivotEntry() {
		this(null, null, null);
	}

	public ModelItemPivotEntry(String code, String name, DataEntity value) {
		super(code, name, value);
	}

	@Override
	public DataEntity getValue() {
		return (DataEntity) value;
	}

	public void setValue(DataEntity value) {
		this.value = value;
	}

	@Override
	public void setValue(Object value) {
		setValue((DataEntity) value);
	}
}
