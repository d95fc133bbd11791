/*
 * Holds one measure value read from a data set, along with the data source, data set, filter,
 * dimension and primary key it came from, plus an optional display string. Instances are plain
 * mutable beans. getType always returns the constant "measure", which lets a caller holding a
 * DataEntity tell this shape apart from the "row" shape.
 */
package com.callaria.live.datasource.entity;

/**
 * 度量的数据实体
 * 
 * 
 */
public class MeasureDataEntity extends DataEntity {
    /**
     * 类型标识
     */
    public static final String TYPE = "measure";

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
     * 数据维度
     */
    private String dimension;

    /**
     * 度量对应的主键
     */
    private String primaryKey;

    /**
     * 度量值
     */
    private Object measure;
    
    /**
     * 度量显示值
     */
    private String displayValue;

    public MeasureDataEntity() {

    }

    /**
     * Sets every field except filter and displayValue, which stay null until their setters are
     * called.
     */
    public MeasureDataEntity(String dataSource, String dataSet, String dimension, String primaryKey, Object measure) {
        this.dataSource = dataSource;
        this.dataSet = dataSet;
        this.dimension = dimension;
        this.primaryKey = primaryKey;
        this.measure = measure;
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

    public String getDimension() {
        return dimension;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public Object getMeasure() {
        return measure;
    }

    public void setMeasure(Object measure) {
        this.measure = measure;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    @Override
    public String toString() {
        // Nulls print as empty strings, so a measure of 42 with no dimension gives "src,set,,42".
        // Filter, primaryKey and displayValue are left out of the summary.
        return (null == dataSource ? "" : dataSource) + "," + (null == dataSet ? "" : dataSet) + ","
                + (null == dimension ? "" : dimension) + "," + (null == measure ? "" : measure.toString());
    }

    @Override
    public String getType() {
        return TYPE;
    }

	public String getDisplayValue() {
		return displayValue;
	}

	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}

}
