/*
 * Data entity that points at one dimension of a data set inside a data source, with an optional
 * filter. Its type tag is dimension. toString joins source, set and dimension with commas.
 */
package com.callaria.live.datasource.entity;

/**
 * 维度的数据实体
 */
public class DimensionDataEntity extends DataEntity {
	/**
	 * 类型标识
	 */
	public static final String TYPE = "dimension";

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
	 * 数据维度
	 */
	private String dimension;

	/**
	 * 数据过滤条件
	 */
	private String filter;

	public DimensionDataEntity() {
	}

	/**
	 * Leaves the filter null; it can only be given through setFilter.
	 */
	public DimensionDataEntity(String dataSource, String dataSet, String dimension) {
		this.dataSource = dataSource;
		this.dataSet = dataSet;
		this.dimension = dimension;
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

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	@Override
	public String toString() {
		// A null part prints as empty, so an entity with only a dimension renders as ,,region. The
		// filter never appears in the text.
		return (null == dataSource ? "" : dataSource) + "," + (null == dataSet ? "" : dataSet) + "," + (null == dimension ? "" : dimension);
	}

	@Override
	public String getType() {
		return TYPE;
	}
}
