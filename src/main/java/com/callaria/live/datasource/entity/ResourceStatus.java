/*
 * Mutable bean for a resource's status: availability and health flags with text descriptions, an
 * int alarm value with its description, and the owning resource's name and class name. A fresh
 * instance reads as available, healthy and with alarmed 0 until setters change it.
 */
package com.callaria.live.datasource.entity;

/**
 * AIOPS的资源状态抽取存储结构
 * 
 * 
 */
public class ResourceStatus {
    /**
     * 可用状态
     */
    private boolean avaiable = true;

    /**
     * 健康状态
     */
    private boolean healthy = true;

    /**
     * 告警情况
     */
    private int alarmed = 0;

    /**
     * 告警情况描述
     */
    private String alarmedDesc;

    /**
     * 可用性描述
     */
    private String availableDesc;

    /**
     * 健康描述
     */
    private String healthyDesc;

    /**
     * 所属资源名称
     */
    private String resName;

    /**
     * 所属资源类名
     */
    private String resClassName;

    /**
     * Returns 0 unless setAlarmed was called. There is no range check, so any int that was set
     * comes back unchanged.
     */
    public int getAlarmed() {
        return alarmed;
    }

    public void setAlarmed(int alarmed) {
        this.alarmed = alarmed;
    }

    public String getAlarmedDesc() {
        return alarmedDesc;
    }

    public void setAlarmedDesc(String alarmedDesc) {
        this.alarmedDesc = alarmedDesc;
    }

    /**
     * Defaults to true, so a status that was never set reports available. The accessor keeps the
     * field's avaiable spelling.
     */
    public boolean isAvaiable() {
        return avaiable;
    }

    public void setAvaiable(boolean avaiable) {
        this.avaiable = avaiable;
    }

    /**
     * Defaults to true in the same way as availability.
     */
    public boolean isHealthy() {
        return healthy;
    }

    public void setHealthy(boolean healthy) {
        this.healthy = healthy;
    }

    public String getAvailableDesc() {
        return availableDesc;
    }

    public void setAvailableDesc(String availableDesc) {
        this.availableDesc = availableDesc;
    }

    public String getHealthyDesc() {
        return healthyDesc;
    }

    public void setHealthyDesc(String healthyDesc) {
        this.healthyDesc = healthyDesc;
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
}
