/*
 * Lists files under the working directory for remote callers and returns the configured edit
 * rules. A requested path is joined to work.dir and resolved canonically, and a path that lands
 * outside that directory yields an empty list instead of reaching FileHelper.
 */
package com.callaria.live.rpc;

import com.callaria.live.config.ConfigManager;
import com.callaria.live.util.FileHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：rpc方式的调用接口
 */

public class UtilRPC {

	/**
	 * 工作路径
	 */
	private static final String WORK_DIR = System.getProperty("work.dir") == null ? "" : System.getProperty("work.dir");
	
	/**
	 * 根据指定目录（相对路径）、文件后缀、是否遍历子目录获取所有文件全路径
	 * 
	 * @param path
	 *            相对于本系统工作目录的相对路径，如：src/com/config。
	 * @param fileType
	 *            文件后缀，用"|"分割,如：txt|xls。
	 * @param isTraverseChilder
	 *            是否遍历子目录。true表示遍历子目录，false表示不遍历子目录，只搜索直接的子文件。
	 */
	public List<String> getAllFile(String path, String fileType, boolean isTraverseChilder){
		
		String fullPath = WORK_DIR+ File.separator + path;
		if (!isInsideWorkDir(fullPath)) {
			return new ArrayList<String>();
		}
		return FileHelper.getAllFile(fullPath, fileType, isTraverseChilder);
	}

	/**
	 * 判断路径是否位于工作目录之内
	 */
	private static boolean isInsideWorkDir(String fullPath) {
		try {
			String basePath = new File(WORK_DIR + File.separator).getCanonicalPath();
			String targetPath = new File(fullPath).getCanonicalPath();
			if (targetPath.equals(basePath)) {
				return true;
			}
			// The trailing separator stops a sibling such as /work2 from matching the base /work.
			// Canonical paths have already resolved ".." and symbolic links, so "/work/../etc" is
			// compared as "/etc" and rejected.
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * 自动创建实现类名
	 * @return
	 */
	public List<String> getAutoCreateClassName(){
		
		return ConfigManager.getInstance().getEditRuleConfiger().getEditRules();
	}
}
