/*
 * Checks that CoreDB access gives empty answers when coredb.jdbc.path names a settings file that
 * is absent from the copied work directory. In that case an unknown resource is null, availability
 * is false, a class has no attributes, and the facade's connection test for the rdb type returns
 * false. The work directory is copied once for the class and deleted afterwards.
 */
package com.callaria.live.data.rdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.callaria.live.datasource.DataSourceQuery;
import com.callaria.mEditor.rpc.sourceDB.DataSourceFacade;
import com.callaria.mEditor.rpc.sourceDB.entity.PropertyEntity;

/**
 * Without a CoreDB settings file the CoreDB data sets answer empty, not with an exception, and the
 * editor's connection test of the CoreDB type fails.
 */
public class CoreDBNoSettingsTest {

	private static File workDir;

	@BeforeClass
	public static void setUp() throws Exception {
		workDir = Files.createTempDirectory("coredb-work").toFile();
		FileUtils.copyDirectory(new File("work"), workDir);
		System.setProperty("work.dir", workDir.getAbsolutePath());
		// Points the settings path at missing-jdbc.properties in the copy instead of
		// jdbc.properties.
		System.setProperty("coredb.jdbc.path", workDir.getAbsolutePath() + "/conf/missing-jdbc.properties");
	}

	@AfterClass
	public static void tearDown() {
		FileUtils.deleteQuietly(workDir);
	}

	@Test
	public void queriesAnswerEmpty() {
		DataSourceQuery query = DataSourceQuery.getInstance();
		assertNull(query.getResourceById("h1"));
		assertFalse(query.getResourceAvailable("h1"));
		assertEquals(0, query.getAttributesByClassId("host").size());
		assertFalse(new DataSourceFacade().testDbConnect(new ArrayList<PropertyEntity>(), "com.callaria.live.data.rdb"));
	}
}
