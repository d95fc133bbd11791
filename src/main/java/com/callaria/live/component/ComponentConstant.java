/*
 * String constants for one component type, four data constraint kinds, three default attribute
 * names and one attribute data show type, each value a lower-case word matching its constant's
 * suffix.
 */
package com.callaria.live.component;

public class ComponentConstant {

	// 组件类型
	public static final String COMPONENT_TYPE_NORMAL = "normal";

	// 数据约束类型
	public static final String DATA_CONSTRAINT_TYPE_DATASOURCE = "datasource";
	public static final String DATA_CONSTRAINT_TYPE_DATASET = "dataset";
	public static final String DATA_CONSTRAINT_TYPE_DIMENSION = "dimension";
	public static final String DATA_CONSTRAINT_TYPE_MEASURE = "measure";

	// 默认属性定义
	public static final String COMPONENT_ATTR_NAME_RESOURCE = "resource";
	public static final String COMPONENT_ATTR_NAME_CHART = "chart";
	public static final String COMPONENT_ATTR_NAME_SUBVIEW = "subview";


	// 属性数据展示类型
	public static final String ATTR_DATA_SHOWTYPE_INPUT = "input";
}
