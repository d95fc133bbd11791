/*
 * Opens a connection that only reads and trims the WSDL address from the connection properties,
 * then gives that address to each new WsQuery. No network call is made until a query runs.
 */
package com.callaria.live.data.ws;

import java.util.Properties;

import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.impl.SimpleConnection;

/**
 * WebService连接：只记录WSDL地址，查询时发送请求
 */
public class WsConnection extends SimpleConnection {

	public static final String WSDL_URI = "wsdlURI";

	private String wsdlURI;

	public void open(Properties connProperties) throws OdaException {
		// A null property set or a missing key becomes an empty string, and the next check rejects
		// it, so an open connection always holds a non-empty address.
		wsdlURI = connProperties == null ? "" : connProperties.getProperty(WSDL_URI, "").trim();
		if (wsdlURI.length() == 0)
			throw new OdaException("未配置WSDL地址(" + WSDL_URI + ")");
		setIsOpen(true);
	}

	public IQuery newQuery(String dataSetType) throws OdaException {
		return new WsQuery(wsdlURI);
	}

	public void close() throws OdaException {
		setIsOpen(false);
	}
}
