/*
 * Exercises the component library through ComponentFacade on a temporary copy of the work
 * directory, with the work.dir system property pointing at that copy so the XML files the facade
 * writes can be read straight back from it. The first test adds a type and a component to the
 * stencil group, saves the component twice, checks the in-memory lookups and both XML files, then
 * deletes the type; it also checks that an unknown type and a path outside the work directory give
 * null. The second test adds a component template, requests its preview through the same servlets
 * in an embedded Jetty, and checks the temporary view built from it. Both tests share the one
 * copy, so anything left by one is visible to the other.
 */
package com.callaria.mEditor.rpc.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.dom4j.DocumentHelper;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.callaria.live.component.entity.Component;
import com.callaria.live.component.entity.ComponentAttribute;
import com.callaria.live.component.entity.ComponentType;
import com.callaria.live.project.ProjectManager;
import com.callaria.live.web.ComponentTemplate;
import com.callaria.live.web.ViewTemplate;

/**
 * The components library through ComponentFacade, and the preview page of a component template
 * (servlets mapped as in web.xml), on a copy of the work directory.
 */
public class ComponentFacadeTest {

	/**
	 * A class rule, so the folder exists before copyWorkDir runs and is removed after both tests;
	 * JUnit needs a static rule field to be public.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The copied work directory, which the preview test reads view and component files from
	 * directly.
	 */
	private static File work;

	@BeforeClass
	public static void copyWorkDir() throws Exception {
		work = tmp.newFolder("work");
		FileUtils.copyDirectory(new File("work"), work);
		// Set after the copy and before any facade is created, so the files the facades read and
		// write are the ones the assertions read from work.
		System.setProperty("work.dir", work.getAbsolutePath());
	}

	/**
	 * Builds a component of width 120 with one attribute coded resource; the icon is derived from
	 * the name, so pipe gives pipe.png. parent is null for a plain component and holds the
	 * template's graphml in the preview test.
	 */
	private static Component component(String name, String parent) {
		Component component = new Component();
		component.setName(name);
		component.setIcon(name + ".png");
		component.setParent(parent);
		component.setWidth(120);
		component.addAttribute(new ComponentAttribute("resource", "资源", "关联的资源", null, true));
		return component;
	}

	@Test
	public void typeAndComponentAreAddedReadBackAndDeleted() throws Exception {
		ComponentFacade facade = new ComponentFacade();
		ComponentType type = new ComponentType();
		type.setId("pipes");
		type.setName("管道");
		facade.addComponentType("stencil", type);
		Component pipe = component("pipe", null);
		facade.addComponents("stencil", "pipes", Arrays.asList(pipe));
		// saved again, as the editor saves an edited component
		facade.addComponents("stencil", "pipes", Arrays.asList(pipe));

		assertEquals("管道", facade.getGroup("stencil").getType("pipes").getName());
		// The double save must not duplicate the component: the type holds exactly [pipe].
		assertEquals(Arrays.asList(pipe), facade.getComponentByType("stencil", "pipes"));
		// The id is assigned on add and starts with the type id, as in pipes_ followed by the
		// rest.
		assertTrue(pipe.getId().startsWith("pipes_"));
		assertTrue(facade.getAll().contains(pipe));
		assertTrue(groups().contains("<type id=\"pipes\" name=\"管道\""));
		// The path is relative to the work directory and the content comes back as bytes, decoded
		// as UTF-8 so non-ASCII names compare correctly.
		String components = new String(facade.getComponentContent("conf/modelbuilder/component/component_stencil.xml"), "UTF-8");
		assertTrue(components, components.contains("<component id=\"" + pipe.getId() + "\" name=\"pipe\""));
		assertTrue(components, components.contains("<componentAttribute code=\"resource\""));
		// Parses the file with dom4j and counts the componentAttribute children of this id with
		// XPath; exactly 1 shows the second save replaced the attribute instead of appending
		// another.
		assertEquals(1, DocumentHelper.parseText(components)
				.selectNodes("//component[@id='" + pipe.getId() + "']/componentAttribute").size());
		assertTrue(components, components.contains("width=\"120\""));

		// Deleting the type must remove it from the group, from componentGroup.xml, and its
		// components from component_stencil.xml.
		facade.delComponentType("stencil", "pipes");
		assertNull(facade.getGroup("stencil").getType("pipes"));
		assertFalse(groups().contains("pipes"));
		assertFalse(new String(facade.getComponentContent("conf/modelbuilder/component/component_stencil.xml"), "UTF-8")
				.contains(pipe.getId()));

		// a type the group does not have takes nothing, and no file outside the work directory is read
		facade.addComponents("ui", "none", Arrays.asList(component("lost", null)));
		// The add to type none of group ui stored nothing, so the lookup gives null, not an empty
		// list.
		assertNull(facade.getComponentByType("ui", "none"));
		// Creates a real file just outside the copied work folder, so the null below comes from
		// the path being refused and not from a missing file.
		tmp.newFile("secret.txt");
		assertNull(facade.getComponentContent("../secret.txt"));

		// the shipped plain component is deleted from its group's file
		facade.delComponentById("RECTANGLE", "ui");
		assertFalse(new String(facade.getComponentContent("conf/modelbuilder/component/component_ui.xml"), "UTF-8")
				.contains("RECTANGLE"));
	}

	/**
	 * The group file's current text, decoded as UTF-8, for checking what the type add and delete
	 * wrote.
	 */
	private static String groups() throws Exception {
		return new String(new ComponentFacade().getComponentContent("conf/modelbuilder/component/componentGroup.xml"), "UTF-8");
	}

	@Test
	public void componentTemplatePreviewOpensATemporaryView() throws Exception {
		ComponentFacade facade = new ComponentFacade();
		// The template's graphml has one node n1 whose model.label data is cpu.
		Component template = component("cpuView", "<graphml xmlns=\"http://graphml.graphdrawing.org/xmlns\">"
				+ "<key id=\"d0\" for=\"all\" attr.name=\"model.label\" attr.type=\"string\"/>"
				+ "<graph id=\"G\" edgedefault=\"directed\"><node id=\"n1\"><data key=\"d0\">cpu</data></node></graph></graphml>");
		// Templates go to group template under type template, which the lookup below reads.
		facade.addComponentTemplate(Arrays.asList(template));
		assertTrue(facade.getComponentByType("template", "template").contains(template));

		// Port 0 on the loopback address lets the system pick a free port, read back from the
		// connector once started.
		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler(server, "/itsm");
		context.setResourceBase("src/main/webapp");
		context.addServlet(DefaultServlet.class, "/");
		// The init parameters chain the pages as in web.xml: componentTemplate names
		// /viewTemplate, which names /view.html, served from src/main/webapp by DefaultServlet.
		context.addServlet(ComponentTemplate.class, "/componentTemplate").setInitParameter("viewTemplateUrl", "/viewTemplate");
		context.addServlet(ViewTemplate.class, "/viewTemplate").setInitParameter("viewUrl", "/view.html");
		server.start();
		try {
			int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port
					+ "/itsm/componentTemplate?id=" + template.getId()).openConnection();
			assertEquals(200, conn.getResponseCode());
			InputStream in = conn.getInputStream();
			assertTrue(IOUtils.toString(in, StandardCharsets.UTF_8).contains("view template servlet forwards"));
			in.close();
		} finally {
			// Stopped in finally so a failing assertion does not leave the server listening.
			server.stop();
		}
		// the page's view: one temporary view per component, holding its parameters
		String viewId = ProjectManager.getInstance().createTempViewFromComponent(template.getId());
		// The temporary view id ends with _temp and its file is
		// conf/modelbuilder/project/<id>.xml.
		assertTrue(viewId, viewId.endsWith("_temp"));
		String view = FileUtils.readFileToString(new File(work, "conf/modelbuilder/project/" + viewId + ".xml"), StandardCharsets.UTF_8);
		// The component's attribute becomes a graph parameter entry with the attribute's code and
		// name, and the template's node n1 is carried into the view.
		assertTrue(view, view.contains("graphParameterEntry code=\"resource\" name=\"资源\""));
		assertTrue(view, view.contains("<node id=\"n1\">"));

		// Deleting the template removes it from the lookup and from component_template.xml.
		facade.delComponentById(template.getId(), "template");
		assertFalse(facade.getComponentByType("template", "template").contains(template));
		assertFalse(FileUtils.readFileToString(new File(work, "conf/modelbuilder/component/component_template.xml"),
				StandardCharsets.UTF_8).contains(template.getId()));
	}
}
