/*
 * Keeps one process-wide list of IOperationRpc implementations, reached through the lazily created
 * getInstance(). register rejects null and any rpc whose getId() equals the id of one already in
 * the list; entries can be removed by instance or by id. The CopyOnWriteArrayList lets callers
 * iterate while others register or remove, and getAllOperationRpcs returns a new ArrayList copy
 * that callers may change freely.
 */
package com.callaria.live.expand;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 基于RPC的操作管理器
 */
public class OperationRpcManager {

	private static OperationRpcManager instance;
	
	private List<IOperationRpc> list = new CopyOnWriteArrayList<IOperationRpc>();
	
	/**
	 * 单例模式
	 */
	private OperationRpcManager() {
		
	}
	
	/**
	 * 单例模式，返回管理器实例
	 */
	public static synchronized OperationRpcManager getInstance() {
		if(instance == null) {
			instance = new OperationRpcManager();
		}
		return instance;
	}
	
	/**
	 * 获取当前所有的RPC操作实现列表
	 */
	public List<IOperationRpc> getAllOperationRpcs() {
		List<IOperationRpc> value = new ArrayList<IOperationRpc>();
		for(IOperationRpc rpc : list) {
			value.add(rpc);
		}
		return value;
	}
	
	/**
	 * 注册操作实现
	 * @param rpc
	 */
	public boolean register(IOperationRpc rpc) {
		if(rpc == null) {
			return false;
		}
		if(!checkRepeat(rpc)) {
			return list.add(rpc);
		}
		return false;
		
	}
	
	/**
	 * 移除第三方Rpc扩展实现
	 * @param rpc
	 */
	public boolean remove(IOperationRpc rpc) {
		if(list.contains(rpc)) {
			return list.remove(rpc);
		}
		return false;
		
	}
	
	/**
	 * Removes only the first entry whose id matches. Removing inside the loop does not throw,
	 * because CopyOnWriteArrayList iterates over a snapshot.
	 */
	public boolean removeById(String id) {
		for(IOperationRpc o : list) {
			if(o.getId().equals(id)) {
				return list.remove(o);
			}
		}
		return false;
	}
	
	private boolean checkRepeat(IOperationRpc rpc) {
		for(IOperationRpc o : list) {
			if(o.getId().equals(rpc.getId())) {
				return true;
			}
		}
		return false;
	}
}
