/*
 * Sends a call to the registered IOperationRpc whose getId() equals id, passes args through
 * unchanged and returns its result. It scans a copy of OperationRpcManager's list, and when no id
 * matches it logs a warning and throws IllegalArgumentException.
 */
package com.callaria.live.expand.rpc;

import com.callaria.live.expand.IOperationRpc;
import com.callaria.live.expand.OperationRpcManager;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 扩展操作
 */
public class OperationRpcFacade {

	private static final Log logger = LogFactory.getLog(OperationRpcFacade.class);
	
	/**
	 * 进行实现
	 * @param id
	 * @param args
	 */
	public Object doOperate(String id, Map<String, Object> args) {
		for(IOperationRpc rpc : OperationRpcManager.getInstance().getAllOperationRpcs()) {
			if(rpc.getId().equals(id)) {
				return rpc.operate(args);
			}
		}
		
		if(logger.isWarnEnabled()) {
			logger.warn("传递的唯一标识["+id+"]不正确，服务端没有找到对应的实现。");
		}
		throw new IllegalArgumentException("传递的唯一标识["+id+"]不正确，服务端没有找到对应的实现。");
	}
	
}
