/*
 * Keeps an ordered list of graph parameter entries and finds them by code with a linear scan;
 * lookup, removal and the code set all work on that one list, which the getter hands out live.
 */
package com.callaria.live.graph.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GraphData {

	private List<GraphParameterEntry> parameters = new ArrayList<GraphParameterEntry>();

	public List<GraphParameterEntry> getParameters() {
		return parameters;
	}

	/**
	 * Duplicate codes collapse to one element, so the set can be smaller than the list.
	 */
	public Set<String> parameterCodeSet() {
		Set<String> parameterSet = new HashSet<String>();
		for (GraphParameterEntry entry : parameters) {
			parameterSet.add(entry.getCode());
		}
		return parameterSet;
	}

	public GraphParameterEntry removeGraphParameterEntry(String code) {
		GraphParameterEntry entry = getParameterByCode(code);
		if (entry != null) {
			parameters.remove(entry);
		}
		return entry;
	}

	public void setParameters(List<GraphParameterEntry> parameters) {
		this.parameters = parameters;
	}

	public void addParameter(GraphParameterEntry parameter) {
		parameters.add(parameter);
	}

	/**
	 * Scans in list order and returns the first match, so with duplicate codes the later entries
	 * are never found.
	 */
	public GraphParameterEntry getParameterByCode(String code) {
		for (GraphParameterEntry parameter : parameters) {
			if (parameter.getCode().equals(code)) {
				return parameter;
			}
		}

		return null;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof GraphData)) {
			return false;
		}

		GraphData object = (GraphData) obj;
		// Uses list equality, so the same entries in a different order make two objects unequal.
		return parameters.equals(object.getParameters());
	}
}
