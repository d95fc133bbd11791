package com.callaria.live.datasource.entity;

import java.io.Serializable;

/**
 * Oda数据集的数据
 * 
 * 
 */
public abstract class DataEntity implements Serializable {

    /**
     * 返回当前数据的简述，可用于调试用
     * 
     * @return
     */
    public abstract String toString();

    /**
     * 返回数据集的类型
     * 
     * @return
     */
    public abstract String getType();
}
