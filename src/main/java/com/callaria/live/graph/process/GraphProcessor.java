/*
 * Contract for a pluggable graph processor, identified by its code, whose process arguments follow
 * the order of getAllParams and whose result is merged into a view.
 */
package com.callaria.live.graph.process;

import com.callaria.live.graph.process.entity.GraphProcessParam;
import com.callaria.mRavis.model.IGraph;

import java.util.List;

public interface GraphProcessor {

	public String getCode();

	public String getName();

	public String getDesc();

	public IGraph process(Object... args);

	public List<GraphProcessParam> getAllParams();

}
