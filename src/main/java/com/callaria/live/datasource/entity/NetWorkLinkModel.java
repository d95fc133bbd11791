/*
 * Bean for one network link, identified by id and resource code, that holds the resources at its
 * down and up ends. It does not implement Serializable. Every field starts null and is stored
 * exactly as passed.
 */
package com.callaria.live.datasource.entity;

/**
 * 网络链路
 */
public class NetWorkLinkModel {

	/** 链路资源ID */
	private String id;

	/** 资源编码 */
	private String resCode;

	/** 链路名称 */
	private String name;

	/** 下联端资源 */
	private ResourceModel downResource;

	/** 上联端资源 */
	private ResourceModel upResource;

	public NetWorkLinkModel() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getResCode() {
		return resCode;
	}

	public void setResCode(String resCode) {
		this.resCode = resCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ResourceModel getDownResource() {
		return downResource;
	}

	/**
	 * Keeps the passed ResourceModel reference itself, so later changes to that object show
	 * through this link.
	 */
	public void setDownResource(ResourceModel downResource) {
		this.downResource = downResource;
	}

	public ResourceModel getUpResource() {
		return upResource;
	}

	public void setUpResource(ResourceModel upResource) {
		this.upResource = upResource;
	}
}
