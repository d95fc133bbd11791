/*
 * Mutable bean for one element of a topology graph. It holds ids, a type string, an optional
 * nested GraphStructure, a list of BSHExpression plus a separate single expression, and key/value
 * extension properties. The type decides isGraph, and the extension property
 * "inactive_singleClick_viewId" supplies the sub-view id.
 */
package com.callaria.live.expression.entity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GraphModel {

	private String id;
	private String resId;
	private String type;
	private GraphStructure graphStructure;
	private List<BSHExpression> exps;
	//扩展属性集合
	private List<ExtProperty> propertys;

	/**
	 * Defaults to false until setIsFirstStart is called.
	 */
	private boolean isFirstStart;
	private BSHExpression expression;

	public String getResId() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}


	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}


	public GraphStructure getGraphStructure() {
		return graphStructure;
	}

	public void setGraphStructure(GraphStructure graphStructure) {
		this.graphStructure = graphStructure;
	}

	public List<BSHExpression> getExps() {
		return exps;
	}

	public void setExps(List<BSHExpression> exps) {
		this.exps = exps;
	}

	/**
	 * Creates the list on first use, so addExp works even when setExps was never called.
	 */
	public void addExp(BSHExpression exp) {
		if (exps == null) {
			exps = new ArrayList<BSHExpression>();
		}
		exps.add(exp);
	}

	public boolean isGraph() {
		// Substring test, so any type containing "graph" counts, such as "subgraph". A null type
		// gives false.
		return this.type == null ? false : this.type.indexOf("graph") != -1;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public List<ExtProperty> getPropertys() {
		return propertys;
	}
	
	public void setPropertys(List<ExtProperty> propertys) {
		this.propertys = propertys;
	}

	/**
	 * 根据key获取扩展属性的value
	 */
	public String getExtPropertyValue(String key) {
		// Linear scan that returns the value of the first property whose key equals key. A null
		// list or no match returns null.
		if (propertys != null) {
			Iterator<ExtProperty> iter = propertys.iterator();
			while (iter.hasNext()) {
				ExtProperty extPro = iter.next();
				if (extPro.getKey().equals(key)) {
					return extPro.getValue();
				}
			}
		}
		return null;
	}
	
	public BSHExpression getExpression() {
		return expression;
	}
	
	public void setExpression(BSHExpression expression) {
		this.expression = expression;
	}
	
	public boolean getIsFirstStart() {
		return isFirstStart;
	}
	
	public void setIsFirstStart(boolean isFirstStart) {
		this.isFirstStart = isFirstStart;
	}
	
	/**
	 * @return 子视图ID
	 */
	public String getSubGraphID() {
		// Null when the element has no such extension property.
		return this.getExtPropertyValue("inactive_singleClick_viewId");
	}

}
