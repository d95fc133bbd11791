/*
 * Stand-in for the CMDB server's client API: a resource template (class). Its id is the class id
 * of the resource database; its path places it in the template tree ("Object/Host/...").
 */
package com.callaria.cmdb.api.model;

import java.io.Serializable;

public class Template implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String id;
	private final String code;
	private final String path;

	public Template(String id, String code, String path) {
		this.id = id;
		this.code = code;
		this.path = path;
	}

	public String getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getPath() {
		return path;
	}
}
