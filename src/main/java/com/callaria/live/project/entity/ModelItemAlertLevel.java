/*
 * Tracks the alert level map for one resource and subview, together with the ids of the model
 * items that refer to it. Its key and its numeric level both come from ModelItemAlertLevelHelper,
 * so two records with the same resource id and subview get the same key. addModelItem keeps the id
 * list free of duplicates, and the list is pruned by single item or by view prefix. hasModelItem
 * reports whether any reference remains.
 */
package com.callaria.live.project.entity;

import com.callaria.live.project.cache.ModelItemAlertLevelHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用来记录视图中各图元对应的告警级
 * @Type ModelItemAlertLevel
 */
public class ModelItemAlertLevel {	
	/**
	 * 图元对应的告警级
	 */
	private Map<String, Object> value;
	/**
	 * 资源id
	 */
	private String resId="";
	/**
	 * 子视图id
	 */
	private String subview = "";	
	private Boolean update;
	private List<String> modelItemIdList = new ArrayList<String>();
	private boolean isError;
	
	public ModelItemAlertLevel(String resId,String subview,Map<String, Object> value,boolean isError){
		this.resId = resId;
		this.subview = subview;
		this.value = value;	
		this.isError = isError;
	}
	
	public String getKey(){		
		return ModelItemAlertLevelHelper.assembleKey(resId,subview);
	}
	
	/**
	 * 描述：添加图元
	 * @param modelItemId
	 */
	public void addModelItem(String modelItemId) {
		// Adds only ids not already present, so registering one item again leaves a single entry.
		boolean has = modelItemIdList.indexOf(modelItemId) != -1;
		if (!has)
			modelItemIdList.add(modelItemId);
	}
	
	/**
	 * 描述：删除图元
	 * @param modelItemId
	 */
	public void removeModelItem(String modelItemId) {
		boolean has = modelItemIdList.indexOf(modelItemId) != -1;
		if (has) {
			modelItemIdList.remove(modelItemId);
		}
	}
	
	/**
	 * 描述：根据视图id移除图元
	 * 
	 * @param viewId
	 *            视图id
	 */
	public void removeModelItemByViewId(String viewId) {	         
		for(int i=0 ;i<modelItemIdList.size();i++){
			String itemId = modelItemIdList.get(i);
			// This is a prefix match on the item id. After a removal the index steps back so the
			// element that shifted into this slot is still checked; for [a1, b2, a3] and "a", both
			// a1 and a3 are removed.
			if(itemId.startsWith(viewId)){
				modelItemIdList.remove(i);
				i--;
			}
		}
	}
	
	/**
	 * 描述：判断是否含有图元
	 * @return 有图元返回true,没有返回false
	 */
	public boolean hasModelItem(){
		return modelItemIdList.size()>0;
	}
	
	public String getResId() {
		return resId;
	}
	public void setResId(String resId) {
		this.resId = resId;
	}
	public String getSubview() {
		return subview;
	}
	public void setSubview(String subview) {
		this.subview = subview;
	}
	
	public Boolean getUpdate() {
		return update;
	}
	public void setUpdate(Boolean update) {
		this.update = update;
	}
	
	public boolean isError() {
		return isError;
	}
	public void setError(boolean isError) {
		this.isError = isError;
	}
	public Map<String, Object> getValue() {
		return value;
	}
	public void setValue(Map<String, Object> value) {
		this.value = value;
	}
	public int getLevel() {
		return ModelItemAlertLevelHelper.getAlertLevelValue(value);
	}
	/**
	 * Returns the live list held by this record, so changes made through it affect this record.
	 */
	public List<String> getModelItemIdList() {
		return modelItemIdList;
	}
	
	
}
