/*
 * Saves the shipped organizations plus a new branch through GlobalInfoFacade on a temporary work
 * copy, reloads the global configer from file and checks the branch comes back, then checks the
 * about text and the toolbar flag.
 */
package com.callaria.mEditor.rpc.globalInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callaria.live.config.ConfigManager;
import com.callaria.live.config.entity.Organization;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Organizations saved and read back, and the about text.
 */
public class GlobalInfoFacadeTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static File work;

	@BeforeClass
	public static void copyWorkDir() throws Exception {
		work = tmp.newFolder("work");
		FileUtils.copyDirectory(new File("work"), work);
		System.setProperty("work.dir", work.getAbsolutePath());
	}

	@Test
	public void organizationsAreSavedAndReadBack() throws Exception {
		GlobalInfoFacade facade = new GlobalInfoFacade();
		Organization branch = new Organization();
		branch.setOrgName("分部");
		branch.setOrgIp("127.0.0.1");
		branch.setOrgPort("8090");
		// Copied into a new list so the facade's own list is not changed before saving; the branch
		// is expected at index 1, after the one shipped organization.
		List<Organization> organizations = new ArrayList<Organization>(facade.getAllOrganizations());
		organizations.add(branch);
		facade.saveOrganizations(organizations);

		// Read back from the file, loaded again as the configer does when the file changes.
		ConfigManager.getInstance().getGlobalConfiger().load();
		List<Organization> read = facade.getAllOrganizations();
		assertEquals(2, read.size());
		assertEquals("分部", read.get(1).getOrgName());
		assertEquals("8090", read.get(1).getOrgPort());
		// The about text is XML carrying a version element.
		assertTrue(facade.getAboutInfo().contains("<version>2.1.0</version>"));
		assertTrue(facade.showToolBar());
	}
}
