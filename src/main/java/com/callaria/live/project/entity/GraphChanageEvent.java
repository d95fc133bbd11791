/*
 * Carries one graph change as a pair of graph objects, the new one and the old one, plus a
 * free-form type string. The no-argument constructor sets both objects to null and the type to an
 * empty string. Setters let each part be replaced later.
 */
package com.callaria.live.project.entity;

import com.callaria.live.graph.entity.GraphObject;

public class GraphChanageEvent {

	/**
	 * 默认构造器
	 */
	public GraphChanageEvent() {
		this(null, null, "");
	}
	
	public GraphChanageEvent(GraphObject newGraphObject,
			GraphObject oldGraphObject, String type) {
		super();
		this.newGraphObject = newGraphObject;
		this.oldGraphObject = oldGraphObject;
		this.type = type;
	}
	
	private GraphObject newGraphObject;	
	private GraphObject oldGraphObject;	
	private String type;
	
	public GraphObject getNewGraphObject() {
		return newGraphObject;
	}
	public void setNewGraphObject(GraphObject newGraphObject) {
		this.newGraphObject = newGraphObject;
	}
	public GraphObject getOldGraphObject() {
		return oldGraphObject;
	}
	public void setOldGraphObject(GraphObject oldGraphObject) {
		this.oldGraphObject = oldGraphObject;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
}
