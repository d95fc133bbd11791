/*
 * Serializable-free wrapper carrying a list of GraphProcessItem entries through a getter and
 * setter.
 */
package com.callaria.mEditor.rpc.graph.entity;

import java.util.List;

public class GraphProcess {
	private List<GraphProcessItem> processes;

	public List<GraphProcessItem> getProcesses() {
		return processes;
	}

	public void setProcesses(List<GraphProcessItem> processes) {
		this.processes = processes;
	}

}
