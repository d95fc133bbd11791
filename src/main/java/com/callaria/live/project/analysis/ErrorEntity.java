/*
 * Groups the errors found for one view under its name; infos is null, not an empty list, until
 * setInfos is called.
 */
package com.callaria.live.project.analysis;

import java.io.Serializable;
import java.util.List;

/**
 * 视图错误：视图名称与其错误信息列表
 */
public class ErrorEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private List<ErrorInfo> infos;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<ErrorInfo> getInfos() {
		return infos;
	}

	public void setInfos(List<ErrorInfo> infos) {
		this.infos = infos;
	}
}
