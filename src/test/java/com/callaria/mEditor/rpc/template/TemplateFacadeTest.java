/*
 * Creates a behaviour template, an effect template and an effect that refers to that template by
 * id. It reloads the three configers from disk and checks that ids, default values, the expression
 * and the property value come back. The second test creates a project marked as a template, adds a
 * template view and saves GraphML whose graph data carries a graphParameterEntry.
 * getAllGraphTemplate must then return a group typed by the project id, whose template holds that
 * parameter as a property. Deleting an effect with an empty id must throw
 * IllegalArgumentException.
 */
package com.callaria.mEditor.rpc.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callaria.live.config.ConfigManager;
import com.callaria.live.config.entity.BehaviorParam;
import com.callaria.live.config.entity.BehaviorTemplate;
import com.callaria.live.config.entity.Effect;
import com.callaria.live.config.entity.EffectProperty;
import com.callaria.live.config.entity.EffectTemplate;
import com.callaria.live.config.entity.GraphTemplate;
import com.callaria.live.config.entity.GraphTemplateGroup;
import com.callaria.live.config.entity.GraphTemplateProperty;
import com.callaria.live.project.entity.Project;
import com.callaria.mEditor.rpc.project.ProjectFacade;
import com.callaria.mEditor.rpc.view.GraphViewFacade;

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
 * Behaviour and effect templates, effects and graph templates.
 */
public class TemplateFacadeTest {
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
	public void templatesAndEffectsAreAddedAndReadBack() throws Exception {
		TemplateFacade facade = new TemplateFacade();
		BehaviorParam param = new BehaviorParam();
		param.setKey("viewId");
		param.setName("视图");
		// Two default values are added in order, and they must read back as the list v1, v2.
		param.addDefautlVal("v1");
		param.addDefautlVal("v2");
		BehaviorTemplate behavior = new BehaviorTemplate();
		behavior.setName("打开视图");
		behavior.setDesc("");
		behavior.setType("OpenView");
		behavior.addParam(param);
		String behaviorId = facade.createBehaviorTemplate(behavior);

		EffectProperty code = new EffectProperty();
		// $Color$ is the placeholder the expression below uses, and the effect later supplies its
		// value under the same code.
		code.setCode("$Color$");
		code.setName("颜色");
		EffectTemplate template = new EffectTemplate();
		template.setName("填充");
		template.setType("fill");
		template.setExpression("retMap.put(\"color\", $Color$);");
		template.getPropertyList().add(code);
		String templateId = facade.createEffectTemplate(template);

		EffectProperty value = new EffectProperty();
		value.setCode("$Color$");
		value.setValue("0xFF0000");
		Effect effect = new Effect();
		effect.setName("红色填充");
		// The effect refers to the template by the id createEffectTemplate returned.
		effect.setTemplateId(templateId);
		effect.setType("fill");
		effect.setPropertyList(new ArrayList<EffectProperty>(Arrays.asList(value)));
		String effectId = facade.createEffect(effect);

		// Read back from the files, loaded again as the configers do when a file changes on disk.
		ConfigManager manager = ConfigManager.getInstance();
		manager.getBehaviorConfiger().load();
		manager.getEffectTemplateConfiger().load();
		manager.getEffectConfiger().load();
		// The new behaviour template is expected first in the list once the file is read again.
		BehaviorTemplate readBehavior = facade.getBehaviorTemplates().get(0);
		assertEquals(behaviorId, readBehavior.getId());
		assertEquals(Arrays.asList("v1", "v2"), readBehavior.getParams().get(0).getDefaultVal());
		EffectTemplate readTemplate = facade.getEffectTemplates().get(0);
		assertEquals(templateId, readTemplate.getId());
		assertEquals("retMap.put(\"color\", $Color$);", readTemplate.getExpression());
		// The new effect is expected at index 1 of the effects list.
		Effect readEffect = facade.getEffects().get(1);
		assertEquals(effectId, readEffect.getId());
		assertEquals("0xFF0000", readEffect.getPropertyList().get(0).getValue());
	}

	@Test
	public void templateViewsAreGraphTemplates() throws Exception {
		ProjectFacade projects = new ProjectFacade();
		Project project = new Project();
		project.setName("机房模板");
		project.setIsTemplate(true);
		project.setVisible(true);
		String projectId = projects.createProject(project);
		String viewId = projects.createTemplateView("room", "机房", projectId);
		GraphViewFacade.save(viewId, "<graphml><key id=\"d0\" for=\"graph\" attr.name=\"data\"/><graph id=\"G\">"
				+ "<data key=\"d0\"><![CDATA[<graphParameterEntry code=\"$ip\" name=\"IP\" value=\"127.0.0.1\"/>]]></data>"
				+ "<node id=\"n1\"/></graph></graphml>");

		List<GraphTemplateGroup> groups = new TemplateFacade().getAllGraphTemplate();
		// Graph templates are grouped by project, and the group's type is the id of the template
		// project.
		assertEquals(projectId, groups.get(0).getType());
		GraphTemplate template = groups.get(0).getGraphTemplates().get(0);
		assertEquals("机房", template.getName());
		GraphTemplateProperty property = (GraphTemplateProperty) template.getAllProperty().get(0);
		assertEquals("$ip", property.getCode());
		assertEquals("127.0.0.1", property.getValue());
	}

	@Test(expected = IllegalArgumentException.class)
	public void deleteEffectWithoutIdIsRefused() {
		new TemplateFacade().deleteEffect("");
	}
}
