/*
 * Names one graph processor by code and holds its parameter list, which starts empty; lookups scan
 * that list for the first parameter whose code matches.
 */
package com.callaria.live.graph.entity;

import com.callaria.live.graph.process.entity.GraphProcessParam;

import java.util.ArrayList;
import java.util.List;

public class GraphProcessorEntry {

	private String code;
	private List<GraphProcessParam> graphProcessParams;

	public GraphProcessorEntry(String code) {
		this.code = code;
		graphProcessParams = new ArrayList<GraphProcessParam>();
	}

	public GraphProcessorEntry() {
		this(null);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public List<GraphProcessParam> getGraphProcessParams() {
		return graphProcessParams;
	}

	public void setGraphProcessParams(List<GraphProcessParam> graphProcessParams) {
		this.graphProcessParams = graphProcessParams;
	}

	public void addGraphProcessParam(GraphProcessParam param) {
		this.graphProcessParams.add(param);
	}

	/**
	 * 根据参数Code获取图形处理器的参数
	 * 
	 * @param code
	 * @return
	 */
	public GraphProcessParam getGraphProcessParam(String code) {
		// The first match wins; returns null when no parameter has the code.
		for (GraphProcessParam param : graphProcessParams) {
			if (param.getCode().equals(code))
				return param;
		}
		return null;
	}

	/**
	 * 根据参数Code获取
	 * 
	 * @param code
	 * @return Object对象
	 */
	public Object getParamValue(String code) {
		GraphProcessParam param = getGraphProcessParam(code);
		// Returns null both when the parameter is missing and when its value is null, so callers
		// cannot tell the two apart.
		return param == null ? null : param.getValue();
	}

}
