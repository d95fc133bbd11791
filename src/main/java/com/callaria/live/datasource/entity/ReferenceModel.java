/*
 * Links two ResourceModel objects as a source resource and a target resource. Both ends start null
 * and are set independently through the setters.
 */
package com.callaria.live.datasource.entity;

/**
 * AIOPS拓扑关系数据抽取存储结构
 * 
 * 
 */
public class ReferenceModel {
    /**
     * 目标资源
     */
    private ResourceModel targetModel;

    /**
     * 源资源
     */
    private ResourceModel sourceModel;

    public ResourceModel getTargetModel() {
        return targetModel;
    }

    public void setTargetModel(ResourceModel targetModel) {
        this.targetModel = targetModel;
    }

    public ResourceModel getSourceModel() {
        return sourceModel;
    }

    public void setSourceModel(ResourceModel sourceModel) {
        this.sourceModel = sourceModel;
    }
}
