/*
 * Binds one client id to one open view. open applies request parameters to the graph items,
 * returns the view XML at once, and starts a worker thread that loads the view's expressions,
 * registers a result listener and submits uncomputed ones to the data pool. The client later calls
 * onReady to get values already in the pool, while ViewCalListener pushes fresh results whose note
 * matches one recorded in notes. The update and refresh methods reapply parameters, resubmit
 * missing expressions and push pool values. close drops the listener and, once no session uses the
 * view, updates its queued expressions.
 */
package com.callaria.live.project;

import com.callaria.live.datapool.DataPoolConstant;
import com.callaria.live.datapool.DataPoolFacadeManager;
import com.callaria.live.datapool.EvalExprManager;
import com.callaria.live.datapool.calculate.CalListener;
import com.callaria.live.datapool.entity.CalEvent;
import com.callaria.live.datapool.entity.EvalExpr;
import com.callaria.live.graph.entity.GraphData;
import com.callaria.live.graph.entity.GraphObject;
import com.callaria.live.graph.entity.GraphParameterEntry;
import com.callaria.live.graph.entity.ModelItemData;
import com.callaria.live.graph.entity.ModelItemObject;
import com.callaria.live.graph.entity.ModelItemParameterEntry;
import com.callaria.live.graph.process.GraphProcessorHelper;
import com.callaria.live.project.manager.ClientSessionManager;
import com.callaria.mEditor.rpc.propel.server.PropelServer;
import com.callaria.mEditor.rpc.view.GraphViewFacade;
import com.callaria.mRavis.model.IGraph;

import flex.messaging.MessageClient;
import flex.messaging.MessageDestination;
import flex.messaging.messages.AsyncMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 服务端客户端对话类
 */
public class ClientSession {

	private String id;// 客户端id
	private String viewId;// 视图id
	/**
	 * Set only when a filter graph is produced in open; the listener also pushes results for this
	 * temporary view id.
	 */
	private String tempViewId;// 临时视图id
	private Map parameterData;// 传入参数数据
	/**
	 * Maps effectId@itemId keys to the note of each expression sent for computation. The listener
	 * compares against it, so it is a synchronized map shared with the worker and listener
	 * threads.
	 */
	private Map notes;
	/**
	 * Expressions from the latest open, filled by the worker and drained by onReady; every access
	 * synchronizes on the list itself.
	 */
	private List<EvalExpr> eeList = new ArrayList<EvalExpr>(); // 计算表达式列表
	/**
	 * Static, so every constructor replaces the one list shared by all sessions; these codes are
	 * stripped from incoming parameters.
	 */
	private static volatile List<String> ignoreParameterCode;// 忽略参数名
	private GraphData graphData;// 视图组合数据
	private GraphObject graphObject;// 视图对象
	private boolean edit = false;// 是否编辑状态
	private boolean register = true;// 是否注册监听
	private ViewCalListener listener;// 计算监听器
	private static Log logger = LogFactory.getLog(ClientSession.class);// 日志

	/**
	 * 创建客户端对话类
	 * 
	 * @param id
	 * @param viewId
	 */
	public ClientSession(String id, String viewId) {
		this.id = id;
		this.viewId = viewId;
		notes = Collections.synchronizedMap(new HashMap());
		parameterData = new HashMap();
		List<String> codes = new ArrayList<String>();
		codes.add("viewId");
		codes.add("id");
		codes.add("checkPermission");
		codes.add("debug");
		ignoreParameterCode = codes;
	}

	/**
	 * 打开视图解析
	 * 
	 * @param graphObject
	 * @param data
	 * @param register
	 * @param edit
	 * @return
	 * @throws Exception
	 */
	public String open(GraphObject graphObject, Map data, boolean register,
			boolean edit) throws Exception {
		this.edit = edit;
		GraphObject temp = null;
		String graphXML = null;
		viewId = graphObject.getId();
		// Removes the reserved codes from the caller's map itself, before it is stored and reused
		// by upDataGraphObject.
		if (data != null && data.size() > 0) {
			for (String key : ignoreParameterCode) {
				data.remove(key);
			}
		}
		parameterData = data;
		graphData = resolveParameterMapToGraphData(data);// 创建视图组合数据
		IGraph graph = null;
		// In edit mode no filter graph is built, so the saved view XML is returned unchanged.
		if (!edit) {
			graph = GraphProcessorHelper.createProcessorGraph(null, graphObject,
					graphData, false);// 应用视图过滤器
		}
		if (graph != null) {
			// The random id keeps the filtered copy apart from the saved view, and the listener
			// accepts results under either id.
			tempViewId = UUID.randomUUID().toString() + "_temp";
			temp = GraphHelper.createGraphObject(tempViewId, graph);
			graphXML = GraphHelper.parserIGraphToString(graph);
		} else {
			temp = graphObject;
			long startOpenTime = System.currentTimeMillis();
			graphXML = GraphViewFacade.open(viewId, "true");
			if (logger.isInfoEnabled()) {
				logger.info("open view spend time:"
						+ (System.currentTimeMillis() - startOpenTime));
			}
			tempViewId = null;
		}
		this.graphObject = temp;
		// Runs before the worker starts, so item data already holds the parameter values when
		// expressions are loaded from graphObject.
		resolveGraphDataToGraphObject();// 组合图形对象
		// open returns the XML without waiting for this thread, so expressions may still be
		// loading when the client calls onReady.
		Thread worker = new Thread() {
			public void run() {
				try {
					synchronized (eeList) {
						eeList.clear();
					}
					if (ClientSession.this.graphObject != null) {
						synchronized (eeList) {
							long startLoadTime = System.currentTimeMillis();
							List<EvalExpr> eList = EvalExprManager
									.loadEvalExprByGraphObject(ClientSession.this.graphObject);
							long endLoadTime = System.currentTimeMillis();
							if (logger.isInfoEnabled()) {
								logger.info("load graph expressions spend time:"
										+ (endLoadTime - startLoadTime));
							}
							// Created at most once per session, so a reopen reuses the registered
							// listener; registered before the submissions so that no result is missed.
							if (register && listener == null) {// 注册监听
								listener = new ViewCalListener();
								DataPoolFacadeManager.getDataPoolFacade()
										.registerCalListener(listener);
							}
							for (EvalExpr ee_ : eList) {
								// Notes are recorded before submission so the listener can match a
								// result that arrives right away.
								notes.put(createNoteKey(ee_.getEffectId(),
										ee_.getData()), ee_.getNote());
								eeList.add(ee_);
								EvalExpr ee = DataPoolFacadeManager
										.getDataPoolFacade().getEvalExpr(
												ee_.getEffectId(), ee_.getData(),
												ee_.getNote());
								// Only expressions absent from the pool are submitted, with status
								// 1 at emergent priority; ones already present are left for
								// onReady to push.
								if (ee == null) {
									ee_.setStatus(1);
									DataPoolFacadeManager.getDataPoolFacade()
											.submit(ee_, DataPoolConstant.P_EMERGENT);// 提交计算
								}
								// When another session shows the same view, the queued expression
								// is also updated with status 1.
								if (ClientSessionManager.getSessionsByViewId(
										viewId).size() > 1) {
									DataPoolFacadeManager.getDataPoolFacade()
											.updateEvalExprInQueue(ee_, 1);
								}
							}
							if (logger.isInfoEnabled()) {
								logger.info("submit all expressions spend time:"
										+ (System.currentTimeMillis() - endLoadTime));
							}
						}
					}
				} catch (Exception e) {
					if (logger.isErrorEnabled()) {
						logger.error("解析视图计算式出现异常。");
					}
					if (logger.isDebugEnabled()) {
						logger.debug("", e);
					}
				}	
			}
		};
		worker.start();

		return graphXML;
	}

	/**
	 * 关闭视图
	 */
	public void close() {
		// Runs before the shared-session check so this session stops receiving results even when
		// others keep the view open.
		if (register) {
			DataPoolFacadeManager.getDataPoolFacade().removeCalListener(
					listener);
		}
		// Queued expressions are left alone while any session registered with the manager still
		// shows this view id.
		if (ClientSessionManager.getSessionsByViewId(viewId).size() > 0) {
			return;
		}
		if (graphObject != null) {
			// 从计算队列删除所有计算式
			for (EvalExpr ee_ : EvalExprManager
					.loadEvalExprByGraphObject(graphObject)) {
				DataPoolFacadeManager.getDataPoolFacade().updateEvalExprInQueue(
						ee_, 3);
			}
		}
	}

	/**
	 * 刷新视图 清除所有Note内容，强制更新。
	 */
	public void refresh() {
		// Notes are re-added for all loaded expressions; those missing from the pool are
		// submitted, the rest are pushed straight from pool values.
		notes.clear();
		checkEvalExprUpdata();
	}

	/**
	 * 向客户端推送数据
	 */
	public void onReady() {
		// Sends the current pool values for the expressions loaded by the last open; those not
		// computed yet come later through the listener.
		synchronized (eeList) {
			long startAddTime = System.currentTimeMillis();
			List<EvalExpr> poolExpList = new ArrayList<EvalExpr>();
			for (EvalExpr ee_ : eeList) {
				EvalExpr ee = DataPoolFacadeManager.getDataPoolFacade()
						.getEvalExpr(ee_.getEffectId(), ee_.getData(),
								ee_.getNote());
				if (ee != null)
					poolExpList.add(ee);
			}
			long startSendTime = System.currentTimeMillis();
			if (logger.isInfoEnabled()) {
				logger.info("add expressions spend time:"
						+ (startSendTime - startAddTime));
			}
			sendAsyncMsgList(id, poolExpList);
			if (logger.isInfoEnabled()) {
				logger.info("propell expressions spend time:"
						+ (System.currentTimeMillis() - startSendTime));
			}

			// Because the list is cleared here, a second onReady sends nothing until open runs
			// again.
			eeList.clear();
		}
	}

	/**
	 * 更新图形对象再打开
	 * 
	 * @param graphObject
	 * @return
	 */
	public String upDataGraphObject(GraphObject graphObject) {
		try {
			// Reopens with the stored parameters and passes register as true; open creates a
			// listener only if none exists yet.
			return open(graphObject, parameterData, true, edit);
		} catch (Exception e) {
			logger.warn("ClientSession更新视图异常。");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}
		// Any failure yields an empty string instead of an exception.
		return "";
	}

	/**
	 * 更新图元输入参数属性
	 * 
	 * @param data
	 */
	public void upDataModelItemData(ModelItemData data) {
		// The session's graph parameters are applied to the incoming data before it replaces the
		// matching item's data.
		resolveGraphDataToModelItemData(data, this.graphData);
		List<EvalExpr> expList = new ArrayList<EvalExpr>();
		// Only the first item whose id matches is updated; an unknown id leaves the graph
		// unchanged and sends nothing.
		for (ModelItemObject itemObj : graphObject.getItems()) {
			if (!itemObj.getId().equals(data.getModelItemId())) {
				continue;
			}
			itemObj.setItemData(data);
			for (EvalExpr ee_ : EvalExprManager
					.loadEvalExprByModelItemData(itemObj)) {
				EvalExpr ee = DataPoolFacadeManager.getDataPoolFacade()
						.getEvalExpr(ee_.getEffectId(), ee_.getData(),
								ee_.getNote());
				if (ee == null) {
					notes.put(createNoteKey(ee_.getEffectId(), ee_.getData()),
							ee_.getNote());
					DataPoolFacadeManager.getDataPoolFacade().submit(ee_, DataPoolConstant.P_EMERGENT);
				} else {
					expList.add(ee);
				}
			}
			break;
		}
		sendAsyncMsgList(id, expList);
	}

	/**
	 * 更新视图组合数据
	 * 
	 * @param gData
	 */
	public void upDataGraphData(GraphData gData) {
		// Replaces the parameters, writes them into every item, then resubmits or pushes all of
		// the view's expressions.
		this.graphData = gData;
		resolveGraphDataToGraphObject();
		checkEvalExprUpdata();
	}

	/**
	 * 检查计算表达式
	 */
	private void checkEvalExprUpdata() {
		// Unlike upDataModelItemData, this refreshes notes for every expression, not only for
		// those submitted.
		List<EvalExpr> expList = new ArrayList<EvalExpr>();
		for (EvalExpr ee_ : EvalExprManager
				.loadEvalExprByGraphObject(graphObject)) {
			EvalExpr ee = DataPoolFacadeManager.getDataPoolFacade()
					.getEvalExpr(ee_.getEffectId(), ee_.getData(),
							ee_.getNote());
			notes.put(createNoteKey(ee_.getEffectId(), ee_.getData()),
					ee_.getNote());
			if (ee == null) {
				DataPoolFacadeManager.getDataPoolFacade().submit(ee_, DataPoolConstant.P_EMERGENT);
			} else {
				expList.add(ee);
			}
		}
		sendAsyncMsgList(id, expList);
	}

	/**
	 * 解析参数转换成视图数据的映射转换
	 * 
	 * @param parameter
	 * @return
	 */
	private GraphData resolveParameterMapToGraphData(Map parameter) {
		GraphData gData = new GraphData();
		if (parameter != null) {
			for (Object code : parameter.keySet()) {
				// Reserved codes and null or blank values are dropped. Non-blank values are stored
				// untrimmed, so " 5 " stays " 5 ".
				if (ignoreParameterCode.contains(code)) {
					continue;
				}
				if (parameter.get(code) == null
						|| parameter.get(code).toString().trim().equals("")) {
					continue;
				}
				gData.addParameter(new GraphParameterEntry(code.toString(), "",
						parameter.get(code) == null ? null : parameter.get(code)
								.toString()));
			}
		}
		return gData;
	}

	/**
	 * 解析视图数据
	 */
	private void resolveGraphDataToGraphObject() {
		// Does nothing without parameters, so items keep their current values.
		if (graphObject != null && graphData != null
				&& graphData.getParameters() != null
				&& graphData.getParameters().size() > 0) {
			for (ModelItemObject itemObj : graphObject.getItems()) {
				resolveGraphDataToModelItemData(itemObj.getItemData(),
						graphData);// 解析组合数据到图元数据
			}
		}
	}

	/**
	 * 解析视图数据到图元数据
	 * 
	 * @param data
	 * @param graphData
	 */
	@SuppressWarnings("unchecked")
	private void resolveGraphDataToModelItemData(ModelItemData data,
			GraphData graphData) {
		if (graphData == null) {
			return;
		}
		for (GraphParameterEntry parameter : graphData.getParameters()) {
			setDataToModelItemData(data, parameter.getCode(),
					parameter.getValue());
		}
	}

	/**
	 * 将数据置入图元数据
	 */
	@SuppressWarnings("unchecked")
	private void setDataToModelItemData(ModelItemData data, String code,
			String value) {
		ModelItemParameterEntry entry = (ModelItemParameterEntry) data
				.getParameterDatas().get(code);
		// Codes the item does not declare are ignored, so one parameter map can feed items with
		// different inputs.
		if (entry == null) {// 若图元中不存在该参数
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("解析数据[" + code + " ： " + value + "]置入图元["
					+ data.getId() + "]输入参数属性中。");
		}
		entry.setValue(value);
	}

	/**
	 * 发送异步计算消息
	 * 
	 * @param clientId
	 * @param evalExpr
	 */
	private void sendAsyncMsg(String clientId, EvalExpr evalExpr) {
		// Results without a value are not sent.
		if (evalExpr == null || clientId == null
				|| evalExpr.getValue() == null) {
			return;
		}
		MessageClient msgClient = PropelServer.getInstance().createMsgClient(clientId);
		AsyncMessage msg = PropelServer.getInstance().createAsyncMsg(clientId);
		Map<String, Object> val = parseMsgBody(evalExpr);
		msg.setBody(val);
		// The message is routed only when the client exists and testMessage accepts it for its
		// destination.
		if (msgClient != null
				&& msgClient.testMessage(msg, (MessageDestination) msgClient.getDestination())) {
			if (logger.isDebugEnabled()) {
				logger.debug("向客户端:" + clientId + "推送计算式:" + evalExpr + "。结果:"
						+ evalExpr.getValue());
			}
			PropelServer.getInstance().getMsgBroker().routeMessageToMessageClient(msg, msgClient);

		}
	}

	private Map<String, Object> parseMsgBody(EvalExpr evalExpr) {
		Map<String, Object> val = new HashMap<String, Object>();
		// Keys the client reads to place a result: view, item, value and effect id.
		val.put("viewId", evalExpr.getData().getViewId());
		val.put("modelItemId", evalExpr.getData().getModelItemId());
		val.put("value", evalExpr.getValue());
		val.put("effectId", evalExpr.getEffectId());
		return val;
	}

	/**
	 * 发送计算式列表
	 * 
	 * @param clientId
	 * @param expList
	 */
	private void sendAsyncMsgList(String clientId, List<EvalExpr> expList) {
		if (clientId == null || expList == null || expList.size() == 0) {
			return;
		}
		MessageClient msgClient = PropelServer.getInstance().createMsgClient(clientId);
		AsyncMessage msg = PropelServer.getInstance().createAsyncMsg(clientId);
		List<Map<String, Object>> valList = new ArrayList<Map<String, Object>>();
		for (EvalExpr evalExpr : expList) {
			// Null-valued results are left out of the body, though the message still goes out when
			// every entry was left out.
			if (evalExpr.getValue() == null) {
				continue;
			}
			Map<String, Object> val = parseMsgBody(evalExpr);
			valList.add(val);
		}
		msg.setBody(valList);
		if (msgClient != null
				&& msgClient.testMessage(msg, (MessageDestination) msgClient.getDestination())) {
			if (logger.isDebugEnabled()) {
				for (EvalExpr evalExpr : expList) {
					logger.debug("向客户端:" + clientId + "推送计算式:" + evalExpr + "。结果:"
							+ evalExpr.getValue());
				}
			}
			PropelServer.getInstance().getMsgBroker().routeMessageToMessageClient(msg, msgClient);

		}
	}

	/**
	 * Sends the view's alert level in the same body shape as results, with the fixed effect id
	 * viewAlertLevel marking it apart.
	 */
	public void sendAlertLevelMsg(int level) {
		if (id == null) {
			return;
		}
		MessageClient msgClient = PropelServer.getInstance().createMsgClient(id);
		AsyncMessage msg = PropelServer.getInstance().createAsyncMsg(id);
		Map<String, Object> val = new HashMap<String, Object>();
		val.put("viewId", viewId);
		val.put("value", level);
		val.put("effectId", "viewAlertLevel");
		msg.setBody(val);

		if (msgClient != null
				&& msgClient.testMessage(msg, (MessageDestination) msgClient.getDestination())) {
			if (logger.isDebugEnabled()) {
				logger.debug("向客户端:" + id + "推送告警等级改变事件内容为:"
						+ val.toString());
			}
			PropelServer.getInstance().getMsgBroker().routeMessageToMessageClient(msg, msgClient);

		}
	}

	/**
	 * Keys by effect and item, so effect e1 on item m7 gives e1@m7, and one effect on two items
	 * keeps two notes.
	 */
	private String createNoteKey(String effectId, ModelItemData data) {
		return effectId + "@" + data.getId();
	}

	public String getId() {
		return id;
	}

	public String getViewId() {
		return viewId;
	}

	public Map getParameterData() {
		return parameterData;
	}

	public GraphData getGraphData() {
		return graphData;
	}

	public void addParameterData(String code, Object value) {
		this.parameterData.put(code, value);
	}

	/**
	 * Called by the data pool after a calculation; pushes a result only when it belongs to this
	 * session's view or temporary view.
	 */
	class ViewCalListener implements CalListener {
		public void onCalAfter(CalEvent event) {
			// Before the first open there is no graph, so nothing is pushed.
			if (graphObject == null) {
				return;
			}
			EvalExpr evalExpr = event.getEvalExpr();
			String noteKey = createNoteKey(evalExpr.getEffectId(),
					evalExpr.getData());
			Object note = notes.get(noteKey);
			// Compares view id plus note strings: with viewId v1 and stored note n, con1 is v1n
			// and matches a result for view v1 carrying note n.
			String con1 = viewId + note;
			String con2 = tempViewId + note;
			String con3 = evalExpr.getData().getViewId() + evalExpr.getNote();
			if (con1.equals(con3) || con2.equals(con3)) {
				sendAsyncMsg(id, evalExpr);
			}
		}
	}
}
