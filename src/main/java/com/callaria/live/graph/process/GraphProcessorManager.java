/*
 * Keeps a lazily created singleton registry of graph processors, looked up by code through a
 * linear scan of a list. The instance initializer seeds the list with three built-in processors.
 * getAllProcessors returns the live list itself, so changes made through it affect later lookups.
 */
package com.callaria.live.graph.process;

import com.callaria.live.graph.process.entity.GraphProcessParam;
import com.callaria.live.graph.process.impl.NetworkLinkGraphProcessor;
import com.callaria.live.graph.process.impl.ReferenceGraphProcessor;
import com.callaria.live.graph.process.impl.ReferencePortGraphProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * @Function：视图处理器管理器
 */
public class GraphProcessorManager {
	private static GraphProcessorManager instance;
	private List<GraphProcessor> processorList;
	{
		processorList = new ArrayList<GraphProcessor>();
		// 初始化注册相应的图解析器
		processorList.add(new ReferenceGraphProcessor());
		processorList.add(new NetworkLinkGraphProcessor());
		processorList.add(new ReferencePortGraphProcessor());
	}

	private GraphProcessorManager() {

	}

	/**
	 * Synchronized so that concurrent first calls create a single instance.
	 */
	public static synchronized GraphProcessorManager getInstance() {
		if (instance == null) {
			instance = new GraphProcessorManager();
		}
		return instance;
	}

	public List<GraphProcessParam> getAllParamsByCode(String code) {
		GraphProcessor processor = getProcessor(code);
		if (processor != null) {
			return processor.getAllParams();
		}
		// Null signals that no processor has this code.
		return null;
	}

	public List<GraphProcessor> getAllProcessors() {
		return processorList;
	}

	public void addProcessor(GraphProcessor processor) {
		// A processor whose code is already registered is ignored, which matches getProcessor
		// returning the first match.
		if (getProcessor(processor.getCode()) == null) {
			processorList.add(processor);
		}
	}

	public void removeProcessor(GraphProcessor processor) {
		// Removal matches by equals through indexOf and removes only the first matching element.
		int index = processorList.indexOf(processor);
		if (index != -1) {
			processorList.remove(index);
		}
	}

	public GraphProcessor getProcessor(String code) {
		for (GraphProcessor processor : processorList) {
			// The code match is exact and case-sensitive.
			if (processor.getCode().equals(code)) {
				return processor;
			}
		}
		return null;
	}
}
