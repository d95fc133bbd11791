/*
 * Stand-in for the PMDB server's client API: a state value of an instance changed.
 */
package com.callaria.pmdb.api.event;

import com.callaria.cmdb.api.event.Event;

public class StateChangedEvent extends Event {
	private static final long serialVersionUID = 1L;

	public StateChangedEvent(String instanceId) {
		super(instanceId);
	}
}
