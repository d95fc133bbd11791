package com.callaria.live.config.entity;

import java.util.List;

/**
 * A state item of a tooltip. value is the raw state (text or boolean); statuses hold one entry
 * per resource when several resources report the state.
 */
public class ToolTipStatusModel {
	private String name;
	private String codePath;
	private String disType;
	private Object value;
	private List<MoreInfoModel> statuses;
	private String expVal;
	private String lastTime;

	public ToolTipStatusModel() {
	}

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

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public List<MoreInfoModel> getStatuses() {
		return statuses;
	}

	public void setStatuses(List<MoreInfoModel> statuses) {
		this.statuses = statuses;
	}

	public String getExpVal() {
		return expVal;
	}

	public void setExpVal(String expVal) {
		this.expVal = expVal;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}
}
