/*
 * Describes one error found on a graph element: its id and name, an ErrorType, and a free-text
 * detail.
 */
package com.callaria.live.project.analysis;

import java.io.Serializable;

/**
 * 错误信息：出错图元的ID、名称、错误类型与详细描述
 */
public class ErrorInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String name;

	private ErrorType type;

	private String errorDetail;

	public ErrorInfo() {

	}

	/**
	 * errorDetail stays null here; a caller that needs a description sets it afterwards.
	 */
	public ErrorInfo(String id, String name, ErrorType type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ErrorType getType() {
		return type;
	}

	public void setType(ErrorType type) {
		this.type = type;
	}

	public String getErrorDetail() {
		return errorDetail;
	}

	public void setErrorDetail(String errorDetail) {
		this.errorDetail = errorDetail;
	}
}
