/*
 * Starts the web application once, so that it acts as its own peer organization, and finds a port
 * nothing listens on for a second, unreachable organization. Both organizations are saved to the
 * global configuration, and a project with view "core" holding two labelled nodes is saved
 * locally. The tests then call the project tree, sub-graph and view alert level services through
 * their clients, against the peer and the closed port. The closed port must give empty results
 * instead of errors.
 */
package com.callaria.mEditor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.callaria.live.config.entity.Organization;
import com.callaria.live.project.cache.ViewAlertLevelRecorder;
import com.callaria.live.project.entity.Project;
import com.callaria.live.project.entity.View;
import com.callaria.live.project.manager.RemoteViewLevelServiceMrg;
import com.callaria.live.web.WebAppRunner;
import com.callaria.mEditor.rpc.expression.subgraph.entiy.NodeExpResult;
import com.callaria.mEditor.rpc.globalInfo.GlobalInfoFacade;
import com.callaria.mEditor.rpc.project.ProjectFacade;
import com.callaria.mEditor.rpc.view.GraphViewFacade;

/**
 * The SOAP services that servers of other organizations call (/itsm/webservices/*), reached through
 * the code's own clients. The peer is the started application itself: its organization in
 * global-config.xml is 127.0.0.1 and the test server's port; a second one is a closed port.
 */
public class OrganizationServicesTest {

	private static String peer;
	/**
	 * Address of the unreachable organization, built the same way as peer.
	 */
	private static String closed;

	private static Organization organization(String name, String port) {
		Organization o = new Organization();
		o.setOrgName(name);
		o.setOrgIp("127.0.0.1");
		o.setOrgPort(port);
		return o;
	}

	@BeforeClass
	public static void startPeer() throws Exception {
		// The port of the URL that start returns forms the peer's address, host and port joined by
		// a colon.
		peer = "127.0.0.1:" + new URL(WebAppRunner.start()).getPort();
		// Binding to port 0 gets a free port, and closing the socket right away leaves nothing
		// listening on it.
		ServerSocket socket = new ServerSocket(0);
		closed = "127.0.0.1:" + socket.getLocalPort();
		socket.close();
		// Both organizations are saved, so loading project trees queries the peer and the closed
		// port.
		new GlobalInfoFacade().saveOrganizations(Arrays.asList(organization("peer", peer.split(":")[1]),
				organization("down", closed.split(":")[1])));

		ProjectFacade facade = new ProjectFacade();
		Project project = new Project();
		project.setName("Branch");
		View view = new View();
		view.setId("core");
		view.setName("Core");
		view.setProjectId(facade.createProject(project));
		facade.createView(view);
		// Saved before any test runs, so the peer can serve view "core" with nodes web-01 and
		// db-01 to every test.
		GraphViewFacade.save("core", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<graphml xmlns=\"http://graphml.graphdrawing.org/xmlns\">"
				+ "<key id=\"d0\" for=\"all\" attr.name=\"model.label\" attr.type=\"string\"/>"
				+ "<graph id=\"G\" edgedefault=\"directed\">"
				+ "<node id=\"n1\"><data key=\"d0\">web-01</data></node>"
				+ "<node id=\"n2\"><data key=\"d0\">db-01</data></node>"
				+ "</graph></graphml>");
	}

	@AfterClass
	public static void stopPeer() throws Exception {
		// Stops the application started in startPeer once all tests are done.
		WebAppRunner.stop();
	}

	@Test
	public void projectTreesComeFromThePeersThatAnswer() {
		String tree = new ProjectFacade().getProjectTreesWithService();
		String peerTree = "<node id='organization' label='peer(127.0.0.1)' visible='true' isProject='true' template='false'>";
		assertTrue(tree, tree.startsWith(peerTree));
		assertTrue(tree, tree.contains("label=\"Branch\""));
		// Remote view ids are prefixed with the peer address and a colon.
		assertTrue(tree, tree.contains("<node id=\"" + peer + ":core\" label=\"Core\""));
		// indexOf equal to lastIndexOf means only one organization node appears, so the closed
		// port added nothing to the tree.
		assertEquals("the organization that does not answer is left out", tree.indexOf(peerTree),
				tree.lastIndexOf("<node id='organization'"));

		// Loading the peer alone yields the same tree, because the unreachable organization
		// contributed nothing.
		assertEquals(tree, new ProjectFacade().loadRemoteProjectTreeByOrga(organization("peer", peer.split(":")[1])));
	}

	@Test
	public void subViewIsCalculatedOnThePeer() {
		// The view id is passed qualified with the peer address, in the same form the tree uses.
		List<NodeExpResult> nodes = SubGraphServiceMrg.getInstacne().calSubGraphByServer(peer, peer + ":core");
		assertEquals(2, nodes.size());
		assertEquals("web-01", nodes.get(0).getNodeName());
		assertEquals("db-01", nodes.get(1).getNodeName());
		// Node db-01 must come back with a maximum weight of 0.
		assertEquals(0, nodes.get(1).getMaxWeight());
	}

	@Test
	public void viewAlertLevelIsReadFromThePeer() {
		// The level is recorded in this process, which is also the peer, so the remote call must
		// read back 3.
		ViewAlertLevelRecorder.getInstance().record("core", 3);
		assertEquals(3, RemoteViewLevelServiceMrg.getInstacne().calViewAlertLevel(peer, "core"));
	}

	@Test
	public void anOrganizationThatDoesNotAnswerGivesEmptyResults() {
		// An unreachable organization gives an empty tree string, an empty node list and level 0.
		assertEquals("", new ProjectFacade().loadRemoteProjectTreeByOrga(organization("down", closed.split(":")[1])));
		assertTrue(SubGraphServiceMrg.getInstacne().calSubGraphByServer(closed, closed + ":core").isEmpty());
		assertEquals(0, RemoteViewLevelServiceMrg.getInstacne().calViewAlertLevel(closed, "core"));
	}
}
