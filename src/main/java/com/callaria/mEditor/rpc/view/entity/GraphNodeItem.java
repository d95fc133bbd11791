/*
 * Pairs a node's id with its label; the two-argument constructor fills both, while the empty one
 * leaves them null for the setters.
 */
package com.callaria.mEditor.rpc.view.entity;

/**
 * 视图中的节点
 */
public class GraphNodeItem {
	private String nodeId;

	private String nodeLabel;

	public GraphNodeItem() {
	}

	public GraphNodeItem(String nodeId, String nodeLabel) {
		this.nodeId = nodeId;
		this.nodeLabel = nodeLabel;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeLabel() {
		return nodeLabel;
	}

	public void setNodeLabel(String nodeLabel) {
		this.nodeLabel = nodeLabel;
	}
}
