/*
 * Serializable holder for one graph item's evaluation: id, name, highest weight seen, per-effect
 * results, and optional nested results for a subgraph. Both lists stay null until the first add,
 * so getters may return null.
 */
package com.callaria.mEditor.rpc.expression.subgraph.entiy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NodeExpResult implements Serializable {
	private String nodeName;
	private String nodeId;
	/**
	 * Defaults to 0 and changes only through the setter, which callers use to raise it to the
	 * largest entry weight.
	 */
	private int maxWeight; // 最大权重
	List<ExpCalResult> expResults;
	List<NodeExpResult> childResults; // 子图的执行结果

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public int getMaxWeight() {
		return maxWeight;
	}

	public void setMaxWeight(int maxWeight) {
		this.maxWeight = maxWeight;
	}

	public List<ExpCalResult> getExpResults() {
		return expResults;
	}

	public void setExpResults(List<ExpCalResult> expResults) {
		this.expResults = expResults;
	}

	/**
	 * Creates the list on first use, so a result without entries keeps a null list.
	 */
	public void addExpResult(ExpCalResult addItem) {
		if (this.expResults == null) {
			this.expResults = new ArrayList<ExpCalResult>();
		}
		this.expResults.add(addItem);
	}

	public List<NodeExpResult> getChildResults() {
		return childResults;
	}

	public void setChildResults(List<NodeExpResult> childResults) {
		this.childResults = childResults;
	}

	/**
	 * Same lazy creation as addExpResult, for nested subgraph results.
	 */
	public void addChildResult(NodeExpResult childItem) {
		if (this.childResults == null) {
			this.childResults = new ArrayList<NodeExpResult>();
		}
		this.childResults.add(childItem);
	}
}
