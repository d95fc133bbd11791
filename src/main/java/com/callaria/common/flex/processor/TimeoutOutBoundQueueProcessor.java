/*
 * Extends the Flex outbound queue processor to record when its client last flushed, so idle
 * clients can be closed. On the first add or flush it looks up its client id and registers itself
 * with FlexTimeOutProcessorManager. Every flush refreshes the timestamp. The two-argument flush
 * also runs the manager's sweep of timed-out clients before delegating. Both timeouts come from
 * properties read in initialize.
 */
package com.callaria.common.flex.processor;

import com.callaria.live.project.manager.ClientSessionManager;

import flex.messaging.MessageClient;
import flex.messaging.client.FlexClientOutboundQueueProcessor;
import flex.messaging.client.FlushResult;
import flex.messaging.config.ConfigMap;
import flex.messaging.messages.Message;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 功能描述：超时FlexClient的OutBoundQueue类
 */
public class TimeoutOutBoundQueueProcessor extends FlexClientOutboundQueueProcessor {
	private String clientId = null;
	private static final Logger logger = Logger.getLogger(TimeoutOutBoundQueueProcessor.class);
	/**
	 * Milliseconds of the last flush, seeded in initialize; isClientTimeOut measures idle time
	 * from here.
	 */
	private long lastFlusttimestap = 0;
	private long clientTimeOut = 0;
	private long messageTimeOut = 0;
	
	public void initialize(ConfigMap properties) {
		lastFlusttimestap = System.currentTimeMillis();
		// A missing property gives -1, and any value of zero or below disables the matching
		// timeout check.
		messageTimeOut = properties.getPropertyAsInt("messageTimeOut", -1);
		clientTimeOut = properties.getPropertyAsInt("clientTimeOut", -1);		
	}
	
	public void add(List outboundQueue, Message message) {
		if(clientId == null) registerClient();
		if(logger.isDebugEnabled()) logger.debug("add clientId=" + clientId);
		super.add(outboundQueue, message);
	}

	public FlushResult flush(List outboundQueue) {
		if(clientId == null) registerClient();
		if(logger.isDebugEnabled()) logger.info("flush time==" + new Date() + ",size=" + outboundQueue.size());
		lastFlusttimestap = System.currentTimeMillis();
		return super.flush(outboundQueue);
	}

	public FlushResult flush(MessageClient client, List outboundQueue) {
		if(clientId == null) registerClient();
		if(logger.isDebugEnabled()) logger.info("clientId=" + clientId + "flush(client,outboundqueue) time==" + new Date() + ",size=" + outboundQueue.size());
		lastFlusttimestap = System.currentTimeMillis();
		// The timestamp is refreshed just before the sweep, so this processor is not closed by its
		// own sweep.
		FlexTimeOutProcessorManager.getInstance().closeTimeOutClient();
		return super.flush(client, outboundQueue);
	}
	
	public boolean isMessageTimeOut(Message message){
		if(messageTimeOut > 0){
			// Example: with messageTimeOut 5000 and a message stamped 6000 ms ago, 6000 >= 5000,
			// so the message counts as timed out.
			if((System.currentTimeMillis() - message.getTimestamp() >= messageTimeOut)){
				return true;
			}
		}
		return false;
	}
	
	public boolean isClientTimeOut(){
		if(clientTimeOut > 0){
			// The boundary is inclusive: with clientTimeOut 30000 and the last flush exactly 30000
			// ms ago, the client is timed out.
			if((System.currentTimeMillis() - lastFlusttimestap >= clientTimeOut)){
				return true;
			}
		}
		return false;
	}
	
	public String getClientId(){
		return clientId;
	}
	
	/**
	 * Takes the first message client with a non-null id that has a session in
	 * ClientSessionManager. clientId is assigned before the session check, so if no client has a
	 * session, it keeps the last id examined and later calls do not try registration again.
	 */
	private void registerClient(){
		if(getFlexClient().getMessageClients() != null){
			for (MessageClient client : (List<MessageClient>)getFlexClient().getMessageClients()) {
				if(client == null || client.getClientId() == null){
					continue;
				}
				clientId = client.getClientId().toString();
				if(ClientSessionManager.getSession(clientId) == null){
					continue;
				}
				FlexTimeOutProcessorManager.getInstance().addProcessor(clientId, this);
				break;
			}
		}
	}
}
