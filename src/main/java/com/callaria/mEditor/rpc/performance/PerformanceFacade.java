/*
 * Serves tooltip text and performance and state item lists to the editor by delegating to shared
 * instances. The constructor gets the tooltip configer and the data source query once, so a facade
 * keeps the instances those getters returned at that moment. The predefined facade is fetched from
 * PredefinedManager on each call. Tooltip lookups and saves go through it under the name
 * "toolTip". Item lists fetched by class id are stamped with the caller's root code path before
 * they are returned.
 */
package com.callaria.mEditor.rpc.performance;

import com.callaria.live.config.ConfigManager;
import com.callaria.live.config.entity.ToolTipDisItem;
import com.callaria.live.config.impl.ToolTipConfiger;
import com.callaria.live.config.predefined.PredefinedManager;
import com.callaria.live.config.predefined.impl.ResIdToolTipPredefined;
import com.callaria.live.datasource.DataSourceQuery;
import com.callaria.live.datasource.entity.PerformanceItemModel;
import com.callaria.live.datasource.entity.StateItemModel;
import com.callaria.live.graph.entity.ModelItemData;

import java.util.List;
import java.util.Map;

public class PerformanceFacade {
	private ToolTipConfiger toolTipConfiger;
	private DataSourceQuery dataSourceQuery;
	private ResIdToolTipPredefined resIdToolTipPredefined;
	
	public PerformanceFacade() {
		this.toolTipConfiger = ConfigManager.getInstance().getToolTipConfiger();
		this.dataSourceQuery = DataSourceQuery.getInstance();
		this.resIdToolTipPredefined = new ResIdToolTipPredefined();
	}

	/**
	 * 获取资源的帮助提示信息
	 * @param model 数据对象
	 * @return 提示信息，无结果时为null
	 */
	public String getResourceToolTip(ModelItemData model, String subGraphId, Map propertyMap) {
		// Runs the "toolTip" predefinition against the model. A non-null result is turned into
		// text with toString, so a result that is not a String comes back as its string form, and
		// a missing result stays null.
		Object ret = PredefinedManager.getPredefineFacaded().execute("toolTip",
				model);
		return ret == null ? null : ret.toString();
	}
	
	public Map<String, String> getToolTipWarnData(String subGraphId) {
		return toolTipConfiger.getToolTipWarnData(subGraphId);
	}
	
	public List<ToolTipDisItem> getToolTipByClzCode(String clzCode) {
		return resIdToolTipPredefined.getToolTipByClzCode(clzCode);
	}
	
	public void upgradeToolTipDefine() {
	}
	
	/**
	 * 此处设置根CodePath为传入参数。
	 * @param codePath 根CodePath
	 */
	public List<PerformanceItemModel> getPerformanceItems(String clzId, String codePath) {
		List<PerformanceItemModel> piList = dataSourceQuery.getPerfItemsByClassId(clzId);
		// A null list from the query is returned as null. Otherwise each item is changed in place,
		// so the returned objects carry codePath as their root performance path.
		if (piList != null) {
			for (PerformanceItemModel pi : piList) {
				pi.setRootPerfPath(codePath);
			}
		}		
		return piList;
	}
	
	/**
	 * 此处设置根CodePath为传入参数。
	 * @param codePath 根CodePath
	 */
	public List<StateItemModel> getStateItems(String clzId, String codePath) {
		List<StateItemModel> stateList = dataSourceQuery.getStateItemsByClassId(clzId);
		// Same pattern as getPerformanceItems: a null list passes through, and otherwise every
		// state item gets codePath as its root state path.
		if (stateList != null) {
			for (StateItemModel state : stateList) {
				state.setRootStatePath(codePath);
			}
		}		
		return stateList;
	}
	
	/**
	 * 保存资源状态显示信息
	 * @param saveItems
	 */
	public void saveToolTipDisItems(Map<String, Map<String, List<ToolTipDisItem>>> saveItems) {
		// The nested map is handed over as is, saved under predefinition "toolTip" with the id
		// "resource".
		PredefinedManager.getPredefineFacaded().saveConfig(saveItems, "toolTip", "resource");
	}
}
