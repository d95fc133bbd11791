/*
 * Base for de-duplicated log entries. count starts at 1 and rises on each repeat, and MAX_COUNT
 * caps how often one entry prints.
 */
package com.callaria.live.log;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class LogCache {
	public static final int MAX_COUNT = 2;
	private int count = 1;
	public static final Log logger = LogFactory.getLog(LogCacheManager.class);

	public int getCount() {
		return count;
	}

	public void count() {
		count++;
	}

	abstract public void log();
	
}
