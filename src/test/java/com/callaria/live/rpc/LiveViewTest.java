/*
 * Runs the viewer's protocol against a started web application. placeView starts the server, opens
 * AMF remoting, and creates a perf effect template and effect. It then writes a two-node view and
 * projects.xml into the work directory and waits up to 30 s for the server to serve the view. Each
 * test opens the view: open registers it and subscribes to propel-data-feed over a polling
 * connection. await polls, stores pushed bodies in the shared pushed map, and waits for an
 * expected value. Sessions end through cancelGraph or unsubscribing, and stop closes both
 * connections and the server.
 */
package com.callaria.live.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.callaria.cmdb.api.client.EventHub;
import com.callaria.live.config.entity.Effect;
import com.callaria.live.config.entity.EffectProperty;
import com.callaria.live.config.entity.EffectTemplate;
import com.callaria.live.graph.entity.GraphData;
import com.callaria.live.graph.entity.GraphParameterEntry;
import com.callaria.live.graph.entity.ModelItemData;
import com.callaria.live.graph.entity.ModelItemParameterEntry;
import com.callaria.live.project.GraphManager;
import com.callaria.live.project.manager.ClientSessionManager;
import com.callaria.live.web.WebAppRunner;
import com.callaria.pmdb.api.event.StateChangedEvent;

import flex.messaging.io.amf.ASObject;
import flex.messaging.io.amf.client.AMFConnection;
import flex.messaging.messages.CommandMessage;
import flex.messaging.messages.Message;

/**
 * The live view as the Flex viewer runs it: a view whose nodes are bound to CoreDB resources (h1,
 * h2 of the embedded sample) with a performance effect (added through the editor) and the
 * alert-level effect is placed in the work directory; the viewer opens it over AMF, subscribes to
 * propel-data-feed and polls the values the data pool computed, then closes it.
 */
public class LiveViewTest {

	/**
	 * The id of the view file live.xml and of its entry in projects.xml.
	 */
	private static final String VIEW = "live";
	/**
	 * An effect id placed on every node next to the perf effect. Its pushed values are glow maps
	 * holding level, effectType and color.
	 */
	private static final String ALERT = "8e5dbf4c-e26e-41a7-93cf-008268351c65";

	/**
	 * The root URL returned by WebAppRunner.start, used for both AMF endpoints.
	 */
	private static String baseUrl;
	/**
	 * remoting carries the RPC calls. messaging is opened lazily by open on the polling endpoint
	 * and carries the subscribe, unsubscribe and poll commands.
	 */
	private static AMFConnection remoting;
	private static AMFConnection messaging;
	/**
	 * The id the broker returns on the first ping, which send puts in the DSId header of every
	 * later command.
	 */
	private static String dsId;
	/**
	 * The id of the perf effect created in placeView. node() refers to it in every node.
	 */
	private static String perfEffect;
	/** clientId/modelItemId/effectId (or clientId/view/viewAlertLevel) to the last value pushed. */
	private static final Map<String, Object> pushed = Collections.synchronizedMap(new HashMap<String, Object>());

	@BeforeClass
	public static void placeView() throws Exception {
		baseUrl = WebAppRunner.start();
		remoting = new AMFConnection();
		// Replies arrive as ASObject maps instead of typed objects, which is why open casts the
		// registerGraph reply to ASObject.
		remoting.setInstantiateTypes(false);
		remoting.connect(baseUrl + "/messagebroker/amf");

		EffectTemplate template = new EffectTemplate();
		template.setName("perf");
		template.setType("perf");
		// The expression runs the Perf macro on the node's model. For h1, cpu 35.5 and mem 50
		// average to (35.5 + 50) / 2 = 42.75.
		template.setExpression("return macroProvide.getMacro(\"Perf\").exec(model, new String[0]);");
		template.setPropertyList(new ArrayList<EffectProperty>());
		Effect effect = new Effect();
		effect.setName("perf");
		effect.setType("perf");
		// The template is created first because the effect needs the template id it returns.
		effect.setTemplateId((String) remoting.call("templateFacade.createEffectTemplate", template));
		effect.setPropertyList(new ArrayList<EffectProperty>());
		perfEffect = (String) remoting.call("templateFacade.createEffect", effect);

		File projects = new File(WebAppRunner.workDir(), "conf/modelbuilder/project");
		// Nodes n1 and n2 are bound to resources h1 and h2, and projects.xml lists the view under
		// project p1.
		FileUtils.writeStringToFile(new File(projects, VIEW + ".xml"), graphml("n1", "h1", "n2", "h2"), StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(projects, "projects.xml"), "<projects><project id=\"p1\" name=\"Live\"><view id=\""
				+ VIEW + "\" name=\"Live\"/></project></projects>", StandardCharsets.UTF_8);
		// The running server picks the new view up from disk.
		long end = System.currentTimeMillis() + 30000;
		// Retries every 200 ms while getNodeList returns null, for up to 30 s. A timeout does not
		// fail here; any failure surfaces in the tests.
		while (remoting.call("graphViewFacade.getNodeList", VIEW) == null && System.currentTimeMillis() < end)
			Thread.sleep(200);
	}

	@AfterClass
	public static void stop() throws Exception {
		// A connection can still be null if placeView or open stopped before creating it.
		if (messaging != null)
			messaging.close();
		if (remoting != null)
			remoting.close();
		WebAppRunner.stop();
	}

	private static String node(String id, String resId) {
		// Builds one node. Data key d1 binds the resource model to row RES_ID of
		// DEFAULT_RDB_RESOURCE for the given resource and adds an empty view parameter p. Key d2
		// marks the perf and alert effects as used. perfEffect must already be set when this runs.
		return "<node id=\"" + id + "\"><data key=\"d1\"><![CDATA[<modelItemDataEntry code=\"resource\" name=\"resource\" render=\"\">"
				+ "<modelDataEntity code=\"resource\" name=\"resource\" expression=\"row['RES_ID']\" calculate=\"AVERAGE\">"
				+ "<dataEntity type=\"row\" datasource=\"DEFAULT_RDB\" dataset=\"DEFAULT_RDB_RESOURCE\" row='{\"RES_ID\":\"" + resId
				+ "\"}'/></modelDataEntity></modelItemDataEntry><modelItemParameterEntry code=\"p\" name=\"p\" value=\"\" initValue=\"\"/>]]></data><data key=\"d2\"><![CDATA[<modelItemEffectEntry id=\""
				+ perfEffect + "\" used=\"true\"/><modelItemEffectEntry id=\"" + ALERT + "\" used=\"true\"/>]]></data></node>";
	}

	/** A view of nodes bound to resources, given as node id, resource id, ... */
	private static String graphml(String... nodes) {
		// Declares the keys d1 and d2 that each node's data refers to.
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<graphml xmlns=\"http://graphml.graphdrawing.org/xmlns\">"
				+ "<key id=\"d1\" for=\"node\" attr.name=\"data\" attr.type=\"string\"/>"
				+ "<key id=\"d2\" for=\"node\" attr.name=\"effect\" attr.type=\"string\"/><graph id=\"G\" edgedefault=\"directed\">");
		// Reads the arguments in pairs of node id and resource id, so an even count is required.
		for (int i = 0; i < nodes.length; i += 2)
			xml.append(node(nodes[i], nodes[i + 1]));
		return xml.append("</graph></graphml>").toString();
	}

	private static Message send(CommandMessage command) throws Exception {
		// Every command gets a new message id. The DSId header is nil until the first ping has
		// returned the broker's id.
		command.setMessageId(UUID.randomUUID().toString());
		command.setHeader("DSId", dsId == null ? "nil" : dsId);
		return (Message) messaging.call(null, command);
	}

	/**
	 * Opens the view as the viewer does, with a view parameter of its own (so its values are not in
	 * the data pool yet), and subscribes with the client id it got back.
	 */
	private static ASObject open(String viewId) throws Exception {
		ASObject params = new ASObject();
		params.put("p", UUID.randomUUID().toString());
		// registerGraph takes the view id, the parameters and two boolean flags. Its reply carries
		// clientId and graphBody.
		ASObject model = (ASObject) remoting.call("projectFacadeRPC.registerGraph", viewId, params, true, false);
		// The polling connection and its DSId are set up once and reused by every later open.
		if (messaging == null) {
			messaging = new AMFConnection();
			messaging.connect(baseUrl + "/messagebroker/amfpolling");
			dsId = (String) send(new CommandMessage(CommandMessage.CLIENT_PING_OPERATION)).getHeader("DSId");
		}
		CommandMessage subscribe = new CommandMessage(CommandMessage.SUBSCRIBE_OPERATION);
		subscribe.setDestination("propel-data-feed");
		// The subscription uses the client id returned by registerGraph, on subtopic modeldata.
		subscribe.setClientId(model.get("clientId"));
		subscribe.setHeader("DSSubtopic", "modeldata");
		send(subscribe);
		return model;
	}

	@SuppressWarnings("unchecked")
	private static void record(Object clientId, Object body) {
		// Flattens arrays and lists recursively. Each map is stored under client id, then
		// modelItemId (or viewId for view-level values), then effectId, for example
		// clientId/live/viewAlertLevel, and only the latest value is kept. Bodies of any other
		// kind are ignored.
		if (body instanceof Object[] || body instanceof List) {
			for (Object o : body instanceof List ? ((List<Object>) body).toArray() : (Object[]) body)
				record(clientId, o);
		} else if (body instanceof Map) {
			Map<String, Object> value = (Map<String, Object>) body;
			Object item = value.containsKey("modelItemId") ? value.get("modelItemId") : value.get("viewId");
			pushed.put(clientId + "/" + item + "/" + value.get("effectId"), value.get("value"));
		}
	}

	/** Polls until the value pushed to the client equals expected, or 30 s have passed. */
	private static Object await(ASObject client, String key, Object expected) throws Exception {
		// The key is prefixed with the client id, so values pushed to different opened views stay
		// apart.
		key = client.get("clientId") + "/" + key;
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end && !expected.equals(pushed.get(key))) {
			Object messages = send(new CommandMessage(CommandMessage.POLL_OPERATION)).getBody();
			// Only list bodies are read in a poll round; any other body is skipped.
			if (messages instanceof List)
				for (Object message : (List<?>) messages)
					record(((Message) message).getClientId(), ((Message) message).getBody());
			Thread.sleep(200);
		}
		// Returns the last recorded value even after a timeout, so the caller's assertEquals shows
		// the actual value.
		return pushed.get(key);
	}

	private static void setAlertLevel(String resId, int level) throws Exception {
		// Opens the server's H2 file database in the work directory. DB_CLOSE_DELAY=-1 keeps the
		// database open after this connection closes.
		Connection db = DriverManager.getConnection("jdbc:h2:file:" + WebAppRunner.workDir() + "/data/coredb;DB_CLOSE_DELAY=-1", "sa", "");
		try {
			// The level is stored as text in the dev_alert state row of the resource.
			PreparedStatement update = db.prepareStatement("UPDATE state_value SET state_value = ? WHERE res_id = ? AND item_id = 'dev_alert'");
			update.setString(1, String.valueOf(level));
			update.setString(2, resId);
			update.executeUpdate();
		} finally {
			db.close();
		}
		// The event tells the server that the resource's state has changed.
		EventHub.publish(new StateChangedEvent(resId));
	}

	/**
	 * Builds an expected alert value: a GlowEffect map with the level and an RGB color, for
	 * example level 20 with 0x00FFFF.
	 */
	private static Map<String, Object> glow(int level, int color) {
		Map<String, Object> value = new HashMap<String, Object>();
		value.put("level", level);
		value.put("effectType", "GlowEffect");
		value.put("color", color);
		return value;
	}

	@Test
	public void openedViewGetsTheValuesComputedFromCoreDbUntilClosed() throws Exception {
		ASObject view = open(VIEW);
		// graphBody must contain node n2, which shows that the server is serving the two-node
		// file.
		assertTrue("graph body: " + view.get("graphBody"), ((String) view.get("graphBody")).contains("<node id=\"n2\">"));

		// perf_value h1: cpu 35.5, mem 50 (average); h2: cpu 72.25
		assertEquals(42.75, await(view, "n1/" + perfEffect, 42.75));
		assertEquals(72.25, await(view, "n2/" + perfEffect, 72.25));
		// state alert_lev h1 20 (warning: group2, cyan), h2 40 (major: group4, orange)
		assertEquals(glow(20, 0x00FFFF), await(view, "n1/" + ALERT, glow(20, 0x00FFFF)));
		assertEquals(glow(40, 0xFF9900), await(view, "n2/" + ALERT, glow(40, 0xFF9900)));

		// new view parameters from the viewer: the effects are computed for them and pushed again
		final String clientId = (String) view.get("clientId");
		// Clears this client's entries while holding the map's lock, because iterating a
		// synchronized map's keySet requires it. The awaits that follow then only see values
		// pushed after the new parameters.
		synchronized (pushed) {
			pushed.keySet().removeIf(key -> key.startsWith(clientId));
		}
		GraphData data = new GraphData();
		// A new random p makes the parameter values differ from the ones given at open.
		data.addParameter(new GraphParameterEntry("p", "p", UUID.randomUUID().toString()));
		remoting.call("projectFacadeRPC.submitGraphData", clientId, data);
		assertEquals(42.75, await(view, "n1/" + perfEffect, 42.75));
		assertEquals(glow(40, 0xFF9900), await(view, "n2/" + ALERT, glow(40, 0xFF9900)));

		assertNotNull(ClientSessionManager.getSession(clientId));
		// The session exists until cancelGraph removes it.
		remoting.call("projectFacadeRPC.cancelGraph", clientId);
		assertNull(ClientSessionManager.getSession(clientId));
	}

	@Test
	public void viewerThatUnsubscribesHasItsSessionClosed() throws Exception {
		ASObject view = open(VIEW);
		// Unsubscribing alone, without cancelGraph, is enough to remove the session.
		CommandMessage unsubscribe = new CommandMessage(CommandMessage.UNSUBSCRIBE_OPERATION);
		unsubscribe.setDestination("propel-data-feed");
		unsubscribe.setClientId(view.get("clientId"));
		unsubscribe.setHeader("DSSubtopic", "modeldata");
		send(unsubscribe);
		assertNull(ClientSessionManager.getSession((String) view.get("clientId")));
	}

	@Test
	public void viewOpenedBeforeTheServerLoadedItLeavesTheLoadedModelUnchanged() throws Exception {
		// Unlike placeView, this writes fresh.xml and opens it at once, without waiting for
		// getNodeList.
		FileUtils.writeStringToFile(new File(WebAppRunner.workDir(), "conf/modelbuilder/project/fresh.xml"), graphml("n1", "h1"),
				StandardCharsets.UTF_8);
		ASObject view = open("fresh");
		// The loaded model keeps the file's empty p even though open passed a random value for it.
		ModelItemData data = GraphManager.getInstance().getGraphObject("fresh").getItems().get(0).getItemData();
		assertEquals("", ((ModelItemParameterEntry) data.getParameterDatas().get("p")).getValue());
		assertEquals(42.75, await(view, "n1/" + perfEffect, 42.75));
		remoting.call("projectFacadeRPC.cancelGraph", view.get("clientId"));
	}

	@Test
	public void changedCoreDbStateIsRecomputedAndPushedWithTheViewLevel() throws Exception {
		ASObject view = open(VIEW);
		assertEquals(glow(20, 0x00FFFF), await(view, "n1/" + ALERT, glow(20, 0x00FFFF)));
		// Raises h1 to level 50. The finally block sets it back to 20 even if an await fails, so
		// the later tests still see 20.
		setAlertLevel("h1", 50);
		try {
			// critical: group5, red; the view's level is the highest of its nodes
			assertEquals(glow(50, 0xFF0000), await(view, "n1/" + ALERT, glow(50, 0xFF0000)));
			// The view-level value is keyed viewId/viewAlertLevel and is the highest level among
			// the nodes: max(50, 40) = 50.
			assertEquals(50, await(view, VIEW + "/viewAlertLevel", 50));
		} finally {
			setAlertLevel("h1", 20);
		}
		assertEquals(glow(20, 0x00FFFF), await(view, "n1/" + ALERT, glow(20, 0x00FFFF)));
		remoting.call("projectFacadeRPC.cancelGraph", view.get("clientId"));
	}

	@Test
	public void viewFileChangedOnDiskIsReloadedAndItsNewNodeComputed() throws Exception {
		ASObject view = open(VIEW);
		assertEquals(72.25, await(view, "n2/" + perfEffect, 72.25));
		// Rewrites live.xml with a third node n3 bound to r1. The open session then receives the
		// new node's values without reopening the view.
		FileUtils.writeStringToFile(new File(WebAppRunner.workDir(), "conf/modelbuilder/project/" + VIEW + ".xml"),
				graphml("n1", "h1", "n2", "h2", "n3", "r1"), StandardCharsets.UTF_8);
		// r1 has no performance rows and no alert level
		assertEquals(0.0, await(view, "n3/" + perfEffect, 0.0));
		Map<String, Object> none = new HashMap<String, Object>();
		// The expected no-alert value: level 0, GlowEffect, and no color key.
		none.put("level", 0);
		none.put("effectType", "GlowEffect");
		assertEquals(none, await(view, "n3/" + ALERT, none));
		remoting.call("projectFacadeRPC.cancelGraph", view.get("clientId"));
	}
}
