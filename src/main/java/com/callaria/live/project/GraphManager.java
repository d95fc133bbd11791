/*
 * Keeps an in-memory cache of graph objects keyed by view id, built by loading each view through
 * GraphFacadeImpl and converting the result with GraphHelper. The single eager instance fills the
 * cache at class load by walking every project's view tree, and it registers a config listener.
 * Readers get deep clones of the cache, so callers never share the cached instances. registerGraph
 * opens a ClientSession for a view and hands it a cloned graph. View create, delete and update
 * events reload or drop cache entries, push fresh clones to open sessions on update, and notify
 * each GraphChanageListener with the old and new graph.
 */
package com.callaria.live.project;

import com.callaria.common.listen.ConfigChangeListener;
import com.callaria.common.listen.ConfigChangeManager;
import com.callaria.common.listen.event.ConfigEvent;
import com.callaria.live.graph.GraphFacade;
import com.callaria.live.graph.entity.CalBackModel;
import com.callaria.live.graph.entity.GraphData;
import com.callaria.live.graph.entity.GraphObject;
import com.callaria.live.graph.entity.ModelItemData;
import com.callaria.live.graph.entity.ModelItemObject;
import com.callaria.live.graph.impl.GraphFacadeImpl;
import com.callaria.live.project.entity.GraphChanageEvent;
import com.callaria.live.project.entity.Project;
import com.callaria.live.project.entity.View;
import com.callaria.live.project.listener.GraphChanageListener;
import com.callaria.live.project.manager.ClientSessionManager;
import com.callaria.live.util.ClassUtil;
import com.callaria.mEditor.rpc.view.GraphViewFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 视图模型管理器.
 *
 * 主要功能：
 * 1、从工程管理中获取视图模型。
 * 2、提供查看视图模型数据的接口。
 * 3、提供模型注册和取消注册接口。
 * 4、提供计算数据模型提交调刷新数据接口。
 * 5、提供视图数据模型改变监听器。
 */
public class GraphManager {

	/** 日志记录 */
	private static Log logger = LogFactory.getLog(GraphManager.class);

	/**
	 * Filled by addGraphChanageListener. notifyChanage calls the listeners in the order they were
	 * added. The same listener added twice is called twice.
	 */
	private static List<GraphChanageListener> graphChanagerListeners;

	/** 缓存视图模型 Map : Key(视图ID)  <--->  value(GraphObject : 图形界面设置数据实体对象) */
	private static Map<String, GraphObject> graphObjectCache;

	/**
	 * Must stay declared before instance: static fields start in source order, and the
	 * constructor's loadGraphObject calls graphFacade.loadGraph, which would find null if instance
	 * came first.
	 */
	private static GraphFacadeImpl graphFacade = new GraphFacadeImpl();

	/**
	 * Created eagerly while the class loads, so the whole view tree is loaded the first time
	 * GraphManager is used.
	 */
	private static GraphManager instance = new GraphManager();

	ExecutorService executorPool = Executors.newFixedThreadPool(2);

	/**
	 * Static fields are assigned here rather than where they are declared, so building an instance
	 * resets the shared cache and listener list.
	 */
	private GraphManager() {
		graphObjectCache = new HashMap<String, GraphObject>();
		graphChanagerListeners = new ArrayList<GraphChanageListener>();
		// The config listener is registered before the initial load, so view events during loading
		// can already reach the cache.
		ConfigChangeManager.getInstance().addListener(new ConfigChanageListener());
		loadGraphObject();
	}

	public static void initGraphManager() {
		if(instance == null) {
			instance = new GraphManager();
		}
	}
	/**
	 *
	 * loadGraphObject:(初始化视图数据模型).
	 *
	 */
	public void loadGraphObject() {
		// Clearing first drops entries for views that no project lists any more.
		graphObjectCache.clear();
		for(Project p : ProjectManager.getInstance().getAllProjects(null)) {
			// Projects without a view list add nothing to the cache.
			if(p.getViewList() != null) {
				for(View view : p.getViewList()) {
					init(view);
				}
			}
		}
	}

	/**
	 *
	 * init:(递归初始化视图数据模型).
	 *
	 * @param view
	 *            目标视图
	 */
	private void init(View view) {
		// Depth-first: each view is reloaded before its children. Null children are skipped, not
		// treated as errors.
		if(view == null) {
			return;
		}
		reLoadGraph(view.getId());
		if(view.getChildren() != null) {
			for(View v : view.getChildren()) {
				init(v);
			}
		}
	}

	/**
	 *
	 * reLoadGraph:(重新加载图形数据模型，更新图形数据模型缓存，并返回加载的图形数据模型).
	 *
	 * @param viewId
	 *            目标视图
	 * @return 图形数据模型
	 */
	public GraphObject reLoadGraph(String viewId) {
		// Returns the cached instance itself, not a clone. If loading or conversion throws,
		// nothing is put, so any earlier entry for the view stays cached and the method returns
		// null.
		GraphObject graphObject = null;
		try {
			// 加载图形数据模型
			graphObject = GraphHelper.createGraphObject(viewId, graphFacade.loadGraph(viewId));
			// 加入缓存
			graphObjectCache.put(viewId, graphObject);
		} catch (Exception e) {
			if (logger.isWarnEnabled()) {
				// The view is looked up only to add its name to the warning message.
				View view = ProjectManager.getInstance().getViewById(viewId);
				if (view != null) {
					logger.warn("转换视图[名称：" + view.getName() + "，ID : " + viewId + "]配置为业务数据模型出错。");
				} else {
					logger.warn("转换视图[ID : " + viewId + "]配置为业务数据模型出错。");
				}
			}
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}
		return graphObject;
	}

	/**
	 *
	 * submit:(管理视图图形数据模型计算任务提交).
	 *
	 * @param clientId
	 *            客户端标记
	 * @param gData
	 *            图形数据模型数据
	 */
	public void submit(String clientId, GraphData gData) {
		// The computation goes to the client's own session. An unknown or closed clientId is only
		// logged at debug level and the data is dropped.
		ClientSession session = ClientSessionManager.getSession(clientId);
		if (session != null) {
			session.upDataGraphData(gData);
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("Client:" + clientId + "没有注册管理，或不存在视图业务数据对象，不能提交计算任务。");
			}
		}
	}

	/**
	 *
	 * submit:(管理视图图形数据模型计算任务提交).
	 *
	 * @param clientId
	 *            客户端标记
	 * @param data
	 *            模型对象数据
	 */
	public void submit(String clientId, ModelItemData data) {
		// Same routing as the GraphData overload, but the session receives model item data.
		ClientSession session = ClientSessionManager.getSession(clientId);
		if (session != null) {
			session.upDataModelItemData(data);
		}else{
			if (logger.isDebugEnabled()) {
				logger.debug("Client:" + clientId + "没有注册管理，不能提交计算任务。");
			}
		}
	}

	/**
	 * @param listener 视图图形数据变化监听器.
	 */
	public void addGraphChanageListener(GraphChanageListener listener) {
		graphChanagerListeners.add(listener);
	}

	/**
	 * @param listener 视图图形数据变化监听器.
	 */
	public void removeGraphChanageListener(GraphChanageListener listener) {
		graphChanagerListeners.remove(listener);
	}

	/**
	 *
	 * deleteGraph:(关闭该视图的所有客户端会话).
	 *
	 * @param viewId
	 *            视图ID
	 */
	public void deleteGraph(String viewId) {
		// The view's entry is removed from graphObjectCache and its sessions are closed.
		graphObjectCache.remove(viewId);
		// Each open session on the view is closed by its own id, so clients that registered the
		// view stop receiving data for it.
		List<ClientSession> sessions = ClientSessionManager.getSessionsByViewId(viewId);
		for (ClientSession session : sessions) {
			ClientSessionManager.closeSession(session.getId());
		}
	}

	/**
	 *
	 * updataGraph:(更新视图图形数据模型).
	 *
	 * @param gObject
	 *            图形数据模型对象
	 */
	private void updataGraph(GraphObject gObject) {
		// Null comes from a failed reload. In that case no session is touched.
		if (gObject == null)
			return;
		List<ClientSession> sessions = ClientSessionManager.getSessionsByViewId(gObject.getId());
		for (ClientSession session : sessions) {
			// Each session gets its own deep clone, so one session changing its graph cannot
			// affect another session or the cache.
			session.upDataGraphObject(cloneGraphObject(gObject));
		}
	}

	/**
	 *
	 * getGraphObjects:(获取图形数据模型，使用组件熟悉克隆技术;直接从缓存中获取).
	 *
	 */
	public Map<String, GraphObject> getGraphObjects() {
		// Builds a new map on every call. Because every value is a deep clone, editing the result
		// never changes the cache. An entry whose clone fails maps to null.
		Map<String, GraphObject> bakGraphObject = new HashMap<String, GraphObject>();
		for (String viewId : graphObjectCache.keySet()) {
			bakGraphObject.put(viewId, cloneGraphObject(graphObjectCache.get(viewId)));
		}
		return bakGraphObject;
	}

	/**
	 *
	 * getNoTemplateGraphObjects:(获取图形数据模型，排除模板视图，使用组件熟悉克隆技术;直接从缓存中获取).
	 *
	 */
	public Map<String, GraphObject> getNoTemplateGraphObjects() {
		GraphObject graphObject = null;
		Map<String, GraphObject> noTemplateMap = new HashMap<String, GraphObject>();
		for (String viewId : graphObjectCache.keySet()) {
			graphObject = graphObjectCache.get(viewId);
			// Template views are left out. For example, a cache holding one template view and two
			// other views returns a map of two entries.
			if (!graphObject.isTemplate()) {
				noTemplateMap.put(viewId, cloneGraphObject(graphObject));
			}
		}
		return noTemplateMap;
	}

	/**
	 *
	 * getInstance:(管理器实例).
	 *
	 */
	public static GraphManager getInstance() {
		return instance;
	}

	/**
	 *
	 * getGraphFacade:(获取视图图形数据模型的操作对象).
	 *
	 */
	public static GraphFacade getGraphFacade() {
		return graphFacade;
	}

	/**
	 * cloneGraphObject:(深度克隆视图数据模型.).
	 *
	 * @param obj
	 *            目标数据模型
	 * @return 克隆后的视图图形数据模型
	 */
	public static GraphObject cloneGraphObject(GraphObject obj) {
		// Null input gives null. A failed clone is logged and also gives null, so callers cannot
		// tell an absent graph from a failed copy.
		GraphObject graphObject = null;
		try {
			if (obj != null)
				graphObject = (GraphObject) ClassUtil.deepClone(obj);
		} catch (Exception e) {
			logger.warn("克隆GraphObject异常。");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}
		return graphObject;
	}

	/**
	 * cloneGraphData:(深度克隆视图图形数据.).
	 *
	 * @param obj
	 *            目标数据
	 * @return 克隆后的视图图形数据
	 */
	public static GraphData cloneGraphData(GraphData obj) {
		// Same rules as cloneGraphObject: null in or a failed clone gives null.
		GraphData graphData = null;
		try {
			if (obj != null)
				graphData = (GraphData) ClassUtil.deepClone(obj);
		} catch (Exception e) {
			logger.warn("克隆GraphData异常。");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}
		return graphData;
	}

	/**
	 * cloneModelItemData:(深度克隆模型对象数据.).
	 *
	 * @param obj
	 *            目标数据
	 * @return 克隆后的模型对象数据
	 */
	public static ModelItemData cloneModelItemData(ModelItemData obj) {
		// Same rules as cloneGraphObject: null in or a failed clone gives null.
		ModelItemData modelItemData = null;
		try {
			if (obj != null)
				modelItemData = (ModelItemData) ClassUtil.deepClone(obj);
		} catch (Exception e) {
			logger.warn("克隆ModelItemData异常。");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}
		return modelItemData;
	}

	/**
	 *
	 * getGraphObject:(获取指定视图图形数据模型，使用组件熟悉克隆技术且直接从缓存中获取).
	 *
	 * @param viewId
	 *            视图ID
	 * @return 图形数据模型
	 */
	public GraphObject getGraphObject(String viewId) {
		// Returns null for a view that is not cached. It does not reload the view.
		return cloneGraphObject(graphObjectCache.get(viewId));
	}

	/**
	 *
	 * getModelItemObjectList:(获取指定视图的模型数据对象列表，取自缓存的克隆).
	 *
	 * @param viewId
	 *            视图ID
	 * @return 模型数据对象列表
	 */
	public List<ModelItemObject> getModelItemObjectList(String viewId) {
		GraphObject graphObj = getGraphObject(viewId);
		if (graphObj == null) {
			return null;
		} else {
			// The list belongs to the clone, so changes to it do not reach the cache.
			return graphObj.getItems();
		}
	}

	/**
	 *
	 * registerGraph:(根据视图ID注册图形数据模型，并返回CalBackModel数据对象).
	 *
	 * @param viewId
	 *            视图ID
	 * @param data
	 *            模型业务绑定数据
	 * @param register
	 *            是否注册到订阅模块进行刷新 true：是
	 * @return CalBackModel数据对象
	 */
	public CalBackModel registerGraph(String viewId, Map data, boolean register, boolean edit) {
		String graphXML = null;
		CalBackModel model = new CalBackModel();
		try {
			// The session is opened before the graph is looked up. A view without a graph still
			// gets a clientId, and its graph body stays "".
			ClientSession session = ClientSessionManager.openSession(viewId);
			String clientId = session.getId();
			graphXML = "";
			GraphObject graphObject = this.getGraphObject(viewId);
			// The view is reloaded only on a cache miss, and only when GraphViewFacade reports
			// that it exists. The session gets a copy, as the cached view must not change.
			if (graphObject == null && GraphViewFacade.isExist(viewId)) {
				// The reloaded object is the cached instance, so it is cloned before the session
				// receives it.
				graphObject = cloneGraphObject(this.reLoadGraph(viewId));
			}
			if (graphObject != null) {
				// The session builds the returned graph body from the graph, the bound data and
				// the register and edit flags.
				graphXML = session.open(graphObject, data, register, edit);
			}
			model.setGraphBody(graphXML);
			model.setClientId(clientId);
			if (logger.isDebugEnabled()) {
				View view = ProjectManager.getInstance().getViewById(viewId);
				if (view != null) {
					logger.debug("接收到视图[名称：" + view.getName() + "，ID：" + viewId + "]注册请求,返回ClientId:" + clientId);
				} else {
					logger.debug("接收到视图[ID：" + viewId + "]注册请求,返回ClientId:" + clientId);
				}
			}
		} catch (Exception e) {
			// If an exception is thrown, the half-filled model is still returned. When openSession
			// itself fails, clientId stays unset.
			logger.warn("注册视图[viewId : " + viewId + "]出现异常。");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}
		return model;
	}

	/**
	 *
	 * cancelGraph:(根据客户端返回的ID删除注册的视图图形数据模型).
	 *
	 * @param clientId
	 *            客户端标记
	 */
	public void cancelGraph(String clientId) {
		// Closing goes only by client id. The cached graph for the view stays in place.
		ClientSessionManager.closeSession(clientId);
	}

	/**
	 *
	 * notifyChanage:(通知视图图形数据变化消息).
	 *
	 * @param graphChanageEvent
	 *            视图图形数据变化对象
	 */
	private void notifyChanage(GraphChanageEvent graphChanageEvent) {
		// Listeners run one after another on the caller's thread. An exception from one listener
		// stops the rest and reaches the caller.
		for (GraphChanageListener graphChanager : graphChanagerListeners) {
			graphChanager.graphChanage(graphChanageEvent);
		}
	}

	/**
	 * @describe （视图图形数据变化监听处理器.）
	 */
	class ConfigChanageListener implements ConfigChangeListener {

		/**
		 * 视图改变事件处理
		 * @see com.callaria.common.listen.ConfigChangeListener#viewChangeHandle(com.callaria.common.listen.event.ConfigEvent)
		 */
		@Override
		public void viewChangeHandle(ConfigEvent event) {
			// 创建事件
			if(event.getType().equals("create")) {
				// The old graph is a clone taken before the reload, so it keeps the previous
				// state. On a create it is usually null, because the id is not cached yet.
				GraphObject oldGraphObj = getGraphObjects().get(event.getId());
				// If the reload fails, newGraphObj is null and listeners receive a create event
				// with no new graph.
				GraphObject newGraphObj = reLoadGraph(event.getId());
				// 通知监听器
				GraphChanageEvent graphChanageEvent = new GraphChanageEvent();
				graphChanageEvent.setType("create");
				graphChanageEvent.setNewGraphObject(newGraphObj);
				graphChanageEvent.setOldGraphObject(oldGraphObj);
				notifyChanage(graphChanageEvent);
			}
			// 删除事件
			else if(event.getType().equals("delete")) {
				// 获取原来的图形业务数据
				GraphObject oldGraphObj = getGraphObjects().get(event.getId());
				// A delete for a view that is not cached sends no event and closes no sessions.
				if(oldGraphObj == null) {
					return;
				}
				// 删除视图
				deleteGraph(event.getId());

				// The old graph is still sent after deleteGraph, because it is a clone taken
				// beforehand.
				GraphChanageEvent graphChanageEvent = new GraphChanageEvent();
				graphChanageEvent.setType("delete");
				graphChanageEvent.setNewGraphObject(null);
				graphChanageEvent.setOldGraphObject(oldGraphObj);
				notifyChanage(graphChanageEvent);
			}
			// 更新事件
			else if(event.getType().equals("update") || event.getType().equals("manualmodify")) {
				// 获取原来的图形业务数据
				GraphObject oldGraphObj = getGraphObjects().get(event.getId());
				// 重新加载视图图形数据
				GraphObject newGraphObj = reLoadGraph(event.getId());
				// Both "update" and "manualmodify" reach listeners as "update".
				GraphChanageEvent graphChanageEvent = new GraphChanageEvent();
				graphChanageEvent.setType("update");
				graphChanageEvent.setNewGraphObject(newGraphObj);
				graphChanageEvent.setOldGraphObject(oldGraphObj);
				// 更新已打开会话的视图图形数据
				updataGraph(newGraphObj);
				// 通知
				notifyChanage(graphChanageEvent);
			}
		}

		/**
		 * Only view events change the cache. This and the other handlers below ignore their event.
		 */
		@Override
		public void behaviorChangeHandle(ConfigEvent event) {

		}

		@Override
		public void effectChangeHandle(ConfigEvent event) {

		}

		@Override
		public void globalChangeHandle(ConfigEvent event) {

		}

		@Override
		public void stencilDefineChangeHandle(ConfigEvent event) {

		}

		@Override
		public void styleTemplateChangeHandle(ConfigEvent event) {

		}

		@Override
		public void toolTipChangeHandle(ConfigEvent event) {

		}

		@Override
		public void viewDefineChangeHandle(ConfigEvent event) {

		}

		@Override
		public void effectDefineChangeHandle(ConfigEvent event) {

		}

		@Override
		public void behaviorDefineChangeHandle(ConfigEvent event) {

		}

	}
}
