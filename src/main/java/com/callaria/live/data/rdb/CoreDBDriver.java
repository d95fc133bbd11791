/*
 * Supplies the ODA driver, which creates a new CoreDBConnection for each connection request and
 * ignores the data source type.
 */
package com.callaria.live.data.rdb;

import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.impl.SimpleDriver;

/**
 * CoreDB数据源(com.callaria.live.data.rdb)的ODA驱动。连接取自CoreDB数据库配置文件，不用数据源属性
 */
public class CoreDBDriver extends SimpleDriver {

	protected IConnection newConnection(String dataSourceType) throws OdaException {
		return new CoreDBConnection();
	}
}
