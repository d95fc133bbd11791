/*
 * Pairs a client id with a list of GraphModel objects; unlike ClientView, nothing is created up
 * front, so the list stays null until setGraphModelList is called.
 */
package com.callaria.mEditor.rpc.propel.entity;

import com.callaria.live.expression.entity.GraphModel;

import java.util.List;

/**
 * 用来维护观察者的信息
 *
 */
public class SubscribeClient {

	private String clientId;

	private List<GraphModel> graphModelList;
	
	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public List<GraphModel> getGraphModelList() {
		return graphModelList;
	}

	public void setGraphModelList(List<GraphModel> graphModelList) {
		this.graphModelList = graphModelList;
	}
}
