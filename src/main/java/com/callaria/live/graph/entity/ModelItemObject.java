/*
 * Represents one item of a model as an id and a label plus three parts created along with the
 * object: effects, behaviors and data. The add methods hand their arguments to those parts, so
 * they work on a fresh object without any setup, and the setters can swap a whole part.
 */
package com.callaria.live.graph.entity;

import com.callaria.live.config.entity.Effect;

/**
 * Model里一最小模块; <br>
 * 属性: <br>
 * 可用的效果Effects <br>
 * 可用的行为Behavior <br>
 * 数据配置：如：parameters、arguments、fileters、pivots
 * 
 */

public class ModelItemObject {

	private String id;
	private String label;// 备注
	private ModelItemEffect itemEffect = new ModelItemEffect();
	private ModelItemBehavior itemBehavior = new ModelItemBehavior();
	private ModelItemData itemData = new ModelItemData();

	public void addEffect(Effect template, boolean used) {
		itemEffect.addEffect(template, used);
	}

	public void addBehavior(String type, ModelItemBehaviorEntry b) {
		itemBehavior.addBehavior(b);
	}

	public void addData(ModelItemDataEntry de) {
		// Stores the entry in the item data keyed by its code, replacing an earlier entry with the
		// same code rather than adding a second.
		itemData.addBaseData(de);
	}

	public ModelItemEffect getItemEffect() {
		return itemEffect;
	}

	public void setItemEffect(ModelItemEffect itemEffect) {
		this.itemEffect = itemEffect;
	}

	public ModelItemBehavior getItemBehavior() {
		return itemBehavior;
	}

	public void setItemBehavior(ModelItemBehavior itemBehavior) {
		this.itemBehavior = itemBehavior;
	}

	public ModelItemData getItemData() {
		return itemData;
	}

	public void setItemData(ModelItemData itemData) {
		this.itemData = itemData;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

}
