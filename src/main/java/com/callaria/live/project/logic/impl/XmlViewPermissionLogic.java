/*
 * Adds permission bookkeeping on top of the XML view storage. After the stored view is created,
 * deleted or updated, the view is registered with, removed from or updated in the
 * ProjectPermission object. This happens only when the global configuration's UM flag is on and a
 * ProjectPermission is available. Loading is passed straight through.
 */
package com.callaria.live.project.logic.impl;

import com.callaria.live.config.ConfigManager;
import com.callaria.live.project.ProjectHandlerManager;
import com.callaria.live.project.ProjectPermission;
import com.callaria.live.project.entity.View;

import flex.messaging.FlexContext;
import flex.messaging.FlexSession;

/**
 * 通过统一管理平台控制视图权限
 */
public class XmlViewPermissionLogic extends XmlViewLogic {
    @Override
    public String createView(View view) {
        String id = super.createView(view);
        // A failed create returns before any registration, so permissions are not told about a
        // view that was not stored.
        if (id == null) return null;
        boolean isApplyUM = ConfigManager.getInstance().getGlobalConfiger().getUMConfig();
        if (isApplyUM) {
            ProjectPermission permission = ProjectHandlerManager.getInstance().getProjectPermission();
            if (permission != null) {
                FlexSession fs = FlexContext.getFlexSession();
                String domainId = null;
                // The domain id comes from the current Flex session attribute domainId; without a
                // session it stays null and is passed as null.
                if (fs != null) domainId = (String) fs.getAttribute("domainId");
                permission.registerView(view, domainId);
            }
        }
        return id;
    }

    @Override
    public void deleteView(String id, boolean template) {
        super.deleteView(id, template);
        boolean isApplyUM = ConfigManager.getInstance().getGlobalConfiger().getUMConfig();
        if (isApplyUM) {
            ProjectPermission permission = ProjectHandlerManager.getInstance().getProjectPermission();
            if (permission != null) permission.delteView(id);
        }
    }

    @Override
    public View loadView(String id, boolean template) {
        View view = super.loadView(id, template);
        return view;
    }

    @Override
    public void updateView(View view) {
        super.updateView(view);
        boolean isApplyUM = ConfigManager.getInstance().getGlobalConfiger().getUMConfig();
        if (isApplyUM) {
            ProjectPermission permission = ProjectHandlerManager.getInstance().getProjectPermission();
            if (permission != null) permission.updateRegistedView(view);
        }
    }
}
