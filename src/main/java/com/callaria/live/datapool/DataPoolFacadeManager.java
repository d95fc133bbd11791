/*
 * Static access point to the DataPool that registered itself during its own init. The cache and
 * pool facades are handed out while the pool is enabled, and the calculation and listener units
 * only while it is running; otherwise each getter logs an error and returns null. It also keeps
 * the InitFeature callbacks for the pool's start.
 */
package com.callaria.live.datapool;

import com.callaria.live.datapool.calculate.CalControl;
import com.callaria.live.datapool.facade.DataCacheFacade;
import com.callaria.live.datapool.facade.DataPoolFacade;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 外观通道管理
 */
public class DataPoolFacadeManager {

	/**
	 * Set by DataPool.init, so the last pool constructed is the one served.
	 */
	static DataPool dataPool;

	private static final Log logger = LogFactory
			.getLog(DataPoolFacadeManager.class);

	private static List<InitFeature> initFeatures = new ArrayList<InitFeature>();

	public static DataCacheFacade getDataCacheFacade() {

		if (dataPool != null && dataPool.enable) {
			return dataPool;
		}
		logger.error("数据池或者数据池监听服务已关闭，不能获取数据池 的缓存服务.");
		return null;
	}

	public static DataPoolFacade getDataPoolFacade() {
		if (dataPool != null && dataPool.enable) {
			return dataPool;
		}
		logger.error("数据池或者数据池监听服务已关闭，不能获取数据池服务.");
		return null;
	}

	// 只有在数据池模块才能用
	public static CalControl getCalControl() {
		if (dataPool == null || !dataPool.isRunning()) {
			logger.error("数据池已关闭，不能获取计算服务.");
			return null;
		}

		return dataPool == null ? null : dataPool.calControl;
	}

	// 只有在数据池模块才能用
	public static ListenerManager getListenerManager() {
		if (dataPool == null || !dataPool.isRunning()
				|| !dataPool.listenerManager.isRunning()) {
			logger.error("数据池或者数据池监听服务已关闭，不能获取数据池的监听服务.");
			return null;
		}

		return dataPool == null ? null : dataPool.listenerManager;

	}

	/**
	 * Needs a registered pool, since the pool field is read without a null check. Before the first
	 * start completes, the feature is called at once with success or failure according to
	 * isRunning(); after that it is only stored.
	 */
	public static void addInitFeature(final InitFeature feature) {

		if (dataPool.isFristRun) {
			// 当前没有启动
			if (dataPool.isRunning()) {
				feature.onInitSuccessed();
			} else {
				feature.onInitFailed();
			}
		}
		initFeatures.add(feature);
	}

	public static void removeInitFeature(final InitFeature feature) {
		initFeatures.remove(feature);
	}

	/**
	 * Returns the live list, so changes made through it affect the registered features.
	 */
	static List<InitFeature> getFeatures() {
		return initFeatures;
	}
}
