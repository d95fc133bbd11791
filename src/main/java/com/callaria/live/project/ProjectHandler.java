package com.callaria.live.project;

/**
 * 工程编辑处理器
 * 
 * 当工程管理需要响应分布式系统中其它组件角色的请求时，可以实现本接口。
 */
public interface ProjectHandler {
    /**
     * 创建工程前执行。
     * 
     * @return 是否允许进行创建工程操作
     */
    public abstract boolean onCreateProject();

    /**
     * 创建视图前执行。
     * 
     * @return 是否允许进行创建视图操作
     */
    public abstract boolean onCreateView();

    /**
     * 打开工程前执行。
     * 
     * @return 是否允许进行打开工程操作
     */
    public abstract boolean onPreOpenProject();

    /**
     * 打开视图前执行。
     * 
     * @return 是否允许进行打开视图操作
     */
    public abstract boolean onPreOpenView();

    /**
     * 打开工程后执行。
     * 
     * @return 是否允许进行打开工程操作
     */
    public abstract boolean onPostOpenProject();

    /**
     * 打开视图后执行。
     * 
     * @return 是否允许进行打开视图操作
     */
    public abstract boolean onPostOpenView();

    /**
     * 删除工程前执行。
     * 
     * @return 是否允许进行删除工程操作
     */
    public abstract boolean onDeleteProject();

    /**
     * 删除视图前执行。
     * 
     * @return 是否允许进行删除视图操作
     */
    public abstract boolean onDeleteView();
}
