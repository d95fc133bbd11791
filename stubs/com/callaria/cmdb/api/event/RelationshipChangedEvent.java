/*
 * Stand-in for the CMDB server's client API: a relationship of an instance changed.
 */
package com.callaria.cmdb.api.event;

public class RelationshipChangedEvent extends Event {
	private static final long serialVersionUID = 1L;

	public RelationshipChangedEvent(String instanceId) {
		super(instanceId);
	}
}
