package com.callaria.live.config.predefined;

/**
 * 组件预定义。
 */
public interface ComponentPredefined extends Predefined {
	
}
