/*
 * Driver entry point that returns a new, unopened XmlConnection for every request, whatever data
 * source type is passed in.
 */
package com.callaria.live.data.xml;

import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.impl.SimpleDriver;

/**
 * XML数据源(com.callaria.live.data.xml)的ODA驱动。属性：FILELIST(文件路径或URL)、SCHEMAFILELIST(不使用)
 */
public class XmlDriver extends SimpleDriver {

	protected IConnection newConnection(String dataSourceType) throws OdaException {
		return new XmlConnection();
	}
}
