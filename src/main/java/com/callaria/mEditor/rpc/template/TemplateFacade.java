/*
 * Forwards behavior template, effect template and behavior-effect mapping calls to the matching
 * configer of the shared ConfigManager, and builds graph view templates from template projects.
 * getAllGraphTemplate groups the views of every template project, and getGraphTemplateById takes
 * one view by id; both pass each View to assmebleGraphTemplate. That helper copies id, name and
 * icon, loads the stored graph by view id and turns its parameters into properties. It logs any
 * load failure and still returns the template.
 */
package com.callaria.mEditor.rpc.template;

import com.callaria.live.config.ConfigManager;
import com.callaria.live.config.ViewTemplateHelper;
import com.callaria.live.config.entity.BehaviorTemplate;
import com.callaria.live.config.entity.Effect;
import com.callaria.live.config.entity.EffectTemplate;
import com.callaria.live.config.entity.GraphTemplate;
import com.callaria.live.config.entity.GraphTemplateGroup;
import com.callaria.live.config.entity.GraphTemplateProperty;
import com.callaria.live.graph.entity.GraphData;
import com.callaria.live.graph.entity.GraphObject;
import com.callaria.live.graph.entity.GraphParameterEntry;
import com.callaria.live.project.GraphManager;
import com.callaria.live.project.ProjectManager;
import com.callaria.live.project.entity.Project;
import com.callaria.live.project.entity.View;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 模板定义
 */
public class TemplateFacade {
	private static Log logger = LogFactory.getLog(TemplateFacade.class);
	private ConfigManager configManager;

	public TemplateFacade() {
		// Only the manager is cached; each method asks it for the relevant configer again on every
		// call.
		this.configManager = ConfigManager.getInstance();
	}

	/**
	 * 获取行为模板列表
	 * 
	 * @return
	 */
	public List<BehaviorTemplate> getBehaviorTemplates() {
		return configManager.getBehaviorConfiger().getAll();
	}

	/**
	 * 删除行为模板
	 * 
	 * @param templateId
	 */
	public void deleteBehaviorTemplate(String templateId) {
		configManager.getBehaviorConfiger().delete(templateId);
	}

	/**
	 * 新增行为模板
	 * 
	 * @param bean
	 */
	public String createBehaviorTemplate(BehaviorTemplate bean) {
		return configManager.getBehaviorConfiger().add(bean);
	}

	/**
	 * 更新行为模板
	 * 
	 * @param bean
	 */
	public void updateBehaviorTemplate(BehaviorTemplate bean) {
		configManager.getBehaviorConfiger().update(bean);
	}

	/**
	 * 新增效果模板
	 * 
	 * @param bean
	 */
	public String createEffectTemplate(EffectTemplate bean) {
		return configManager.getEffectTemplateConfiger().add(bean);
	}

	/**
	 * 获取效果模板列表
	 * 
	 * @return
	 */
	public List<EffectTemplate> getEffectTemplates() {
		return configManager.getEffectTemplateConfiger().getAll();
	}

	/**
	 * 更新效果模板
	 * 
	 * @param bean
	 */
	public void updateEffectTemplate(EffectTemplate bean) {
		configManager.getEffectTemplateConfiger().update(bean);
	}

	/**
	 * 新增行为效果映射
	 * 
	 * @param bean
	 */
	public String createEffect(Effect bean) {
		return configManager.getEffectConfiger().add(bean);
	}

	/**
	 * 获取行为效果映射列表[行为和效果二维关系]
	 * 
	 * @return
	 */
	public List<Effect> getEffects() {
		return configManager.getEffectConfiger().getAll();
	}

	/**
	 * 更新行为效果映射
	 * 
	 * @param bean
	 */
	public void updateEffect(Effect bean) {
		configManager.getEffectConfiger().update(bean);
	}

	/**
	 * 删除行为效果映射
	 * 
	 * @param id
	 */
	public void deleteEffect(String id) {
		configManager.getEffectConfiger().delete(id);
	}

	/**
	 * 获取监控视图模板数据
	 * 
	 * @return
	 */
	public List<GraphTemplateGroup> getAllGraphTemplate() {
		// Each project becomes one group whose type is the project id and whose name is the
		// project name, and its views are added in the order getViewArray returns them.
		List<Project> projects = ProjectManager.getInstance().getTemplateProjects(null);
		List<GraphTemplateGroup> templateGroups = new ArrayList<GraphTemplateGroup>();
		for (Project project : projects) {
			GraphTemplateGroup templateGroup = new GraphTemplateGroup();
			templateGroup.setType(project.getId());
			templateGroup.setName(project.getName());
			for (View view : project.getViewArray()) {
				GraphTemplate template = assmebleGraphTemplate(view);
				templateGroup.addGraphTemplate(template);
			}
			templateGroups.add(templateGroup);
		}
		return templateGroups;
	}

	/**
	 * 根据ID获取监控视图模板数据
	 * 
	 * @return
	 */
	public GraphTemplate getGraphTemplateById(String viewId) {
		View view = ProjectManager.getInstance().getViewById(viewId);
		GraphTemplate template = assmebleGraphTemplate(view);
		return template;
	}

	/**
	 * 装配视图模板
	 * 
	 * @param view
	 * @return
	 */
	private GraphTemplate assmebleGraphTemplate(View view) {
		GraphTemplate template = new GraphTemplate();
		template.setId(view.getId());
		template.setName(view.getName());
		// A null or empty icon name falls back to "default", so icon "" reads the icon context for
		// "default", while a name such as "server" is read as given.
		template.setIcon(ViewTemplateHelper.readIconContext((view.getIcon() == null || view.getIcon().equals("")) ? "default" : view.getIcon()));
		try {
			// The graph is looked up by the view id just copied, so the template id and the graph
			// object id are the same value.
			GraphObject graphObject = GraphManager.getGraphFacade().loadGraphObject(template.getId());
			// A missing graph object is not treated as an error: only a debug message is written,
			// and the template keeps no properties.
			if (graphObject == null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("视图[名称：" + view.getName() + "，ID：" + template.getId() + "]，描述信息未找到。");
                }
			} else {
				GraphData graphData = graphObject.getGraphData();
				if (graphData != null) {
					// Each parameter entry maps to one property with its code, name and value
					// copied, and entry order is kept.
					for (GraphParameterEntry parameterEntry : graphData.getParameters()) {
						GraphTemplateProperty templateProperty = new GraphTemplateProperty();
						templateProperty.setCode(parameterEntry.getCode());
						templateProperty.setName(parameterEntry.getName());
						templateProperty.setValue(parameterEntry.getValue());
						template.addProperty(templateProperty);
					}
				}
			}
		} catch (Exception e) {
            // Any exception, including runtime ones from the loaders, is reduced to a warning,
            // with the stack trace logged only at debug level. Properties added before the failure
            // stay on the returned template.
            logger.warn("转换视图业务对象失败。");
            if (logger.isDebugEnabled()) {
                logger.debug("", e);
            }
		}
		return template;
	}
}
