/*
 * Stand-in for the PMDB (performance and state) server's client API: a named event subscriber.
 * Its events are CMDB events, so it works as the CMDB event client does, on the same hub.
 */
package com.callaria.pmdb.api.client;

import com.callaria.cmdb.api.client.CMDBEventClient;

public class PMDBEventClient extends CMDBEventClient {

	public PMDBEventClient(String name) {
		super(name);
	}
}
