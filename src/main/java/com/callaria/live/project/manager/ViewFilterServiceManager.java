/*
 * Creates one shared manager on the first getInstance call; it loads the named ViewFilterService
 * implementation by reflection and getService returns it. A load or construction error is only
 * logged and the manager is kept, so getService then returns null for good, because the
 * constructor never runs again.
 */
package com.callaria.live.project.manager;

import com.callaria.live.project.ViewFilterService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 描述：ViewFilterServiceImpl管理类
 */

public class ViewFilterServiceManager {

    private static ViewFilterServiceManager instance = null;

    private static final Log logger = LogFactory
            .getLog(ViewFilterServiceManager.class);

    private ViewFilterService viewFilterService;

    public static ViewFilterServiceManager getInstance() {
        if (instance == null) {
            instance = new ViewFilterServiceManager();
        }
        return instance;
    }

    private ViewFilterServiceManager() {

        String serviceImplString = "com.callaria.live.project.impl.ViewFilterServiceImpl";

        Class serviceClass;
        try {
            serviceClass = Class.forName(serviceImplString);
            viewFilterService = (ViewFilterService) serviceClass
                    .newInstance();
        } catch (ClassNotFoundException e) {
            logger.error("无法找到类：" + serviceImplString);
        } catch (InstantiationException e) {
            logger.error("无法构造类" + serviceImplString);
        } catch (IllegalAccessException e) {
            logger.error("无法反射构造类" + serviceImplString);
        }
    }

    public ViewFilterService getService() {

        return this.viewFilterService;
    }

    /**
     * Prints the loaded service, or null when loading failed, as a quick check that the
     * implementation class resolves.
     */
    public static void main(String[] args) {
    	System.out.println(ViewFilterServiceManager.getInstance().getService());
	}

}
