/*
 * Creates a project and a view through ProjectFacade, saves GraphML for the view with
 * GraphViewFacade and reads it back. The view is read back as raw text, as a list of graph items
 * and as node-resource associations looked up in the sample resource database of the copied work
 * directory. An unknown view must open as an empty string and give null associations.
 */
package com.callaria.mEditor.rpc.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.callaria.live.project.entity.Project;
import com.callaria.live.project.entity.View;
import com.callaria.mEditor.rpc.project.ProjectFacade;
import com.callaria.mEditor.rpc.view.entity.GraphNodeItem;
import com.callaria.mEditor.rpc.view.entity.NodeResourceAssoItem;

/**
 * A view drawn in the editor: created in a project, its GraphML saved, then opened and read back
 * as nodes and node-resource associations (CoreDB: the shipped embedded sample).
 */
public class GraphViewFacadeTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File projectDir;

	@BeforeClass
	public static void copyWorkDir() throws Exception {
		File work = tmp.newFolder("work");
		FileUtils.copyDirectory(new File("work"), work);
		System.setProperty("work.dir", work.getAbsolutePath());
		System.setProperty("coredb.jdbc.path", work.getAbsolutePath() + "/conf/jdbc.properties");
		// Views are saved here as files named after the view id, which the file comparison below
		// relies on.
		projectDir = new File(work, "conf/modelbuilder/project");
	}

	@Test
	public void savedViewOpensWithItsNodesAndResources() throws Exception {
		ProjectFacade projects = new ProjectFacade();
		Project project = new Project();
		project.setName("Network");
		View view = new View();
		view.setId("hosts");
		view.setName("Hosts");
		view.setProjectId(projects.createProject(project));
		projects.createView(view);
		assertFalse(GraphViewFacade.isExist("hosts"));
		// Before anything is saved the view does not exist, and its node list is null rather than
		// empty.
		assertNull(GraphViewFacade.getNodeList("hosts"));

		// view.graphml is a test resource in the same package as this class.
		String xml = IOUtils.toString(getClass().getResourceAsStream("view.graphml"), StandardCharsets.UTF_8);
		GraphViewFacade.save("hosts", xml);
		// The saved file must hold the GraphML byte for byte, so save stores the text unchanged.
		assertEquals(xml, FileUtils.readFileToString(new File(projectDir, "hosts.xml"), StandardCharsets.UTF_8));
		// Saved as "hosts" but found as "HOSTS", so the existence check ignores case.
		assertTrue(GraphViewFacade.isExist("HOSTS"));
		assertEquals(xml, GraphViewFacade.open("hosts", "true"));

		List<GraphNodeItem> nodes = GraphViewFacade.getNodeList("hosts");
		// Three items come back, the first labelled web-01 and the third with id e1.
		assertEquals(3, nodes.size());
		assertEquals("web-01", nodes.get(0).getNodeLabel());
		assertEquals("e1", nodes.get(2).getNodeId());

		List<NodeResourceAssoItem> asso = GraphViewFacade.getNodeResAssoList("hosts");
		assertEquals(2, asso.size());
		assertEquals("n1", asso.get(0).getNodeId());
		assertEquals("h1", asso.get(0).getResId());
		assertEquals("web-01", asso.get(0).getResName());
		// Node n1 is linked to resource h1, and the association carries the resource's name
		// web-01.
		assertTrue(asso.get(0).isAssociated());
		assertEquals("zz9", asso.get(1).getResId());
		// An association to resource zz9 is still listed, but with isAssociated false.
		assertFalse(asso.get(1).isAssociated());
	}

	@Test
	public void unknownViewOpensEmpty() {
		// An unknown view opens as an empty string, not null, while its association list is null.
		assertEquals("", GraphViewFacade.open("nowhere", null));
		assertNull(GraphViewFacade.getNodeResAssoList("nowhere"));
	}
}
