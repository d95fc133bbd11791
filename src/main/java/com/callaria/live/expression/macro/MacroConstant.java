/*
 * Shared string keys for chart settings and three static ComponentAttribute instances. Each
 * attribute pairs a code (resource, chart, subview) with a label, and each static instance is
 * shared by every class that uses it.
 */
package com.callaria.live.expression.macro;

import com.callaria.live.component.entity.ComponentAttribute;

public class MacroConstant {
	public static final String CHAT_TYPE = "chatType";
	public static final String CHAT_CONFIG_DATA = "chatConfigData";
	public static final String CHAT_DATA = "chat";
	
	public static final ComponentAttribute COREDB_RES_ID = new ComponentAttribute("resource","关联CoreDB资源ID");
	public static final ComponentAttribute CHART = new ComponentAttribute("chart","图表属性");
	public static final ComponentAttribute SUBVIEW = new ComponentAttribute("subview","子视图ID");
}
