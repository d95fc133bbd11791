/*
 * Reports, for one node, the resource it refers to by id and name, and whether that resource was
 * found. The five-argument constructor fills every field at once; the empty one leaves the strings
 * null and associated false.
 */
package com.callaria.mEditor.rpc.view.entity;

/**
 * 视图节点与资源的关联情况
 */
public class NodeResourceAssoItem {
	private String nodeId;

	private String nodeLabel;

	private String resId;

	private String resName;

	/**
	 * True when the resource id was found in the resource database.
	 */
	private boolean associated;

	public NodeResourceAssoItem() {
	}

	/**
	 * Arguments follow field order: node id and label first, then resource id and name, then the
	 * flag.
	 */
	public NodeResourceAssoItem(String nodeId, String nodeLabel, String resId, String resName, boolean associated) {
		this.nodeId = nodeId;
		this.nodeLabel = nodeLabel;
		this.resId = resId;
		this.resName = resName;
		this.associated = associated;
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

	public String getResId() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public String getResName() {
		return resName;
	}

	public void setResName(String resName) {
		this.resName = resName;
	}

	public boolean isAssociated() {
		return associated;
	}

	public void setAssociated(boolean associated) {
		this.associated = associated;
	}
}
