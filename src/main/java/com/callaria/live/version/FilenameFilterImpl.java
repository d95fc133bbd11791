/*
 * Accepts names ending in .ftl in any letter case, except exactly common.ftl and userDefine.ftl,
 * which are matched case-sensitively.
 */
package com.callaria.live.version;

import java.io.File;
import java.io.FilenameFilter;

/**
 * ftl文件过滤器（排除common.ftl和userDefine.ftl）
 * 
 *
 */
public class FilenameFilterImpl implements FilenameFilter{

	public boolean accept(File dir, String name) {
		
		if(!"common.ftl".equals(name) && !"userDefine.ftl".equals(name) && name.toLowerCase().endsWith(".ftl")){
			return true;
		}
		return false;
	}
}
