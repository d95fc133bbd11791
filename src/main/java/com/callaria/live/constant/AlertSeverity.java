/*
 * Alert severities as integers, rising by ten from information (10) to critical (50), so a larger
 * number means a more severe alert.
 */
package com.callaria.live.constant;

/**
 * 告警级别常量定义。
 */
public class AlertSeverity {

	public static int INFORMATION = 10;
	public static int WARNING = 20;
	public static int MINOR = 30;
	public static int MAJOR = 40;
	public static int CRITICAL = 50;
}
