/*
 * Holds a client id together with a graph body string as a plain mutable pair; both constructors
 * and setters only assign, so either field can stay null.
 */
package com.callaria.live.graph.entity;

public class CalBackModel {

	private String clientId;
	private String graphBody;

	public CalBackModel() {
		super();
	}

	public CalBackModel(String clientId, String graphBody) {
		super();
		this.clientId = clientId;
		this.graphBody = graphBody;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getGraphBody() {
		return graphBody;
	}

	public void setGraphBody(String graphBody) {
		this.graphBody = graphBody;
	}

}
