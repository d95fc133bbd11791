/*
 * Groups components under one type of a component group. The member list is created empty by both
 * constructors and grows through addMember in call order.
 */
package com.callaria.live.component.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A type inside a component group; getMember returns the live member list.
 */
public class ComponentType {
	private String groupId;
	private String id;
	private String name;
	private String desc;
	private List<Component> member;

	public ComponentType() {
		member = new ArrayList<Component>();
	}

	public ComponentType(String groupId, String id, String name, String desc) {
		// Chained first so the member list exists before the other fields are set.
		this();
		this.groupId = groupId;
		this.id = id;
		this.name = name;
		this.desc = desc;
	}

	/**
	 * Appends without checking whether the component is already a member, so duplicates are kept.
	 */
	public void addMember(Component component) {
		member.add(component);
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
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

	public List<Component> getMember() {
		return member;
	}

	public void setMember(List<Component> member) {
		this.member = member;
	}
}
