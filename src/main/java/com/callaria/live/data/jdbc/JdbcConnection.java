/*
 * Keeps JDBC connection properties and opens a fresh java.sql.Connection on each connect call.
 * open only proves the settings work by connecting once and closing straight away, and queries
 * made by newQuery call back into connect.
 */
package com.callaria.live.data.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.impl.SimpleConnection;

/**
 * JDBC连接：open时连一次库检验配置后即关闭，每个查询执行时再取连接
 */
public class JdbcConnection extends SimpleConnection {

	public static final String DRIVER_CLASS = "odaDriverClass";

	public static final String URL = "odaURL";

	public static final String USER = "odaUser";

	public static final String PASSWORD = "odaPassword";

	/**
	 * Kept as given, so later changes the caller makes to this object affect future connect calls.
	 */
	private Properties properties;

	public void open(Properties connProperties) throws OdaException {
		this.properties = connProperties == null ? new Properties() : connProperties;
		Connection connection = connect();
		try {
			connection.close();
		} catch (SQLException e) {
			// 仅用于检验连接
		}
		setIsOpen(true);
	}

	/**
	 * 按连接属性取得一个新的数据库连接，由调用者关闭
	 */
	Connection connect() throws OdaException {
		String driverClass = properties.getProperty(DRIVER_CLASS, "").trim();
		String url = properties.getProperty(URL, "").trim();
		if (url.length() == 0)
			throw new OdaException("未配置数据库URL(" + URL + ")");
		try {
			// The driver class is optional; when it is blank, DriverManager must already have a
			// driver registered for the URL.
			if (driverClass.length() > 0)
				Class.forName(driverClass);
			// Missing user or password settings are sent as empty strings.
			return DriverManager.getConnection(url, properties.getProperty(USER, ""),
					properties.getProperty(PASSWORD, ""));
		} catch (ClassNotFoundException e) {
			throw new OdaException("找不到数据库驱动：" + driverClass);
		} catch (SQLException e) {
			OdaException odaEx = new OdaException("连接数据库失败：" + url + "，" + e.getMessage());
			odaEx.initCause(e);
			throw odaEx;
		}
	}

	public IQuery newQuery(String dataSetType) throws OdaException {
		return new JdbcQuery(this);
	}

	public void close() throws OdaException {
		setIsOpen(false);
	}
}
