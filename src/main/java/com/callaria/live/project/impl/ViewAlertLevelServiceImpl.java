/*
 * Returns a view's alert level from the local recorder, or from a remote server for ids that
 * isLocalView rejects. A null or empty id gives 0.
 */
package com.callaria.live.project.impl;

import com.callaria.live.project.ViewAlertLevelService;
import com.callaria.live.project.cache.ModelItemAlertLevelHelper;
import com.callaria.live.project.cache.ViewAlertLevelRecorder;
import com.callaria.live.project.manager.RemoteViewLevelServiceMrg;

public class ViewAlertLevelServiceImpl implements ViewAlertLevelService{

	@Override
	public int getLevel(String viewId) {
		if(viewId == null || "".equals(viewId))
			return 0;
		
		if(ModelItemAlertLevelHelper.isLocalView(viewId)){
			// Local ids are looked up by the text after their last colon.
			if(viewId.indexOf(":")!=-1)
				viewId = viewId.substring(viewId.lastIndexOf(":")+1);
			return ViewAlertLevelRecorder.getInstance().getLevel(viewId);
		}else{
			// A remote id is split at its last colon, so "srv:v1" gives server "srv" and view
			// "v1".
			int index = viewId.lastIndexOf(":");
			String serverIp = viewId.substring(0,index);
			String realViewId = viewId.substring(index+1);
			return RemoteViewLevelServiceMrg.getInstacne().calViewAlertLevel(serverIp, realViewId);			
		}
	}
	
}
