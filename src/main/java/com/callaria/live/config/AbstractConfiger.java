/*
 * Base for configuration loaders that reload themselves when their files change on disk.
 * Subclasses supply load, the watched path and a config type. monitorFile starts a recursive
 * watcher whose create, update and delete callbacks all go through one handler. That handler
 * reloads and then sends a ConfigEvent to ConfigChangeManager under getType().
 */
package com.callaria.live.config;

import com.callaria.common.file.LocalFileMonitor;
import com.callaria.common.listen.ConfigChangeManager;
import com.callaria.common.listen.event.ConfigEvent;

import org.apache.commons.vfs.FileChangeEvent;
import org.apache.commons.vfs.FileListener;

public abstract class AbstractConfiger {
	/**
	 * When set to false, the next file event is absorbed without reloading or dispatching, and the
	 * flag goes back to true. Only one event is skipped each time it is cleared.
	 */
	protected boolean manualModify = true;

	public abstract void load();

	public abstract String getConfigFile();

	public abstract String getType();

	public void monitorFile() {
		LocalFileMonitor monitor = new LocalFileMonitor(new FileListener() {
			@Override
			public void fileChanged(FileChangeEvent event) throws Exception {
				fileChangedHandler(event, "update");
			}

			@Override
			public void fileCreated(FileChangeEvent event) throws Exception {
				fileChangedHandler(event, "create");
			}

			@Override
			public void fileDeleted(FileChangeEvent event) throws Exception {
				fileChangedHandler(event, "delete");
			}
		});
		// Recursive, so changes to files under a watched directory also fire the callbacks.
		monitor.setRecursive(true);
		monitor.addFile(getConfigFile());
		monitor.start();
	}

	private void fileChangedHandler(FileChangeEvent event, String type) {
		if (!manualModify){
			manualModify = true;
		}else{
			// Reloads for every file, but only dispatches for names ending in .xml.
			load();
			String fileName = event.getFile().getName().getBaseName();
			if (fileName.endsWith(".xml")){
				// Strips the extension from the name. For example, tooltip.xml becomes tooltip,
				// which becomes the event data.
				String name = fileName.substring(0, fileName.length() - ".xml".length());
				dispatcherEvent(name, type);
			}
		}
	}
	
	protected void dispatcherEvent(String data, String eventType){
		dispatcherEvent(data, eventType, getType());
	}
	
	protected void dispatcherEvent(String data, String eventType, String configType){
		ConfigChangeManager.getInstance().dispatcherChange(new ConfigEvent(data, eventType), configType);
	}
}
