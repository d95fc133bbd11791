/*
 * Keeps a pool of client views, pushes recalculated graph models to the matching Flex subscribers,
 * and is driven by CMDB and PMDB change events. A client registers a list of graph models. Their
 * expressions are calculated, and models with a resource id or a sub-view effect are pooled under
 * a new client id. Each change event becomes a set of instance ids for calExpForSet. That method
 * recalculates every pooled model that is hit directly, through a nested sub-view, or through a
 * CMDB relationship source, and sends it with sendAsyncMsg. Every access to clientViewPool
 * synchronizes on the list itself, and the Flex timeout monitor removes the views of expired
 * clients.
 */
package com.callaria.mEditor.rpc.propel;

import com.callaria.cmdb.api.client.CMDBDataClient;
import com.callaria.cmdb.api.client.CMDBEventClient;
import com.callaria.cmdb.api.client.EventListener;
import com.callaria.cmdb.api.data.Relationship;
import com.callaria.cmdb.api.event.Event;
import com.callaria.cmdb.api.event.InstanceChangedEvent;
import com.callaria.cmdb.api.service.CMDBServiceFactory;
import com.callaria.live.expression.entity.BSHExpression;
import com.callaria.live.expression.entity.GraphModel;
import com.callaria.mEditor.rpc.expression.ExpressionCalFacade;
import com.callaria.mEditor.rpc.propel.entity.ClientView;
import com.callaria.mEditor.rpc.propel.entity.SubscribeClient;
import com.callaria.mEditor.rpc.propel.server.PropelServer;
import com.callaria.pmdb.api.client.PMDBEventClient;
import com.callaria.pmdb.api.event.PerfChangedEvent;
import com.callaria.pmdb.api.event.StateChangedEvent;

import flex.management.FlexClientMonitor;
import flex.management.FlexClientMonitorListener;
import flex.management.MonitorTimeoutEvent;
import flex.messaging.MessageClient;
import flex.messaging.MessageDestination;
import flex.messaging.client.FlexClient;
import flex.messaging.messages.AsyncMessage;
import flex.messaging.services.MessageService;
import flex.messaging.services.messaging.SubscriptionManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataPropelManager {

	private static Log logger = LogFactory.getLog(DataPropelManager.class);
	/**
	 * Created eagerly, so the constructor's side effects run when the class is first loaded:
	 * building the CMDB client, starting the event clients and adding the monitor listener.
	 */
	private static final DataPropelManager instance = new DataPropelManager();
	/**
	 * Both ids are used to look up the broker's message destination, in the timeout listener and
	 * in sendAsyncMsg.
	 */
	private static final String serviceId = "message-service";
	private static final String destId = "propel-data-feed";
	/**
	 * Guarded by synchronizing on this list; calExpForSet iterates over a copy taken under that
	 * lock.
	 */
	private List<ClientView> clientViewPool;
	/**
	 * Used only by calExpForSet, to find relationships whose third lookup field is a changed id.
	 */
	private CMDBDataClient cmdbDataClient;

	public static synchronized DataPropelManager getInstance() {
		return instance;
	}

	private ScheduledExecutorService scheduledSrv = Executors
			.newScheduledThreadPool(2);

	/**
	 * The pool and cmdbDataClient are assigned before initRdbRegister starts the event clients,
	 * because the event handler reaches calExpForSet, which uses both.
	 */
	private DataPropelManager() {
		cmdbDataClient = new CMDBDataClient(CMDBServiceFactory.getDefault()
				.getDataService(), CMDBServiceFactory.getDefault()
				.getModelService());
		this.clientViewPool = new ArrayList<ClientView>();
		this.scheduledSrv = Executors.newScheduledThreadPool(2);
		initRdbRegister();
		initStartServer();

		// On a Flex client timeout, drops every view whose subscriber on the destination belongs
		// to that FlexClient; a view with no subscriber found is kept.
		FlexClientMonitor.getFlexClientMonitor().addMonitorListener(
				new FlexClientMonitorListener() {
					public void notifyTimeoutFlexCient(MonitorTimeoutEvent evt) {
						FlexClient flexClient = evt.getFlexClient();
						MessageService service = (MessageService) PropelServer
								.getInstance()
								.getMsgBroker()
								.getService(DataPropelManager.serviceId);
						MessageDestination destination = (MessageDestination) service
								.getDestination(DataPropelManager.destId);
						SubscriptionManager subscriptionManager = destination
								.getSubscriptionManager();
						synchronized (DataPropelManager.this.clientViewPool) {
							// Matches are collected first and removed afterwards, so the pool is
							// not changed while the for-each loop walks it.
							List<ClientView> delClientViewList = new ArrayList<ClientView>();
							for (ClientView clientView : DataPropelManager.this.clientViewPool) {
								MessageClient msgClient = subscriptionManager
										.getSubscriber(clientView.getClientId());
								if (msgClient != null
										&& msgClient.getFlexClient().getId()
												.equals(flexClient.getId())) {
									delClientViewList.add(clientView);
								}
							}
							for (ClientView delClientView : delClientViewList) {
								DataPropelManager.this.clientViewPool
										.remove(delClientView);
							}
						}
					}
				});
	}

	/**
	 * Accepts only beans with a null or empty client id and returns null for all others; a new
	 * bean always comes back with its assigned id, even when nothing was pooled.
	 */
	public SubscribeClient handleClientRegister(SubscribeClient bean) {
		if ("".equals(null2Blank(bean.getClientId()))) {
			bean.setClientId(PropelServer.getInstance().initClientId());
			List<GraphModel> graphModels = bean.getGraphModelList();
			ClientView clientView = new ClientView();
			clientView.setClientId(bean.getClientId());
			for (GraphModel graphModel : graphModels) {
				// calExprsForModel changes and returns the same object, so the first calculation
				// uses the isFirstStart flag the client sent.
				graphModel = this.calExprsForModel(graphModel);
				if (graphModel.getResId() != null
						&& !"".equals(graphModel.getResId())) {
					// Cleared after the first calculation, so later recalculations in calExpForSet
					// pass false.
					graphModel.setIsFirstStart(false);
					clientView.addPropelModel(graphModel);
				}
				List<BSHExpression> exps = graphModel.getExps();
				// 需要处理子视图部分
				for (BSHExpression bshExp : exps) {
					// Only the first expression containing "SubViewEffect" is examined; the loop
					// breaks there whether or not a sub-view was built.
					if (bshExp.getExp().indexOf("SubViewEffect") != -1) {
						if (graphModel.getGraphStructure() != null
								&& graphModel.getGraphStructure().getId() != null) {
							// Null means the nested structure holds nothing to push at any depth.
							ClientView subClienView = registerSubView(graphModel);
							if (subClienView != null) {
								clientView.getSubClientViewPool().put(
										graphModel.getGraphStructure().getId(),
										subClienView);
								// 添加此对象到clientView中
								if (!clientView.getPropelModels().contains(
										graphModel)) {
									graphModel.setIsFirstStart(false);
									clientView.addPropelModel(graphModel);
								}
							}
						}
						break;
					}
				}

			}
			// A view with no models and no sub-views is not pooled, so it never receives updates.
			if (clientView.getPropelModels().size() > 0
					|| clientView.getSubClientViewPool().size() > 0) {
				synchronized (clientViewPool) {
					clientViewPool.add(clientView);
				}
				// 判断是否需要启动定时器刷新数据
				Boolean needScheduled = false;
				for (GraphModel graphModel : clientView.getPropelModels()) {
					for (BSHExpression calExp : graphModel.getExps()) {
						// The cast expects every calculated value to be a Map; a needTimer key in
						// any one of them is enough to schedule a refresh.
						@SuppressWarnings("unchecked")
						Map<String, Object> obj = (Map<String, Object>) calExp
								.getValue();
						if (obj.containsKey("needTimer")) {
							needScheduled = true;
							break;
						}
					}
					if (needScheduled) {
						break;
					}
				}
				if (needScheduled) {
					// Example: pooled models with resIds "a", "b" and one without a resId give {a,
					// b}; after 2 seconds these ids are refreshed once, as if a change event had
					// arrived for each.
					Set<String> idSet = new HashSet<String>();
					for (GraphModel propelModel : clientView.getPropelModels()) {
						if (propelModel.getResId() != null
								&& !"".equals(propelModel.getResId())) {
							idSet.add(propelModel.getResId());
						}
					}
					final Set<String> handleSet = idSet;
					this.scheduledSrv.schedule(new Runnable() {
						public void run() {
							calExpForSet(handleSet);
						}
					}, 2, TimeUnit.SECONDS);
				}
				return bean;
			}
			return bean;
		} else {
			return null;
		}
	}

	/**
	 * Builds a view recursively: elements with a resId become models, and elements with a nested
	 * structure become sub-views keyed by that structure's id. Unlike the top level, no
	 * expressions are calculated here and isFirstStart is left as it is. Returns null when this
	 * depth and everything below it is empty.
	 */
	private ClientView registerSubView(GraphModel graphModel) {
		ClientView rtClientView = new ClientView();
		List<GraphModel> subGraphModels = graphModel.getGraphStructure()
				.getGraphElements();
		for (GraphModel subGraphModel : subGraphModels) {
			if (subGraphModel.getResId() != null
					&& !"".equals(subGraphModel.getResId())) {
				rtClientView.addPropelModel(subGraphModel);
			}
			if (subGraphModel.getGraphStructure() != null
					&& subGraphModel.getGraphStructure().getId() != null) {
				ClientView subClienView = registerSubView(subGraphModel);
				if (subClienView != null) {
					rtClientView.getSubClientViewPool().put(
							subGraphModel.getGraphStructure().getId(),
							subClienView);
					// 添加此对象到clientView中
					if (!rtClientView.getPropelModels().contains(subGraphModel)) {
						rtClientView.addPropelModel(subGraphModel);
					}
				}
			}
		}
		if (rtClientView.getPropelModels().size() == 0
				&& rtClientView.getSubClientViewPool().size() == 0) {
			// 此深度未找到需要推送的数据
			return null;
		} else {
			return rtClientView;
		}
	}

	/**
	 * Null or empty ids are ignored; the break right after remove ends the loop before the changed
	 * list is walked further.
	 */
	public void handleClientLogout(String clientId) {
		if (clientId != null && !"".equals(clientId)) {
			synchronized (this.clientViewPool) {
				for (ClientView clientView : this.clientViewPool) {
					if (clientId.equals(clientView.getClientId())) {
						this.clientViewPool.remove(clientView);
						break;
					}
				}
			}
		} else {
			return;
		}
	}

	/**
	 * A single listener serves all three event types and is added before each client's startup.
	 */
	private void initRdbRegister() {
		ChgEventListener listener = new ChgEventListener();
		CMDBEventClient cmdbEventClient = new CMDBEventClient(
				"Live-Cmdb-Listener");
		cmdbEventClient.addListener(InstanceChangedEvent.class, listener);

		PMDBEventClient pmdbEventClient = new PMDBEventClient(
				"Live-Pmdb-Listener");
		pmdbEventClient.addListener(PerfChangedEvent.class, listener);
		pmdbEventClient.addListener(StateChangedEvent.class, listener);
		cmdbEventClient.startup();
		pmdbEventClient.startup();
	}

	/**
	 * Each supported event becomes a one-element set of its instance id; any other event type
	 * gives an empty set, and calExpForSet then does nothing.
	 */
	private class ChgEventListener implements EventListener {
		public void handle(Event evt) {
			Set<String> idSet = new HashSet<String>();
			if (evt instanceof PerfChangedEvent) {
				PerfChangedEvent event = (PerfChangedEvent) evt;
				idSet.add(event.getInstanceId());
			} else if (evt instanceof StateChangedEvent) {
				StateChangedEvent event = (StateChangedEvent) evt;
				idSet.add(event.getInstanceId());

			} else if (evt instanceof InstanceChangedEvent) {
				InstanceChangedEvent event = (InstanceChangedEvent) evt;
				idSet.add(event.getInstanceId());
			}
			calExpForSet(idSet);
		}
	}

	/**
	 * For each changed id, first refreshes models whose resId equals it or whose sub-view tree
	 * contains it. It then repeats this for the src of every relationship found for that id, so a
	 * change also reaches views bound to related sources. Example: for change "x", a model with
	 * resId "x" is sent, and so is a model whose sub-view holds "x" at any depth. The snapshot
	 * keeps the lock out of calculation and sending.
	 */
	private void calExpForSet(Set<String> idSet) {
		List<ClientView> views;
		synchronized (clientViewPool) {
			views = new ArrayList<ClientView>(clientViewPool);
		}
		Iterator<String> iterator = idSet.iterator();
		while (iterator.hasNext()) {
			String chgId = iterator.next();
			for (ClientView clientView : views) {
				List<GraphModel> handleModels = clientView.getPropelModels();
				for (GraphModel hm : handleModels) {
					if (hm.getResId() != null && chgId.equals(hm.getResId())) {
						hm = this.calExprsForModel(hm);
						this.sendAsyncMsg(clientView.getClientId(), hm);
					} else if (hm.getGraphStructure() != null
							&& hm.getGraphStructure().getId() != null) {
						if (clientView.getSubClientViewPool().containsKey(
								hm.getGraphStructure().getId())) {
							// 表示设计到子视图特效
							if (checkSubView(clientView.getSubClientViewPool()
									.get(hm.getGraphStructure().getId()), chgId)) {
								hm = calExprsForModel(hm);
								this.sendAsyncMsg(clientView.getClientId(), hm);
							}
						}
					}
				}
			}
			// Only chgId is given, as the third lookup argument; the loop assumes the result is a
			// non-null array.
			Relationship[] relationShips = cmdbDataClient
					.getRelationshipByField(null, null, chgId);
			for (int j = 0; j < relationShips.length; j++) {
				String sourId = relationShips[j].getSrc();
				for (ClientView clientView : views) {
					List<GraphModel> handleModels = clientView
							.getPropelModels();
					for (GraphModel hm : handleModels) {
						if (hm.getResId() != null && sourId.equals(hm.getResId())) {
							hm = this.calExprsForModel(hm);
							this.sendAsyncMsg(clientView.getClientId(), hm);
						} else if (hm.getGraphStructure() != null
								&& hm.getGraphStructure().getId() != null) {
							if (clientView.getSubClientViewPool().containsKey(
									hm.getGraphStructure().getId())) {
								// 表示设计到子视图特效
								if (checkSubView(clientView
										.getSubClientViewPool().get(
												hm.getGraphStructure().getId()),
										sourId)) {
									hm = calExprsForModel(hm);
									this.sendAsyncMsg(
											clientView.getClientId(), hm);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Depth-first search through nested sub-views; returns true at the first model whose resId
	 * matches.
	 */
	private Boolean checkSubView(ClientView checkView, String rsId) {
		List<GraphModel> subViewModels = checkView.getPropelModels();
		for (GraphModel subGm : subViewModels) {
			if (subGm.getResId() != null && rsId.equals(subGm.getResId())) {
				return true;
			} else if (subGm.getGraphStructure() != null
					&& subGm.getGraphStructure().getId() != null) {
				if (checkView.getSubClientViewPool().containsKey(
						subGm.getGraphStructure().getId())) {
					if (checkSubView(
							checkView.getSubClientViewPool().get(
									subGm.getGraphStructure().getId()), rsId)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Overwrites each expression's value in place and returns the same instance, not a copy, so
	 * callers and pooled views share the result.
	 */
	private GraphModel calExprsForModel(GraphModel graphModel) {
		GraphModel calModel = graphModel;
		List<BSHExpression> exps = calModel.getExps();
		for (BSHExpression expression : exps) {
			expression.setValue(ExpressionCalFacade.calculateExpression(
					expression.getExp(), calModel,
					calModel.getIsFirstStart()));
		}
		return calModel;
	}

	/**
	 * Sends the model on subtopic "modeldata" with a fresh UUID and timestamp. The message is
	 * dropped without notice if the client has no subscriber or testMessage rejects it.
	 */
	private void sendAsyncMsg(String clientId, GraphModel handleModel) {
		MessageService service = (MessageService) PropelServer.getInstance()
				.getMsgBroker().getService(serviceId);
		MessageDestination destination = (MessageDestination) service
				.getDestination(destId);

		MessageClient msgClient = destination.getSubscriptionManager()
				.getSubscriber(clientId);
		final AsyncMessage msg = new AsyncMessage();

		/** 设置客户端目的地参数 * */
		msg.setDestination(destId);

		/** 更新消息标志 * */
		msg.setHeader("DSSubtopic", "modeldata");
		msg.setClientId(clientId);
		msg.setMessageId(UUID.randomUUID().toString());
		msg.setTimestamp(System.currentTimeMillis());
		msg.setBody(handleModel);
		if (msgClient != null && msgClient.testMessage(msg, destination)) {
			PropelServer.getInstance().getMsgBroker()
					.routeMessageToMessageClient(msg, msgClient);
		}
	}

	private void initStartServer() {

	}

	/**
	 * Lets handleClientRegister treat null and empty client ids alike.
	 */
	private static String null2Blank(String str) {
		return str == null ? "" : str;
	}
}
