/*
 * Lists the graph processors through GraphProcessFacade and runs the ReferencePort processor
 * against the embedded CoreDB of a temporary work copy. copyWorkDir points work.dir and
 * coredb.jdbc.path at the copy and initialises PredefinedManager before any processor runs. The
 * second test edits a row directly over JDBC so a name with markup characters reaches the graph,
 * then checks every node's data still parses as a document.
 */
package com.callaria.mEditor.rpc.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.callaria.live.config.predefined.PredefinedManager;
import com.callaria.live.datasource.DataSourceQuery;
import com.callaria.live.graph.process.GraphProcessorManager;
import com.callaria.live.graph.process.entity.GraphProcessParam;
import com.callaria.live.project.GraphHelper;
import com.callaria.mEditor.rpc.graph.entity.GraphProcessItem;
import com.callaria.mRavis.model.IEdge;
import com.callaria.mRavis.model.IGraph;
import com.callaria.mRavis.model.INode;

/**
 * The graph processors the editor offers, with their parameters.
 */
public class GraphProcessFacadeTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File work;

	@BeforeClass
	public static void copyWorkDir() throws Exception {
		work = tmp.newFolder("work");
		FileUtils.copyDirectory(new File("work"), work);
		System.setProperty("work.dir", work.getAbsolutePath());
		System.setProperty("coredb.jdbc.path", work.getAbsolutePath() + "/conf/jdbc.properties");
		// as the application's start does before processors run
		PredefinedManager.initPredefinedManager();
	}

	@Test
	public void processorsAndTheirParams() {
		GraphProcessFacade facade = new GraphProcessFacade();
		List<GraphProcessItem> items = facade.getAllProcessors();
		// Three processors, in a fixed order: Reference first, NetworkLink second.
		assertEquals(3, items.size());
		GraphProcessItem reference = items.get(0);
		assertEquals("Reference", reference.getCode());
		assertEquals("资源引用关系处理", reference.getName());
		assertEquals("RES_ID", reference.getParamList().get(0).getCode());

		List<GraphProcessParam> params = facade.getAllParamsByCode("NetworkLink");
		assertEquals(items.get(1).getParamList(), params);
		// An unknown code gives null, not an empty list.
		assertNull(facade.getAllParamsByCode("Nothing"));
	}

	@Test
	public void referencePortLinksTheResourceToItsDeviceWithReadableItemData() throws Exception {
		// the first query creates the embedded CoreDB with its sample rows
		DataSourceQuery.getInstance().getResourceById("r1");
		// Opens the same H2 file database, which must already exist from the query above;
		// DB_CLOSE_DELAY=-1 keeps it open after this connection closes.
		Connection db = DriverManager.getConnection("jdbc:h2:file:" + work + "/data/coredb;DB_CLOSE_DELAY=-1", "sa", "");
		// Puts & and angle brackets into r1's name to check they reach the label unchanged and
		// leave the node data parseable.
		db.createStatement().executeUpdate("UPDATE res_object SET name = 'R&D <core>' WHERE id = 'r1'");
		db.close();

		// From h1 the processor builds two nodes joined by one edge, with web-01 at the source
		// port and r1's renamed resource at the target.
		IGraph graph = GraphProcessorManager.getInstance().getProcessor("ReferencePort").process("h1");
		assertEquals(2, graph.getNodes().size());
		assertEquals(1, graph.getEdges().size());
		IEdge edge = graph.getEdges().get(0);
		assertEquals("web-01", edge.getSourcePort().getOwner().getLabel());
		assertEquals("R&D <core>", edge.getTargetPort().getOwner().getLabel());
		for (INode node : graph.getNodes())
			assertNotNull(GraphHelper.conventToDocument(node.getUserDatum("data")));
	}
}
