/*
 * Declares one call that returns node expression results for a subgraph given its name.
 */
package com.callaria.live.subgraph;

import com.callaria.mEditor.rpc.expression.subgraph.entiy.NodeExpResult;

/**
 * 
 * 计算某个子图附加效果的接口类
 */
public interface SubGraphCalFacade {

	public NodeExpResult[] calSubGraphById(String name);
	
}
