/*
 * Holds a fixed effect identifier string and the name of the alert level field.
 */
package com.callaria.live.constant;

public class AlertLevelEffectConstant {
	public static final String EFFECT_ID = "8e5dbf4c-e26e-41a7-93cf-008268351c65";
	//告警等级字段名
	public static final String FIELD_LEVEL = "level";
}
