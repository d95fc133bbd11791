/*
 * Looks up a view through ProjectManager and answers questions about it: its plain attributes as a
 * map, one attribute by key, and, by loading its graph, the input parameters, data processors and
 * layout. The graph-loading methods pick a template or non-template graph facade from the view's
 * template flag, load the graph for the view ID, then convert it through GraphHelper or read a
 * user datum. The public methods return null when the view is unknown, and the graph-loading ones
 * also when a needed part is absent or anything throws, logging a warning in that case.
 */
package com.callaria.live.graph;

import com.callaria.live.graph.entity.GraphData;
import com.callaria.live.graph.entity.GraphObject;
import com.callaria.live.graph.entity.GraphParameterEntry;
import com.callaria.live.graph.entity.GraphProcessorEntry;
import com.callaria.live.graph.entity.GraphProcessorObject;
import com.callaria.live.graph.impl.GraphFacadeImpl;
import com.callaria.live.graph.impl.TempGraphFacadeImpl;
import com.callaria.live.graph.process.GraphProcessor;
import com.callaria.live.graph.process.GraphProcessorManager;
import com.callaria.live.project.GraphHelper;
import com.callaria.live.project.ProjectManager;
import com.callaria.live.project.entity.View;
import com.callaria.mEditor.rpc.graph.entity.GraphProcessItem;
import com.callaria.mRavis.model.IGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @description 用于向外获取视图信息
 *
 */
public class GraphAttrManager {
	private static final Log logger = LogFactory.getLog(GraphAttrManager.class);

	private static GraphAttrManager instance;

	private GraphAttrManager() {
	}

	/**
	 * Created lazily on the first call and kept for later calls.
	 */
	public static GraphAttrManager getInstance() {
		if (instance == null) {
			instance = new GraphAttrManager();
		}
		return instance;
	}

	/**
	 * 根据视图ID获取全部视图的属性，返回的是Map对象
	 * **/
	public Map<String, Object> getAllGraphAttrs(String viewId) {
		View view = this.getViewById(viewId);
		if (view == null) {
			return null;
		}
		return parseView2Map(view);
	}

	/**
	 * 将视图属性转换成Map对象
	 * 
	 * @param view
	 * @return
	 */
	private Map<String, Object> parseView2Map(View view) {
		// These nine keys are the only codes getGraphAttrByCode can answer; any other code yields
		// null.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", view.getId());
		map.put("name", view.getName());
		map.put("icon", view.getIcon());
		map.put("graphId", view.getGraphId());
		map.put("projectId", view.getProjectId());
		map.put("parent", view.getParent());
		map.put("isTemplate", view.getIsTemplate());
		map.put("visible", view.isVisible());
		map.put("children", view.getChildren());
		return map;
	}

	/**
	 * 根据视图ID获取相应的视图属性
	 */
	public Object getGraphAttrByCode(String viewId, String code) {
		View view = this.getViewById(viewId);
		if (view == null) {
			return null;
		}
		// The whole map is rebuilt on each call just to read one key.
		Map<String, Object> map = parseView2Map(view);
		return map.get(code);
	}

	/**
	 * 根据视图ID获取视图的输入参数定义
	 * 
	 * @param viewId
	 * @return
	 */
	public List<GraphParameterEntry> getGraphParameters(String viewId) {
		View view = this.getViewById(viewId);
		if (view == null) {
			return null;
		}
		// Templates load through TempGraphFacadeImpl and other views through GraphFacadeImpl.
		GraphFacade graphFacade = null;
		// 判断当前视图是模板还是视图
		if (view.getIsTemplate()) {
			graphFacade = new TempGraphFacadeImpl();
		} else {
			graphFacade = new GraphFacadeImpl();
		}
		try {
			// 加载图对象
			IGraph graph = graphFacade.loadGraph(viewId);
			// GraphHelper turns the loaded graph into a GraphObject; a null result or missing
			// GraphData ends with null rather than an empty list.
			GraphObject graphObject = GraphHelper.createGraphObject(viewId, graph);
			if (graphObject == null) {
				return null;
			}
			GraphData graphData = graphObject.getGraphData();
			if (graphData == null) {
				return null;
			}
			return graphObject.getGraphData().getParameters();

		} catch (Exception e) {
			// Only the message is logged at warn level; the exception itself appears only with
			// debug logging on.
			if (logger.isWarnEnabled()) {
				logger.warn("根据视图ID：" + viewId + "获取视图输入参数列表失败！");
			}
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
			return null;
		}
	}

	/**
	 * 根据视图ID获取视图的数据处理器
	 * 
	 * @param viewId
	 * @return
	 */
	public List<GraphProcessItem> getGraphProcessors(String viewId) {
		View view = this.getViewById(viewId);
		if (view == null) {
			return null;
		}
		GraphFacade graphFacade = null;
		// 判断当前视图是模板还是视图
		if (view.getIsTemplate()) {
			graphFacade = new TempGraphFacadeImpl();
		} else {
			graphFacade = new GraphFacadeImpl();
		}
		try {
			// 加载图对象
			IGraph graph = graphFacade.loadGraph(viewId);
			GraphObject graphObject = GraphHelper.createGraphObject(viewId, graph);
			if (graphObject == null) {
				return null;
			}
			GraphProcessorObject process = graphObject.getProcessorObject();
			if (process == null) {
				return null;
			}
			List<GraphProcessorEntry> entrys = process.getGraphProcessorEntrys();
			if (entrys == null) {
				return null;
			}
			// Each item takes the code and parameters from the graph's entry and the name and
			// description from the processor registered under that code.
			List<GraphProcessItem> params = new ArrayList<GraphProcessItem>();
			for (GraphProcessorEntry entry : entrys) {
				GraphProcessor pro = GraphProcessorManager.getInstance().getProcessor(entry.getCode());
				// One unregistered code discards the whole list: the method returns null, not the
				// items built so far.
				if (pro == null) {
					logger.warn("code为：" + entry.getCode() + "的处理器不存在！");
					return null;
				}

				GraphProcessItem item = new GraphProcessItem();
				item.setCode(entry.getCode());
				item.setDesc(pro.getDesc());
				item.setName(pro.getName());
				item.setParamList(entry.getGraphProcessParams());
				params.add(item);
			}
			return params;

		} catch (Exception e) {
			if (logger.isWarnEnabled()) {
				logger.warn("根据视图ID：" + viewId + "获取视图输入参数列表失败！");
			}
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
			return null;
		}
	}

	/**
	 * 根据视图的ID获取视图的布局属性信息
	 * **/
	public String getGraphLayout(String viewId) {

		View view = this.getViewById(viewId);
		if (view == null) {
			return null;
		}
		GraphFacade graphFacade = null;
		// 判断当前视图是模板还是视图
		if (view.getIsTemplate()) {
			graphFacade = new TempGraphFacadeImpl();
		} else {
			graphFacade = new GraphFacadeImpl();
		}
		try {
			// 加载图对象
			IGraph graph = graphFacade.loadGraph(viewId);
			// The layout is the graph's "layout" user datum; a value that is not a String fails
			// the cast and falls into the catch, returning null.
			return (String) graph.getUserDatum("layout");

		} catch (Exception e) {
			if (logger.isWarnEnabled()) {
				logger.warn("根据视图ID：" + viewId + "获取视图布局失败！");
			}
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
			return null;
		}

	}

	private View getViewById(String viewId) {
		return ProjectManager.getInstance().getViewById(viewId);
	}
}
