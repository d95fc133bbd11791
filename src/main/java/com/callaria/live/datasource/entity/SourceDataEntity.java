/*
 * Data entity that points at a whole data source, with an optional filter. Its type tag is source.
 * toString gives only the source id.
 */
package com.callaria.live.datasource.entity;

/**
 * 数据源的数据实体
 */
public class SourceDataEntity extends DataEntity {
	/**
	 * 类型标识
	 */
	public static final String TYPE = "source";

	private static final long serialVersionUID = 1L;

	/**
	 * 对应的数据源id
	 */
	private String dataSource;

	/**
	 * 数据过滤条件
	 */
	private String filter;

	public SourceDataEntity() {
	}

	public SourceDataEntity(String dataSource) {
		this.dataSource = dataSource;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	@Override
	public String toString() {
		// A null source prints as an empty string, and the filter is not included.
		return (null == dataSource ? "" : dataSource);
	}

	@Override
	public String getType() {
		return TYPE;
	}
}
