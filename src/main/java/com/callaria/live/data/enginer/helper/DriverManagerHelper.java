/*
 * Maps a data-source type string to one of five driver instances, registered once in the eagerly
 * created singleton and only read afterwards. Any other type, including null, gets a stand-alone
 * driver whose getConnection throws, so the failure surfaces when a connection is requested.
 */
package com.callaria.live.data.enginer.helper;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.IDriver;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.impl.SimpleDriver;

import com.callaria.live.data.flatfile.FlatFileDriver;
import com.callaria.live.data.jdbc.JdbcDriver;
import com.callaria.live.data.rdb.CoreDBDriver;
import com.callaria.live.data.ws.WsDriver;
import com.callaria.live.data.xml.XmlDriver;

/**
 * 数据源类型(即驱动所在包名)到ODA驱动的对应；不支持的类型返回一个取连接即报错的驱动
 */
public class DriverManagerHelper {

	private static DriverManagerHelper instance = new DriverManagerHelper();

	private Map<String, IDriver> drivers = new HashMap<String, IDriver>();

	private DriverManagerHelper() {
		drivers.put("com.callaria.live.data.rdb", new CoreDBDriver());
		drivers.put("com.callaria.live.data.jdbc", new JdbcDriver());
		drivers.put("com.callaria.live.data.flatfile", new FlatFileDriver());
		drivers.put("com.callaria.live.data.xml", new XmlDriver());
		drivers.put("com.callaria.live.data.ws", new WsDriver());
	}

	public static DriverManagerHelper getInstance() {
		return instance;
	}

	/**
	 * 根据数据源类型取驱动，从不返回null
	 */
	public IDriver getDriver(String dataSourceType) {
		IDriver driver = drivers.get(dataSourceType);
		// The fallback is created anew on each call and names the requested type in its message,
		// so a type of foo yields an error mentioning foo.
		return driver != null ? driver : new UnsupportedDriver("不支持的数据源类型：" + dataSourceType);
	}

	/**
	 * 不可用的驱动：取连接时抛出OdaException
	 */
	private static class UnsupportedDriver extends SimpleDriver {

		private String message;

		UnsupportedDriver(String message) {
			this.message = message;
		}

		/**
		 * Only the connection step is overridden; the message fixed at creation becomes the
		 * exception text.
		 */
		public IConnection getConnection(String dataSourceType) throws OdaException {
			throw new OdaException(message);
		}
	}
}
