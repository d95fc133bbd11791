/*
 * Eagerly created holder for the application's configuration loaders, one of each kind. The
 * constructor loads every loader and starts its file monitor in a fixed order, so the getters
 * return loaders that are already populated and watching their files.
 */
package com.callaria.live.config;

import com.callaria.live.config.impl.BehaviorConfiger;
import com.callaria.live.config.impl.EditRuleConfiger;
import com.callaria.live.config.impl.EffectConfiger;
import com.callaria.live.config.impl.EffectTemplateConfiger;
import com.callaria.live.config.impl.GlobalConfiger;
import com.callaria.live.config.impl.StencilDefineConfiger;
import com.callaria.live.config.impl.StyleTemplateConfiger;
import com.callaria.live.config.impl.ToolTipConfiger;

public class ConfigManager {

	/**
	 * Built when the class initializes, which runs every load and starts every monitor at that
	 * point.
	 */
	private static ConfigManager instance = new ConfigManager();

	public static ConfigManager getInstance() {
		return instance;
	}

	private ToolTipConfiger toolTipConfiger = new ToolTipConfiger();

	private EffectConfiger effectConfiger = new EffectConfiger();

	private EffectTemplateConfiger effectTemplateConfiger = new EffectTemplateConfiger();

	private GlobalConfiger globalConfiger = new GlobalConfiger();

	private StyleTemplateConfiger styleTemplateConfiger = new StyleTemplateConfiger();

	private BehaviorConfiger behaviorConfiger = new BehaviorConfiger();

	private StencilDefineConfiger stencilDefineConfiger = new StencilDefineConfiger();
	
	private EditRuleConfiger editRuleConfiger = new EditRuleConfiger();

	/**
	 * Field initializers run before this body, so every configer exists by the time initConfiger
	 * is called. Being public, each extra instance makes its own loaders and starts its own
	 * monitors.
	 */
	public ConfigManager() {
		// Each loader is loaded and gets its monitor started before the next one begins, in the
		// order of the calls below.
		initConfiger(editRuleConfiger);
		initConfiger(toolTipConfiger);
		initConfiger(behaviorConfiger);
		initConfiger(effectConfiger);
		initConfiger(effectTemplateConfiger);
		initConfiger(globalConfiger);
		initConfiger(styleTemplateConfiger);
		initConfiger(stencilDefineConfiger);
	}	
	
	public EditRuleConfiger getEditRuleConfiger(){
		return editRuleConfiger;
	}

	public ToolTipConfiger getToolTipConfiger() {
		return toolTipConfiger;
	}

	public EffectConfiger getEffectConfiger() {
		return effectConfiger;
	}

	public GlobalConfiger getGlobalConfiger() {
		return globalConfiger;
	}

	public StyleTemplateConfiger getStyleTemplateConfiger() {
		return styleTemplateConfiger;
	}

	public BehaviorConfiger getBehaviorConfiger() {
		return behaviorConfiger;
	}

	public StencilDefineConfiger getStencilDefineConfiger() {
		return stencilDefineConfiger;
	}

	public EffectTemplateConfiger getEffectTemplateConfiger() {
		return effectTemplateConfiger;
	}

	// 加载配置并监控配置文件的变化
	private void initConfiger(AbstractConfiger configer) {
		// Loading comes first so that the configuration is in place before any change event can
		// trigger a reload.
		configer.load();
		configer.monitorFile();
	}

}
