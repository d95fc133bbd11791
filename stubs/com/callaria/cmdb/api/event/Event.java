/*
 * Stand-in for the CMDB server's client API: the base of the change events it sends, each about
 * one resource instance.
 */
package com.callaria.cmdb.api.event;

import java.io.Serializable;

public abstract class Event implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String instanceId;

	protected Event(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getInstanceId() {
		return instanceId;
	}
}
