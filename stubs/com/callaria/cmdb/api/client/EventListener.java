/*
 * Stand-in for the CMDB server's client API: receives the events an event client subscribed to.
 */
package com.callaria.cmdb.api.client;

import com.callaria.cmdb.api.event.Event;

public interface EventListener {

	void handle(Event e);
}
