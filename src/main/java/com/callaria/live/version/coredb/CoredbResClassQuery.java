/*
 * Looks up resource class codes and resource object class ids in the core database. Each query
 * opens its own connection and closes it in a finally block. getCodeById loads the whole res_class
 * table into a static id-to-code map on first use and answers later calls from that map.
 * getResourceById runs a new query on every call. A null result can mean a failed connection, an
 * SQL error or no matching row.
 */
package com.callaria.live.version.coredb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CoredbResClassQuery {
	private static final Log logger = LogFactory.getLog(CoredbResClassQuery.class);
	
	/**
	 * Stays null until a load succeeds, so a failed load is retried on the next getCodeById call.
	 * A successful load is never refreshed.
	 */
	private static Map<String,String> allResClassMap = null;

	public static String getCodeById(String id) {
		if (allResClassMap == null) {
			allResClassMap = getAllResClass();
		}
		// 如果查出来为空，或者allResClassMap查询来值为空，则返回null
		if (allResClassMap == null) {
			return null;
		} else {
			return allResClassMap.get(id);
		}
	}

	private static Map<String,String> getAllResClass() {
		Connection con = CoreDBDataSourceUtil.getCoredbConnection();
		// 获取连接失败
		if (con == null) {
			return null;
		}
		Statement statement = null;
		try {
			statement = con.createStatement();
			statement.executeQuery("select id,code,name from res_class");
			ResultSet rs = statement.getResultSet();
			// The name column is not read. If an id appears more than once, the code from the
			// later row replaces the earlier one.
			Map<String,String> map = new HashMap<String,String>();
			while (rs.next()) {
				String id = rs.getString(1);
				String code = rs.getString(2);
				map.put(id, code);
			}
			logger.info("CoreDB数据库资源类型查询成功");
			return map;
		} catch (SQLException e) {
			logger.error("连接Coredb数据库出现错误",e);
			return null;
		} finally {
			// This runs after the return value has been computed, so the map is already built
			// before the connection closes.
			CoreDBDataSourceUtil.closeConnection(con);
			if(statement!=null){
				CoreDBDataSourceUtil.closeStatement(statement);
			}
			
		}
	}

	public static String getResourceById(String resId) {
		Connection con = CoreDBDataSourceUtil.getCoredbConnection();
		// 获取连接失败
		if (con == null) {
			return null;
		}
		PreparedStatement statement = null;
		try {
			// Binding resId as a parameter keeps its text out of the SQL string.
			statement = con.prepareStatement("select class_id from res_object where id=?");
			statement.setString(1, resId);
			ResultSet rs = statement.executeQuery();
			if(!rs.next()){
				return null;
			}else{
				// Only the first row's class_id is returned, even if more rows match.
				return rs.getString(1);
			}
		} catch (SQLException e) {
			logger.error("连接Coredb数据库出现错误",e);
			return null;
		} finally {
			CoreDBDataSourceUtil.closeConnection(con);
			if(statement!=null){
				CoreDBDataSourceUtil.closeStatement(statement);
			}
		}
	}
}
