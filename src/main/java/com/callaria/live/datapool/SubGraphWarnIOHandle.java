/*
 * Keeps per-view render text in one line-based cache file under the work.dir system property, each
 * line holding an id, a colon and a value. The shared instance from getInstacne writes with
 * addWarnData and reads with readWarnData. addWarnData rewrites the whole file. readWarnData scans
 * it for the first matching id. clearCache deletes the file so a new run starts with no entries.
 */
package com.callaria.live.datapool;

import com.callaria.live.util.FileHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 子视图中告警信息处理和存放类
 * 
 */
public class SubGraphWarnIOHandle {
	
	private static final Log logger = LogFactory.getLog(SubGraphWarnIOHandle.class);
	
	private static File warnCacheFile = new File(System.getProperty("work.dir") == null ? "" : System.getProperty("work.dir") + "/conf/modelbuilder/conf/warndata");
	
	private static SubGraphWarnIOHandle warnIOHandle = new SubGraphWarnIOHandle();
	
	public static SubGraphWarnIOHandle getInstacne(){
		return warnIOHandle;
	}
	
	public static void clearCache(){
		// WebAppDataPoolListener calls this during startup, so entries do not carry over from an
		// earlier run.
		FileHelper.delete(System.getProperty("work.dir") == null ? "" : System.getProperty("work.dir") + "/conf/modelbuilder/conf/warndata");
	}
	
	/**
	 * 更新文件中视图渲染信息
	 * @param addStr 存放内容字符串，最后一个冒号之前的部分作为视图标识
	 */
	public void addWarnData(String addStr){
		String graphId = "";
			// Null, empty or colon-free input is dropped with no write. The id is everything
			// before the last colon, so "g1:sub:3" gives the id "g1:sub" and "3" as its value.
			if (addStr != null && !"".equals(addStr) && addStr.indexOf(":") >= 0){
				graphId = addStr.substring(0, addStr.lastIndexOf(":"));
			}else 
				return;
			String filePath = (System.getProperty("work.dir") == null ? ""
				: System.getProperty("work.dir") + "/conf/modelbuilder/conf/warndata");
		try{
			BufferedReader input = null;
			File cacheFile = new File(filePath);
			// 当文件不存在时创建
			if (!cacheFile.exists() && !cacheFile.createNewFile()){
				throw new Exception("文件（" + filePath + "）不存在，创建失败！");
			}
			input = new BufferedReader(new FileReader(cacheFile));
			String text = null;
			boolean hasAdd = false;
			// The whole file is rebuilt in memory before anything is written, with every line
			// ending in CRLF.
			StringBuffer buffer = new StringBuffer();
			while ((text = input.readLine()) !=null){
				// Lines match by exact id (the part before the last colon), and every matching line
				// is replaced by addStr.
				if (text.lastIndexOf(":") >= 0 && graphId.equals(text.substring(0, text.lastIndexOf(":")))){
					buffer.append(addStr + "\r\n");
					hasAdd = true;
				}else
					buffer.append(text + "\r\n");
			}
			// No existing line had this id, so the entry is appended at the end.
			if (!hasAdd){
				buffer.append(addStr + "\r\n");
			}
			String saveStr = buffer.toString();
			// The reader is closed before the writer opens the same file, because FileOutputStream
			// truncates the file when it opens it.
			input.close();
			
			OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(cacheFile));
			osw.write(saveStr, 0, saveStr.length());
			osw.flush();
			osw.close();
		}catch (IOException e) {
			// Failures give the caller no signal; the stack trace appears only at debug level.
			if (logger.isWarnEnabled()){
				logger.warn("更新渲染信息文件：" + filePath	+ " 内容出现IO异常！");
			}
			if (logger.isDebugEnabled()){
					logger.debug("", e);
			}
		}catch (Exception e) {
			if (logger.isWarnEnabled()){
				logger.warn("更新渲染信息文件：" + filePath	+ " 内容出现异常！");
			}
			if (logger.isDebugEnabled()){
				logger.debug("", e);
			}
		}
	}
	
	/**
	 * 读取文件内容
	 * @param graphId 视图表示ID
	 * @return 渲染信息字符串
	 */
	public String readWarnData(String graphId){
		// Returns "" when the file is missing or no line matches. Otherwise the first line
		// whose id (the part before the last colon) equals graphId wins, and its text after the
		// last colon is returned.
		String rtStr = "";
		BufferedReader input = null;
		String filePath = (System.getProperty("work.dir") == null ? ""
				: System.getProperty("work.dir") + "/conf/modelbuilder/conf/warndata");
		File cacheFile = new File(filePath);
		// A missing file returns the empty string without opening a reader.
		if (!cacheFile.exists()){
			return rtStr;
		}
		
		try {
			input = new BufferedReader(new FileReader(cacheFile));
			String text = null;
			while ((text = input.readLine()) !=null){
				// graphId must be non-null here, because equals is called on it.
				if (text.lastIndexOf(":") >= 0 && graphId.equals(text.substring(0, text.lastIndexOf(":")))){
					rtStr = text.substring(text.lastIndexOf(":") + 1);
					break;
				}
			}
		} catch (FileNotFoundException e) {
			if (logger.isWarnEnabled()){
				logger.warn("渲染文件不存在，文件路径：" + filePath);
			}
			if (logger.isDebugEnabled()){
				logger.debug("", e);
			}
		} catch (IOException e){
			if (logger.isWarnEnabled()){
				logger.warn("读取渲染文件 " + filePath + " 出现IO异常");
			}
			if (logger.isDebugEnabled()){
				logger.debug("", e);
			}
		} finally {
			// Closing in finally releases the reader both after a match breaks the loop and after
			// an exception.
			if (input != null){
				try {
					input.close();
				} catch (IOException e){
					if (logger.isDebugEnabled()){
						logger.debug("", e);
					}
				}
			}
		}
		
		return rtStr;
	}
}
