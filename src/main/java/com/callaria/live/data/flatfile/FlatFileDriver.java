/*
 * Supplies a new FlatFileConnection for every connection request and leaves the rest of the driver
 * behaviour to SimpleDriver.
 */
package com.callaria.live.data.flatfile;

import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.impl.SimpleDriver;

/**
 * 文本文件数据源(com.callaria.live.data.flatfile)的ODA驱动。属性：filePath、chartSet、fileStyle
 */
public class FlatFileDriver extends SimpleDriver {

	protected IConnection newConnection(String dataSourceType) throws OdaException {
		return new FlatFileConnection();
	}
}
