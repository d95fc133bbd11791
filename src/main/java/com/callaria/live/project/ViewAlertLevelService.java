package com.callaria.live.project;

/**
 * 视图告警级别服务接口，当视图的告警级别需要扩展时，可以实现该接口
 */
public interface ViewAlertLevelService {
	/**
	 * 返回指定视图ID的告警级别。
	 * @param viewId
	 *            视图ID
	 * @return 当视图有告警时，该接口应当返回视图最高的告警级别（整数型）。
	 */
	int getLevel(String viewId);

}
