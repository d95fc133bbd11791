/*
 * Holds shared string keys for graph data: a graph ID key, keys grouped under the view parameter
 * heading, and entry and entity names grouped under the attribute value heading.
 */
package com.callaria.live.graph;

public class GraphConstant {

	/**
	 * The value is graphID with an upper-case ID, while the constant is GRAPH_ID; keys match by
	 * exact string.
	 */
	public static final String GRAPH_ID = "graphID";

	// 视图参数
	public static final String UD_DATA = "data";

	public static final String UD_EFFECT = "effect";

	public static final String UD_BEHAVIOR = "behavior";

	/**
	 * Five mouse event keys follow: click, double click, over, out and menu.
	 */
	public static final String UD_B_MOUSE_CLICK = "mouseClick";

	public static final String UD_B_MOUSE_DBCLICK = "mouseDBClick";

	public static final String UD_B_MOUSE_OVER = "mouseOver";

	public static final String UD_B_MOUSE_OUT = "mouseOut";

	public static final String UD_B_MOUSE_MENU = "mouseMenu";

	public static final String UD_PROCESS = "process";

	public static final String UD_TEMPLATE = "template";

	// 视图属性值定义
	public static final String TAG_MODELITEM_BEHAVIOR_ENTRY = "modelItemBehaviorEntry";

	public static final String TAG_MODELITEM_EFFECT_ENTRY = "modelItemEffectEntry";

	public static final String TAG_MODELITEM_DATA_ENTRY = "modelItemDataEntry";

	public static final String TAG_MODELITEM_PIVOT_ENTRY = "modelItemPivotEntry";

	public static final String TAG_MODELITEM_PARAMETER_ENTRY="modelItemParameterEntry";

	public static final String TAG_MODELITEM_ARGUMENT_ENTRY="modelItemArgumentEntry";
	
	public static final String TAG_MODELITEM_FILTER_ENTRY="modelItemFilterEntry";
	public static final String TAG_MODEL_DATA_ENTiTY="modelDataEntity";
	public static final String TAG_DATA_ENTITY="dataEntity";
	public static final String TAG_PROCESSOR = "graphProcessor";
	public static final String TAG_PROCESSOR_PARAM = "graphProcessParam";
	/**
	 * UD_GRAPH_DATA holds the same string as UD_DATA, so the two constants name one and the same
	 * key.
	 */
	public static final String UD_GRAPH_DATA = "data";
	public static final String TAG_GRAPH_PARAMETER_ENTRY = "graphParameterEntry";
}
