package com.callaria.live.config.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes a graph template: id, name, icon bytes, and lists of properties, processors and
 * wizards. Properties can be looked up by code.
 */
public class GraphTemplate {
	private String id;
	private String name;
	private byte[] icon;
	private List<GraphTemplateProperty> allProperty;
	private List<GraphTemplateProcessor> allProcessor;
	private List wizards; // 向导
	
	/**
	 * Only this constructor creates the property and processor lists. After the two-argument
	 * constructor they stay null until the setters are called, so the add methods need them set
	 * first.
	 */
	public GraphTemplate() {
		allProperty = new ArrayList<GraphTemplateProperty>();
		allProcessor = new ArrayList<GraphTemplateProcessor>();
	}
	
	public GraphTemplate(String id, String name) {
		super();
		this.id = id;
		this.name = name;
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

	public byte[] getIcon() {
		return icon;
	}

	public void setIcon(byte[] icon) {
		this.icon = icon;
	}

	public List getAllProperty() {
		return allProperty;
	}

	public void setAllProperty(List allProperty) {
		this.allProperty = allProperty;
	}
	
	public void addProperty(GraphTemplateProperty property){
		allProperty.add(property);
	}

	public List getAllProcessor() {
		return allProcessor;
	}

	public void setAllProcessor(List allProcessor) {
		this.allProcessor = allProcessor;
	}
	public void addProcessor(GraphTemplateProcessor processor){
		allProcessor.add(processor);
	}
	public List getWizards() {
		return wizards;
	}

	public void setWizards(List wizards) {
		this.wizards = wizards;
	}
	
	/**
	 * Drops the first character of the argument before comparing. For example, $width matches a
	 * property whose code is width. Returns the first match, or an empty string when nothing
	 * matches.
	 */
	public String getPropertyValueByCode(String propertyCode){
		for (GraphTemplateProperty property : this.allProperty) {
			if(property.getCode().equals(propertyCode.substring(1)))
				return property.getValue();
		}
		return "";
	}
}
