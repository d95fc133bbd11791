/*
 * Resolves a processor parameter value in two steps over a list of processor entries: find the
 * entry by processor code, then the parameter inside it by parameter code.
 */
package com.callaria.live.graph.entity;

import com.callaria.live.graph.process.entity.GraphProcessParam;

import java.util.ArrayList;
import java.util.List;

/**
 * 图形处理器集合
 * 
 */
public class GraphProcessorObject {
	/**
	 * Starts empty; the setter replaces the list and the getter returns it live, so outside
	 * changes are seen by lookups.
	 */
	private List<GraphProcessorEntry> graphProcessorEntrys;

	public GraphProcessorObject() {
		graphProcessorEntrys = new ArrayList<GraphProcessorEntry>();
	}

	public List<GraphProcessorEntry> getGraphProcessorEntrys() {
		return graphProcessorEntrys;
	}

	public void setGraphProcessorEntrys(
			List<GraphProcessorEntry> graphProcessorEntrys) {
		this.graphProcessorEntrys = graphProcessorEntrys;
	}

	public void addGraphProcessorEntry(GraphProcessorEntry entry) {
		graphProcessorEntrys.add(entry);
	}

	/**
	 * 获取指定图形处理器参数
	 * 
	 * @param processorCode
	 * @param paramCode
	 * @return Object对象
	 */
	public Object getProcessorEntryParamValue(String processorCode,
			String paramCode) {
		// A missing processor and a missing parameter both yield null, as does a parameter whose
		// value is null.
		GraphProcessorEntry entry = getGraphProcessorEntry(processorCode);
		if (entry == null)
			return null;
		GraphProcessParam param = entry.getGraphProcessParam(paramCode);
		return param == null ? null : param.getValue();
	}

	public GraphProcessorEntry removeGraphProcessorEntry(String processorCode) {
		GraphProcessorEntry entry = getGraphProcessorEntry(processorCode);
		if (entry != null) {
			// GraphProcessorEntry does not override equals, so this removes that exact instance.
			graphProcessorEntrys.remove(entry);
		}
		return entry;
	}

	/**
	 * 通过Code获取Entry对象
	 * 
	 * @param code
	 * @return
	 */
	public GraphProcessorEntry getGraphProcessorEntry(String code) {
		for (GraphProcessorEntry entry : graphProcessorEntrys) {
			if (entry.getCode().equals(code)) {
				return entry;
			}
		}

		return null;
	}
}
