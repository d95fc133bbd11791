/*
 * Callback contract for configuration changes, with one handler per change type. For each
 * registered listener, ConfigChangeManager calls only the method that matches the type string it
 * receives and passes the event on unchanged.
 */
package com.callaria.common.listen;

import com.callaria.common.listen.event.ConfigEvent;

public interface ConfigChangeListener {
	
	public void viewChangeHandle(ConfigEvent event);
	
	public void behaviorChangeHandle(ConfigEvent event);
	
	/**
	 * Receives both effect and effectTemplate changes.
	 */
	public void effectChangeHandle(ConfigEvent event);
	
	public void globalChangeHandle(ConfigEvent event);
	
	public void stencilDefineChangeHandle(ConfigEvent event);
	
	public void styleTemplateChangeHandle(ConfigEvent event);
	
	public void toolTipChangeHandle(ConfigEvent event);
	
	public void viewDefineChangeHandle(ConfigEvent event);
	
	public void effectDefineChangeHandle(ConfigEvent event);
	
	public void behaviorDefineChangeHandle(ConfigEvent event);
}
