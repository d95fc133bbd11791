/*
 * Opens a JDBC connection to the core database using settings from a properties file, and offers
 * close helpers that log failures instead of throwing them. The file path comes from the
 * coredb.jdbc.path system property, or from conf/jdbc.properties under user.dir when that property
 * is absent or empty. The URL is either jdbc.url or an Oracle thin URL built from the ip, port and
 * instance keys. A connection is returned only after CoreDBConnection.initSchema has run on it.
 */
package com.callaria.live.version.coredb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.callaria.live.data.rdb.CoreDBConnection;

public class CoreDBDataSourceUtil {
	
	private static final Log logger = LogFactory.getLog(CoreDBDataSourceUtil.class);
	
	/**
	 * Read once when the class loads, so later changes to the system property have no effect.
	 */
	private static String filename = System.getProperty("coredb.jdbc.path");

	/**
	 * Returns null when the file cannot be read, the driver class cannot be loaded or the
	 * connection or the embedded database's first set-up fails, so callers must check for null.
	 */
	public static Connection getCoredbConnection(){
		Properties prop=new Properties();
		Connection con = null;
		
		String jdbcFileName = filename;
		
		if(null==filename || "".equals(filename)){
			jdbcFileName = System.getProperty("user.dir") + "/conf/jdbc.properties";
		}
		
		try (FileInputStream in = new FileInputStream(jdbcFileName)) {
		    prop.load(in);
		} catch (FileNotFoundException e1) {
			logger.warn("读取CoreDB数据库配置文件失败！文件不存在！"+jdbcFileName);
			return null;
		} catch (IOException e1) {
			logger.warn("读取CoreDB数据库配置文件"+jdbcFileName+"错误！");
			return null;
		}
		
		try {
			try {
				Class.forName(prop.getProperty("jdbc.driverClassName"));
			} catch (ClassNotFoundException e) {
				logger.warn("获取数据库连接失败！无法初始化jdbc驱动类！");
				return null;
			}
			// jdbc.url, when set, gives the whole URL (${work.dir} stands for the work directory)
			String url = prop.getProperty("jdbc.url");
			if (url == null || "".equals(url.trim())) {
				url = "jdbc:oracle:thin:@"+prop.getProperty("jdbc.database.ip")+":"+prop.getProperty("jdbc.database.port")+":"+prop.getProperty("jdbc.database.instance");
			} else if (System.getProperty("work.dir") != null) {
				// When work.dir is unset, any ${work.dir} placeholder stays in the URL as literal
				// text.
				url = url.replace("${work.dir}", new File(System.getProperty("work.dir")).getAbsolutePath());
			}
			con =DriverManager.getConnection(url,prop.getProperty("jdbc.username") ,prop.getProperty("jdbc.password"));
			// 嵌入式H2库首次连接时建表
			CoreDBConnection.initSchema(con);
		} catch (SQLException | IOException e) {
			logger.warn("获取数据库连接失败！请确认数据库连接配置正确！"+jdbcFileName, e);
			// Closes a connection that opened but failed in initSchema, so it is not kept open.
			// Here con is still null if getConnection itself threw.
			closeConnection(con);
			con = null;
		}
		return con;
	}
	/**
	 * 关闭数据库连接
	 * @param con
	 */
	public static void closeConnection(Connection con){
		if (con == null) {
			return;
		}
		try {
			con.close();
		} catch (SQLException e) {
			logger.warn("数据库连接关闭异常！");
		}
	}
	
	/**
	 * Unlike closeConnection, this has no null check, so callers test for null before calling.
	 */
	public static void closeStatement(Statement statement){
		try {
			statement.close();
		} catch (SQLException e) {
			logger.warn("数据库 查询连接关闭异常！");
		}
	}

}
