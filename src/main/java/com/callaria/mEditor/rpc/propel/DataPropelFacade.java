/*
 * Static entry points that forward client registration and logout to the DataPropelManager
 * singleton. Registration returns whatever subscriber the manager's register handler returns.
 */
package com.callaria.mEditor.rpc.propel;

import com.callaria.mEditor.rpc.propel.entity.SubscribeClient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataPropelFacade {
	private static final Log logger = LogFactory.getLog(DataPropelFacade.class);
	
	/**
	 * 客户端注册
	 * @param client
	 * @return 订阅者
	 */
	public static SubscribeClient createClient(SubscribeClient client) {
		return DataPropelManager.getInstance().handleClientRegister(client);
	}
	
	/**
	 * 客户端登出
	 * @param clientId
	 */
	public static void removeClient(String clientId) {
		DataPropelManager.getInstance().handleClientLogout(clientId);
	}
}
