/*
 * Stand-in for the event handed to a FlexClientMonitorListener: the FlexClient that went idle.
 */
package flex.management;

import java.util.EventObject;

import flex.messaging.client.FlexClient;

public class MonitorTimeoutEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final transient FlexClient flexClient;

	public MonitorTimeoutEvent(FlexClientMonitor source, FlexClient flexClient) {
		super(source);
		this.flexClient = flexClient;
	}

	public FlexClient getFlexClient() {
		return flexClient;
	}
}
