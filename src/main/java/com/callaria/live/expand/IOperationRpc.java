package com.callaria.live.expand;

import java.util.Map;

/**
 * 实时拓扑扩展的Web后台操作接口
 */
public interface IOperationRpc {

	/**
	 * 唯一标识，已有相同标识的实现时不会重复注册
	 */
	String getId();
	
	/**
	 * 操作实现
	 * @param params
	 */
	Object operate(Map<String, Object> params);
	
}
