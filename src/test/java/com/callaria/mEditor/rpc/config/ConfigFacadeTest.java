/*
 * Drives the editor configuration facades, PropertyFacade and ConfigFacade, on a temporary copy of
 * the work directory that work.dir points at. One test adds a property, a data decorator, a UI
 * rule, a shape style template and an uploaded view, reading each back as XML text or from the
 * file it lands in. The other checks that a property key can be added once only. Most calls are
 * static and both tests share the copy, so what one writes stays visible to the other.
 */
package com.callaria.mEditor.rpc.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callaria.live.config.entity.Behavior;
import com.callaria.live.config.entity.BehaviorParam;
import com.callaria.live.expression.entity.BSHExpression;
import com.callaria.mEditor.rpc.config.entity.Filter;
import com.callaria.mEditor.rpc.config.entity.Param;
import com.callaria.mEditor.rpc.config.entity.Property;
import com.callaria.mEditor.rpc.config.entity.Style;
import com.callaria.mEditor.rpc.config.entity.UserInterfaceRule;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The editor configuration, on a copy of the shipped work directory.
 */
public class ConfigFacadeTest {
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
	public void configurationIsAddedAndReadBack() throws Exception {
		// addProperty returns 1 when the property is stored; get(0) expects it first in the list
		// read back.
		assertEquals(1, PropertyFacade.addProperty(new Property("owner", "负责人", "text", true)));
		Property property = PropertyFacade.getProperties().get(0);
		assertEquals("owner", property.getCode());
		assertTrue(property.getIsglobal());

		ConfigFacade facade = new ConfigFacade();
		Filter filter = new Filter();
		filter.setKey("status");
		// Filter values are written joined as key:values separated by |, so status with up and
		// down becomes status:up|down in the decorator XML.
		filter.setValues(Arrays.asList("up", "down"));
		Param param = new Param();
		param.setName("color");
		param.setValue("0xFF0000");
		Style style = new Style();
		style.setId("s1");
		style.setName("红色");
		style.setType("fill");
		style.setParam(Arrays.asList(param));
		// Returns true once the decorator with its filter, style and expression is stored.
		assertTrue(ConfigFacade.addDecorator("d1", "告警", "", Arrays.asList(filter), Arrays.asList(style),
				Arrays.asList(new BSHExpression("e1", "return 1;", null))));
		String decorators = ConfigFacade.getDataDecoratorConfig();
		assertTrue(decorators, decorators.contains("<filter>status:up|down</filter>"));
		assertTrue(decorators, decorators.contains("<param-value>0xFF0000</param-value>"));

		BehaviorParam behaviorParam = new BehaviorParam();
		behaviorParam.setName("viewId");
		behaviorParam.setValue("v2");
		Behavior behavior = new Behavior();
		behavior.setType("OpenView");
		behavior.setParams(Arrays.asList(behaviorParam));
		UserInterfaceRule rule = new UserInterfaceRule();
		rule.setId("u1");
		rule.setName("打开");
		rule.setDesc("");
		// The trigger is set by its English name and appears in the rules XML as the triger
		// element.
		rule.setTrigerEnglish("doubleClick");
		rule.setFilterFormat("status:up");
		rule.setBehaviorList(Arrays.asList(behavior));
		assertTrue(facade.addUIRule(rule));
		String rules = facade.getProAndUI();
		assertTrue(rules, rules.contains("<triger>doubleClick</triger>"));
		assertTrue(rules, rules.contains("<behavior-type>OpenView</behavior-type>"));

		// The template body is stored under id t1 with type node added to its root element, and is
		// written to style-template.xml.
		facade.addShapeStyleTemplate("t1", "<StyleTemplate><fill>red</fill></StyleTemplate>");
		assertTrue(facade.getShapeStyleTemplate().contains("<StyleTemplate id=\"t1\" type=\"node\">"));
		assertTrue(FileUtils.readFileToString(new File(work, "conf/modelbuilder/conf/style-template.xml"), "UTF-8")
				.contains("<fill>red</fill>"));

		// uploadView writes the bytes unchanged as conf/modelbuilder/project/v1.xml; the UTF-8
		// round trip checks non-ASCII content survives.
		assertTrue(facade.uploadView("<graphml>视图</graphml>".getBytes("UTF-8"), "v1.xml"));
		assertEquals("<graphml>视图</graphml>",
				FileUtils.readFileToString(new File(work, "conf/modelbuilder/project/v1.xml"), "UTF-8"));
	}

	@Test
	public void propertyKeyThatExistsIsRefused() {
		// addProp returns 1 for a new key and 0 when the key exists; the refused second call
		// leaves the stored value at 1, not 2.
		assertEquals(1, ConfigFacade.addProp("level", "级别", Collections.singletonList("1")));
		assertEquals(0, ConfigFacade.addProp("level", "级别", Collections.singletonList("2")));
		assertTrue(ConfigFacade.getProperties().contains("<value text=\"1\"/>"));
	}
}
