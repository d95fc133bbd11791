/*
 * Singleton cache of each view's alert level, defined as the highest level among the view's model
 * items as reported by ModelItemAlertLevelRecorder. init fills it for every non-template graph.
 * record stores a level and, when a known view's level changes, dispatches a ViewLevelChgEvent
 * that SubviewInfoRecorder's listener turns into recalculation of items showing that subview. Its
 * own listener recomputes every view containing an item whose level changed, so changes flow from
 * items to views and on to subview items.
 */
package com.callaria.live.project.cache;

import com.callaria.live.graph.entity.GraphObject;
import com.callaria.live.graph.entity.ModelItemObject;
import com.callaria.live.project.GraphManager;
import com.callaria.live.project.listener.AlertLevelChangeListener;
import com.callaria.live.project.listener.AlertLevelChgListenerManager;
import com.callaria.live.project.listener.event.AlertLevelChangeEvent;
import com.callaria.live.project.listener.event.ModelItemLevelChgEvent;
import com.callaria.live.project.listener.event.ViewLevelChgEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewAlertLevelRecorder {
	private Map<String, Integer> alertLevelMap;
	
	private static ViewAlertLevelRecorder instance;
	private ModelItemAlertLevelRecorder itemLevelRecorder;
	
	public static ViewAlertLevelRecorder getInstance(){
		return instance;
	}
	
	static{
		instance = new ViewAlertLevelRecorder();
	}
	
	private ViewAlertLevelRecorder(){
		alertLevelMap = new HashMap<String, Integer>();
		itemLevelRecorder = ModelItemAlertLevelRecorder.getInstance();
		AlertLevelChgListenerManager.getInstance().registerModelItemListener(new ModelItemLevelChgListener());
	}
	
	public void init(){
		// Levels from init are put directly, overwriting any existing value and dispatching no
		// events.
		Map<String, GraphObject> graphObjectMap  = GraphManager.getInstance().getNoTemplateGraphObjects();
		for (String viewId:graphObjectMap.keySet()) {
			GraphObject graph = graphObjectMap.get(viewId);
			int level = calculateAlertLevel(graph);
			alertLevelMap.put(viewId, level);
		}
	}
	
	private int calculateAlertLevel(GraphObject graph){
		// The level starts at 0, so an empty or null item list gives 0; items at 1, 3 and 0 give
		// 3. Item lookups may submit calculations for uncached items.
		int level = 0;
		List<ModelItemObject> objList = graph.getItems();
		if (objList != null && objList.size() > 0) {
			for (ModelItemObject obj:objList) {
				int objLevel = ModelItemAlertLevelRecorder.getInstance().getLevel(obj);
				level = Math.max(level, objLevel);
			}
		}
		return level;
	}
	
	/**
	 * 记录计算结果，有处理变化
	 * @param viewId
	 * @param value
	 */
	public void record(String viewId, int value){
		// The first level for a view is stored silently. After that, stored 2 then record 4 gives
		// an event (2,4), and recording 4 again does nothing.
		if (hasValue(viewId)) {
			int oldLevel = getLevel(viewId);
			if (oldLevel != value) {
				alertLevelMap.put(viewId,value);
				ViewLevelChgEvent event = new ViewLevelChgEvent(viewId, oldLevel, value);
				AlertLevelChgListenerManager.getInstance().dispatcherViewEvent(event);
			}
		}else{
			alertLevelMap.put(viewId, value);
		}
	}
	
	public void record(GraphObject graphObject){
		String viewId = graphObject.getId();
		int level = calculateAlertLevel(graphObject);
		record(viewId, level);
	}
	
	/**
	 * 判断记录器中是否有该视图的告警级别
	 * @param viewId
	 */
	public boolean hasValue(String viewId){
		return alertLevelMap.containsKey(viewId);
	}
	
	/**
	 * 从告警级别记录器中获取对应视图的level
	 * @param viewId
	 * @return 若记录器中没有该视图的值则计算并记录，视图不存在时返回0
	 */
	public int getLevel(String viewId){
		if (hasValue(viewId)) {
			return alertLevelMap.get(viewId);
		}
		// On a miss the level is computed from the graph; an unknown view gives 0 and stores
		// nothing.
		GraphObject graphObject = GraphManager.getInstance().getGraphObject(viewId);
		if (graphObject == null) {
			return 0;
		}
		record(graphObject);
		// record always stores a value for a view not yet cached, so this get is non-null.
		return alertLevelMap.get(viewId);
	}
	
	
	/**
	 * 删除视图中模型项的告警级别记录
	 * @param viewId
	 */
	public void removeView(String viewId){
		// Acts only for views already cached. It clears the item records of that view; the view's
		// own level stays in the map.
		if (!hasValue(viewId)) {
			return;
		}
		itemLevelRecorder.removeRecordByViewId(viewId);
	}

	class ModelItemLevelChgListener implements AlertLevelChangeListener {

		@Override
		public void change(AlertLevelChangeEvent event) {
			if (!(event instanceof ModelItemLevelChgEvent)) {
				return;
			}
			ModelItemLevelChgEvent viewEvent = (ModelItemLevelChgEvent)event;
			// Each item id of the changed entry names its view before the first underscore. Unlike
			// SubviewInfoRecorder, no colon part is stripped, and ids without an underscore are
			// skipped.
			List<String> modelItemIdList = viewEvent.getModelItemLevel().getModelItemIdList();
			for(String modelItemId : modelItemIdList){
				int index = modelItemId.indexOf("_");
				if (index == -1) {
					continue;
				}
				String viewId = modelItemId.substring(0,index);//该模型项所属项目的id
				GraphObject graphObject = GraphManager.getInstance().getGraphObject(viewId);//若该项目已经被删除，将返回null
				if (graphObject != null) {
					ViewAlertLevelRecorder.getInstance().record(graphObject);
				}
			}
		}
	}
}
