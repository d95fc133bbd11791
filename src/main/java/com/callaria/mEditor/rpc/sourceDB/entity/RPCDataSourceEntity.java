/*
 * Carries a data source's id and name, plus typeXMLStr, an XML text kept as one string. The
 * two-argument constructor leaves typeXMLStr null.
 */
package com.callaria.mEditor.rpc.sourceDB.entity;

/**
 * CoreDB数据源及其资源类型结构XML
 */
public class RPCDataSourceEntity {
	private String id;

	private String name;

	private String typeXMLStr;

	public RPCDataSourceEntity() {
	}

	public RPCDataSourceEntity(String id, String name) {
		this.id = id;
		this.name = name;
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

	public String getTypeXMLStr() {
		return typeXMLStr;
	}

	public void setTypeXMLStr(String typeXMLStr) {
		this.typeXMLStr = typeXMLStr;
	}
}
