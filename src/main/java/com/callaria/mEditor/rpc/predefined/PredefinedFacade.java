/*
 * Forwards calls to the predefined facade from PredefinedManager, fetching it again on every call
 * instead of holding it in a field. Effect and behavior definitions come from running the named
 * predefinitions "effect" and "behavior" against a model. The generic execute and saveConfig
 * accept any name. Group lookups and the default component predefined name are passed through
 * unchanged.
 */
package com.callaria.mEditor.rpc.predefined;

import com.callaria.live.config.predefined.PredefinedManager;
import com.callaria.live.config.predefined.entity.PredefinedGroup;
import com.callaria.live.graph.entity.ModelItemData;
import com.callaria.live.project.GraphHelper;
import com.callaria.live.util.DocumentHelper;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PredefinedFacade {
	private static final Log logger = LogFactory.getLog(PredefinedFacade.class);
	
	public PredefinedFacade() {
	}
	
	/**
	 * 获取效果定义。
	 * @param model
	 * @return
	 */
	public Object getPreEffectDefine(ModelItemData model) {
		// Unlike getBehaviorPredefined, any exception here reaches the caller.
		Object obj = PredefinedManager.getPredefineFacaded().execute("effect", model);
		return obj;
	}
	
	/**
	 * 获取行为定义，出现异常时返回null。
	 * @param cls
	 * @return
	 */
	public Object getBehaviorPredefined(String cls) {
		Object obj = null;
		
		try {
			// The class string is wrapped into a document with an added root, then turned into
			// model data with an empty string as the first argument, and only then is "behavior"
			// run.
			obj = PredefinedManager.getPredefineFacaded().execute("behavior", GraphHelper.createModeItemData("", DocumentHelper.conventToDocumentAddRoot(cls)));
		} catch (Exception e) {
			logger.warn("执行预定义计算出现异常。");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}
		
		return obj;
	}
	
	public Object execute(String name, ModelItemData model) {
		return PredefinedManager.getPredefineFacaded().execute(name, model);
	}
	
	public void saveConfig(Object obj, String name, String id) {
		PredefinedManager.getPredefineFacaded().saveConfig(obj,name,id);
	}
	
	public List<PredefinedGroup> getAllPredefinedGroup() {
		return PredefinedManager.getPredefineFacaded().getAllPredefinedGroup();
	}

	public PredefinedGroup getPredefinedGroup(String name) {
		return PredefinedManager.getPredefineFacaded().getPredefinedGroup(name);
	}
	
	public void setDefaultComponentPerdefined(String defaultName) {
		PredefinedManager.getPredefineFacaded().setDefaultComponentPerdefined(defaultName);
	}

	public String getDefaultComponentPerdefined() {
		return PredefinedManager.getPredefineFacaded().getDefaultComponentPerdefined();
	}
}
