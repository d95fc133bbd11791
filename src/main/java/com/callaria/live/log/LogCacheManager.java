/*
 * Keeps one list of distinct log entries and lets each print only a limited number of times, using
 * the entries' equals to spot repeats.
 */
package com.callaria.live.log;

import java.util.ArrayList;
import java.util.List;

public class LogCacheManager {
	
	private static LogCacheManager instance = null;
	private List<LogCache> errorLogs = new ArrayList<LogCache>();
	
	private LogCacheManager(){
		
	}

	public static LogCacheManager getInstance(){
		if(instance==null){
			instance = new LogCacheManager();
		}
		return instance;
	}
	
	public void printLog(LogCache logCache){
		LogCache lc=getLogCache(logCache);
		if(lc==null){
			this.submitLogCache(logCache);
			logCache.log();
		}else{
			lc.count();
			// A repeat raises the stored entry's count first, so with MAX_COUNT 2 the first and
			// second occurrences print and the third onward is silent.
			if(lc.getCount()<=LogCache.MAX_COUNT){
				lc.log();
			}
		}
	}
	
	public LogCache getLogCache(LogCache logCache){
		for(LogCache lc:errorLogs){
			if(lc.equals(logCache)){
				return lc;
			}
		}
		return null;
	}
	
	private void submitLogCache(LogCache logCache){
		if(!errorLogs.contains(logCache)){
			errorLogs.add(logCache);
		}
	}
}
