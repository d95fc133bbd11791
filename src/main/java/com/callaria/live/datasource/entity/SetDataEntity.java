/*
 * Data entity that points at a whole data set inside a data source, with an optional filter. Its
 * type tag is set. toString joins source and set with a comma.
 */
package com.callaria.live.datasource.entity;

/**
 * 数据集的数据实体
 */
public class SetDataEntity extends DataEntity {
	/**
	 * 类型标识
	 */
	public static final String TYPE = "set";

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

	public SetDataEntity() {
	}

	/**
	 * Leaves the filter null; it can only be given through setFilter.
	 */
	public SetDataEntity(String dataSource, String dataSet) {
		this.dataSource = dataSource;
		this.dataSet = dataSet;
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
		// A null part prints as empty, so an entity with only a set renders as ,sales. The filter
		// is left out.
		return (null == dataSource ? "" : dataSource) + "," + (null == dataSet ? "" : dataSet);
	}

	@Override
	public String getType() {
		return TYPE;
	}
}
