/*
 * Singleton map from model item id to the local subview id that item refers to, filled and cleared
 * by ModelItemAlertLevelRecorder. Its constructor registers a view listener with
 * AlertLevelChgListenerManager. When ViewAlertLevelRecorder reports a view level change, the
 * listener finds the items mapped to that subview, looks up their objects through GraphManager,
 * and resubmits their alert-level expressions so they are recomputed.
 */
package com.callaria.live.project.cache;

import com.callaria.live.datapool.DataPoolFacadeManager;
import com.callaria.live.datapool.entity.EvalExpr;
import com.callaria.live.graph.entity.ModelItemObject;
import com.callaria.live.project.GraphManager;
import com.callaria.live.project.listener.AlertLevelChangeListener;
import com.callaria.live.project.listener.AlertLevelChgListenerManager;
import com.callaria.live.project.listener.event.AlertLevelChangeEvent;
import com.callaria.live.project.listener.event.ViewLevelChgEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubviewInfoRecorder {
	private static SubviewInfoRecorder instance = new SubviewInfoRecorder();
	
	/**
	 * Keyed by model item id, so each item maps to one subview and a later record overwrites the
	 * earlier one.
	 */
	private Map<String, String> subviewMap;
	
	private SubviewInfoRecorder(){
		subviewMap = new HashMap<String, String>();
		AlertLevelChgListenerManager.getInstance().registerViewListener(new ViewAlertLevelChgListener());
	}
	
	public static SubviewInfoRecorder getInstance(){
		return instance;
	}
	
	public void record(String modelItemId, String subviewId){
		subviewMap.put(modelItemId, subviewId);
	}
	
	public void remove(String modelItemId){
		subviewMap.remove(modelItemId);
	}
	
	/**
	 * @param viewId
	 * @return 返回视图id对应的模型项id列表
	 */
	public List<String> getModelItem(String viewId){
		// Scans every entry linearly. Values stored by ModelItemAlertLevelRecorder are always
		// non-empty, so equals is called on a non-null id.
		List<String> modelItemList = new ArrayList<String>();
		for (String key:subviewMap.keySet()) {
			String subviewId = subviewMap.get(key);
			if (subviewId.equals(viewId)) {
				modelItemList.add(key);
			}
		}
		return modelItemList;
	}
	
	class ViewAlertLevelChgListener implements AlertLevelChangeListener {
		@Override
		public void change(AlertLevelChangeEvent event) {
			if (!(event instanceof ViewLevelChgEvent)) {
				return;
			}
			ViewLevelChgEvent viewEvent = (ViewLevelChgEvent)event;
			String subviewId = viewEvent.getViewId(); //子视图id
			List<String> modelItemList = getModelItem(subviewId);
			for(String modelItemId : modelItemList){
				// Item ids are split at the first underscore into view part and model part. For
				// example, "h:8080:v1_m7" gives view "h:8080:v1", then "v1" after the colon step,
				// and model "m7".
				int index = modelItemId.indexOf("_");
				// An id without an underscore is skipped, and the loop goes on with the next item.
				if (index == -1) {
					continue;
				}
				String viewId = modelItemId.substring(0,index);//该模型项所属项目的id
				String modelId = modelItemId.substring(index+1);//模型项id
				// Only the text after the last colon is kept as the view id used for the graph
				// lookup.
				if (viewId.indexOf(":") != -1) {
					viewId = viewId.substring(viewId.lastIndexOf(":")+1);
				}
				List<ModelItemObject> objList = GraphManager.getInstance().getModelItemObjectList(viewId);
				if (objList == null) {
					continue;
				}
				// Every object in the view whose id matches the model part gets a fresh
				// alert-level expression submitted; a view with no object list is skipped.
				for (ModelItemObject obj : objList) {
					if (obj.getId().equals(modelId)) {
						EvalExpr ee = ModelItemAlertLevelHelper.createEvalExpr(obj.getItemData());
						DataPoolFacadeManager.getCalControl().submit(ee, 3, false, true);
					}
				}
			}
			
		}
		
	}
	
}
