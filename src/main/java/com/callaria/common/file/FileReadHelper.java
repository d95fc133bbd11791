/*
 * Reads a whole file into a byte array sized from the file's length, using one read call on a
 * FileInputStream that the finally block closes. Any IOException, including a missing file, is
 * logged and gives an empty array instead of an exception.
 */
package com.callaria.common.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileReadHelper {
	private static final Log logger = LogFactory.getLog(FileReadHelper.class);
	public FileReadHelper(){
		
	}
	/**
	 * Callers cannot tell a failed read from an empty file, since both return a zero-length array.
	 */
	public static byte[] getFileContext(String filePath) {
		File file = new File(filePath);
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			long contentLength = file.length();
			// 当文件体积大于 Integer.MAX_Value 需要分割文件读写
			byte[] ba = new byte[(int)contentLength];
			is.read(ba);
			return ba;
		} catch (IOException x) {
			if(logger.isWarnEnabled()) logger.warn("加载文件出错，文件路径为:" + filePath);	
			if(logger.isDebugEnabled()) logger.debug("", x);
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (Exception e) {
					logger.warn("关闭流失败！");
					if(logger.isDebugEnabled()) logger.debug("", e);
				}
		}
		return new byte[0];
	}
}
