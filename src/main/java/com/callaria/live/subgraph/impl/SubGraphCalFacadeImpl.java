/*
 * Computes a subgraph's extra warning effects by delegating to one shared SubViewEffectMarco and
 * returning its list as an array.
 */
package com.callaria.live.subgraph.impl;

import com.callaria.live.expression.macro.impl.SubViewEffectMarco;
import com.callaria.live.subgraph.SubGraphCalFacade;
import com.callaria.mEditor.rpc.expression.subgraph.entiy.NodeExpResult;

import java.util.List;

/**
 * 
 * 计算某个子图附加效果的实现类
 */
public class SubGraphCalFacadeImpl implements SubGraphCalFacade {
    
    private static SubViewEffectMarco marco = new SubViewEffectMarco();
    
    @Override
	public NodeExpResult[] calSubGraphById(String name) {
    	
    	List<NodeExpResult> rtVal = marco.getLocalWarnInfo(name);

    	// Passing a zero-length array makes toArray allocate an array of the list's exact size.
    	return rtVal.toArray(new NodeExpResult[0]);
	}

}
