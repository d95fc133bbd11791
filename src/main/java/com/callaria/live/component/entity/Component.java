/*
 * Holds one library component's descriptive fields, its drawing size and a list of attributes that
 * callers fill through addAttribute and search by code with getComponentAttribute. The no-argument
 * constructor creates the attribute list and the full constructor chains to it, so both start with
 * an empty, non-null list. Width and height stay 0 until set, since neither constructor takes
 * them.
 */
package com.callaria.live.component.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A library component; parent holds the graphml inside the component's parent element.
 */
public class Component {
	private String id;
	private String name;
	private String desc;
	private String groupId;
	private String type;
	private String icon;
	private String url;
	private int width;
	private int height;
	private String parent;
	private List<ComponentAttribute> componentAttributes;

	public Component() {
		componentAttributes = new ArrayList<ComponentAttribute>();
	}

	public Component(String id, String name, String desc, String groupId, String type, String icon, String url) {
		// Must run before anything else so the attribute list exists; without it addAttribute and
		// getComponentAttribute would hit a null list.
		this();
		this.id = id;
		this.name = name;
		this.desc = desc;
		this.groupId = groupId;
		this.type = type;
		this.icon = icon;
		this.url = url;
	}

	public void addAttribute(ComponentAttribute attribute) {
		componentAttributes.add(attribute);
	}

	/**
	 * The attribute whose code equals the argument, or null.
	 */
	public ComponentAttribute getComponentAttribute(String code) {
		// Scans in insertion order, so when two attributes share a code the first one added wins.
		// A null argument never matches, because equals on a non-null code returns false for null,
		// and attributes with a null code are skipped.
		for (ComponentAttribute attribute : componentAttributes) {
			if (attribute.getCode() != null && attribute.getCode().equals(code))
				return attribute;
		}
		return null;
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

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public List<ComponentAttribute> getComponentAttributes() {
		return componentAttributes;
	}

	/**
	 * Replaces the list outright rather than copying it, so callers must pass a non-null list;
	 * addAttribute and getComponentAttribute use it directly.
	 */
	public void setComponentAttributes(List<ComponentAttribute> componentAttributes) {
		this.componentAttributes = componentAttributes;
	}
}
