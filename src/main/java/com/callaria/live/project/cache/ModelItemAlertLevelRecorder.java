/*
 * Singleton cache of model item alert levels, keyed by the resource/subview key built by
 * ModelItemAlertLevelHelper. Each entry is a ModelItemAlertLevel that holds the latest result map
 * and the ids of all model items sharing that key. record stores evaluation results and, when a
 * known key's level changes or an item joins a key whose level is nonzero, dispatches a
 * ModelItemLevelChgEvent through AlertLevelChgListenerManager; ViewAlertLevelRecorder listens to
 * these. Lookups that miss submit the expression with P_ATONCE and then read the map again. The
 * map is a plain HashMap with no locking.
 */
package com.callaria.live.project.cache;

import com.callaria.live.datapool.DataPoolConstant;
import com.callaria.live.datapool.DataPoolFacadeManager;
import com.callaria.live.datapool.entity.EvalExpr;
import com.callaria.live.datasource.ModelItemDataHelper;
import com.callaria.live.graph.entity.ModelItemData;
import com.callaria.live.graph.entity.ModelItemObject;
import com.callaria.live.project.entity.ModelItemAlertLevel;
import com.callaria.live.project.listener.AlertLevelChgListenerManager;
import com.callaria.live.project.listener.event.ModelItemLevelChgEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

//模型项告警级别的记录器
public class ModelItemAlertLevelRecorder {
	
	/**
	 * One entry per resId_subview key; several model items may share an entry.
	 */
	private Map<String, ModelItemAlertLevel> alertLevelMap;
	
	private static ModelItemAlertLevelRecorder instance = new ModelItemAlertLevelRecorder();
	
	public static ModelItemAlertLevelRecorder getInstance(){
		return instance;
	}
	
	private ModelItemAlertLevelRecorder(){
		alertLevelMap = new HashMap<String, ModelItemAlertLevel>();
	}
	
	/**
	 * 记录模型项的计算结果到本地（包括存在更新的和不存在更新的）
	 * @param evalExpr
	 * @param isError 是否为出错的计算结果
	 * @param update 是否为存在更新的计算结果
	 */
	public void record(EvalExpr evalExpr, boolean isError, boolean update){
		// Results without item data are ignored entirely, including for the subview mapping.
		ModelItemData data = evalExpr.getData();
		if (data == null) {
			return;
		}
		String resId = ModelItemDataHelper.getValueFromData(data, "resource");//模型项的资源id
		String subview = ModelItemDataHelper.getValueFromData(data, "subview");//模型项的子视图id
		String key = ModelItemAlertLevelHelper.assembleKey(resId, subview);//拼装
		// Local subviews are mapped from the item id in SubviewInfoRecorder on every call, for
		// both new and existing keys, so view level changes can later find this item.
		if(subview != null && !"".equals(subview) && ModelItemAlertLevelHelper.isLocalView(subview)){
			SubviewInfoRecorder.getInstance().record(data.getId(), subview);
		}
		// Both ids empty gives the empty key, and nothing is stored.
		if (key == null || key.equals("")) {
			return;
		}
		if (hasValue(key)) {// 已经存在
			ModelItemAlertLevel levelItem = alertLevelMap.get(key);
			// For an update, the stored value is replaced only when the new map has "level". An
			// event fires only on a real change: old 2, new 3 gives an event (2,3); old 2, new 2
			// replaces the value silently. A non-numeric level throws NumberFormatException.
			if(update){
				// The result value is cast unchecked and must be a Map.
				Map<String, Object> map = evalExpr.getValue() != null ? (Map<String, Object>)evalExpr.getValue() : new HashMap<String, Object>();
				if(map.containsKey("level")){
					int newLevel = 0;
					int oldLevel = levelItem.getLevel();
					newLevel = Integer.parseInt(map.get("level").toString());
					// The value is stored before dispatch so listeners reading the entry see the
					// new level.
					levelItem.setValue(map);
					if(newLevel != oldLevel){
						ModelItemLevelChgEvent event = new ModelItemLevelChgEvent(levelItem, oldLevel, newLevel);
						AlertLevelChgListenerManager.getInstance().dispatcherModelItemEvent(event);
					}
				}
			}else{
				// Without update, the item joins the existing entry. A nonzero level is announced
				// as a change from 0, so views holding the new item recompute. isError is ignored
				// here.
				levelItem.addModelItem(data.getId());
				if(levelItem.getLevel() != 0){
					ModelItemLevelChgEvent event = new ModelItemLevelChgEvent(levelItem, 0, levelItem.getLevel());
					AlertLevelChgListenerManager.getInstance().dispatcherModelItemEvent(event);
				}
			}
		} else {
			// A new key creates its entry with isError and the current value. No event is sent,
			// even for a nonzero level, and the update flag plays no part.
			Map<String, Object> map = evalExpr.getValue() != null ? (Map<String, Object>)evalExpr.getValue() : new HashMap<String, Object>();
			ModelItemAlertLevel level = new ModelItemAlertLevel(resId, subview, map, isError);
			level.addModelItem(data.getId());
			alertLevelMap.put(level.getKey(), level);
		}
	}
	
	public void record(EvalExpr evalExpr, boolean update){
		// Shorthand that never marks the result as an error.
		record(evalExpr, false, update);
	}
	
	/**
	 * 记录最新结果计算或计算超时的结果
	 * @param evalExpr
	 */
	public void record(EvalExpr evalExpr){
		record(evalExpr, false, false);
	}
	
	/**
	 * 判断计算结果中是否有对应该计算子的value
	 * @param evalExpr
	 */
	public boolean hasValue(EvalExpr evalExpr){
		// Only alert-level expressions count; any other expression gives false even if its key is
		// cached.
		if (!ModelItemAlertLevelHelper.isAlertLevelEffect(evalExpr)) {
			return false;
		}
		String key = ModelItemAlertLevelHelper.assembleKey(evalExpr.getData());
		return alertLevelMap.containsKey(key);
	}
	
	public boolean hasValue(String key){
		return alertLevelMap.containsKey(key);
	}
	
	/**
	 * 从告警级别记录器中获取对应计算子的level
	 * @param evalExpr
	 * @return 若记录器中没有存在该计算子的值，返回0
	 */
	public int getLevel(EvalExpr evalExpr){
		// Gives 0 when no entry exists, even after the lookup has submitted a calculation.
		Map<String, Object> valueMap = getLevelValue(evalExpr);
		return ModelItemAlertLevelHelper.getAlertLevelValue(valueMap);
	}
	
	public Map<String, Object> getLevelValue(EvalExpr evalExpr){
		String key = ModelItemAlertLevelHelper.assembleKey(evalExpr.getData());
		ModelItemAlertLevel levelItem = null;
		if (alertLevelMap.containsKey(key)) {
			levelItem = alertLevelMap.get(key);
		}else{
			// On a miss the expression is submitted at once and the map is read again. An entry is
			// found only if the submission has recorded one by then; otherwise null is returned.
			DataPoolFacadeManager.getCalControl().submit(evalExpr, DataPoolConstant.P_ATONCE);
			levelItem = alertLevelMap.get(key); 
		}
		return levelItem != null ? levelItem.getValue() : null;
	}
	
	/**
	 * 从告警级别记录器中获取对应key的level
	 * @param key
	 */
	public int getLevel(String key){
		// Reads the cache only: an unknown key gives 0 and triggers no calculation.
		ModelItemAlertLevel level = alertLevelMap.get(key);
		return level != null ? level.getLevel() : 0;
	}
	
	/**
	 * 从告警级别记录器中获取对应modelitem的level
	 * @param modelItemObj
	 */
	public int getLevel(ModelItemObject modelItemObj){
		// Items without an alert-level expression give 0 without touching the cache.
		boolean hasAlertLevel = ModelItemAlertLevelHelper.hasAlertLevelEffect(modelItemObj);
		if (!hasAlertLevel) {
			return 0;
		}
		String key = ModelItemAlertLevelHelper.assembleKey(modelItemObj.getItemData());
		if (key == null || "".equals(key)) {
			return 0;
		}
		if (alertLevelMap.containsKey(key)) {
			ModelItemAlertLevel level = alertLevelMap.get(key);
			return level.getLevel();
		}else{
			// On a miss an alert-level expression is built from the item's data and submitted only
			// if a calculation control exists. The result is then read by key, giving 0 if still
			// absent.
			EvalExpr ee = ModelItemAlertLevelHelper.createEvalExpr(modelItemObj.getItemData());
			if (DataPoolFacadeManager.getCalControl() != null) {
				DataPoolFacadeManager.getCalControl().submit(ee, DataPoolConstant.P_ATONCE);
			}
			return getLevel(key);
		}
	}
	/**
	 * 删除包含在视图中的模型项告警级别
	 * @param viewId
	 */
	public void removeRecordByViewId(String viewId){
		// The first pass lets every entry drop the item ids belonging to the view.
		for (String key:alertLevelMap.keySet()) {
			ModelItemAlertLevel levelItem = alertLevelMap.get(key);
			levelItem.removeModelItemByViewId(viewId);
		}
		
		// The second pass removes entries left without items through the iterator. Removing from
		// the map inside a for-each over its keys would throw ConcurrentModificationException.
		for (Iterator<String> it = alertLevelMap.keySet().iterator(); it.hasNext();) {
			String key = it.next();
			ModelItemAlertLevel levelItem = alertLevelMap.get(key);
			if (!levelItem.hasModelItem()) {
				it.remove();
			}
		}
		
	}

	/**
	 * 从列表中移除某个模型项
	 * @param evalExpr
	 */
	public void removeModelItem(EvalExpr evalExpr){
		
		// The key is built before hasValue, which also requires the alert-level effect. The item
		// id leaves the entry and the subview map, and an entry left empty is dropped without any
		// event.
		String modelKey = ModelItemAlertLevelHelper.assembleKey(evalExpr.getData());
		if (hasValue(evalExpr)) {
			ModelItemAlertLevel levelItem = alertLevelMap.get(modelKey);
			String modelItemId = evalExpr.getData().getId();
			levelItem.removeModelItem(modelItemId);
			SubviewInfoRecorder.getInstance().remove(modelItemId);
			if (!levelItem.hasModelItem()) {
				alertLevelMap.remove(modelKey);
			}
		}
	}
	
}
