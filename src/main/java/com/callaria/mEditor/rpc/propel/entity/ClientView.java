/*
 * Holds one client's id, the current list of GraphModel objects it publishes, and a map of other
 * ClientView instances keyed by string. The getters hand out the stored collections themselves, so
 * changes made through them are seen by every holder of this view, while the setters replace them
 * outright.
 */
package com.callaria.mEditor.rpc.propel.entity;

import com.callaria.live.expression.entity.GraphModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用来维护观察者的信息，  图形更新并发布模型的数据。
 *
 */
public class ClientView {

	private String clientId;   //流程图ID
	
	private List<GraphModel> propelModels; // 图形模型列表，保存的是最新的。
	
	private Map<String,ClientView> subClientViewPool; //订阅者的源数据池
	
	//构造函数
	public ClientView(){
		// Both collections start empty, so addPropelModel and pool lookups work on a new instance
		// without calling a setter first.
		propelModels = new ArrayList<GraphModel>();
		subClientViewPool = new HashMap<String,ClientView>();
	}
	
	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public List<GraphModel> getPropelModels() {
		return propelModels;
	}

	public void setPropelModels(List<GraphModel> propelModels) {
		this.propelModels = propelModels;
	}
	
	/**
	 * 向图形属性列表中添加GraphModel
	 * @param addModel
	 */
	public void addPropelModel(GraphModel addModel){
		this.propelModels.add(addModel);
	}
	
	public Map<String, ClientView> getSubClientViewPool() {
		return subClientViewPool;
	}

	public void setSubClientViewPool(Map<String, ClientView> subClientViewPool) {
		this.subClientViewPool = subClientViewPool;
	}

}
