/*
 * Forwards organization loading and saving, the about text, the rule configuration and toolbar
 * visibility to the GlobalConfiger taken from ConfigManager.
 */
package com.callaria.mEditor.rpc.globalInfo;

import com.callaria.live.config.ConfigManager;
import com.callaria.live.config.entity.Organization;
import com.callaria.live.config.impl.GlobalConfiger;

import java.util.List;

public class GlobalInfoFacade {
	/**
	 * Fetched once when the facade is constructed; every method of this instance uses that same
	 * reference.
	 */
	private GlobalConfiger globalConfiger = ConfigManager.getInstance().getGlobalConfiger();

	/**
	 * 获取所有机构信息
	 */
	public List<Organization> getAllOrganizations() {
		return globalConfiger.loadOrganizations();
	}

	public void saveOrganizations(List<Organization> saveOrgns) {
		globalConfiger.saveOrganization(saveOrgns);
	}
	
	public String getAboutInfo() {
		return this.globalConfiger.getAboutInfo();
	}
	
	public String getRuleConfig() {
		return this.globalConfiger.getRuleConfig();
	}

	public boolean showToolBar() {
		return this.globalConfiger.showViewToolBar();
	}
}
