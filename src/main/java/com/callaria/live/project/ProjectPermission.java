/*
 * Permission contract for registering, updating and deleting views and projects, and for checking
 * access to one view, with each call returning a boolean result.
 */
package com.callaria.live.project;

import com.callaria.live.project.entity.Project;
import com.callaria.live.project.entity.View;

public interface ProjectPermission {
    /* 注册一个新的视图 */
    public boolean registerView(View view, String userCode);

    /* 注册一个视图的修改 */
    public boolean updateRegistedView(View view);

    /*
     * 删除一个视图
     */
    public boolean delteView(String viewId);

    /* 判断当前用户是否能操作该视图 */
    public boolean checkViewPermission(String viewId);

    /* 注册一个工程 */
    public boolean registerProject(Project project, String userCode);

    /* 更新某个工程 */
    public boolean updateProject(Project project);

    /* 删除某个工程 */
    public boolean deleteProject(String id);
}
