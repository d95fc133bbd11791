/*
 * Reads the performance and state items of the CoreDB class Host, saves tooltip display items for
 * it and builds a resource tooltip from them, on a temporary work copy with PredefinedManager
 * initialised. It then writes a view file whose node has a disabled tooltip behaviour, reloads it
 * into GraphManager and checks that node's tooltip still renders. Last, it feeds sub-graph warning
 * strings to SubGraphWarnIOHandle and reads them back per sub-graph. The item and resource helpers
 * build the display items and a model item bound to a CoreDB resource id.
 */
package com.callaria.mEditor.rpc.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callaria.live.config.entity.ToolTipDisItem;
import com.callaria.live.config.predefined.PredefinedManager;
import com.callaria.live.datapool.SubGraphWarnIOHandle;
import com.callaria.live.datasource.entity.MeasureDataEntity;
import com.callaria.live.datasource.entity.PerformanceItemModel;
import com.callaria.live.datasource.entity.StateItemModel;
import com.callaria.live.expression.macro.MacroConstant;
import com.callaria.live.graph.entity.ModelDataEntity;
import com.callaria.live.graph.entity.ModelItemData;
import com.callaria.live.graph.entity.ModelItemDataEntry;
import com.callaria.live.project.GraphManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Performance and state items of a CoreDB class, the tooltip items saved for a class and
 * the tooltip of a resource, on a copy of the shipped work directory.
 */
public class PerformanceFacadeTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void setUp() throws Exception {
		File work = tmp.newFolder("work");
		FileUtils.copyDirectory(new File("work"), work);
		System.setProperty("work.dir", work.getAbsolutePath());
		System.setProperty("coredb.jdbc.path", work.getAbsolutePath() + "/conf/jdbc.properties");
		PredefinedManager.initPredefinedManager();
	}

	@Test
	public void itemsOfAClassAndTheSavedTooltipOfAResource() throws Exception {
		PerformanceFacade facade = new PerformanceFacade();
		List<String> perfs = new ArrayList<String>();
		for (PerformanceItemModel item : facade.getPerformanceItems("host", "Host")) {
			perfs.add(item.getCode());
			assertEquals("Host", item.getRootPerfPath());
		}
		// Performance codes come back in this order, each with the class code Host as its root
		// path.
		assertEquals(Arrays.asList("cpuUsage", "memUsage"), perfs);
		List<String> states = new ArrayList<String>();
		for (StateItemModel item : facade.getStateItems("host", "Host"))
			states.add(item.getCode() + "@" + item.getRootStatePath());
		assertEquals(Arrays.asList("alert_lev@Host", "available_status@Host"), states);

		Map<String, List<ToolTipDisItem>> groups = new HashMap<String, List<ToolTipDisItem>>();
		// Item types 1, 3 and 2 go with a property, a performance item and a state, matching the
		// property, perf and status elements checked in the tooltip below.
		groups.put("Host", Arrays.asList(item("Host/ip", 1, "IP"), item("Host/cpuUsage", 3, "CPU"),
				item("Host/available_status", 2, "可用")));
		Map<String, Map<String, List<ToolTipDisItem>>> save = new HashMap<String, Map<String, List<ToolTipDisItem>>>();
		save.put("Host", groups);
		// The map passed to save is keyed by class, then by group, both Host here.
		facade.saveToolTipDisItems(save);

		List<String> saved = new ArrayList<String>();
		for (ToolTipDisItem item : facade.getToolTipByClzCode("Host"))
			saved.add(item.getItemType() + ":" + item.getCode() + ":" + item.getDisName() + ":" + item.getDataType());
		// Items come back in saved order; the last field is a data type the facade fills in,
		// different for cpuUsage than for the other two.
		assertEquals(Arrays.asList("1:Host/ip:IP:文本", "3:Host/cpuUsage:CPU:数字", "2:Host/available_status:可用:文本"), saved);

		String tip = facade.getResourceToolTip(resource("h1"), null, null);
		assertTrue(tip, tip.contains("desc=\"web-01\" category=\"Host\""));
		assertTrue(tip, tip.contains("<property name=\"IP\" type=\"text\" value=\"127.0.0.11\"/>"));
		assertTrue(tip, tip.contains("<perf name=\"CPU\" type=\"text\" value=\"35.5"));
		assertTrue(tip, tip.contains("<status name=\"可用\" type=\"text\" value=\"可用\""));

		// an item of a loaded view keeps its tooltip when its disabled behaviour is no longer configured
		FileUtils.writeStringToFile(new File(System.getProperty("work.dir"), "conf/modelbuilder/project/tips.xml"),
				"<graphml><key id=\"b\" for=\"node\" attr.name=\"behavior\" attr.type=\"string\"/><graph id=\"G\"><node id=\"n1\">"
						+ "<data key=\"b\">&lt;modelItemBehaviorEntry motion=\"ToolTipApplyMotion\" id=\"gone\" used=\"false\"/&gt;</data>"
						+ "</node></graph></graphml>", "UTF-8");
		// GraphManager is initialised before the reload so view tips is read from the file just
		// written.
		GraphManager.initGraphManager();
		GraphManager.getInstance().reLoadGraph("tips");
		// Binds the item to node n1 of view tips, so the tooltip is built for that node, whose
		// only behaviour is the disabled one.
		ModelItemData item = resource("h1");
		item.setViewId("tips");
		item.setModelItemId("n1");
		String itemTip = facade.getResourceToolTip(item, null, null);
		assertTrue(itemTip, itemTip.contains("desc=\"web-01\" category=\"Host\""));

		// Warning strings take the form subGraphId:node@value;node@value; sub10 is added first so
		// that looking up sub1, a prefix of sub10, must not pick up n9.
		SubGraphWarnIOHandle.getInstacne().addWarnData("sub10:n9@2");
		SubGraphWarnIOHandle.getInstacne().addWarnData("sub1:n1@3;n2@1");
		// Copied into a TreeMap so the string compares in key order whatever order the returned
		// map has.
		assertEquals("{n1=3, n2=1}", new java.util.TreeMap<String, String>(facade.getToolTipWarnData("sub1")).toString());
		assertEquals("{n9=2}", facade.getToolTipWarnData("sub10").toString());
	}

	/**
	 * Every item gets display type text and function string none:$value.
	 */
	private static ToolTipDisItem item(String code, int type, String name) {
		ToolTipDisItem item = new ToolTipDisItem();
		item.setCode(code);
		item.setItemType(type);
		item.setDisName(name);
		item.setDisType("text");
		item.setFunStr("none:$value");
		return item;
	}

	/**
	 * Builds item data whose base entry, coded with the CoreDB resource id macro, refers to row
	 * RES_ID = resId of DEFAULT_RDB_RESOURCE in DEFAULT_RDB.
	 */
	private static ModelItemData resource(String resId) {
		ModelDataEntity entity = new ModelDataEntity();
		entity.addModelDataInternalEntity("resource", "资源", new MeasureDataEntity("DEFAULT_RDB", "DEFAULT_RDB_RESOURCE",
				"RES_ID", "RES_ID", resId), null, null);
		ModelItemDataEntry entry = new ModelItemDataEntry();
		entry.setCode(MacroConstant.COREDB_RES_ID.getCode());
		entry.setModelDataEntity(entity);
		ModelItemData data = new ModelItemData();
		data.addBaseData(entry);
		return data;
	}
}
