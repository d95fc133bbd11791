package com.callaria.live.project.manager;

import com.callaria.live.project.ClientSession;

import flex.management.FlexClientMonitor;
import flex.management.FlexClientMonitorListener;
import flex.management.MonitorTimeoutEvent;
import flex.messaging.MessageClient;
import flex.messaging.MessageClientListener;
import flex.messaging.client.FlexClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds every open session in one static list; every read and write below locks on that list.
 */
public class ClientSessionManager {
	private static List<ClientSession> sessions = new ArrayList<ClientSession>();
	private static Log logger = LogFactory.getLog(ClientSessionManager.class);
	static {
		// The Flex listeners are registered once, when this class is first loaded.
		init();
	}

	private static void init() {
		// 监听僵尸客户端清除事件
		FlexClientMonitor.getFlexClientMonitor().addMonitorListener(new FlexClientMonitorListener() {
			// When a timed-out FlexClient is removed, the session for each of its message clients
			// is closed; message clients without an id are skipped.
			public void notifyTimeoutFlexCient(MonitorTimeoutEvent evt) {
				FlexClient flexClient = evt.getFlexClient();
				if (flexClient.getMessageClients() != null) {
					for (MessageClient client : flexClient.getMessageClients()) {
						if (client.getClientId() == null)
							continue;
						closeSession(client.getClientId().toString());
					}
				}
			}
		});
		// 监听消息客户端的创建与销毁
		MessageClient.addMessageClientCreatedListener(new MessageClientListener() {

			public void messageClientDestroyed(MessageClient client) {
				closeSession(client.getClientId().toString());
			}

			// A new message client is matched to the session whose id equals its client id, and
			// that session is then told it is ready. Subscribers without a view session (the
			// editor's data-propel clients on the same destination) are left alone.
			public void messageClientCreated(MessageClient client) {
				if (logger.isDebugEnabled()) {
					logger.debug("接收浏览器创建时间:" + System.currentTimeMillis());
				}
				String clientId = client.getClientId().toString();
				// BlazeDS tells of a destroyed message client only the listeners added to it.
				client.addMessageClientDestroyedListener(this);
				ClientSession session = getSession(clientId);
				if (logger.isDebugEnabled()) {
					logger.debug("开始执行onReady时间:" + System.currentTimeMillis());
				}
				if (session != null)
					session.onReady();
			}

		});
	}

	/**
	 * The random UUID becomes the session id. The listeners find sessions only by comparing it
	 * with a message client's id.
	 */
	public static ClientSession openSession(String viewId) {
		String clientId = UUID.randomUUID().toString();
		ClientSession clientSession = new ClientSession(clientId, viewId);
		synchronized (ClientSessionManager.sessions) {
			ClientSessionManager.sessions.add(clientSession);
		}
		return clientSession;
	}

	/**
	 * Removes and closes the first session with this id while holding the lock. Returns that
	 * session, or null if no id matched.
	 */
	public static ClientSession closeSession(String clientId) {
		synchronized (ClientSessionManager.sessions) {
			Iterator i = ClientSessionManager.sessions.iterator();
			while (i.hasNext()) {
				ClientSession session = (ClientSession) i.next();
				if (session.getId().equals(clientId)) {
					boolean flag = ClientSessionManager.sessions.remove(session);
					if (flag) {
						session.close();
						return session;
					} else {
						return null;
					}
				}
			}
		}
		return null;
	}

	public static ClientSession getSession(String clientId) {
		synchronized (ClientSessionManager.sessions) {
			Iterator i = ClientSessionManager.sessions.iterator();
			while (i.hasNext()) {
				ClientSession session = (ClientSession) i.next();
				if (session.getId().equals(clientId)) {
					return session;
				}
			}
		}
		return null;
	}

	/**
	 * A null viewId gives a copy of all sessions, taken under the lock. Otherwise builds a new list
	 * of the sessions whose view id is equal; sessions with no view id never match.
	 */
	public static List<ClientSession> getSessionsByViewId(String viewId) {
		List<ClientSession> _sessions = new ArrayList<ClientSession>();
		synchronized (ClientSessionManager.sessions) {
			if (viewId == null)
				return new ArrayList<ClientSession>(ClientSessionManager.sessions);
			for (ClientSession session : ClientSessionManager.sessions) {
				if (session.getViewId() != null && session.getViewId().equals(viewId)) {
					_sessions.add(session);
				}
			}
		}
		return _sessions;
	}
}
