/*
 * Supplies a new JdbcConnection for every connection request and leaves the rest of the driver
 * behaviour to SimpleDriver.
 */
package com.callaria.live.data.jdbc;

import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.impl.SimpleDriver;

/**
 * JDBC数据源(com.callaria.live.data.jdbc)的ODA驱动。属性：odaDriverClass、odaURL、odaUser、odaPassword
 */
public class JdbcDriver extends SimpleDriver {

	protected IConnection newConnection(String dataSourceType) throws OdaException {
		return new JdbcConnection();
	}
}
