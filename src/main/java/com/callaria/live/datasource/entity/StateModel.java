/*
 * Mutable bean for one state reading of a resource: the state value and its description, the
 * owning resource's name and class name, the state item, and the last time the state occurred. All
 * fields start null and are filled through setters, and no logic ties them together.
 */
package com.callaria.live.datasource.entity;

import java.util.Date;

/**
 * AIOPS的状态数据抽取存储结构
 * 
 * 
 */
public class StateModel {
    /**
     * 状态值
     */
    private String stateValue;

    /**
     * 状态描述
     */
    private String stateDesc;

    /**
     * 所属资源名称
     */
    private String resName;

    /**
     * 所属资源类名
     */
    private String resClassName;

    /**
     * 状态信息
     */
    private StateItemModel stateItem;

    /**
     * 状态发生的最后时间
     */
    private Date lastTime;

    public String getStateValue() {
        return stateValue;
    }

    public void setStateValue(String stateValue) {
        this.stateValue = stateValue;
    }

    public String getStateDesc() {
        return stateDesc;
    }

    public void setStateDesc(String stateDesc) {
        this.stateDesc = stateDesc;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public String getResClassName() {
        return resClassName;
    }

    public void setResClassName(String resClassName) {
        this.resClassName = resClassName;
    }

    public StateItemModel getStateItem() {
        return stateItem;
    }

    public void setStateItem(StateItemModel stateItem) {
        this.stateItem = stateItem;
    }

    /**
     * Returns the stored Date object itself, so changing the returned object changes this model's
     * time.
     */
    public Date getLastTime() {
        return lastTime;
    }

    public void setLastTime(Date lastTime) {
        this.lastTime = lastTime;
    }
}
