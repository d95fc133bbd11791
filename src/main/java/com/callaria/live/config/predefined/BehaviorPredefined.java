package com.callaria.live.config.predefined;

/**
 * 预定义行为执行接口。
 */
public interface BehaviorPredefined extends Predefined {
	
}
