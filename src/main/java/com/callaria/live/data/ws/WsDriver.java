/*
 * Driver entry point that returns a new, unopened WsConnection for every request, whatever data
 * source type is passed.
 */
package com.callaria.live.data.ws;

import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.impl.SimpleDriver;

/**
 * WebService数据源(com.callaria.live.data.ws)的ODA驱动。属性：wsdlURI；查询语句为SOAP请求
 */
public class WsDriver extends SimpleDriver {

	protected IConnection newConnection(String dataSourceType) throws OdaException {
		return new WsConnection();
	}
}
