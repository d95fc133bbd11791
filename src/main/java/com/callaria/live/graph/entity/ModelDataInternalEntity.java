/*
 * Bundles a data entity with a name, an expression and a calculate string as one serializable
 * entry, and defines equality field by field so that list lookups such as contains and containsAll
 * in ModelDataEntity match entries by content.
 */
package com.callaria.live.graph.entity;

import com.callaria.coredb.util.ObjectUtil;
import com.callaria.live.datasource.entity.DataEntity;

import java.io.Serializable;

@SuppressWarnings("serial")
public class ModelDataInternalEntity implements Serializable{

	private DataEntity dataEntity;
	private String name;
	private String expression;
	private String calculate;

	public ModelDataInternalEntity() {
	}

	public ModelDataInternalEntity(DataEntity dataEntity, String name,
			String expression, String caculate) {
		super();
		this.dataEntity = dataEntity;
		this.name = name;
		this.expression = expression;
		// The constructor argument spelled caculate is stored in the calculate field that
		// getCalculate reads.
		this.calculate = caculate;
	}

	public DataEntity getDataEntity() {
		return dataEntity;
	}

	public void setDataEntity(DataEntity dataEntity) {
		this.dataEntity = dataEntity;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public String getCalculate() {
		return calculate;
	}

	public void setCalculate(String calculate) {
		this.calculate = calculate;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj==null||!(obj instanceof ModelDataInternalEntity)){
			return false;
		}
		ModelDataInternalEntity temp = (ModelDataInternalEntity)obj;
		// All four fields must match through ObjectUtil.isObjectEquals, the data entity included,
		// so two entries that differ only in expression are unequal.
		return ObjectUtil.isObjectEquals(this.name,temp.getName())
			&& ObjectUtil.isObjectEquals(this.calculate,temp.getCalculate())
			&& ObjectUtil.isObjectEquals(this.expression,temp.getExpression())
			&& ObjectUtil.isObjectEquals(this.getDataEntity(),temp.getDataEntity());
	}
}
