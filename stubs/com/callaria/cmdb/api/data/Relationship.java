/*
 * Stand-in for the CMDB server's client API: a relationship of a given type from a source
 * instance to a destination instance.
 */
package com.callaria.cmdb.api.data;

import java.io.Serializable;

public class Relationship implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String type;
	private final String src;
	private final String dst;

	public Relationship(String type, String src, String dst) {
		this.type = type;
		this.src = src;
		this.dst = dst;
	}

	public String getType() {
		return type;
	}

	public String getSrc() {
		return src;
	}

	public String getDst() {
		return dst;
	}
}
