/*
 * Keeps an eagerly created singleton registry that maps a client id to its
 * TimeoutOutBoundQueueProcessor. Processors register themselves through addProcessor.
 * closeTimeOutClient is triggered from a processor's flush and handles every registered processor
 * whose client timeout has elapsed: it closes that client's session, invalidates its FlexClient
 * and drops the entry. Both methods synchronize on the singleton, so registration and sweeping
 * never interleave.
 */
package com.callaria.common.flex.processor;

import com.callaria.live.project.manager.ClientSessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 功能描述：Flex超时OutBoundQueue管理类
 */
public class FlexTimeOutProcessorManager {
	
	private static FlexTimeOutProcessorManager _instance = new FlexTimeOutProcessorManager();
	
	public static Log logger = LogFactory.getLog(FlexTimeOutProcessorManager.class);
	
	public static FlexTimeOutProcessorManager getInstance(){
		return _instance;
	}
	
	private FlexTimeOutProcessorManager(){		
	}
	
	/**
	 * Registering the same client id again replaces the earlier processor.
	 */
	private Map<String, TimeoutOutBoundQueueProcessor> processorMap = new HashMap<String, TimeoutOutBoundQueueProcessor>();
	
	public synchronized void addProcessor(String clientId, TimeoutOutBoundQueueProcessor processor ){
		if(logger.isDebugEnabled()) logger.debug("添加clientId=" + clientId);
		processorMap.put(clientId, processor);
	}	
	
	public synchronized void closeTimeOutClient(){
		logger.debug("开始执行closeTimeOutClient");
		// Timed-out ids are collected first and removed after the loop, because removing from the
		// HashMap while iterating its key set would throw ConcurrentModificationException.
		List<String> clientIdList = new ArrayList<String>();
		for(String clientId : processorMap.keySet()){
			TimeoutOutBoundQueueProcessor processor = processorMap.get(clientId);
			if(processor != null  && processor.isClientTimeOut()){
				if(logger.isDebugEnabled()) logger.debug("准备删除clientId=" + clientId + "的视图连接");
				ClientSessionManager.closeSession(clientId);	
				processor.getFlexClient().invalidate();
				clientIdList.add(clientId);
			}			
		}	
		for(String clientId : clientIdList){
			processorMap.remove(clientId);
		}
	}
}
