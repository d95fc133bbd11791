package com.callaria.live.config.entity;

import java.util.List;

/**
 * Holds one tooltip performance entry: name, code path, display type, numeric value, unit,
 * expression value, occurrence time and a list of detail rows.
 */
public class ToolTipPerfModel {
	private String name;
	private String codePath;
	private String disType;
	/**
	 * A primitive double, so an unset value reads as 0.0 rather than null.
	 */
	private double value;
	private String valUnit; // 属性变量的单位
	/**
	 * Null until setPerformances is called, since there is no constructor that creates it.
	 */
	private List<MoreInfoModel> performances; // 性能
	private String expVal;
	private String occurTime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCodePath() {
		return codePath;
	}

	public void setCodePath(String codePath) {
		this.codePath = codePath;
	}

	public String getDisType() {
		return disType;
	}

	public void setDisType(String disType) {
		this.disType = disType;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public String getValUnit() {
		return valUnit;
	}

	public void setValUnit(String valUnit) {
		this.valUnit = valUnit;
	}

	public List<MoreInfoModel> getPerformances() {
		return performances;
	}

	public void setPerformances(List<MoreInfoModel> performances) {
		this.performances = performances;
	}

	public String getExpVal() {
		return expVal;
	}

	public void setExpVal(String expVal) {
		this.expVal = expVal;
	}

	public void setOccurTime(String occurTime) {
		this.occurTime = occurTime;
	}

	public String getOccurTime() {
		return occurTime;
	}
}
