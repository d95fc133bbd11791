/*
 * Runs against the web application started by WebAppRunner and talks to it over AMF. Remoting
 * calls create editor subscriptions and open views, while Consumer instances subscribe and poll on
 * the polling endpoint to receive what the server pushes. startWebApp creates the view hosts, with
 * one node bound to resource h1, before any test, because openView registers that view. The first
 * test changes CoreDB directly, publishes an event and waits for a recomputed model. The second
 * shortens one client's time-out and expects another client's polling to close the idle session.
 */
package com.callaria.live.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.callaria.cmdb.api.client.EventHub;
import com.callaria.cmdb.api.data.Relationship;
import com.callaria.cmdb.api.service.CMDBServiceFactory;
import com.callaria.common.flex.processor.TimeoutOutBoundQueueProcessor;
import com.callaria.live.expression.entity.BSHExpression;
import com.callaria.live.expression.entity.GraphModel;
import com.callaria.live.project.entity.Project;
import com.callaria.live.project.entity.View;
import com.callaria.live.project.manager.ClientSessionManager;
import com.callaria.mEditor.rpc.project.ProjectFacade;
import com.callaria.mEditor.rpc.propel.entity.SubscribeClient;
import com.callaria.mEditor.rpc.view.GraphViewFacade;
import com.callaria.pmdb.api.event.PerfChangedEvent;

import flex.messaging.MessageBroker;
import flex.messaging.client.FlexClient;
import flex.messaging.config.ConfigMap;
import flex.messaging.io.amf.ASObject;
import flex.messaging.io.SerializationContext;
import flex.messaging.io.amf.client.AMFConnection;
import flex.messaging.messages.CommandMessage;
import flex.messaging.messages.Message;
import flex.messaging.validators.ClassDeserializationValidator;

/**
 * Change propagation in the running web application: CMDB/PMDB events published on the stand-in's
 * hub reach open views and editor clients over the polling channel, and idle clients are closed.
 */
public class ChangePropagationTest {

	/**
	 * Effect id written into the node's effect entry of the saved view.
	 */
	private static final String ALERT_EFFECT = "8e5dbf4c-e26e-41a7-93cf-008268351c65";
	private static String baseUrl;

	@BeforeClass
	public static void startWebApp() throws Exception {
		baseUrl = WebAppRunner.start();
		ProjectFacade projects = new ProjectFacade();
		View view = new View();
		view.setId("hosts");
		view.setName("Hosts");
		// createProject returns the new project's id, which becomes the view's project id.
		view.setProjectId(projects.createProject(new Project()));
		view.setVisible(true);
		// The view must exist before its graph is saved below and before openView registers it
		// under the id hosts.
		projects.createView(view);
		// one node bound to CoreDB resource h1, showing its alert level
		GraphViewFacade.save("hosts", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<graphml xmlns=\"http://graphml.graphdrawing.org/xmlns\">"
				+ "<key id=\"d0\" for=\"all\" attr.name=\"model.label\" attr.type=\"string\"/>"
				+ "<key id=\"d1\" for=\"node\" attr.name=\"data\" attr.type=\"string\"/>"
				+ "<key id=\"d2\" for=\"node\" attr.name=\"effect\" attr.type=\"string\"/>"
				+ "<graph id=\"G\" edgedefault=\"directed\"><node id=\"n1\"><data key=\"d0\">web-01</data>"
				+ "<data key=\"d1\"><![CDATA[<modelItemDataEntry code=\"resource\" name=\"资源\" render=\"\">"
				+ "<modelDataEntity code=\"resource\" name=\"resource\" expression=\"row['RES_ID']\">"
				+ "<dataEntity type=\"row\" datasource=\"DEFAULT_RDB\" dataset=\"DEFAULT_RDB_RESOURCE\""
				+ " row='{\"RES_ID\":\"h1\",\"RES_NAME\":\"web-01\"}'/></modelDataEntity></modelItemDataEntry>]]></data>"
				+ "<data key=\"d2\"><![CDATA[<modelItemEffectEntry used=\"true\" id=\"" + ALERT_EFFECT
				+ "\"/>]]></data></node></graph></graphml>");
	}

	@AfterClass
	public static void stopWebApp() throws Exception {
		WebAppRunner.stop();
	}

	@Test
	public void anEditorModelIsPushedAfterAnEventOnARelatedResource() throws Exception {
		// h1 lies in r1: an event on h1 recomputes the editor's model of r1
		CMDBServiceFactory.getDefault().getDataService().addRelationship(new Relationship("contain", "r1", "h1"));
		// The editor model for node n1 watches r1. Its single BeanShell expression returns a map
		// whose available entry is r1's looked-up state value, so the pushed model shows whether
		// the state was read again.
		GraphModel model = new GraphModel();
		model.setId("n1");
		model.setResId("r1");
		model.setExps(new ArrayList<BSHExpression>(Arrays.asList(new BSHExpression("state",
				"m = new java.util.HashMap(); m.put(\"available\", com.callaria.live.datasource.DataSourceQuery"
						+ ".getInstance().getResourceState(model.getResId(), \"available_status\").getStateValue());"
						+ " return m;", null))));
		SubscribeClient client = new SubscribeClient();
		client.setGraphModelList(new ArrayList<GraphModel>(Arrays.asList(model)));
		// Registers the editor subscription; with typed instantiation off, the result arrives as a
		// map holding the new clientId.
		Object subscriber = remoting().call("dataPropelFacade.createClient", client);
		String clientId = (String) ((Map<?, ?>) subscriber).get("clientId");
		assertNotNull(clientId);

		Consumer consumer = new Consumer(clientId);
		try {
			// Nothing is queued before the event, so a later push can only come from it.
			assertEquals(new ArrayList<Object>(), consumer.poll());
			// updateCoreDB requires exactly one changed row, so the value 0 is in place before the
			// event is published.
			updateCoreDB("UPDATE state_value SET state_value = ? WHERE res_id = ? AND item_id = ?", "0", "r1",
					"dev_avail");
			// The event names h1, not r1; only the containment relationship added above links it
			// to the watched model.
			EventHub.publish(new PerfChangedEvent("h1"));
			// Waits for up to 60 polls spaced 250 ms apart, about 15 seconds.
			GraphModel pushed = consumer.await(GraphModel.class);
			assertEquals("r1", pushed.getResId());
			// The pushed "0" matches the value just written, showing that the expression was
			// evaluated after the update.
			assertEquals("0", ((Map<?, ?>) pushed.getExps().get(0).getValue()).get("available"));
		} finally {
			consumer.close();
		}
	}

	@Test
	public void aClientIdlePastItsTimeOutIsClosedWithItsSession() throws Exception {
		String idleSession = openView();
		Consumer idle = new Consumer(idleSession);
		Consumer active = new Consumer(openView());
		try {
			// A single poll, after which this consumer stays silent.
			idle.poll();
			// The false argument looks up the existing FlexClient by its id without creating a new
			// one.
			FlexClient flexClient = MessageBroker.getMessageBroker(null).getFlexClientManager()
					.getFlexClient(idle.dsId, false);
			// the processor of the idle client as configured with a short client time-out
			ConfigMap timeOut = new ConfigMap();
			timeOut.addProperty("clientTimeOut", "1000");
			((TimeoutOutBoundQueueProcessor) flexClient.getOutboundQueueProcessor("my-polling-amf"))
					.initialize(timeOut);
			// the active client's polls close clients idle past their time-out
			long deadline = System.currentTimeMillis() + 10000;
			// Polls the active client every 250 ms for up to 10 seconds, or until the idle session
			// is gone.
			while (ClientSessionManager.getSession(idleSession) != null && System.currentTimeMillis() < deadline) {
				Thread.sleep(250);
				active.poll();
			}
			assertNull(ClientSessionManager.getSession(idleSession));
			// Besides the session, the idle FlexClient itself must be invalidated.
			assertFalse(flexClient.isValid());
		} finally {
			idle.close();
			active.close();
		}
	}

	/** Opens the view as the viewer does; returns the session's client id. */
	private static String openView() throws Exception {
		// the third argument registers the session for pushed results
		Object opened = remoting().call("projectFacadeRPC.registerGraph", "hosts", new ASObject(), true, false);
		// The result is read as a map because remoting() turns off typed instantiation.
		return (String) ((Map<?, ?>) opened).get("clientId");
	}

	/**
	 * Opens a new remoting connection for each call. With setInstantiateTypes(false), typed
	 * results come back as ASObject maps rather than class instances.
	 */
	private static AMFConnection remoting() throws Exception {
		AMFConnection connection = new AMFConnection();
		connection.setInstantiateTypes(false);
		connection.connect(baseUrl + "/messagebroker/amf");
		return connection;
	}

	/**
	 * Runs one statement on the running application's CoreDB, binding the string arguments in
	 * order. The JDBC URL's ${work.dir} placeholder is replaced by the temporary work directory,
	 * and exactly one affected row is required.
	 */
	private static void updateCoreDB(String sql, String... args) throws Exception {
		Properties jdbc = new Properties();
		InputStream in = new FileInputStream(new File(WebAppRunner.workDir(), "conf/jdbc.properties"));
		try {
			jdbc.load(in);
		} finally {
			in.close();
		}
		Connection connection = DriverManager.getConnection(
				jdbc.getProperty("jdbc.url").replace("${work.dir}", WebAppRunner.workDir().getAbsolutePath()),
				jdbc.getProperty("jdbc.username"), jdbc.getProperty("jdbc.password"));
		try {
			PreparedStatement statement = connection.prepareStatement(sql);
			for (int i = 0; i < args.length; i++)
				statement.setString(i + 1, args[i]);
			assertEquals(1, statement.executeUpdate());
		} finally {
			connection.close();
		}
	}

	/** A Flex Consumer on the polling channel, subscribed to propel-data-feed, subtopic modeldata. */
	private static class Consumer {
		final AMFConnection connection = new AMFConnection();
		/**
		 * FlexClient id the server assigned to this connection; every later message carries it in
		 * its header.
		 */
		final String dsId;

		Consumer(String clientId) throws Exception {
			// Unknown types become ASObjects, and the validator lets only com.callaria classes
			// deserialize as themselves, which lets await recognise a pushed GraphModel. The
			// context is made the thread's current one before connecting.
			SerializationContext context = new SerializationContext();
			context.createASObjectForMissingType = true;
			context.legacyCollection = true;
			context.legacyMap = true;
			ClassDeserializationValidator validator = new ClassDeserializationValidator();
			validator.addAllowClassPattern("com\\.callaria\\..*");
			context.setDeserializationValidator(validator);
			SerializationContext.setSerializationContext(context);
			connection.connect(baseUrl + "/messagebroker/amfpolling", context);
			CommandMessage ping = new CommandMessage(CommandMessage.CLIENT_PING_OPERATION);
			// The ping carries no existing id ("nil"), and the reply header carries the id the
			// server assigned.
			ping.setHeader(Message.FLEX_CLIENT_ID_HEADER, "nil");
			dsId = (String) ((Message) connection.call(null, ping)).getHeader(Message.FLEX_CLIENT_ID_HEADER);
			CommandMessage subscribe = new CommandMessage(CommandMessage.SUBSCRIBE_OPERATION);
			subscribe.setDestination("propel-data-feed");
			// The subscription uses the application's client id, so pushes addressed to that
			// session reach this consumer.
			subscribe.setClientId(clientId);
			subscribe.setHeader(CommandMessage.SUBTOPIC_HEADER_NAME, "modeldata");
			subscribe.setHeader(Message.FLEX_CLIENT_ID_HEADER, dsId);
			connection.call(null, subscribe);
		}

		/** The bodies of the messages waiting for this client. */
		List<Object> poll() throws Exception {
			CommandMessage poll = new CommandMessage(CommandMessage.POLL_OPERATION);
			poll.setHeader(Message.FLEX_CLIENT_ID_HEADER, dsId);
			Object body = ((Message) connection.call(null, poll)).getBody();
			List<Object> bodies = new ArrayList<Object>();
			// The reply body is either an array or a list of messages; a null body means nothing
			// is waiting and gives an empty list.
			if (body != null)
				for (Object message : body instanceof Object[] ? Arrays.asList((Object[]) body) : (List<?>) body)
					bodies.add(((Message) message).getBody());
			return bodies;
		}

		/** Polls until a body of the given type arrives. */
		<T> T await(Class<T> type) throws Exception {
			// Bodies of other types are skipped; after 60 rounds spaced 250 ms apart the wait
			// fails with an AssertionError.
			for (int i = 0; i < 60; i++) {
				for (Object body : poll()) {
					if (type.isInstance(body))
						return type.cast(body);
				}
				Thread.sleep(250);
			}
			throw new AssertionError("no " + type.getSimpleName() + " pushed");
		}

		/**
		 * Closes only this consumer's connection, without unsubscribing first.
		 */
		void close() {
			connection.close();
		}
	}
}
