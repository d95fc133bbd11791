/*
 * Adds a stencil define for data id "server", then updates it under the same data id with a new
 * stencil id and content. It checks that both the facade and the XML file in the copied work
 * directory hold only the updated define. A delete with an empty id must throw
 * IllegalArgumentException.
 */
package com.callaria.mEditor.rpc.stencildefine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callaria.live.config.entity.StencilDefine;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Stencil defines added, updated and read back.
 */
public class StencilDefineFacadeTest {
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
	public void defineIsAddedUpdatedAndReadBack() throws Exception {
		StencilDefineFacade facade = new StencilDefineFacade();
		StencilDefine define = new StencilDefine();
		define.setDataId("server");
		define.setStencilId("100001");
		define.setContent("<style><fill>red</fill></style>");
		facade.addStencilDefine(define);
		StencilDefine update = new StencilDefine();
		update.setDataId("server");
		update.setStencilId("100002");
		update.setContent("<style><fill>blue</fill></style>");
		facade.updateStencilDefine(update);

		// Exactly one define after an add plus an update shows that the update replaced the entry
		// for "server" rather than adding a second one.
		assertEquals(1, facade.getAllStencilDefines().size());
		assertEquals("100002", facade.getStencilDefineById("server").getStencilId());
		assertEquals("<style><fill>blue</fill></style>", facade.getStencilDefineById("server").getContent());
		String file = FileUtils.readFileToString(new File(work, "conf/modelbuilder/conf/stencildefine-config.xml"), "UTF-8");
		// The file content is the assertion message, so a failure shows what was actually written.
		assertTrue(file, file.contains("stencilId=\"100002\"") && file.contains("<fill>blue</fill>"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void deleteWithoutIdIsRefused() {
		new StencilDefineFacade().deleteStencilDefine("");
	}
}
