/*
 * Holds one row from a data set as a map from field name to its raw, unconverted value, along with
 * the data source id, the data set id and a filter. getType returns "row", which separates it from
 * the "measure" entity that shares the DataEntity base.
 */
package com.callaria.live.datasource.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取全部行数据的数据实体
 * 
 * 
 */
public class RowDataEntity extends DataEntity {
    public static final String TYPE = "row";

    private static final long serialVersionUID = 1L;

    /**
     * 对应的数据源id
     */
    private String dataSource;

    /**
     * 数据集id
     */
    private String dataSet;

    /**
     * 数据过滤条件
     */
    private String filter;

    /**
     * 字段名及其字段值（未进行数据类型转化的初始值）
     */
    private Map<String,Object> fields;

    /**
     * Delegates to the two-argument constructor so the fields map is always created, even when the
     * source and set are unknown.
     */
    public RowDataEntity() {
        this(null, null);
    }

    public RowDataEntity(String dataSource, String dataSet) {
        this.dataSource = dataSource;
        this.dataSet = dataSet;
        fields = new HashMap<String, Object>();
    }

    /**
     * Returns the live map, so changes made through it are seen by getFiledValue and toString.
     */
    public Map<String, Object> getFields() {
        return fields;
    }

    public Object getFiledValue(String filed) {
        return fields.get(filed);
    }

    public void setFields(Map<String, Object> fileds) {
        this.fields = fileds;
    }

    /**
     * A repeated field name replaces the earlier value, as HashMap.put does.
     */
    public void addField(String filed, Object filedValue) {
        fields.put(filed, filedValue);
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getDataSet() {
        return dataSet;
    }

    public void setDataSet(String dataSet) {
        this.dataSet = dataSet;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    @Override
    public String toString() {
        // Reports only the field count. For example, three fields give "db1,set1,size:3".
        return (null == dataSource ? "" : dataSource) + "," + (null == dataSet ? "" : dataSet) + ",size:"
                + fields.size();
    }

    @Override
    public String getType() {
        return TYPE;
    }

}
