package com.callaria.live.data.enginer.helper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.IDriver;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.impl.SimpleDriver;

/**
 * 数据源类型(即驱动所在包名)到ODA驱动的对应；驱动按类名加载，不支持的类型返回一个取连接即报错的驱动
 */
public class DriverManagerHelper {
	private static final Log logger = LogFactory.getLog(DriverManagerHelper.class);

	private static DriverManagerHelper instance = new DriverManagerHelper();

	private Map<String, String> driverClasses = new HashMap<String, String>();

	private Map<String, IDriver> drivers = new ConcurrentHashMap<String, IDriver>();

	private DriverManagerHelper() {
		driverClasses.put("com.callaria.live.data.rdb", "com.callaria.live.data.rdb.CoreDBDriver");
		driverClasses.put("com.callaria.live.data.jdbc", "com.callaria.live.data.jdbc.JdbcDriver");
		driverClasses.put("com.callaria.live.data.flatfile", "com.callaria.live.data.flatfile.FlatFileDriver");
		driverClasses.put("com.callaria.live.data.xml", "com.callaria.live.data.xml.XmlDriver");
		driverClasses.put("com.callaria.live.data.ws", "com.callaria.live.data.ws.WsDriver");
	}

	public static DriverManagerHelper getInstance() {
		return instance;
	}

	/**
	 * 根据数据源类型取驱动，从不返回null
	 */
	public IDriver getDriver(String dataSourceType) {
		IDriver driver = dataSourceType == null ? null : drivers.get(dataSourceType);
		if (driver != null)
			return driver;
		String className = dataSourceType == null ? null : driverClasses.get(dataSourceType);
		if (className == null)
			return new UnsupportedDriver("不支持的数据源类型：" + dataSourceType);
		try {
			driver = (IDriver) Class.forName(className).newInstance();
			drivers.put(dataSourceType, driver);
			return driver;
		} catch (Exception e) {
			logger.warn("加载数据源驱动失败：" + className + "，" + e);
			return new UnsupportedDriver("加载数据源驱动失败：" + className + "，" + e);
		} catch (LinkageError e) {
			logger.warn("加载数据源驱动失败：" + className + "，" + e);
			return new UnsupportedDriver("加载数据源驱动失败：" + className + "，" + e);
		}
	}

	/**
	 * 不可用的驱动：取连接时抛出OdaException
	 */
	private static class UnsupportedDriver extends SimpleDriver {

		private String message;

		UnsupportedDriver(String message) {
			this.message = message;
		}

		public IConnection getConnection(String dataSourceType) throws OdaException {
			throw new OdaException(message);
		}
	}
}
