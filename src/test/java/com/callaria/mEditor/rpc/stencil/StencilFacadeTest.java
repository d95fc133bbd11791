/*
 * Uploads two SVG stencils through ConfigFacade into a temporary copy of the work directory. It
 * files one under the existing "default" type and the other under a new "net" type, then reads
 * both back by type and by id. The second test checks that an upload whose file name climbs out of
 * the stencil folder returns false and leaves the target file unchanged.
 */
package com.callaria.mEditor.rpc.stencil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callaria.mEditor.rpc.config.ConfigFacade;
import com.callaria.mEditor.rpc.stencil.entity.Stencil;
import com.callaria.mEditor.rpc.stencil.entity.StencilType;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Stencil files uploaded through ConfigFacade, filed in the stencil library and read back.
 */
public class StencilFacadeTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Kept so the second test can read a file under the copy.
	 */
	private static File work;

	@BeforeClass
	public static void copyWorkDir() throws Exception {
		work = tmp.newFolder("work");
		FileUtils.copyDirectory(new File("work"), work);
		System.setProperty("work.dir", work.getAbsolutePath());
	}

	private static Stencil stencil(String name, String file, String content) throws Exception {
		Stencil stencil = new Stencil();
		stencil.setName(name);
		stencil.setFile(file);
		// Content is stored as UTF-8 bytes and decoded the same way in the assertions.
		stencil.setFileContent(content.getBytes("UTF-8"));
		return stencil;
	}

	@Test
	public void uploadedStencilsAreFiledAndReadBack() throws Exception {
		Stencil server = stencil("服务器", "server.svg", "<svg id=\"server\"/>");
		Stencil router = stencil("路由器", "router.svg", "<svg id=\"router\"/>");
		assertTrue(new ConfigFacade().uploadStencil(Arrays.asList(server, router)));
		StencilFacade.addStencilIntoType(Arrays.asList(server), "default");
		StencilType net = new StencilType();
		net.setType("net");
		net.setText("网络");
		net.setStencilList(Arrays.asList(router));
		StencilFacade.addNewType(net);

		// The new type must come second in the list of types.
		assertEquals("net", StencilFacade.getAllTypes().get(1).getType());
		Stencil read = StencilFacade.getStencilByType("default").get(0);
		assertEquals("100001", read.getId());
		// The file type read back follows the .svg extension of the uploaded file name.
		assertEquals("svg", read.getFileType());
		assertEquals("<svg id=\"server\"/>", new String(read.getFileContent(), "UTF-8"));
		read = StencilFacade.getStencilById("200001");
		assertEquals("路由器", read.getName());
		assertEquals("<svg id=\"router\"/>", new String(read.getFileContent(), "UTF-8"));
	}

	@Test
	public void uploadOutsideTheStencilFolderIsRefused() throws Exception {
		File groups = new File(work, "conf/modelbuilder/component/componentGroup.xml");
		String before = FileUtils.readFileToString(groups, "UTF-8");
		// "../component/componentGroup.xml" resolves onto componentGroup.xml outside the stencil
		// folder. Comparing its content before and after shows nothing was written there.
		assertFalse(new ConfigFacade().uploadStencil(Arrays.asList(stencil("x", "../component/componentGroup.xml", "x"))));
		assertEquals(before, FileUtils.readFileToString(groups, "UTF-8"));
	}
}
