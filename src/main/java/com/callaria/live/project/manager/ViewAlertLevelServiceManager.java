/*
 * Creates one shared manager on the first getInstance call; its constructor loads the named
 * ViewAlertLevelService implementation by reflection and getService hands that object out. If the
 * class cannot be found or built, the error is only logged. The manager is kept anyway, so
 * getService returns null for the rest of the run, because construction is not repeated.
 */
package com.callaria.live.project.manager;

import com.callaria.live.project.ViewAlertLevelService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 描述：ViewAlertLevelServiceImpl管理类
 */

public class ViewAlertLevelServiceManager {

    private static ViewAlertLevelServiceManager instance = null;

    private static final Log logger = LogFactory
            .getLog(ViewAlertLevelServiceManager.class);

    private ViewAlertLevelService viewAlertLevelService;

    public static ViewAlertLevelServiceManager getInstance() {
        if (instance == null) {
            instance = new ViewAlertLevelServiceManager();
        }
        return instance;
    }

    private ViewAlertLevelServiceManager() {

        String serviceImplString = "com.callaria.live.project.impl.ViewAlertLevelServiceImpl";

        Class serviceClass;
        try {
            serviceClass = Class.forName(serviceImplString);
            // newInstance needs a public no-argument constructor. If the class does not implement
            // ViewAlertLevelService, the cast throws ClassCastException, which is not caught here.
            viewAlertLevelService = (ViewAlertLevelService) serviceClass
                    .newInstance();
        } catch (ClassNotFoundException e) {
            logger.error("无法找到类：" + serviceImplString);
        } catch (InstantiationException e) {
            logger.error("无法构造类" + serviceImplString);
        } catch (IllegalAccessException e) {
            logger.error("无法反射构造类" + serviceImplString);
        }
    }

    public ViewAlertLevelService getService() {

        return this.viewAlertLevelService;
    }

}
