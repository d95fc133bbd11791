/*
 * Stand-in for the CMDB server's client API: an attribute data type, with its display name.
 */
package com.callaria.cmdb.api.datatype;

import java.io.Serializable;

public class DataType implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String code;
	private final String name;

	public DataType(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
