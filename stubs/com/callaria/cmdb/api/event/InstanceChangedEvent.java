/*
 * Stand-in for the CMDB server's client API: an instance's attribute values changed.
 */
package com.callaria.cmdb.api.event;

public class InstanceChangedEvent extends Event {
	private static final long serialVersionUID = 1L;

	public InstanceChangedEvent(String instanceId) {
		super(instanceId);
	}
}
