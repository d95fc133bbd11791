/*
 * Base for upgrade steps: builds the description from a subclass's start and target versions,
 * holds a status message that subclasses overwrite on failure, and lets initialization succeed by
 * default.
 */
package com.callaria.live.version;

import java.io.IOException;

/**
 * 表示Live版本的升级操作，在升级脚本执行过程中，如果出现异常请设置message说明异常原因。
 * 
 */
public  abstract class AbstractVersionUpdate implements VersionUpdate{
	
	protected String newModelBuilderDir = VersionManager.newModelBuilderDir;
	protected String oldModelBuilderDir = VersionManager.oldModelBuilderDir;
	protected String message="升级正常。";
	
	/**
	 * 获取当前升级操作的描述信息。子类可以重载。
	 */
	public String getDesc(){
		return "从Live"+getStartVersion()+"升级到"+getVersion()+"。";
	}
	

	public String getMessage() {
		return message;
	}	
	
	protected void copyOldConfig()throws IOException{
		
	}
	
	public boolean onInitVersionManager(){
		return true;
	}
}
