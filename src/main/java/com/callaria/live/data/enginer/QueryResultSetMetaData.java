/*
 * Copies column names, labels and type names out of ODA metadata when constructed, so they can
 * still be read after the source closes. Lookups use 1-based positions and never throw.
 */
package com.callaria.live.data.enginer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * 查询结果的字段信息(列序号从1开始)，构造时复制，连接关闭后仍可读取
 */
public class QueryResultSetMetaData {
	private static final Log logger = LogFactory.getLog(QueryResultSetMetaData.class);

	/**
	 * These start as empty arrays, so a null source or the default constructor gives zero columns
	 * rather than null fields.
	 */
	private String[] names = new String[0];

	private String[] labels = new String[0];

	private String[] typeNames = new String[0];

	public QueryResultSetMetaData() {
	}

	public QueryResultSetMetaData(IResultSetMetaData metaData) {
		if (metaData == null)
			return;
		try {
			int count = metaData.getColumnCount();
			names = new String[count];
			labels = new String[count];
			typeNames = new String[count];
			for (int i = 0; i < count; i++) {
				names[i] = metaData.getColumnName(i + 1);
				labels[i] = metaData.getColumnLabel(i + 1);
				typeNames[i] = metaData.getColumnTypeName(i + 1);
			}
		} catch (OdaException e) {
			// All three arrays are reset together, so a failure part-way through the loop leaves
			// no half-filled arrays and the object reports zero columns.
			logger.warn("读取结果集字段信息失败：" + e.getMessage());
			names = new String[0];
			labels = new String[0];
			typeNames = new String[0];
		}
	}

	public int getColumnCount() {
		return names.length;
	}

	public String getColumnName(int index) {
		return get(names, index);
	}

	public String getColumnLabel(int index) {
		return get(labels, index);
	}

	public String getColumnTypeName(int index) {
		return get(typeNames, index);
	}

	private String get(String[] values, int index) {
		// Out-of-range positions and null entries both give an empty string. For three columns,
		// index 0 or 4 returns "", while index 3 reads element 2.
		if (index < 1 || index > values.length || values[index - 1] == null)
			return "";
		return values[index - 1];
	}
}
