/*
 * Runs the version upgrade end to end in a child JVM whose main class is this test, so the upgrade
 * can end the process and read answers from standard input. setUp builds one temporary work
 * directory holding a 1.6 layout under conf/modelbuilder and a 2.1 update tree under
 * temp/liveupdate. A second directory holds only a 1.6 global configuration. start launches the
 * child against either directory, records its exit code and returns its combined output. The
 * upgrade test then reads the results directly and loads the upgraded view through the graph
 * facade, which relies on work.dir already naming the same directory.
 */
package com.callaria.live.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.callaria.live.datasource.entity.MeasureDataEntity;
import com.callaria.live.datasource.entity.RowDataEntity;
import com.callaria.live.graph.entity.GraphObject;
import com.callaria.live.graph.entity.ModelItemBehaviorEntry;
import com.callaria.live.graph.entity.ModelItemData;
import com.callaria.live.graph.entity.ModelItemObject;
import com.callaria.live.graph.impl.GraphFacadeImpl;
import com.callaria.mRavis.model.IGraph;

/**
 * Starts the upgrade as the web application's start does (VersionManager.execute), in a process
 * of its own that answers the data-set questions on standard input: a 1.6 work directory with one
 * project, one view, one data source and the 1.6 effect / behaviour definitions, and a 2.1 update
 * tree made from the shipped work directory.
 */
public class VersionUpgradeTest {

	private static File workDir;
	private static File plainDir;

	/** The program's start, up to where the version check hands on. */
	public static void main(String[] args) {
		VersionManager.getInstance().execute();
		System.out.println("start goes on");
		System.exit(0);
	}

	@BeforeClass
	public static void setUp() throws Exception {
		workDir = Files.createTempDirectory("upgrade-work").toFile();
		plainDir = Files.createTempDirectory("upgrade-none").toFile();
		// Set in this process so the graph facades used after the upgrade read the upgraded
		// directory; the child receives the same path on its command line.
		System.setProperty("work.dir", workDir.getAbsolutePath());
		File old = new File(workDir, "conf/modelbuilder");
		// The 1.6.1 version is what the upgrade starts from, and the organization element is
		// expected to be kept in the upgraded global-config.xml.
		write(old, "conf/global-config.xml", "<global-config><system><version>1.6.1</version></system>"
				+ "<organizations><organization name=\"总部\" ip=\"127.0.0.1\"/></organizations></global-config>");
		write(old, "conf/effect-template.xml", "<EffectTemplates><EffectTemplate id=\"old-eff\" name=\"旧渲染\"/></EffectTemplates>");
		write(old, "conf/behavior-template.xml", "<BehaviorTemplates/>");
		// Each defineItem holds a prefix, "@" and a comma-separated id list for code type host.
		// The effect list is expected under type code Host without its "1@" prefix, while the
		// behaviour item keeps "click@".
		write(old, "conf/viewdefine-config.xml", "<viewdefine>"
				+ "<Effect-Define><defineItem codeType=\"host\">1@eff-1,old-eff</defineItem></Effect-Define>"
				+ "<Behavior-Define><defineItem codeType=\"host\">click@beh-1</defineItem></Behavior-Define></viewdefine>");
		// set1's columns start at index 2 and set2's start at index 1; this difference is why only
		// set1 needs answers on standard input.
		write(old, "conf/datasource-config.xml", "<DataSources><DataSource type=\"jdbc\" id=\"ds1\" name=\"库存\">"
				+ "<properties><property key=\"url\">jdbc:h2:mem:x</property></properties><DataSets>"
				+ "<DataSet id=\"set1\" name=\"设备\" render=\"r\"><properties/><structures>"
				+ column("2", "DEV_ID") + column("3", "DEV_NAME") + "</structures></DataSet>"
				+ "<DataSet id=\"set2\" name=\"型号\" render=\"r\"><properties/><structures>"
				+ column("1", "MODEL_ID") + column("2", "MODEL_NAME") + "</structures></DataSet></DataSets></DataSource></DataSources>");
		write(old, "tooltip/Host.ftl", "<#import \"common.ftl\" as com>\n<#assign propertiesCodePath=\"a/Host/name\"/>\n<@com.showProperty/>\n");
		write(old, "project/projects.xml", "<projects><project id=\"p1\" name=\"工程\"><view id=\"v1\" name=\"视图\"/></project></projects>");
		// The 1.6 view stores data id and name, effects, behaviours and the sub-view link as plain
		// string keys. The test expects them turned into 2.1 entries and the old keys removed.
		write(old, "project/v1.xml", "<graphml xmlns=\"http://graphml.graphdrawing.org/xmlns\">"
				+ key("s", "model.style") + key("k1", "dataId") + key("k2", "dataName") + key("k3", "usereffect")
				+ key("k4", "interaction") + key("k5", "inactive_singleClick_viewId") + key("k6", "inactive_singleClick_viewName")
				+ "<graph id=\"G\" edgedefault=\"directed\"><node id=\"n1\">"
				+ "<data key=\"s\"><callaria:ShapeNodeStyle xmlns:callaria=\"urn:callaria\" identifier=\"RECTANGLE\"/></data>"
				+ "<data key=\"k1\">h1</data><data key=\"k2\">web-01</data><data key=\"k3\">eff-1,eff-2</data>"
				+ "<data key=\"k4\">click@beh-1,beh-2</data><data key=\"k5\">127.0.0.1:v2</data><data key=\"k6\">子视图</data>"
				+ "</node></graph></graphml>");

		// The update tree starts as the shipped modelbuilder directory. Its effect and behaviour
		// definitions are then replaced so that only eff-1, eff-2, beh-1 and beh-2 exist in 2.1,
		// which leaves old-eff without a 2.1 definition.
		File update = new File(workDir, "temp/liveupdate/conf/modelbuilder");
		FileUtils.copyDirectory(new File("work/conf/modelbuilder"), update);
		write(update, "conf/effect.xml", "<effects>" + effect("eff-1") + effect("eff-2") + "</effects>");
		write(update, "conf/behavior-template.xml", "<behaviorTemplates>" + behavior("beh-1") + behavior("beh-2") + "</behaviorTemplates>");
		// Empty predefined files, so every entry checked later was written by the upgrade.
		for (String group : new String[] { "effect", "behavior", "toolTip" })
			write(update, "conf/predefined/predefined_" + group + ".xml", "<" + group + "Predefineds/>");

		// the shipped CoreDB settings: the embedded database, not made yet (its sample rows hold h1 of class Host)
		FileUtils.copyFile(new File("work/conf/jdbc.properties"), new File(workDir, "conf/jdbc.properties"));
	}

	@AfterClass
	public static void tearDown() {
		FileUtils.deleteQuietly(workDir);
		FileUtils.deleteQuietly(plainDir);
	}

	@Test
	public void upgradesOld16WorkDirectoryAndEndsTheProcess() throws Exception {
		// set1 has no column of index 1: the upgrade asks for its primary key and display column
		String out = start(workDir, "2\n3\n");
		// Exit code 255 instead of main's 0 shows that the upgrade ended the process itself. The
		// child's output is the assertion message, so a failure prints its log.
		assertEquals(out, 255, exitCode);
		// The update tree is expected to be removed once it has been applied.
		assertFalse(out, new File(workDir, "temp/liveupdate").exists());
		File mb = new File(workDir, "conf/modelbuilder");
		assertTrue(read(mb, "conf/version.xml").contains("2.1.0"));
		assertTrue(read(mb, "project/projects.xml").contains("id=\"v1\""));
		assertTrue(read(mb, "conf/predefined/predefined_effect.xml").contains("<type code=\"Host\">eff-1,old-eff</type>"));
		assertTrue(read(mb, "conf/predefined/predefined_behavior.xml").contains("<type code=\"Host\">click@beh-1</type>"));
		assertTrue(read(mb, "conf/predefined/predefined_toolTip.xml").contains("<assign propertiesCodePath=\"a/Host/name\"/>"));
		// old-eff is named in the 1.6 effect definitions but not in the update tree's effect.xml,
		// and the warning file is expected to name it.
		assertTrue(read(workDir, "updateWarn.txt").contains("old-eff"));
		String dataSources = read(mb, "conf/datasource-config.xml");
		assertTrue(dataSources, dataSources.contains("id=\"DEFAULT_RDB\"") && dataSources.contains("id=\"ds1\"")
				&& dataSources.contains(">DEV_ID</property>") && dataSources.contains(">DEV_NAME</property>"));
		// set2's column of index 1 is taken as its primary key and display column
		assertTrue(dataSources, dataSources.contains("<property key=\"primaryKey\">MODEL_ID</property>")
				&& dataSources.contains("<property key=\"displayField\">MODEL_ID</property>"));
		assertTrue(read(mb, "conf/global-config.xml").contains("name=\"总部\""));

		// the view loads as a 2.1 view: data, effects and behaviours; the 1.6 keys are gone
		IGraph graph = new GraphFacadeImpl().loadGraph("v1");
		assertNull(graph.getNodes().get(0).getUserDatum("dataId"));
		assertNull(graph.getNodes().get(0).getUserDatum("usereffect"));
		GraphObject view = new GraphFacadeImpl().loadGraphObject("v1");
		ModelItemObject node = view.getItems().get(0);
		ModelItemData data = node.getItemData();
		assertEquals("h1", ((RowDataEntity) data.getSingleDataEntity("resource")).getFiledValue("RES_ID"));
		assertEquals("127.0.0.1:8890:v2", ((MeasureDataEntity) data.getSingleDataEntity("subview")).getMeasure());
		// eff-1 and beh-1 are predefined for the resource class Host, so the node keeps only the others
		assertEquals(1, node.getItemEffect().getEffects().size());
		assertEquals("eff-2", node.getItemEffect().getEffects().get(0).getId());
		// Each behaviour entry is rendered as motion@id, the 1.6 notation, so the single remaining
		// entry reads click@beh-2.
		List<String> behaviors = new ArrayList<String>();
		for (ModelItemBehaviorEntry b : node.getItemBehavior().getBehaviors())
			behaviors.add(b.getMotion() + "@" + b.getBeavior().getId());
		assertEquals("[click@beh-2]", behaviors.toString());
	}

	@Test
	public void startWithoutUpdateFolderLeavesWorkDirectory() throws Exception {
		write(plainDir, "conf/modelbuilder/conf/global-config.xml", "<global-config><system><version>1.6.1</version></system></global-config>");
		// Empty input: without an update folder nothing should be asked.
		String out = start(plainDir, "");
		assertEquals(out, 0, exitCode);
		assertTrue(out, out.contains("start goes on"));
		assertEquals("<global-config><system><version>1.6.1</version></system></global-config>",
				read(plainDir, "conf/modelbuilder/conf/global-config.xml"));
		// Only conf may remain, which holds because start writes its log beside the directory
		// rather than inside it, and no warning file or temp folder may appear.
		assertEquals("[conf]", java.util.Arrays.toString(plainDir.list()));
	}

	/**
	 * Exit code of the last child run, set by start and read by each test right after calling it.
	 */
	private static int exitCode;

	/**
	 * Launches this class's main in a new JVM with the test's class path and the directory's
	 * settings as system properties, then writes the input and closes standard input so that later
	 * reads see end of stream. Output and errors go to a log file beside the work directory, which
	 * is read and then deleted. A child still running after 120 seconds is killed, and the second
	 * waitFor then yields its exit code.
	 */
	private static String start(File work, String input) throws Exception {
		File log = new File(work.getParentFile(), work.getName() + ".log");
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-Dwork.dir=" + work.getAbsolutePath(),
				"-Dcoredb.jdbc.path=" + work.getAbsolutePath() + "/conf/jdbc.properties", VersionUpgradeTest.class.getName());
		pb.redirectErrorStream(true).redirectOutput(log);
		Process p = pb.start();
		p.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
		p.getOutputStream().close();
		if (!p.waitFor(120, TimeUnit.SECONDS))
			p.destroyForcibly();
		exitCode = p.waitFor();
		String out = FileUtils.readFileToString(log, StandardCharsets.UTF_8);
		log.delete();
		return out;
	}

	/**
	 * Builds one column structure of a 1.6 data set, reusing the column name as display name, with
	 * type STRING.
	 */
	private static String column(String index, String name) {
		return "<structure><property name=\"columnIndex\">" + index + "</property><property name=\"columnName\">" + name
				+ "</property><property name=\"displayName\">" + name + "</property><property name=\"dataType\">STRING</property></structure>";
	}

	/**
	 * Declares a string-typed GraphML node key; the view's data elements refer to it by id.
	 */
	private static String key(String id, String name) {
		return "<key id=\"" + id + "\" for=\"node\" attr.name=\"" + name + "\" attr.type=\"string\"/>";
	}

	/**
	 * Builds a 2.1 effect whose id and name are both the given id.
	 */
	private static String effect(String id) {
		return "<Effect id=\"" + id + "\" templateId=\"1008bebc-1587-47f8-89cb-c1c0d104936a\" name=\"" + id + "\" type=\"alert\"><properties/></Effect>";
	}

	/**
	 * Builds a 2.1 behaviour template of type open with no parameters, id and name both the given
	 * id.
	 */
	private static String behavior(String id) {
		return "<BehaviorTemplate id=\"" + id + "\" name=\"" + id + "\"><type>open</type><params/></BehaviorTemplate>";
	}

	private static void write(File dir, String path, String content) throws Exception {
		FileUtils.writeStringToFile(new File(dir, path), content, StandardCharsets.UTF_8);
	}

	private static String read(File dir, String path) throws Exception {
		return FileUtils.readFileToString(new File(dir, path), StandardCharsets.UTF_8);
	}
}
