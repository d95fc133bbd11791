/*
 * Mutable bean for one performance sample: when it occurred, which performance item was measured,
 * its numeric value and the name of the resource it belongs to. ResourceModel groups lists of
 * these in its performances map.
 */
package com.callaria.live.datasource.entity;

import java.util.Date;

/**
 * AIOPS的性能数据抽取存储结构
 * 
 * 
 */
public class PerformanceModel {
    /**
     * 性能发生时间
     */
    private Date occurTime;

    /**
     * 性能项
     */
    private PerformanceItemModel perfItem;

    /**
     * 性能值
     */
    private double value;

    /**
     * 性能所属资源名称
     */
    private String resName;

    public Date getOccurTime() {
        return occurTime;
    }

    public void setOccurTime(Date occurTime) {
        this.occurTime = occurTime;
    }

    public PerformanceItemModel getPerfItem() {
        return perfItem;
    }

    public void setPerfItem(PerformanceItemModel perfItem) {
        this.perfItem = perfItem;
    }

    /**
     * Returns 0.0 if setValue was never called, because the field is a primitive double.
     */
    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }
}
