package com.callaria.live.datasource.type;

import java.util.List;

/**
 * getType returns a fixed string for each class, e.g. "com.callaria.live.data.jdbc".
 */
public interface DataSourceType {

    /**
     * 返回数据源类型
     * 
     * @return
     */
    public String getType();

    /**
     * 返回数据源名称
     * 
     * @return
     */
    public String getName();

    /**
     * 返回数据源描述
     * 
     * @return
     */
    public String getDescription();

    /**
     * 对应数据源的属性
     * 
     * @return
     */
    public List<OdaDataProperty> getProperties();
}
