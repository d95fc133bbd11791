package com.callaria.live.config.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one configured effect: its id, template id, name, type and a list of properties. It can
 * turn the properties into a map keyed by code, or filter them by group.
 */
public class Effect {
	private String id;
	private String templateId;
	private String name;
	private String type;
	private List<EffectProperty> propertyList;
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTemplateId() {
		return templateId;
	}
	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<EffectProperty> getPropertyList() {
		return propertyList;
	}
	public void setPropertyList(List<EffectProperty> propertyList) {
		this.propertyList = propertyList;
	}
	
	/**
	 * The key is the property code with its first character dropped and the next one lowercased.
	 * For example, #LineWidth becomes lineWidth. It needs a non-null list and codes at least two
	 * characters long. When two codes give the same key, the later value wins.
	 */
	public Map<String,Object> getValueMap(){
		Map<String,Object> retMap = new HashMap<String,Object>();
		for (EffectProperty property : this.propertyList) {
			String varCode = property.getCode();
			String varValue = property.getValue();
			String temp = varCode.substring(1);
			String key = temp.substring(0, 1).toLowerCase()+temp.substring(1);
			retMap.put(key, varValue);
		}
		return retMap;
	}
	/**
	 * Returns null when there are no properties at all, but an empty list when there are
	 * properties and none is in the group. The group must be non-null.
	 */
	public List<EffectProperty> getEffectPropertyByGroup(String group){
		if(propertyList == null || propertyList.size() == 0)
			return null;
		List<EffectProperty> rsList = new ArrayList<EffectProperty>();
		for (EffectProperty property : this.propertyList) {
			if(group.equals(property.getGroup())){
				rsList.add(property);
			}
		}
		return rsList;
	}
}
