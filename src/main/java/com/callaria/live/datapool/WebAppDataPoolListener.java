/*
 * Servlet context listener that prepares the data pool and its related managers when the web app
 * starts, and shuts the pool down when it stops. Startup runs these steps in order: the version
 * step, each feature's onStart, the manager initializations and cache clearing. It then creates
 * and starts the pool. Features then get onInitSuccessed, or onInitFailed if any step throws.
 */
package com.callaria.live.datapool;

import com.callaria.live.component.ComponentManager;
import com.callaria.live.config.predefined.PredefinedManager;
import com.callaria.live.project.GraphManager;
import com.callaria.live.project.ProjectManager;
import com.callaria.live.version.VersionManager;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 应用启动时加载,服务关闭时销毁数据池的监听器
 * 
 */
public class WebAppDataPoolListener implements ServletContextListener {

	private static final Log logger = LogFactory.getLog(WebAppDataPoolListener.class);
	
	/**
	 * Static, so one pool is shared by every instance of this listener and survives repeated
	 * initialization calls.
	 */
	private static com.callaria.live.datapool.DataPool dataPool;

	public void contextDestroyed(ServletContextEvent servletContextEvent) {
		if (dataPool != null){
			dataPool.shutdown();
		}
	}

	public void contextInitialized(ServletContextEvent servletContextEvent) {
		try {
			VersionManager.getInstance().execute();
			for (InitFeature feature : DataPoolFacadeManager.getFeatures())
				feature.onStart();
			
			ComponentManager.initComponentManager();
			GraphManager.initGraphManager();
			ProjectManager.getInstance().clearTempView();
			PredefinedManager.initPredefinedManager();
			SubGraphWarnIOHandle.clearCache();
			// If the pool is already running, startup stops here, and features receive neither the
			// success nor the failure callback.
			if (dataPool != null && dataPool.isRunning())
				return;

			String poolDiskPath = servletContextEvent.getServletContext()
					.getInitParameter("dataPoolDiskPath");
			// The dataPoolDiskPath init parameter is resolved against the web app's real root
			// path; a blank or absent parameter gives null.
			if (poolDiskPath != null && !poolDiskPath.trim().equals("")) {
				poolDiskPath = servletContextEvent.getServletContext().getRealPath("")
						+ "/" + poolDiskPath;
			} else {
				poolDiskPath = null;
			}
			if (dataPool == null)
				dataPool = new DataPool(poolDiskPath);

			dataPool.start();
			for (InitFeature feature : DataPoolFacadeManager.getFeatures())
				feature.onInitSuccessed();
		} catch (Exception e) {
			for (InitFeature feature : DataPoolFacadeManager.getFeatures())
				feature.onInitFailed();
			logger.error("web中启动数据池出现异常,将会导致查看视图无法显示渲染的问题,错误：", e);
		}
	}

}
