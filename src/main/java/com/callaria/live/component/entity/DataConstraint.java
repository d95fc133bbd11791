/*
 * Plain data holder for one attribute's data binding. The no-argument constructor leaves every
 * field null until its setter runs, and nothing here checks that the fields fit the chosen type,
 * so readers must allow for any field being unset.
 */
package com.callaria.live.component.entity;

/**
 * Binds a component attribute's data entity (to) to a data source, data set, dimension or measure;
 * type is one of ComponentConstant.DATA_CONSTRAINT_TYPE_*.
 */
public class DataConstraint {
	private String name;
	private String type;
	private String to;
	private String datasource;
	private String dataset;
	private String dimension;
	private String measure;

	public DataConstraint() {
	}

	/**
	 * Arguments follow the field order. All seven are Strings, so passing datasource, dataset,
	 * dimension and measure in the wrong order still compiles and silently stores the wrong
	 * values.
	 */
	public DataConstraint(String name, String type, String to, String datasource, String dataset,
			String dimension, String measure) {
		this.name = name;
		this.type = type;
		this.to = to;
		this.datasource = datasource;
		this.dataset = dataset;
		this.dimension = dimension;
		this.measure = measure;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	public String getDataset() {
		return dataset;
	}

	public void setDataset(String dataset) {
		this.dataset = dataset;
	}

	public String getDimension() {
		return dimension;
	}

	public void setDimension(String dimension) {
		this.dimension = dimension;
	}

	public String getMeasure() {
		return measure;
	}

	public void setMeasure(String measure) {
		this.measure = measure;
	}
}
