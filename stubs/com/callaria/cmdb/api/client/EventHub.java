/*
 * Stand-in for the event channel of the CMDB and PMDB servers: an in-process hub. What is
 * published here goes to every started event client, which hands it to its listeners.
 */
package com.callaria.cmdb.api.client;

import java.util.concurrent.CopyOnWriteArrayList;

import com.callaria.cmdb.api.event.Event;

public final class EventHub {
	private static final CopyOnWriteArrayList<CMDBEventClient> clients = new CopyOnWriteArrayList<CMDBEventClient>();

	private EventHub() {
	}

	/** Hands the event to every started client; delivery to listeners is asynchronous. */
	public static void publish(Event e) {
		for (CMDBEventClient client : clients)
			client.deliver(e);
	}

	static void register(CMDBEventClient client) {
		clients.addIfAbsent(client);
	}

	static void unregister(CMDBEventClient client) {
		clients.remove(client);
	}
}
