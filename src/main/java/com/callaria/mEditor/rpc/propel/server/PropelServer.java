/*
 * A single shared helper for sending data over the Flex messaging service "message-service" to the
 * destination "propel-data-feed". initClientId yields a random UUID, createMsgClient looks up that
 * client's subscriber on the destination, and createAsyncMsg builds a message addressed to the
 * same client id under the "modeldata" subtopic. Lookups go through getMsgBroker, which fetches
 * the broker on first use.
 */
package com.callaria.mEditor.rpc.propel.server;

import flex.messaging.MessageBroker;
import flex.messaging.MessageClient;
import flex.messaging.MessageDestination;
import flex.messaging.messages.AsyncMessage;
import flex.messaging.services.MessageService;

import java.util.UUID;

/**
 * 发布订阅服务器
 *
 *
 */
public class PropelServer {

	private static final PropelServer instance = new PropelServer();
	private final static String serviceId = "message-service"; // 消息服务id
	private final static String destId = "propel-data-feed"; // 消息目标id
	private MessageBroker msgBroker;

	private PropelServer() {
	}

	/**
	 * 获取发布订阅服务器实例
	 * 
	 * @return 返回发布订阅服务器实例
	 */
	public static synchronized PropelServer getInstance() {
		return instance;
	}

	/**
	 * 初始化clientid,随机生成一个uuid
	 * 
	 * @return
	 */
	public String initClientId() {
		return UUID.randomUUID().toString();
	}

	/**
	 * 获取消息服务中间件
	 * 
	 * @return 返回消息服务中间件
	 */
	public MessageBroker getMsgBroker() {
		// The broker is fetched with a null id on the first call and kept in the field for later
		// calls.
		if (msgBroker == null)
			msgBroker = MessageBroker.getMessageBroker(null);
		return msgBroker;
	}

	/**
	 * 创建消息客户端，指定目标端id和订阅端id。
	 * 
	 * @param clientId
	 * @return 返回消息客户端
	 */
	public MessageClient createMsgClient(String clientId) {
		MessageService service = (MessageService) PropelServer.getInstance().getMsgBroker().getService(serviceId);
		MessageDestination destination = (MessageDestination) service.getDestination(destId);
		// Looks up the subscriber already registered under clientId; this line creates nothing.
		MessageClient msgClient = destination.getSubscriptionManager().getSubscriber(clientId);
		return msgClient;
	}

	/**
	 * 创建异步消息，指定订阅端目标端id.
	 * 
	 * @param clientId
	 * @return 指定目标端id和订阅端id的异步消息
	 */
	public AsyncMessage createAsyncMsg(String clientId) {
		AsyncMessage msg = new AsyncMessage();
		msg.setDestination(destId);
		msg.setHeader("DSSubtopic", "modeldata");
		msg.setClientId(clientId);
		// Each message gets its own random id and the current time in milliseconds.
		msg.setMessageId(UUID.randomUUID().toString());
		msg.setTimestamp(System.currentTimeMillis());
		return msg;
	}
}
