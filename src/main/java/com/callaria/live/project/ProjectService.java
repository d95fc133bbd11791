package com.callaria.live.project;

import com.callaria.live.project.entity.Project;

import java.util.List;

/**
 * 用户Topo工程服务接口
 */
public interface ProjectService {
    /**
     * 获取当前用户能够访问的所有工程对象
     * 
     * @param userCode
     *            用户标识
     */
    public abstract List<Project> getProject(String userCode);

    /**
     * 获得当前账户能访问且可见工程视图
     * 
     * @param userCode
     *            用户标识
     * @return 当前账户能访问且可见工程视图信息
     */
    public abstract List<Project> getVisibleProject(String userCode);

    /**
     * 获得当前账户能访问且不可见工程视图
     * 
     * @param userCode
     *            用户标识
     * @return 当前账户能访问且不可见工程视图信息
     */
    public abstract List<Project> getNoVisibleProject(String userCode);

    /**
     * 获取工程下面的所有模板视图
     * 
     * @param userCode
     *            用户标识
     * @return 模板实体列表
     */
    public abstract List<Project> getTemplateProject(String userCode);

}
