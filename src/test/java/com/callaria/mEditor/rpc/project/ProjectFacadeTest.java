/*
 * Drives ProjectFacade the way the editor's project tree does, creating projects and views on a
 * temporary work copy and checking both the tree XML it returns and projects.xml on disk. The
 * tests cover reparenting and renaming views, hiding and deleting, moving projects, building a
 * view from a template through its processor, finding views by resource with their broken
 * bindings, and refusing duplicate view ids and children under template views. GraphViewFacade
 * saves and opens view graphml, taken from a classpath resource. All tests share one copy, so
 * projects made by one stay in the file for the others.
 */
package com.callaria.mEditor.rpc.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.callaria.live.config.entity.GraphTemplate;
import com.callaria.live.config.entity.GraphTemplateProperty;
import com.callaria.live.config.predefined.PredefinedManager;
import com.callaria.live.project.analysis.ErrorEntity;
import com.callaria.live.project.analysis.ErrorInfo;
import com.callaria.live.project.entity.Project;
import com.callaria.live.project.entity.View;
import com.callaria.mEditor.rpc.view.GraphViewFacade;

/**
 * Projects and views through ProjectFacade, as the editor's project tree calls it, on a copy of
 * the work directory.
 */
public class ProjectFacadeTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Directory holding projects.xml and the view files.
	 */
	private static File projectDir;

	@BeforeClass
	public static void copyWorkDir() throws Exception {
		File work = tmp.newFolder("work");
		FileUtils.copyDirectory(new File("work"), work);
		System.setProperty("work.dir", work.getAbsolutePath());
		System.setProperty("coredb.jdbc.path", work.getAbsolutePath() + "/conf/jdbc.properties");
		projectDir = new File(work, "conf/modelbuilder/project");
		// as the application's start does before views are analysed
		PredefinedManager.initPredefinedManager();
	}

	/**
	 * Builds a visible view; a null id is passed when the facade is to choose the id, as for a
	 * view made from a template.
	 */
	private static View view(String id, String name, String projectId, View parent) {
		View view = new View();
		view.setId(id);
		view.setName(name);
		view.setProjectId(projectId);
		view.setParent(parent);
		view.setVisible(true);
		return view;
	}

	@Test
	public void projectsAndViewsAreKeptInTheProjectFile() throws Exception {
		ProjectFacade facade = new ProjectFacade();
		Project project = new Project();
		project.setName("Network");
		project.setVisible(true);
		// createProject returns the project id, which the views are attached to.
		String projectId = facade.createProject(project);

		assertEquals("core", facade.createView(view("core", "Core", projectId, null)));
		assertEquals("edge", facade.createView(view("edge", "Edge", projectId, null)));
		// edge goes under core, keeping its name
		facade.changeViewParent("edge", "Edge", "", "core", false);
		// modifiyViewId returns the new id and the view keeps its place under core.
		assertEquals("edge2", facade.modifiyViewId("edge", "edge2", false));
		View hidden = view("core", null, projectId, null);
		hidden.setVisible(false);
		// The View passed carries the id and visible=false, which is what the tree and file show
		// afterwards.
		facade.hiddenView(hidden);
		View edge = facade.getViewById("edge2");
		edge.setIcon("router.png");
		// updateView writes the changed icon into projects.xml.
		facade.updateView(edge);

		String tree = facade.getProjectTree(null);
		assertTrue(tree, tree.contains("label=\"Network\""));
		// The tree nests edge2 inside core, and core shows visible=false after hiding.
		assertTrue(tree, tree.contains("<node id=\"core\" label=\"Core\" projectId=\"" + projectId
				+ "\" template=\"false\" visible=\"false\"><node id=\"edge2\" label=\"Edge\""));
		assertEquals("core", facade.getViewById("edge2").getParent().getId());
		assertEquals(2, facade.getAllViews(projectId).size());

		String file = FileUtils.readFileToString(new File(projectDir, "projects.xml"), StandardCharsets.UTF_8);
		// (?s) lets .* span lines, so the pattern checks that the edge2 view element follows
		// core's opening tag, that is, sits inside it in the file.
		assertTrue(file, file.matches("(?s).*<view id=\"core\" name=\"Core\"[^>]*visible=\"false\"[^>]*>\\s*<view id=\"edge2\".*"));
		assertTrue(file, file.contains("icon=\"router.png\""));

		// Deleting core also removes its child edge2.
		facade.deleteView("core", false);
		assertNull(facade.getViewById("edge2"));
		facade.deleteProject(projectId, false);
		assertFalse(facade.getProjectTree(null).contains("Network"));
		assertFalse(FileUtils.readFileToString(new File(projectDir, "projects.xml"), StandardCharsets.UTF_8)
				.contains("Network"));
	}

	@Test
	public void movedProjectsKeepTheirOrderAndAViewWhoseNewParentIsGoneStays() throws Exception {
		ProjectFacade facade = new ProjectFacade();
		Project lab = new Project();
		lab.setName("R&D");
		String first = facade.createProject(lab);
		String second = facade.createProject(new Project());
		String third = facade.createProject(new Project());
		facade.createView(view("bench", "Bench", first, null));
		// the first project goes after the second
		facade.changeViewParent(first, "R&D", second, "", false);
		String tree = facade.getProjectTree(null);
		// Positions in the tree XML show the move: second, then first, then third.
		assertTrue(tree, tree.indexOf(second) < tree.indexOf(first) && tree.indexOf(first) < tree.indexOf(third));
		// The & in the project name is escaped as &amp; in the tree XML.
		assertTrue(tree, tree.contains("label=\"R&amp;D\""));
		// a parent that is gone leaves the view in the file
		facade.changeViewParent("bench", "Bench", "", "gone", false);
		assertTrue(FileUtils.readFileToString(new File(projectDir, "projects.xml"), StandardCharsets.UTF_8)
				.contains("<view id=\"bench\""));
	}

	@Test
	public void viewFromATemplateIsBuiltByTheTemplatesProcessor() throws Exception {
		ProjectFacade facade = new ProjectFacade();
		Project templates = new Project();
		templates.setName("Templates");
		templates.setIsTemplate(true);
		String templateViewId = facade.createTemplateView("tree", "Tree", facade.createProject(templates));
		GraphViewFacade.save(templateViewId, graphml());
		GraphTemplate template = new GraphTemplate();
		template.setId(templateViewId);
		GraphTemplateProperty resource = new GraphTemplateProperty();
		resource.setCode("RES_ID");
		// Property RES_ID with value r1 gives the resource the template's processor starts from.
		resource.setValue("r1");
		template.addProperty(resource);

		Project project = new Project();
		project.setName("Routers");
		// The view is passed with a null id and the facade returns the id it created.
		String viewId = facade.createViewFromTemplate(view(null, "Core", facade.createProject(project), null), template);
		assertEquals("Core", facade.getViewById(viewId).getName());
		// the Reference processor draws r1 and the resources that refer to it
		String xml = GraphViewFacade.open(viewId, null);
		assertTrue(xml, xml.contains(">core-rt-01<") && xml.contains(">r1-h2<"));
	}

	private static String graphml() throws Exception {
		// The sample view graphml is read from the classpath as UTF-8.
		return IOUtils.toString(ProjectFacadeTest.class.getResourceAsStream("/com/callaria/mEditor/rpc/view/view.graphml"),
				StandardCharsets.UTF_8);
	}

	@Test
	public void viewsAreFoundByResourceAndTheirBrokenBindingsReported() throws Exception {
		ProjectFacade facade = new ProjectFacade();
		Project project = new Project();
		project.setName("Hosts");
		facade.createView(view("hosts", "Hosts", facade.createProject(project), null));
		GraphViewFacade.save("hosts", graphml());

		// Only h1 is bound in the saved graphml; h2 is bound nowhere, so the lookup gives null,
		// not an empty list.
		List<View> found = facade.filterByResource("res_id", "h1");
		assertEquals(1, found.size());
		assertEquals("hosts", found.get(0).getId());
		assertNull(facade.filterByResource("res_id", "h2"));

		// Exactly one element of view hosts, n2, is reported with a broken binding.
		List<ErrorInfo> errors = facade.getSingleViewErrors("hosts");
		assertEquals(1, errors.size());
		assertEquals("n2", errors.get(0).getId());
		// Across all projects only Hosts has errors, reported by project name.
		List<ErrorEntity> all = facade.getAllProjectErrors();
		assertEquals(1, all.size());
		assertEquals("Hosts", all.get(0).getName());
	}

	@Test
	public void viewIdsMustBeNewAndTemplateViewsTakeNoChildren() throws Exception {
		ProjectFacade facade = new ProjectFacade();
		Project project = new Project();
		project.setName("Templates");
		project.setIsTemplate(true);
		String projectId = facade.createProject(project);
		String templateViewId = facade.createTemplateView("tree", "Tree", projectId);
		assertTrue(templateViewId, templateViewId.endsWith("_template"));
		assertTrue(facade.getProjectTemplateTree(null).contains("id=\"" + templateViewId + "\" label=\"Tree\""));

		// child is a template view whose parent is the template view, so createView must throw.
		View child = view("child", "Child", projectId, facade.getViewById(templateViewId));
		child.setIsTemplate(true);
		try {
			facade.createView(child);
			fail("a child view was created under a template view");
		} catch (Exception expected) {
		}
		String otherProjectId = facade.createProject(new Project());
		facade.createView(view("a", "A", otherProjectId, null));
		facade.createView(view("b", "B", otherProjectId, null));
		try {
			// Renaming a onto the existing id b throws, and a keeps its name.
			facade.modifiyViewId("a", "b", false);
			fail("renamed onto an existing view id");
		} catch (Exception expected) {
		}
		assertEquals("A", facade.getViewById("a").getName());
	}
}
