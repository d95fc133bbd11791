package com.callaria.common.listen.event;

/**
 * A configuration change: id is the changed item's id, or the base name of a changed file; type is
 * one of the ConfigChangeConstant.EVENT_* values.
 */
public class ConfigEvent {
	private String id;
	private String type;

	public ConfigEvent() {
	}

	public ConfigEvent(String id, String type) {
		this.id = id;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
