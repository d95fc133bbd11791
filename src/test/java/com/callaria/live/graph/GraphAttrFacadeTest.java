/*
 * Checks what GraphAttrFacade reads back from a saved view. copyWorkDir points work.dir at a copy
 * of the work directory once per class. createSavedView creates a project and a view through
 * ProjectFacade and saves the view.graphml test resource under the new view id. The test then
 * reads back the name, isTemplate, parameters, processors and layout, once for a normal view and
 * once for a template view. An unknown view id gives null.
 */
package com.callaria.live.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.callaria.live.graph.entity.GraphParameterEntry;
import com.callaria.live.project.entity.Project;
import com.callaria.live.project.entity.View;
import com.callaria.mEditor.rpc.graph.entity.GraphProcessItem;
import com.callaria.mEditor.rpc.project.ProjectFacade;
import com.callaria.mEditor.rpc.view.GraphViewFacade;

/**
 * A saved view's attributes, parameters, processors and layout, for a view and a template view.
 */
public class GraphAttrFacadeTest {

	/**
	 * A class rule, so the folder exists before copyWorkDir runs and is removed after the last
	 * test.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void copyWorkDir() throws Exception {
		File work = tmp.newFolder("work");
		FileUtils.copyDirectory(new File("work"), work);
		System.setProperty("work.dir", work.getAbsolutePath());
	}

	private static String createSavedView(boolean template) throws Exception {
		ProjectFacade projects = new ProjectFacade();
		Project project = new Project();
		project.setName("Hosts");
		project.setIsTemplate(template);
		View view = new View();
		view.setName("Hosts");
		view.setIsTemplate(template);
		// The view is given the id of the newly created project before the view itself is created.
		view.setProjectId(projects.createProject(project));
		String viewId = projects.createView(view);
		// Saving this graphml under the view id supplies the parameter, processor and layout that
		// the test reads back.
		GraphViewFacade.save(viewId, IOUtils.toString(
				GraphAttrFacadeTest.class.getResourceAsStream("/com/callaria/mEditor/rpc/view/view.graphml"), StandardCharsets.UTF_8));
		return viewId;
	}

	@Test
	public void parametersProcessorsAndLayoutOfSavedViews() throws Exception {
		GraphAttrFacade facade = new GraphAttrFacade();
		for (boolean template : new boolean[] { false, true }) {
			String viewId = createSavedView(template);
			assertEquals("Hosts", facade.getAllGraphAttrs(viewId).get("name"));
			assertEquals(template, facade.getGraphAttrByCode(viewId, "isTemplate"));

			List<GraphParameterEntry> params = facade.getGraphParameters(viewId);
			assertEquals(1, params.size());
			assertEquals("RES_ID", params.get(0).getCode());
			assertEquals("h1", params.get(0).getValue());

			List<GraphProcessItem> processors = facade.getGraphProcessors(viewId);
			assertEquals(1, processors.size());
			assertEquals("资源引用关系处理", processors.get(0).getName());
			// The first processor parameter keeps the text ${RES_ID} unresolved, and the second is
			// the literal 1.
			assertEquals("${RES_ID}", processors.get(0).getParamList().get(0).getValue());
			assertEquals("1", processors.get(0).getParamList().get(1).getValue());

			assertEquals("tree", facade.getGraphLayout(viewId));
		}
	}

	@Test
	public void unknownViewHasNoAttributes() {
		GraphAttrFacade facade = new GraphAttrFacade();
		assertNull(facade.getAllGraphAttrs("nowhere"));
		assertNull(facade.getGraphParameters("nowhere"));
		assertNull(facade.getGraphLayout("nowhere"));
	}
}
