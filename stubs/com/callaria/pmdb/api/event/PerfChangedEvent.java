/*
 * Stand-in for the PMDB server's client API: a performance value of an instance changed.
 */
package com.callaria.pmdb.api.event;

import com.callaria.cmdb.api.event.Event;

public class PerfChangedEvent extends Event {
	private static final long serialVersionUID = 1L;

	public PerfChangedEvent(String instanceId) {
		super(instanceId);
	}
}
