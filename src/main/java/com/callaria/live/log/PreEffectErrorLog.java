/*
 * Records a view item whose linked resource is missing, identified by resource, item and view ids.
 * equals compares all three so the log manager can suppress repeats.
 */
package com.callaria.live.log;

import com.callaria.live.project.ProjectManager;
import com.callaria.live.project.entity.View;

public class PreEffectErrorLog extends LogCache {

	private String resId;
	private String modelItemId;
	private String viewId;
	
	public PreEffectErrorLog(String resId,String modelItemId,String viewId) {
		this.resId=resId;
		this.modelItemId=modelItemId;
		this.viewId=viewId;
	}
	
	public String getResId(){
		return resId;
	}
	
	public String getModelItemId(){
		return modelItemId;
	}
	
	public String getViewId(){
		return viewId;
	}
	
	public void setResId(String resId){
		this.resId=resId;
	}
	
	public void log() {
		if (!logger.isWarnEnabled()) {
			return;
		}
		// The view name is added to the warning only when the project manager still knows the
		// view; otherwise just its id is shown.
		View view=ProjectManager.getInstance().getViewById(viewId);
		if(view!=null){
			logger.warn("视图[名称："+view.getName()+"，ID:"+viewId+"]中的图元[图元ID:"+this.modelItemId+"]"+"所关联的资源[资源ID:"+this.resId+"]不存在。");	
		}else{
			logger.warn("视图[ID:"+viewId+"]中的图元[图元ID:"+this.modelItemId+"]"+"所关联的资源[资源ID:"+this.resId+"]不存在。");
		}
	}

	@Override
	public boolean equals(Object obj) {
		if(obj instanceof PreEffectErrorLog){
			PreEffectErrorLog lc=(PreEffectErrorLog)obj;
			// All three ids must match. resId can change through setResId, which changes which
			// stored entry a new report matches.
			if(this.resId.equals(lc.getResId())&&this.viewId.equals(lc.getViewId())&&this.modelItemId.equals(lc.getModelItemId())){
				return true;
			}
		}
		return false;
	}
	
	

}
