/*
 * Checks a flat-file path on open and works out the charset and field delimiter that each new
 * query receives. open must run before newQuery so that those values are set.
 */
package com.callaria.live.data.flatfile;

import java.io.File;
import java.util.Properties;

import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.impl.SimpleConnection;

/**
 * 文本文件连接：检查文件存在，记录编码(UTF-8/ANSI即GBK/Unicode即UTF-16)和分隔符(.csv逗号/.txt制表符)
 */
public class FlatFileConnection extends SimpleConnection {

	public static final String FILE_PATH = "filePath";

	public static final String CHART_SET = "chartSet";

	public static final String FILE_STYLE = "fileStyle";

	private File file;

	private String charset;

	private char delimiter;

	public void open(Properties connProperties) throws OdaException {
		Properties props = connProperties == null ? new Properties() : connProperties;
		String path = props.getProperty(FILE_PATH, "").trim();
		file = new File(path);
		// An empty path is rejected outright, and a directory also fails the isFile check.
		if (path.length() == 0 || !file.isFile())
			throw new OdaException("文件不存在：" + path);
		String chartSet = props.getProperty(CHART_SET, "").trim();
		if ("ANSI".equalsIgnoreCase(chartSet))
			charset = "GBK";
		else if ("Unicode".equalsIgnoreCase(chartSet))
			charset = "UTF-16";
		else if (chartSet.length() == 0)
			charset = "UTF-8";
		else
			charset = chartSet;
		String style = props.getProperty(FILE_STYLE, "").trim();
		if (style.length() == 0)
			style = path;
		// fileStyle takes precedence over the path. With a blank style, a path of data.TXT gives a
		// tab, while data.csv or data.dat gives a comma.
		delimiter = style.toLowerCase().endsWith(".txt") ? '\t' : ',';
		setIsOpen(true);
	}

	public IQuery newQuery(String dataSetType) throws OdaException {
		return new FlatFileQuery(file, charset, delimiter);
	}

	public void close() throws OdaException {
		setIsOpen(false);
	}
}
