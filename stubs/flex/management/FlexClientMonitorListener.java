/*
 * Stand-in for the FlexClient idle-timeout listener that the messaging server's management
 * package offers to applications: called once for each idle FlexClient.
 */
package flex.management;

public interface FlexClientMonitorListener {

	/**
	 * Called while the timed-out client still holds its MessageClients; the client is
	 * invalidated after every listener has returned.
	 */
	void notifyTimeoutFlexCient(MonitorTimeoutEvent evt);
}
