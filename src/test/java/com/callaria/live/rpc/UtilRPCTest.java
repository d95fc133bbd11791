/*
 * Checks UtilRPC against a copy of the shipped work directory placed in a class-wide temporary
 * folder. It covers listing files by an extension pattern, with and without recursion and limited
 * to the work directory, and the class names read from the edit-rule configuration, before and
 * after a reload. copyWorkDir must run first, because it sets work.dir, which both the listing and
 * the configuration resolve against.
 */
package com.callaria.live.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.callaria.live.config.ConfigManager;

/**
 * Files listed under the work directory, and the edit rules' class names.
 */
public class UtilRPCTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File work;

	@BeforeClass
	public static void copyWorkDir() throws Exception {
		work = tmp.newFolder("work");
		FileUtils.copyDirectory(new File("work"), work);
		// The padded item and the empty item check that names are trimmed and empty entries are
		// dropped, which leaves exactly com.example.AutoNode.
		FileUtils.writeStringToFile(new File(work, "conf/modelbuilder/conf/editRule.xml"),
				"<editRules><item> com.example.AutoNode </item><item/></editRules>", StandardCharsets.UTF_8);
		System.setProperty("work.dir", work.getAbsolutePath());
	}

	@Test
	public void filesAndClassNames() throws Exception {
		UtilRPC rpc = new UtilRPC();
		String component = new File(work, "conf/modelbuilder/component").getCanonicalPath();
		// Without recursion only files lying directly in component match. Sorting keeps the check
		// independent of listing order.
		List<String> files = rpc.getAllFile("conf/modelbuilder/component", "xml|svg", false);
		Collections.sort(files);
		assertEquals(Arrays.asList(component + "/componentGroup.xml", component + "/component_stencil.xml",
				component + "/component_template.xml", component + "/component_ui.xml"), files);
		// Returned paths are canonical, so the expected path is made canonical as well.
		assertTrue(rpc.getAllFile("conf/modelbuilder", "ftl", true).contains(
				new File(work, "conf/modelbuilder/conf/predefined/tooltip_coredb_res.ftl").getCanonicalPath()));
		assertEquals(Collections.emptyList(), rpc.getAllFile("conf/modelbuilder", "ftl", false));
		// nothing is listed outside the work directory
		tmp.newFile("outside.xml");
		// Seen from work, ".." is the temporary folder's root, where outside.xml now lies, yet
		// nothing is returned.
		assertEquals(Collections.emptyList(), rpc.getAllFile("..", "xml", false));

		assertEquals(Arrays.asList("com.example.AutoNode"), rpc.getAutoCreateClassName());
		// a changed editRule.xml is reloaded (as its monitor does) to what the file holds
		FileUtils.writeStringToFile(new File(work, "conf/modelbuilder/conf/editRule.xml"),
				"<editRules><item>com.example.Gauge</item></editRules>", StandardCharsets.UTF_8);
		ConfigManager.getInstance().getEditRuleConfiger().load();
		assertEquals(Arrays.asList("com.example.Gauge"), rpc.getAutoCreateClassName());
	}
}
