/*
 * Reads the CoreDB data sets against a copy of the work directory. setUp copies the work directory
 * into a temporary directory once per class and points work.dir and coredb.jdbc.path at the copy
 * and its conf/jdbc.properties. It then takes the DataSourceQuery singleton that all the tests
 * share. The tests read the sample resources h1, h2, r1, l1 and l2 through DataSourceQuery and new
 * DataSourceFacade instances: their performance values, references, network links, attributes and
 * the class tree. The ids helper turns resource lists into sorted id lists, so the assertions do
 * not depend on row order.
 */
package com.callaria.live.data.rdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.callaria.live.data.enginer.helper.DriverManagerHelper;
import com.callaria.live.datasource.DataSourceQuery;
import com.callaria.live.datasource.entity.AttributeModel;
import com.callaria.live.datasource.entity.AttributeValueModel;
import com.callaria.live.datasource.entity.NetWorkLinkModel;
import com.callaria.live.datasource.entity.PerformanceModel;
import com.callaria.live.datasource.entity.ResourceModel;
import com.callaria.live.datasource.entity.StateItemModel;
import com.callaria.mEditor.rpc.sourceDB.DataSourceFacade;
import com.callaria.mEditor.rpc.sourceDB.entity.DataFieldEntity;
import com.callaria.mEditor.rpc.sourceDB.entity.RPCDataTable;

/**
 * The CoreDB data sets (shipped datasource-config.xml and jdbc.properties, embedded H2 created
 * with the shipped sample rows) read through DataSourceQuery and DataSourceFacade.
 */
public class CoreDBDataSetTest {

	/**
	 * This is the temporary copy that the system properties point at, instead of the shipped work
	 * directory. tearDown deletes it after the last test.
	 */
	private static File workDir;
	private static DataSourceQuery query;

	@BeforeClass
	public static void setUp() throws Exception {
		workDir = Files.createTempDirectory("coredb-work").toFile();
		FileUtils.copyDirectory(new File("work"), workDir);
		System.setProperty("work.dir", workDir.getAbsolutePath());
		// coredb.jdbc.path names the settings file inside the copy. CoreDBNoSettingsTest points
		// the same property at a file that does not exist.
		System.setProperty("coredb.jdbc.path", workDir.getAbsolutePath() + "/conf/jdbc.properties");
		query = DataSourceQuery.getInstance();
	}

	@AfterClass
	public static void tearDown() {
		FileUtils.deleteQuietly(workDir);
	}

	@Test
	public void resourceByIdAndAvailability() {
		// the engine finds the driver by the data source type id
		assertTrue(DriverManagerHelper.getInstance().getDriver("com.callaria.live.data.rdb") instanceof CoreDBDriver);
		ResourceModel res = query.getResourceById("h1");
		assertEquals("web-01", res.getName());
		assertEquals("Host", res.getResType().getCode());
		// Only h1 is available. The host h2 and the link l1 both report false.
		assertTrue(query.getResourceAvailable("h1"));
		assertFalse(query.getResourceAvailable("h2"));
		assertFalse(query.getResourceAvailable("l1"));
	}

	@Test
	public void performanceByCodePaths() {
		// Three code paths are requested but only two return values, so the map has two keys and
		// none for Router/cpuUsage. The NetLink path returns a value of the link named r1-h1, not
		// of h1 itself.
		Map<String, List<PerformanceModel>> perfs = query.getPerfsByCodePath("h1",
				new String[] { "Host/cpuUsage", "Object/NetLink.DownLinkDevice/utilization", "Router/cpuUsage" });
		assertEquals(2, perfs.size());
		assertEquals(35.5, perfs.get("Host/cpuUsage").get(0).getValue(), 0);
		assertEquals("web-01", perfs.get("Host/cpuUsage").get(0).getResName());
		PerformanceModel link = perfs.get("Object/NetLink.DownLinkDevice/utilization").get(0);
		assertEquals(12.5, link.getValue(), 0);
		assertEquals("r1-h1", link.getResName());
	}

	@Test
	public void referencesInBothDirections() {
		// The targets of h1's references are just r1. The sources that refer to r1 are h1, l1 and
		// l2.
		assertEquals(Arrays.asList("r1"), ids(query.getRefTrgModel("h1")));
		assertEquals(Arrays.asList("h1", "l1", "l2"), ids(query.getRefSrcModel("r1")));
		// Restricted to the DownLinkDevice attribute, only l1 refers to h1. UpLinkDevice gives no
		// resources.
		assertEquals(Arrays.asList("l1"), ids(query.getRefSrcModelWithAttr("h1", "DownLinkDevice")));
		assertEquals(new ArrayList<String>(), ids(query.getRefSrcModelWithAttr("h1", "UpLinkDevice")));
		// a reference type in place of the path keeps the references of that type
		DataSourceFacade facade = new DataSourceFacade();
		// Among h1's references, type contain yields r1 and type connect yields nothing.
		assertEquals(Arrays.asList("r1"), ids(facade.getReferTagModelsWithType("h1", "contain", 0, 10).getRecords()));
		assertEquals(new ArrayList<String>(), ids(facade.getReferTagModelsWithType("h1", "connect", 0, 10).getRecords()));
	}

	@Test
	public void networkLinksOfADevice() {
		// Every link of r1 has r1 as its down resource. The map records each link's up resource,
		// so l1 maps to h1 and l2 maps to h2.
		List<NetWorkLinkModel> links = new DataSourceFacade().getNetWorkLinkModelByDviceId("r1");
		Map<String, String> downByLink = new HashMap<String, String>();
		for (NetWorkLinkModel link : links) {
			assertEquals("r1", link.getDownResource().getId());
			downByLink.put(link.getId(), link.getUpResource().getId());
		}
		// The TreeMap sorts the keys, so the toString comparison does not depend on the order of
		// the returned list.
		assertEquals("{l1=h1, l2=h2}", new java.util.TreeMap<String, String>(downByLink).toString());
	}

	@Test
	public void attributesByResourceAndByClass() {
		Map<String, Object> values = new HashMap<String, Object>();
		Map<String, String> shown = new HashMap<String, String>();
		// ip is checked by its value, while os and Device are checked by the display value each
		// attribute reports.
		for (AttributeValueModel attr : query.getAttributeByResId("h1")) {
			values.put(attr.getAttribute().getCode(), attr.getValue());
			shown.put(attr.getAttribute().getCode(), attr.getDisplayValue());
		}
		assertEquals("127.0.0.11", values.get("ip"));
		assertEquals("OS A", shown.get("os"));
		assertEquals("core-rt-01", shown.get("Device"));

		List<String> codes = new ArrayList<String>();
		// The attributes of class host come back in the order ip, os, Device.
		for (AttributeModel attr : query.getAttributesByClassId("host"))
			codes.add(attr.getCode());
		assertEquals(Arrays.asList("ip", "os", "Device"), codes);
		// state items are defined on the parent class "device"
		List<String> states = new ArrayList<String>();
		for (StateItemModel item : query.getStateItemsByClassId("host"))
			states.add(item.getCode());
		assertEquals(Arrays.asList("alert_lev", "available_status"), states);
	}

	@Test
	public void resourceGridWithAttributeFilterAndExtendColumn() {
		// Requests an extra STRING column ip, so each grid row carries that attribute's value next
		// to RES_ID.
		DataFieldEntity ip = new DataFieldEntity();
		ip.setColumnName("ip");
		ip.setDisplayName("IP");
		ip.setDataType("STRING");
		// The filter is passed as a JSON array. like with "os a" matches h1's "OS A" regardless of
		// case, and grid rows are keyed by position as strings starting at "1".
		RPCDataTable table = new DataSourceFacade().getDataSetInfoById("DEFAULT_RDB_RESOURCE",
				"[{\"expression\":\"row[\\\"os\\\"]\",\"operation\":\"like\",\"value\":\"os a\"}]", 10, 1,
				Arrays.asList(ip));
		assertEquals(1, table.getRecordNum());
		assertEquals("h1", table.getGridViewDatas().get("1").get("RES_ID"));
		assertEquals("127.0.0.11", table.getGridViewDatas().get("1").get("ip"));
		// attribute values compare as numbers: "1000" > "200"
		table = new DataSourceFacade().getDataSetInfoById("DEFAULT_RDB_RESOURCE",
				"[{\"expression\":\"row[\\\"bandwidth\\\"]\",\"operation\":\">\",\"value\":\"200\"}]", 10, 1, null);
		assertEquals(1, table.getRecordNum());
		assertEquals("l1", table.getGridViewDatas().get("1").get("RES_ID"));
	}

	@Test
	public void classTree() {
		String xml = new DataSourceFacade().getCoreDbDataSource().getTypeXMLStr();
		// Checked as substrings: the root node directly wraps object, and device directly holds
		// host.
		assertTrue(xml, xml.contains("<node><node id=\"object\""));
		assertTrue(xml, xml.contains("<node id=\"device\" code=\"Device\" name=\"设备\"><node id=\"host\""));
	}

	private static List<String> ids(List<?> resources) {
		// The TreeSet collapses duplicates and sorts the ids alphabetically. Every element must be
		// a ResourceModel, or the cast fails.
		TreeSet<String> ids = new TreeSet<String>();
		for (Object res : resources)
			ids.add(((ResourceModel) res).getId());
		return new ArrayList<String>(ids);
	}
}
