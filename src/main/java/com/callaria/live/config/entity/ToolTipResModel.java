package com.callaria.live.config.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Gathers everything a tooltip shows for one graph element: identity fields, three item lists for
 * attributes, performance and status, and two string maps. The add methods append to the lists,
 * and allSize totals them.
 */
public class ToolTipResModel {
	// 图元的标识
	private String source;
	// 原始的id
	private String id;
	// 原始的name
	private String name;
	// 原始的类型
	private String typeName;
	// 原始的类型英文编码
	private String typeCode;
	// 属性列表
	private List<ToolTipAttrModel> resAttributeItem;
	// 性能列表
	private List<ToolTipPerfModel> resPerformanceItem;
	// 状态列表
	private List<ToolTipStatusModel> resStatusItem;

	// 用户自定义的数据字段
	private Map<String, String> userPropeties;
	// 子图上报的数据
	private Map<String, String> subGraphWarnData;

	/**
	 * Only the three lists are created here. Both maps stay null until their setters are called.
	 */
	public ToolTipResModel() {
		resAttributeItem = new ArrayList<ToolTipAttrModel>();
		resPerformanceItem = new ArrayList<ToolTipPerfModel>();
		resStatusItem = new ArrayList<ToolTipStatusModel>();
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public List<ToolTipAttrModel> getResAttributeItem() {
		return resAttributeItem;
	}

	/**
	 * Replaces the live list. Passing null makes addResAttributeItem and allSize fail, and the
	 * same holds for the other two list setters.
	 */
	public void setResAttributeItem(List<ToolTipAttrModel> resAttributeItem) {
		this.resAttributeItem = resAttributeItem;
	}
	
	/**
	 * Appends to the end, so items keep the order in which they were added, and duplicates are
	 * kept.
	 */
	public void addResAttributeItem(ToolTipAttrModel addItem){
		this.resAttributeItem.add(addItem);
	}

	public List<ToolTipPerfModel> getResPerformanceItem() {
		return resPerformanceItem;
	}

	public void setResPerformanceItem(
			List<ToolTipPerfModel> resPerformanceItem) {
		this.resPerformanceItem = resPerformanceItem;
	}
	public void addResPerformanceItem(ToolTipPerfModel addItem){
		this.resPerformanceItem.add(addItem);
	}

	public List<ToolTipStatusModel> getResStatusItem() {
		return resStatusItem;
	}

	public void setResStatusItem(List<ToolTipStatusModel> resStatusItem) {
		this.resStatusItem = resStatusItem;
	}
	public void addResStatusItem(ToolTipStatusModel addItem){
		this.resStatusItem.add(addItem);
	}
	
	public Map<String, String> getUserPropeties() {
		return userPropeties;
	}

	/**
	 * Stores the given map as is. Nothing here creates one, so reads return null until this is
	 * called.
	 */
	public void setUserPropeties(Map<String, String> userPropeties) {
		this.userPropeties = userPropeties;
	}
	
	public Map<String, String> getSubGraphWarnData() {
		return subGraphWarnData;
	}

	public void setSubGraphWarnData(Map<String, String> subGraphWarnData) {
		this.subGraphWarnData = subGraphWarnData;
	}

	
	
	/**
	 * Sums the sizes of the three lists. For example, 2 attributes, 1 performance entry and 0
	 * status entries give 3. The two maps are not counted.
	 */
	public int allSize(){
		return resAttributeItem.size() + resPerformanceItem.size() + resStatusItem.size();
	}
}
