/*
 * Gets CoreDB database connections through CoreDBDataSourceUtil. For embedded H2 databases it can
 * create the schema and sample data from classpath scripts when the resource table is missing.
 * open tests one connection and releases it, and connect hands each query a new connection. A
 * static set of checked URLs means each H2 database is probed at most once per class loader.
 */
package com.callaria.live.data.rdb;

import com.callaria.live.version.coredb.CoreDBDataSourceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.impl.SimpleConnection;

/**
 * CoreDB连接：按CoreDB数据库配置文件取数据库连接，open时检验一次即关闭，每个查询执行时再取连接。
 * 嵌入式H2库(jdbc:h2:)中没有资源表时(如新建的库)，CoreDBDataSourceUtil首次连接时先执行coredb/schema.sql和coredb/data.sql
 */
public class CoreDBConnection extends SimpleConnection {
	private static final Log logger = LogFactory.getLog(CoreDBConnection.class);

	/** 已检查过表结构的库URL */
	private static final Set<String> checkedUrls = new HashSet<String>();

	public void open(Properties connProperties) throws OdaException {
		Connection connection = connect();
		CoreDBDataSourceUtil.closeConnection(connection);
		setIsOpen(true);
	}

	/**
	 * 取得一个新的CoreDB数据库连接，由调用者关闭
	 */
	Connection connect() throws OdaException {
		Connection connection = CoreDBDataSourceUtil.getCoredbConnection();
		if (connection == null)
			throw new OdaException("无法连接CoreDB数据库，请检查CoreDB数据库配置文件");
		return connection;
	}

	public static synchronized void initSchema(Connection connection) throws SQLException, IOException {
		String url = connection.getMetaData().getURL();
		// Non-H2 URLs return without being recorded, and an H2 URL already in the set is skipped.
		if (checkedUrls.contains(url) || !url.startsWith("jdbc:h2:"))
			return;
		Statement statement = connection.createStatement();
		try {
			try {
				// Any SQL error from this probe, not only a missing table, causes the scripts to
				// run.
				statement.executeQuery("SELECT COUNT(*) FROM res_class").close();
			} catch (SQLException e) {
				logger.info("CoreDB数据库中没有资源表，创建表结构及示例数据：" + url);
				runScript(statement, "coredb/schema.sql");
				runScript(statement, "coredb/data.sql");
			}
		} finally {
			statement.close();
		}
		// The URL is recorded only after the probe or the scripts succeed, so an exception leaves
		// it to be checked again on the next call.
		checkedUrls.add(url);
	}

	/**
	 * 执行类路径上的SQL脚本：以行尾的分号分隔语句，忽略以--开头的注释行
	 */
	private static void runScript(Statement statement, String resource) throws SQLException, IOException {
		InputStream in = CoreDBConnection.class.getClassLoader().getResourceAsStream(resource);
		if (in == null)
			throw new IOException("找不到脚本：" + resource);
		String script;
		try {
			script = IOUtils.toString(in, "UTF-8");
		} finally {
			in.close();
		}
		StringBuilder sql = new StringBuilder();
		for (String line : script.split("\r?\n")) {
			// Only whole comment lines are skipped; a -- that follows code on the same line stays
			// in the SQL.
			if (line.trim().startsWith("--"))
				continue;
			sql.append(line).append('\n');
			// A statement ends at a line whose trimmed text ends with a semicolon, and that
			// semicolon is dropped. For example, the lines CREATE TABLE t (, id INT and ); run as
			// one statement.
			if (line.trim().endsWith(";")) {
				String text = sql.toString().trim();
				statement.execute(text.substring(0, text.length() - 1));
				sql.setLength(0);
			}
		}
	}

	public IQuery newQuery(String dataSetType) throws OdaException {
		return new CoreDBQuery(this);
	}

	public void close() throws OdaException {
		setIsOpen(false);
	}
}
