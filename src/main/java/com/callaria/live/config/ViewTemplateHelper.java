/*
 * Reads a view template's PNG icon from the configuration directory into a byte array. An empty
 * array means the file could not be read.
 */
package com.callaria.live.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ViewTemplateHelper {
	private static final Log logger = LogFactory.getLog(ViewTemplateHelper.class);
	/**
	 * Computed once when the class loads. Without the work.dir property the prefix is empty, so
	 * the path resolves relative to the process's working directory as view-template/<id>.png.
	 */
	private static String CONFDIR = System.getProperty("work.dir") == null ? "" : System.getProperty("work.dir") + "/conf/modelbuilder/conf/";
	
	public static byte[] readIconContext(String templateId) {
		File file = new File(CONFDIR + "view-template/" + templateId + ".png");
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			long contentLength = file.length();
			byte[] ba = new byte[(int)contentLength];
			int off = 0, n;
			// A single read may return fewer bytes than asked for, so the loop keeps reading until
			// the buffer is full or read returns 0 or -1.
			while (off < ba.length && (n = is.read(ba, off, ba.length - off)) > 0)
				off += n;
			return ba;
		} catch (IOException e) {
			if (logger.isWarnEnabled())
				logger.warn("读取" + file.getAbsolutePath() + "文件出现IO异常。");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}finally{
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					logger.warn("关闭流出现异常。");
					if (logger.isDebugEnabled())
						logger.debug("", e);
				}
			}
		}
		// Reached only after an IOException, including a missing file, which logs a warning and
		// returns an empty array rather than null.
		return new byte[0];
	}
}
