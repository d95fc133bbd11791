package com.callaria.live.config.predefined;

/**
 * 预定义执行接口。
 */
public interface ToolTipPredefined extends Predefined {
	/**
	 * 默认的分组索引
	 */
	public static final String DEFAuLT_GROUP_INDEX = "default";
}
