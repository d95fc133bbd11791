/*
 * Runs one SQL text on a connection taken from JdbcConnection for each call, and copies the
 * outcome into a ListResultSet before that connection closes. getMetaData and executeQuery share
 * read, which builds columns from labels and JDBC types, and reads rows only when a result set is
 * passed.
 */
package com.callaria.live.data.jdbc;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.impl.SimpleQuery;

import com.callaria.live.data.enginer.ListResultSet;

/**
 * SQL查询：执行时取连接，结果读入内存后关闭连接
 */
public class JdbcQuery extends SimpleQuery {

	private JdbcConnection connection;

	/**
	 * Set by prepare; getMetaData and executeQuery both use it, so prepare must be called first.
	 */
	private String queryText;

	public JdbcQuery(JdbcConnection connection) {
		this.connection = connection;
	}

	public void prepare(String queryText) throws OdaException {
		if (queryText == null || queryText.trim().length() == 0)
			throw new OdaException("查询语句为空");
		this.queryText = queryText;
	}

	public IResultSetMetaData getMetaData() throws OdaException {
		Connection conn = connection.connect();
		try {
			PreparedStatement statement = conn.prepareStatement(queryText);
			ResultSetMetaData metaData = statement.getMetaData();
			// A driver may return null for statement metadata before execution. In that case the
			// query is run, limited to one row, just to obtain the metadata.
			if (metaData == null) {
				statement.setMaxRows(1);
				metaData = statement.executeQuery().getMetaData();
			}
			// Passing no result set yields column information only.
			return ((ListResultSet) read(metaData, null)).getMetaData();
		} catch (SQLException e) {
			throw error(e);
		} finally {
			close(conn);
		}
	}

	public IResultSet executeQuery() throws OdaException {
		Connection conn = connection.connect();
		try {
			PreparedStatement statement = conn.prepareStatement(queryText);
			ResultSet resultSet = statement.executeQuery();
			// All rows are copied into memory because the finally block closes the connection
			// before the caller reads them.
			return read(resultSet.getMetaData(), resultSet);
		} catch (SQLException e) {
			throw error(e);
		} finally {
			close(conn);
		}
	}

	/**
	 * 以列标签为列名，把结果集读入内存
	 */
	private IResultSet read(ResultSetMetaData metaData, ResultSet resultSet) throws SQLException {
		int count = metaData.getColumnCount();
		String[] columns = new String[count];
		int[] types = new int[count];
		for (int i = 0; i < count; i++) {
			// Labels honour aliases, so select name as n gives a column called n.
			columns[i] = metaData.getColumnLabel(i + 1);
			types[i] = metaData.getColumnType(i + 1);
		}
		List<Object[]> rows = new ArrayList<Object[]>();
		while (resultSet != null && resultSet.next()) {
			Object[] row = new Object[count];
			for (int i = 0; i < count; i++) {
				Object value = resultSet.getObject(i + 1);
				if (value instanceof Clob)
					value = ((Clob) value).getSubString(1, (int) ((Clob) value).length());
				row[i] = value;
			}
			rows.add(row);
		}
		return new ListResultSet(columns, types, rows);
	}

	private OdaException error(SQLException e) {
		OdaException odaEx = new OdaException("执行SQL失败：" + queryText + "，" + e.getMessage());
		odaEx.initCause(e);
		return odaEx;
	}

	private void close(Connection conn) {
		try {
			conn.close();
		} catch (SQLException e) {
			// 忽略
		}
	}

	public void close() throws OdaException {
	}
}
