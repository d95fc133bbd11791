package com.callaria.live.config.predefined;

/**
 * 特殊效果预定义执行接口。
 */
public interface EffectPredefined extends Predefined {
	
}
