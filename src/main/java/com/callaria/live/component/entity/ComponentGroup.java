/*
 * Groups component types under one group id and routes components to their type. A type added
 * through either addType overload is stamped with this group's id and replaces any type with the
 * same id. addComponent finds or creates the type named by the component and adds the component as
 * a member, so reads through getMember and getMemberMap reflect those additions.
 */
package com.callaria.live.component.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ComponentGroup {
	private String id;
	private String name;
	private String desc;
	private List<ComponentType> types;
	
	public ComponentGroup() {
		this("","","");
	}
	public ComponentGroup(String id, String name, String desc) {
		super();
		this.id = id;
		this.name = name;
		this.desc = desc;
		types = new ArrayList<ComponentType>();
	}
	
	public void addType(ComponentType type){
		// Stamped before the type is stored, so a type moved from another group takes this group's
		// id.
		type.setGroupId(id);
		// 移除同id的已有类型，再加入新的类型
		for(Iterator<ComponentType> it = types.iterator(); it.hasNext();){
			ComponentType componentType = it.next();
			if(componentType.getId().equals(type.getId()))
				it.remove();
		}
		// The new type goes at the end, so a replaced type loses its old position. For example,
		// with types [a, b, c], adding a new b gives [a, c, b].
		types.add(type);
	}
	
	public ComponentType addType(String typeId, String name, String desc){
		ComponentType type = new ComponentType(id, typeId, name, desc);
		addType(type);
		return type;
	}
	
	/**
	 * Linear search by id that returns the first match, or null when no type has that id.
	 */
	public ComponentType getType(String typeId){
		for(ComponentType componentType:types){
			if(componentType.getId().equals(typeId))
				return componentType;
		}
		return null;
	}
	
	/**
	 * Returns the same list object as getTypes, not a copy.
	 */
	public List<ComponentType> types(){
		
		return types;
	}
	
	public void addComponent(Component component){
		ComponentType type = getType(component.getType());
		// A type the group doesn't know yet is created on the fly, with an empty name and a null
		// description.
		if(type == null){
			type = addType(component.getType(), "", null);
		}
		type.addMember(component);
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
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	/**
	 * Builds a new map on each call, with one entry per type id pointing at that type's member
	 * list. If setTypes brought in duplicate ids, the later type's members win.
	 */
	public Map<String, List<Component>> getMemberMap(){
		Map<String, List<Component>> cs = new HashMap<String, List<Component>>();
		for(ComponentType type:types){
			cs.put(type.getId(), type.getMember());
		}
		return cs;
	}

	public List<Component> getMember(String typeId){
		ComponentType type = getType(typeId);
		// Null means the group has no type with that id, as opposed to a type with no members.
		return type == null ? null : type.getMember();
	}
	public List<ComponentType> getTypes() {
		return types;
	}
	public void setTypes(List<ComponentType> types) {
		this.types = types;
	}
	
	
}
