/*
 * Stand-in for the FlexClient monitor of the messaging server's management package: it reports
 * each FlexClient that stays idle for its timeout to the registered listeners, while the client
 * still holds its MessageClients, and then invalidates it.
 *
 * It hooks the FlexClient life cycle: every new client is tracked and its own timeout is taken
 * over (the server's timeout would clear the MessageClients before any listener could see them).
 * A client is idle when now - lastUse >= its timeout period; when the server configures no
 * FlexClient timeout, the system property flex.management.FlexClientMonitor.timeoutMillis gives
 * one (default 0: never). A client invalidated by other means (explicit invalidation, its last
 * session ending) is reported when it is destroyed; by then its MessageClients are gone.
 */
package flex.management;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import flex.messaging.client.FlexClient;
import flex.messaging.client.FlexClientListener;

public class FlexClientMonitor {
	private static final Log logger = LogFactory.getLog(FlexClientMonitor.class);
	private static final long SCAN_MILLIS = 1000;
	private static FlexClientMonitor monitor;

	private final List<FlexClientMonitorListener> listeners = new CopyOnWriteArrayList<FlexClientMonitorListener>();
	// Clients created and not yet reported.
	private final Set<FlexClient> clients = Collections.newSetFromMap(new ConcurrentHashMap<FlexClient, Boolean>());
	private final long defaultTimeout = Long.getLong(FlexClientMonitor.class.getName() + ".timeoutMillis", 0L);

	private final FlexClientListener lifeCycle = new FlexClientListener() {
		public void clientCreated(FlexClient client) {
			// Runs under the client manager's lock: only bookkeeping here.
			clients.add(client);
			if (client.getTimeoutPeriod() > 0)
				client.cancelTimeout();
			client.addClientDestroyedListener(this);
		}

		public void clientDestroyed(FlexClient client) {
			if (clients.remove(client))
				report(client);
		}
	};

	public static synchronized FlexClientMonitor getFlexClientMonitor() {
		if (monitor == null)
			monitor = new FlexClientMonitor();
		return monitor;
	}

	private FlexClientMonitor() {
		FlexClient.addClientCreatedListener(lifeCycle);
		ScheduledExecutorService scanner = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "FlexClientMonitor");
				t.setDaemon(true);
				return t;
			}
		});
		scanner.scheduleWithFixedDelay(new Runnable() {
			public void run() {
				try {
					scan();
				} catch (RuntimeException e) {
					// A failed scan must not stop the next ones.
					logger.warn("FlexClient scan failed.", e);
				}
			}
		}, SCAN_MILLIS, SCAN_MILLIS, TimeUnit.MILLISECONDS);
	}

	public void addMonitorListener(FlexClientMonitorListener listener) {
		listeners.add(listener);
	}

	private void scan() {
		long now = System.currentTimeMillis();
		for (FlexClient client : clients) {
			long period = client.getTimeoutPeriod() > 0 ? client.getTimeoutPeriod() : defaultTimeout;
			if (period <= 0 || !client.isValid() || now - client.getLastUse() < period)
				continue;
			if (!clients.remove(client))
				continue;
			report(client);
			try {
				client.invalidate();
			} catch (RuntimeException e) {
				logger.warn("FlexClient " + client.getId() + " could not be invalidated.", e);
			}
		}
	}

	private void report(FlexClient client) {
		MonitorTimeoutEvent evt = new MonitorTimeoutEvent(this, client);
		for (FlexClientMonitorListener listener : listeners) {
			try {
				listener.notifyTimeoutFlexCient(evt);
			} catch (RuntimeException e) {
				logger.warn("A FlexClient timeout listener failed.", e);
			}
		}
	}
}
