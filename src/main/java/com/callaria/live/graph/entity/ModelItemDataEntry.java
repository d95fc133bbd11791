/*
 * Serializable bean for a model item's base data: its code, name, render class name and its
 * ModelDataEntity. equals first compares code, name and render, each null-tolerantly. It then
 * compares the data entities, where two nulls are equal and a single null is not.
 */
package com.callaria.live.graph.entity;

import com.callaria.coredb.util.ObjectUtil;

import java.io.Serializable;

/**
 * 模型项的基础数据：编码、名称、渲染器与拓扑数据实体
 */
public class ModelItemDataEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;

	private String name;

	private String render;// Flex渲染器类名

	private ModelDataEntity modelDataEntity;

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

	public String getRender() {
		return render;
	}

	public void setRender(String render) {
		this.render = render;
	}

	public ModelDataEntity getModelDataEntity() {
		return modelDataEntity;
	}

	public void setModelDataEntity(ModelDataEntity modelDataEntity) {
		this.modelDataEntity = modelDataEntity;
	}

	@Override
	public boolean equals(Object obj) {
		// Uses instanceof, so an instance of a subclass can equal a plain entry.
		if (obj == null || !(obj instanceof ModelItemDataEntry))
			return false;
		ModelItemDataEntry temp = (ModelItemDataEntry) obj;
		if (!ObjectUtil.isObjectEquals(temp.getCode(), this.code)
				|| !ObjectUtil.isObjectEquals(temp.getName(), this.name)
				|| !ObjectUtil.isObjectEquals(temp.getRender(), this.render))
			return false;
		// ModelDataEntity.equals does not accept null, so nulls are settled here.
		if (this.modelDataEntity == null || temp.getModelDataEntity() == null)
			return this.modelDataEntity == temp.getModelDataEntity();
		// When both entities are present, ModelDataEntity.equals alone decides the final result.
		return this.modelDataEntity.equals(temp.getModelDataEntity());
	}
}
