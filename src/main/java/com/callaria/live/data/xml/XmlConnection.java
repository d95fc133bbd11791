/*
 * Opens a connection that only reads and trims the FILELIST location from the connection
 * properties, then gives it to each new XmlQuery. The file or URL is read only when a query runs.
 */
package com.callaria.live.data.xml;

import java.util.Properties;

import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.impl.SimpleConnection;

/**
 * XML连接：只记录文件位置，查询时读取
 */
public class XmlConnection extends SimpleConnection {

	public static final String FILELIST = "FILELIST";

	private String fileList;

	public void open(Properties connProperties) throws OdaException {
		// A null property set or a missing key becomes an empty string, which the next check
		// rejects.
		fileList = connProperties == null ? "" : connProperties.getProperty(FILELIST, "").trim();
		if (fileList.length() == 0)
			throw new OdaException("未配置XML文件路径(" + FILELIST + ")");
		setIsOpen(true);
	}

	public IQuery newQuery(String dataSetType) throws OdaException {
		return new XmlQuery(fileList);
	}

	public void close() throws OdaException {
		setIsOpen(false);
	}
}
