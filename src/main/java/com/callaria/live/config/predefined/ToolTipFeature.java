package com.callaria.live.config.predefined;

import com.callaria.live.graph.entity.ModelItemData;

/**
 * TOOLTIP功能接口。
 */
public interface ToolTipFeature {
	/**
	 * 获得分组 ToolTip 信息。
	 * @param item 模型项对象。
	 * @return TOOLTIP 信息
	 */
	String getGroupToolTip(ModelItemData item);
	
	/**
	 * 获得动作 ToolTip 信息。
	 * @param item 模型项对象。
	 * @return TOOLTIP 信息集合，多个位置显示不同的信息。
	 */
	String getActionToopTip(ModelItemData item);
}
