package com.callaria.live.config.entity;

/**
 * Holds a stencil definition: a data id, a stencil id and its string content.
 */
public class StencilDefine {
	private String dataId;
	private String stencilId;
	private String content;
	
	public String getDataId() {
		return dataId;
	}
	public void setDataId(String dataId) {
		this.dataId = dataId;
	}
	public String getStencilId() {
		return stencilId;
	}
	public void setStencilId(String stencilId) {
		this.stencilId = stencilId;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	
}
