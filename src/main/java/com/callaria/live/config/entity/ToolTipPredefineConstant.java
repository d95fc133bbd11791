package com.callaria.live.config.entity;

/**
 * Fixed key names for reading shared tooltip settings, in three groups: properties, performance
 * and status. Each group has the same four keys, for code path, render type, expression and name.
 */
public class ToolTipPredefineConstant {
	// 固定的公共提示信息属性取值路径 
	public final static String PROP_PROP_CODEPATH = "propertiesCodePath"; // 固定取值路径
	public final static String PROP_PROP_RENDERTYPE = "propertiesRenderType"; // 取值路径对应的展现方式
	public final static String PROP_PROP_EXPRESSION = "propertiesExpression"; // 取值路径对应表达式
	public final static String PROP_PROP_NAME = "propertiesName"; // 取值路径对应的名称

	// 固定的公共提示性能信息属性取值路径 
	public final static String PROP_PERF_CODEPATH = "perfsCodePath"; // 固定取性能值路径
	public final static String PROP_PERF_RENDERTYPE = "perfsRenderType"; // 取值路径对应的展现方式 
	public final static String PROP_PERF_EXPRESSION = "perfsExpression"; // 取值路径对应表达式
	public final static String PROP_PERF_NAME = "perfsName"; // 取值路径对应的性能名称

	// 固定的公共提示状态信息属性路径  
	public final static String PROP_STATUS_CODEPATH = "statusCodePath"; // 固定取状态值路径
	public final static String PROP_STATUS_RENDERTYPE = "statusRenderType"; // 取值路径对应的展现方式
	public final static String PROP_STATUS_EXPRESSION = "statusExpression"; // 取值路径对应表达式
	public final static String PROP_STATUS_NAME = "statusName"; // 取值路径对应的状态名称
}
