/*
 * Runs DataSourceFacade against a temporary copy of the work directory. The work.dir and
 * coredb.jdbc.path system properties point to that copy and are set once, before any test. The
 * first test registers a JDBC source over an in-memory H2 table and builds a SQL data set from the
 * column metadata the facade reports. It then checks that the set survives a reload of the
 * configuration file, paged and filtered browsing, a rename, hand edits to the file and deletion.
 * The second test reads resources, references, relation paths and attributes from the sample
 * resource database in the copy.
 */
package com.callaria.mEditor.rpc.sourceDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.callaria.live.datasource.entity.ReferRelateModel;
import com.callaria.live.datasource.entity.ReferenceTypeModel;
import com.callaria.live.datasource.entity.ResourceModel;
import com.callaria.mEditor.rpc.sourceDB.entity.DataFieldEntity;
import com.callaria.mEditor.rpc.sourceDB.entity.DataSetEntity;
import com.callaria.mEditor.rpc.sourceDB.entity.DataSourceEntity;
import com.callaria.mEditor.rpc.sourceDB.entity.DataSourceTypeEntity;
import com.callaria.mEditor.rpc.sourceDB.entity.PropertyEntity;
import com.callaria.mEditor.rpc.sourceDB.entity.RPCDataTable;
import com.callaria.mEditor.rpc.sourceDB.entity.RPCPagedList;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Data sources and data sets kept by the editor, and CoreDB resources, through
 * DataSourceFacade on a copy of the shipped work directory.
 */
public class DataSourceFacadeTest {
	/**
	 * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after the setup connection
	 * closes, so the data source registered later with this same URL still sees the HOSTS table
	 * and its rows.
	 */
	private static final String H2_URL = "jdbc:h2:mem:facadetest;DB_CLOSE_DELAY=-1";

	/**
	 * The rule creates the temporary folder before setUp runs and deletes it after the last test,
	 * so each run starts from a fresh copy of work.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void setUp() throws Exception {
		File work = tmp.newFolder("work");
		// The tests write configuration files, and copying first keeps those writes out of the
		// shipped directory.
		FileUtils.copyDirectory(new File("work"), work);
		// Set before any facade is built, so every facade in this class reads and writes under the
		// copy.
		System.setProperty("work.dir", work.getAbsolutePath());
		System.setProperty("coredb.jdbc.path", work.getAbsolutePath() + "/conf/jdbc.properties");
		// Loading the driver class registers it with DriverManager for the connection opened on
		// the next line.
		Class.forName("org.h2.Driver");
		Connection conn = DriverManager.getConnection(H2_URL, "sa", "");
		conn.createStatement().execute("create table HOSTS(RES_ID varchar(10), RES_NAME varchar(20), CPU int)");
		// Two names contain "host" (h1, h2) and one does not (db-1), and the filtered paging
		// assertions below depend on exactly this split.
		conn.createStatement().execute("insert into HOSTS values('h1','host-1',3),('h2','host-2',80),('h3','db-1',12)");
		conn.close();
	}

	@Test
	public void jdbcSourceAndSqlSetAddedReloadedBrowsedAndDeleted() throws Exception {
		DataSourceFacade facade = new DataSourceFacade();
		List<String> types = new ArrayList<String>();
		for (DataSourceTypeEntity type : facade.getAllDataSourceTypes())
			types.add(type.getType());
		// The JDBC type must be listed, because the source below is created with that type string.
		assertEquals(true, types.contains("com.callaria.live.data.jdbc"));

		DataSourceEntity source = new DataSourceEntity();
		source.setName("hosts");
		source.setType("com.callaria.live.data.jdbc");
		// Keys alternate with values, and the empty password matches the H2 user sa used in setUp.
		source.setProperties(props("odaDriverClass", "org.h2.Driver", "odaURL", H2_URL, "odaUser", "sa", "odaPassword", ""));
		String sourceId = facade.addDataSource(source);

		String sql = "select RES_ID, RES_NAME, CPU from HOSTS order by RES_ID";
		// The columns come back in select order, and these same fields are stored with the set and
		// checked again after the reload.
		List<DataFieldEntity> fields = facade.getDataSetMetaData(sourceId, sql);
		assertEquals("RES_ID,RES_NAME,CPU", fields.get(0).getColumnName() + "," + fields.get(1).getColumnName() + ","
				+ fields.get(2).getColumnName());
		DataSetEntity set = new DataSetEntity();
		set.setName("hosts");
		set.setParent(source);
		set.setRender("com.callaria.conponent.render.CommonRender");
		set.setProperties(props("queryText", sql, "primaryKey", "RES_ID", "displayField", "RES_NAME"));
		set.setDataFields(fields);
		// The returned id is the key the set is found under after the reload.
		String setId = facade.addDataSet(set);

		// the file is read again: the set keeps its render class and its columns
		facade.reloadDataSource();
		// get(0) relies on the new source holding only the one set added above.
		DataSetEntity stored = find(facade.getAllDataSource(), sourceId).getDataSets().get(0);
		assertEquals(setId, stored.getId());
		assertEquals("com.callaria.conponent.render.CommonRender", stored.getRender());
		assertEquals("RES_ID", stored.getPrimaryKey());
		assertEquals(3, stored.getDataFields().size());

		// the second page of one row among the two names like "host"; the display field comes first
		RPCDataTable page = facade.getDataSetInfoById(setId,
				"[{\"expression\":\"row[\\\"RES_NAME\\\"]\",\"operation\":\"like\",\"value\":\"host\"}]", 1, 2, null);
		// The like filter matches host-1 and host-2, so two records. At one row per page that
		// gives two pages, and the second page, ordered by RES_ID, holds h2.
		assertEquals(2, page.getRecordNum());
		assertEquals(2, page.getAllPageNum());
		assertEquals(2, page.getCurrentPage());
		assertEquals("RES_NAME", page.getDataFields().get(0).getColumnName());
		assertEquals(1, page.getGridViewDatas().size());
		// The single row on this page is keyed "1" in the grid map.
		assertEquals("h2", page.getGridViewDatas().get("1").get("RES_ID"));
		// Read through Number so the check holds whatever integer type the driver returns for CPU.
		assertEquals(80, ((Number) page.getGridViewDatas().get("1").get("CPU")).intValue());

		stored.setName("renamed");
		// The reloaded copy is given its source again, as the set had when first added, before it
		// is updated.
		stored.setParent(source);
		facade.updateDataSet(stored);
		facade.reloadDataSource();
		assertEquals("renamed", find(facade.getAllDataSource(), sourceId).getDataSets().get(0).getName());

		// a source taken out of the file by hand is gone after the reload
		File config = new File(System.getProperty("work.dir"), "conf/modelbuilder/conf/datasource-config.xml");
		String withSource = FileUtils.readFileToString(config, "UTF-8");
		// The shipped file does not hold the source this test added, so copying it over removes
		// that source.
		FileUtils.copyFile(new File("work/conf/modelbuilder/conf/datasource-config.xml"), config);
		facade.reloadDataSource();
		assertNull(find(facade.getAllDataSource(), sourceId));
		// Writing the saved content back and reloading restores the source, so deleteDataSource
		// below has something to remove.
		FileUtils.writeStringToFile(config, withSource, "UTF-8");
		facade.reloadDataSource();

		facade.deleteDataSource(sourceId);
		facade.reloadDataSource();
		// Deletion is checked through the file too: the reload must no longer find the id.
		assertNull(find(facade.getAllDataSource(), sourceId));
	}

	@Test
	public void coreDBResourcesReferencesAndTypes() {
		DataSourceFacade facade = new DataSourceFacade();
		// class "device" holds its sub-classes' resources; pages are zero-based
		RPCPagedList devices = facade.getResListByClassIdAndName("device", null, 1, 2);
		assertEquals(3, devices.getTotalRecords());
		assertEquals(Arrays.asList("r1"), ids(devices.getRecords()));
		// The name "db" narrows class host to the one resource whose name matches, h2.
		assertEquals(Arrays.asList("h2"), ids(facade.getResListByClassIdAndName("host", "db", 0, 10).getRecords()));
		assertEquals("Router", facade.getResTypeByResId("r1").getCode());
		// An unknown resource id gives null rather than an exception.
		assertNull(facade.getResTypeByResId("nosuch"));

		assertEquals(Arrays.asList("r1"), ids(facade.getAttrReferModel("h1", "Device", 0, 10).getRecords()));
		assertEquals(Arrays.asList("h1", "l1", "l2"), ids(facade.getReferenceTagModelBySource("r1", 0, 10).getRecords()));
		assertEquals(Arrays.asList("l1", "l2"), ids(facade.getReferSrcModelsWithType("r1", "connect", 0, 10).getRecords()));

		List<String> paths = new ArrayList<String>();
		for (ReferRelateModel relate : facade.getReferRelatesByClassId("router"))
			paths.add(relate.getCodePath());
		assertEquals(true, paths.contains("Router/Host.Device"));
		List<String> referTypes = new ArrayList<String>();
		for (ReferenceTypeModel type : facade.getAllReferTypes())
			referTypes.add(type.getId());
		// Compared as sets, so the order the facade lists reference types in does not matter.
		assertEquals(new TreeSet<String>(Arrays.asList("connect", "contain")), new TreeSet<String>(referTypes));
		// each attribute value names the resource it belongs to
		assertEquals("r1-h1", facade.getAttributeByResId("l1").get(0).getAttribute().getResName());
		// The netlink class must have at least one attribute in the sample data.
		assertFalse(facade.getAttributeByClzId("netlink").isEmpty());
	}

	/**
	 * Returns null when no source has the id, which the assertNull checks rely on.
	 */
	private static DataSourceEntity find(List<DataSourceEntity> sources, String id) {
		for (DataSourceEntity source : sources)
			if (source.getId().equals(id))
				return source;
		return null;
	}

	/**
	 * Expects an even number of arguments, read as key, value, key, value.
	 */
	private static List<PropertyEntity> props(String... keyValues) {
		List<PropertyEntity> list = new ArrayList<PropertyEntity>();
		for (int i = 0; i < keyValues.length; i += 2) {
			PropertyEntity prop = new PropertyEntity();
			prop.setKey(keyValues[i]);
			prop.setValue(keyValues[i + 1]);
			list.add(prop);
		}
		return list;
	}

	/**
	 * The TreeSet sorts and removes duplicates, so comparisons ignore the order the facade returns
	 * records in.
	 */
	private static List<String> ids(List<ResourceModel> resources) {
		TreeSet<String> ids = new TreeSet<String>();
		for (ResourceModel res : resources)
			ids.add(res.getId());
		return new ArrayList<String>(ids);
	}
}
