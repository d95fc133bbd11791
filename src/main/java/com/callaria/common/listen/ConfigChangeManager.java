/*
 * Broadcasts configuration change events through a lazily created singleton. Listeners are added
 * with addListener and kept in registration order. dispatcherChange maps the type string to one
 * ConfigChangeListener method and calls that method on each listener in turn.
 */
package com.callaria.common.listen;

import com.callaria.common.listen.event.ConfigEvent;

import java.util.ArrayList;
import java.util.List;

public class ConfigChangeManager {
	
	private static ConfigChangeManager instance = null;
	
	private List<ConfigChangeListener> listenerList = new ArrayList<ConfigChangeListener>();
	
	private ConfigChangeManager(){
		
	}
	
	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static ConfigChangeManager getInstance(){
		if(instance == null){
			instance = new ConfigChangeManager();
		}
		return instance;
	}
	
	/**
	 * Duplicates are not filtered, so a listener added twice receives every event twice.
	 */
	public void addListener(ConfigChangeListener listener){
		listenerList.add(listener);
	}
	
	/**
	 * Types are compared as constant.equals(type), so a null or unknown type matches no branch and
	 * no listener is called. For example, "effectTemplate" takes the effectChangeHandle branch,
	 * the same as "effect". A listener that throws stops delivery to the listeners registered
	 * after it.
	 */
	public void dispatcherChange(ConfigEvent event,String type){
		for(ConfigChangeListener listener : listenerList){
			if(ConfigChangeConstant.TYPE_BEHAVIOR.equals(type)){
				listener.behaviorChangeHandle(event);
			}else if(ConfigChangeConstant.TYPE_EFFECT.equals(type)){
				listener.effectChangeHandle(event);
			}else if(ConfigChangeConstant.TYPE_EFFECTTEMPLATE.equals(type)){
				listener.effectChangeHandle(event);
			}else if(ConfigChangeConstant.TYPE_GLOBAL.equals(type)){
				listener.globalChangeHandle(event);
			}else if(ConfigChangeConstant.TYPE_STENCILDEFINE.equals(type)){
				listener.stencilDefineChangeHandle(event);
			}else if(ConfigChangeConstant.TYPE_STYLETEMPLATE.equals(type)){
				listener.styleTemplateChangeHandle(event);
			}else if(ConfigChangeConstant.TYPE_TOOLTIP.equals(type)){
				listener.toolTipChangeHandle(event);
			}else if(ConfigChangeConstant.TYPE_VIEW.equals(type)){
				listener.viewChangeHandle(event);
			}else if(ConfigChangeConstant.TYPE_VIEWDEFINE.equals(type)){
				listener.viewDefineChangeHandle(event);
			}else if(ConfigChangeConstant.TYPE_EFFECTDEFINE.equals(type)){
				listener.effectDefineChangeHandle(event);
			}else if(ConfigChangeConstant.TYPE_BEHAVIORDEFINE.equals(type)){
				listener.behaviorDefineChangeHandle(event);
			}
		}
	}

}
