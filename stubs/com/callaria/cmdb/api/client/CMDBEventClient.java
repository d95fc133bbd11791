/*
 * Stand-in for the CMDB server's client API: a named event subscriber. Between startup() and
 * shutdown() it receives the events published on the EventHub and passes each one, on its own
 * daemon thread, to the listeners registered for the event's type (once per listener).
 * shutdown() also drops the listeners: whoever starts the client again registers them again.
 */
package com.callaria.cmdb.api.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.callaria.cmdb.api.event.Event;

public class CMDBEventClient {
	private static final Log logger = LogFactory.getLog(CMDBEventClient.class);

	private final String name;
	private final Map<Class<? extends Event>, List<EventListener>> listeners = new LinkedHashMap<Class<? extends Event>, List<EventListener>>();
	private ExecutorService executor;

	public CMDBEventClient(String name) {
		this.name = name;
	}

	public void addListener(Class<? extends Event> type, EventListener listener) {
		synchronized (listeners) {
			List<EventListener> list = listeners.get(type);
			if (list == null) {
				list = new ArrayList<EventListener>();
				listeners.put(type, list);
			}
			if (!list.contains(listener))
				list.add(listener);
		}
	}

	public synchronized void startup() {
		if (executor != null)
			return;
		executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, name);
				t.setDaemon(true);
				return t;
			}
		});
		EventHub.register(this);
	}

	public synchronized void shutdown() {
		synchronized (listeners) {
			listeners.clear();
		}
		if (executor == null)
			return;
		EventHub.unregister(this);
		executor.shutdown();
		executor = null;
	}

	synchronized void deliver(final Event e) {
		if (executor == null)
			return;
		final Set<EventListener> targets = new LinkedHashSet<EventListener>();
		synchronized (listeners) {
			for (Map.Entry<Class<? extends Event>, List<EventListener>> entry : listeners.entrySet()) {
				if (entry.getKey().isInstance(e))
					targets.addAll(entry.getValue());
			}
		}
		if (targets.isEmpty())
			return;
		executor.execute(new Runnable() {
			public void run() {
				for (EventListener listener : targets) {
					try {
						listener.handle(e);
					} catch (RuntimeException ex) {
						logger.warn(name + ": a listener failed on " + e.getClass().getSimpleName() + " of "
								+ e.getInstanceId() + ".", ex);
					}
				}
			}
		});
	}
}
