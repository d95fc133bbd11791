/*
 * Lists the predefined groups, saves configs for the effect and component groups, and checks they
 * are read back after PredefinedManager.initPredefinedManager runs again, as at a restart.
 * Everything runs on a temporary work copy, with the manager initialised once in start before any
 * facade call. chartItem builds model item n1 with one data entry coded chart, the input for
 * execute and getPreEffectDefine.
 */
package com.callaria.mEditor.rpc.predefined;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.callaria.live.config.entity.StencilDefine;
import com.callaria.live.config.predefined.PredefinedManager;
import com.callaria.live.config.predefined.entity.PredefinedGroup;
import com.callaria.live.config.predefined.impl.ChartEffectPredefined;
import com.callaria.live.config.predefined.impl.ResIdComponentPredefined;
import com.callaria.live.graph.entity.ModelItemData;
import com.callaria.live.project.GraphHelper;
import com.callaria.live.util.DocumentHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Predefined groups, saved configs, executing them and the default component predefined.
 */
public class PredefinedFacadeTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static File work;

	@BeforeClass
	public static void start() throws Exception {
		work = tmp.newFolder("work");
		FileUtils.copyDirectory(new File("work"), work);
		System.setProperty("work.dir", work.getAbsolutePath());
		// As WebAppDataPoolListener does at start.
		PredefinedManager.initPredefinedManager();
	}

	private static ModelItemData chartItem() throws Exception {
		return GraphHelper.createModeItemData("n1",
				DocumentHelper.conventToDocumentAddRoot("<modelItemDataEntry code=\"chart\" name=\"图表\"/>"));
	}

	@Test
	public void savedConfigsAreExecutedAfterRestart() throws Exception {
		PredefinedFacade facade = new PredefinedFacade();
		List<String> groups = new ArrayList<String>();
		for (PredefinedGroup group : facade.getAllPredefinedGroup())
			groups.add(group.getId());
		// The shipped configuration holds these four groups in this order, and effect holds two
		// predefineds.
		assertEquals(Arrays.asList("effect", "behavior", "toolTip", "component"), groups);
		assertEquals(2, facade.getPredefinedGroup("effect").getPredefineds().size());

		// Binds config default.1000 to the chart effect predefined of the effect group, so
		// executing effect on a chart item returns it.
		facade.saveConfig("default.1000", "effect", ChartEffectPredefined.ID);
		StencilDefine define = new StencilDefine();
		define.setDataId("_defaultComponent");
		define.setContent("<graphml/>");
		// Component configs are StencilDefine entries; data id _defaultComponent is written to
		// predefined_component.xml as a type element with that code.
		facade.saveConfig(Arrays.asList(define), "component", ResIdComponentPredefined.ID);
		facade.setDefaultComponentPerdefined("resource");
		assertEquals("default.1000", facade.execute("effect", chartItem()));

		// Initialising again reloads from the files, so the values read below prove the configs
		// were persisted.
		PredefinedManager.initPredefinedManager();
		assertEquals("default.1000", facade.getPreEffectDefine(chartItem()));
		assertEquals("resource", facade.getDefaultComponentPerdefined());
		String components = FileUtils.readFileToString(new File(work,
				"conf/modelbuilder/conf/predefined/predefined_component.xml"), "UTF-8");
		assertTrue(components, components.contains("<type code=\"_defaultComponent\">"));
	}

	@Test
	public void typeWithoutGroupExecutesToNull() throws Exception {
		// chart is not a group id, so execute finds no group and returns null.
		assertNull(new PredefinedFacade().execute("chart", chartItem()));
	}
}
