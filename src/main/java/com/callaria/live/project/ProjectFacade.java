package com.callaria.live.project;

import com.callaria.live.project.entity.Project;

import java.util.List;

/**
 * 工程查询门面接口.
 * 提供获取工程结构树的方法，相关实现控制权限
 */
public interface ProjectFacade {
    /**
     * 以树形结构返回某个工程下所有可见的视图内容。
     * 
     * @param userCode
     *            只返回属于该用户的视图内容。如果为空则返回全部视图。
     * @param rootViewId
     *            指定需要返回的树型结构的根节点视图的id。必须填入
     * @return 属于该用户的工程结构树字符串。
     */
    public abstract String getProjectTree(String userCode, String rootViewId);

    /**
     * 返回全部的工程
     */
    public abstract List<Project> getAllProject();

}
