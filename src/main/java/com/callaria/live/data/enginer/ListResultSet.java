/*
 * Serves rows held in memory through the ODA IResultSet interface; DataEngine uses it to filter
 * and page rows after the connection is closed. A cursor starts before the first row: next
 * advances it, and getObject or getString read the current row. Only object and string access is
 * implemented; the other typed getters throw UnsupportedOperationException. The nested MetaData
 * reports the same column names and types.
 */
package com.callaria.live.data.enginer;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;

import org.eclipse.datatools.connectivity.oda.IBlob;
import org.eclipse.datatools.connectivity.oda.IClob;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * 内存结果集：每行为一个Object数组，列名不区分大小写查找，列序号从1开始
 */
public class ListResultSet implements IResultSet {

	/**
	 * May be empty, as with the one-argument constructor. The types array may be shorter than
	 * columns, and rows need not have the same length as columns; getObject and MetaData both
	 * tolerate this.
	 */
	private String[] columns;

	private int[] types;

	private List<Object[]> rows;

	/**
	 * -1 means before the first row; rows.size() means after the last.
	 */
	private int cursor = -1;

	/**
	 * Updated by each successful getObject call, so wasNull reports on the last value read.
	 */
	private boolean wasNull = false;

	public ListResultSet(List<Object[]> rows) {
		// With no columns, findColumn always fails, so values can be read only by index, within
		// each row's own length.
		this(new String[0], new int[0], rows);
	}

	public ListResultSet(String[] columns, int[] types, List<Object[]> rows) {
		this.columns = columns;
		this.types = types;
		this.rows = rows;
	}

	public String[] getColumns() {
		return columns;
	}

	public int[] getTypes() {
		return types;
	}

	public List<Object[]> getRows() {
		return rows;
	}

	/**
	 * 列序号(从0开始)，不存在返回-1
	 */
	public int indexOf(String columnName) {
		// An exact match wins over a case-insensitive one. With columns "Name" and "NAME", looking
		// up "NAME" returns 1, while "name" returns 0. A null name matches nothing and gives -1.
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].equals(columnName))
				return i;
		}
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].equalsIgnoreCase(columnName))
				return i;
		}
		return -1;
	}

	public IResultSetMetaData getMetaData() throws OdaException {
		return new MetaData(columns, types);
	}

	public void close() throws OdaException {
		// Moves the cursor past the end, so next returns false and getObject throws. The rows
		// themselves are kept.
		cursor = rows.size();
	}

	/**
	 * Ignored; every row stays visible.
	 */
	public void setMaxRows(int max) throws OdaException {
	}

	public boolean next() throws OdaException {
		// The cursor never passes rows.size(). With two rows, successive calls move it -1→0
		// (true), 0→1 (true), 1→2 (false), and it then stays at 2.
		if (cursor < rows.size())
			cursor++;
		return cursor < rows.size();
	}

	public int getRow() throws OdaException {
		// One-based: 0 before the first call to next, and rows.size() + 1 after the end.
		return cursor + 1;
	}

	public int findColumn(String columnName) throws OdaException {
		int index = indexOf(columnName);
		if (index < 0)
			throw new OdaException("结果集中不存在列：" + columnName);
		// Converts indexOf's zero-based position to ODA's one-based index.
		return index + 1;
	}

	public Object getObject(int index) throws OdaException {
		if (cursor < 0 || cursor >= rows.size())
			throw new OdaException("结果集当前没有数据行");
		Object[] row = rows.get(cursor);
		// The upper bound is the larger of the column count and the row's length. With 3 columns
		// and a row of 2 values, index 3 gives null and index 4 throws; a row longer than the
		// columns exposes its extra values by index.
		if (index < 1 || index > Math.max(columns.length, row.length))
			throw new OdaException("列序号越界：" + index);
		Object value = index <= row.length ? row[index - 1] : null;
		// A missing trailing value also counts as null; errors thrown above leave wasNull
		// unchanged.
		wasNull = value == null;
		return value;
	}

	public Object getObject(String columnName) throws OdaException {
		return getObject(findColumn(columnName));
	}

	public boolean wasNull() throws OdaException {
		return wasNull;
	}

	public String getString(int index) throws OdaException {
		Object value = getObject(index);
		// Uses the stored object's toString, with no type-specific formatting.
		return value == null ? null : value.toString();
	}

	public String getString(String columnName) throws OdaException {
		return getString(findColumn(columnName));
	}

	public int getInt(int index) throws OdaException {
		throw new UnsupportedOperationException();
	}

	public int getInt(String columnName) throws OdaException {
		throw new UnsupportedOperationException();
	}

	public double getDouble(int index) throws OdaException {
		throw new UnsupportedOperationException();
	}

	public double getDouble(String columnName) throws OdaException {
		throw new UnsupportedOperationException();
	}

	public BigDecimal getBigDecimal(int index) throws OdaException {
		throw new UnsupportedOperationException();
	}

	public BigDecimal getBigDecimal(String columnName) throws OdaException {
		throw new UnsupportedOperationException();
	}

	public Date getDate(int index) throws OdaException {
		throw new UnsupportedOperationException();
	}

	public Date getDate(String columnName) throws OdaException {
		throw new UnsupportedOperationException();
	}

	public Time getTime(int index) throws OdaException {
		throw new UnsupportedOperationException();
	}

	public Time getTime(String columnName) throws OdaException {
		throw new UnsupportedOperationException();
	}

	public Timestamp getTimestamp(int index) throws OdaException {
		throw new UnsupportedOperationException();
	}

	public Timestamp getTimestamp(String columnName) throws OdaException {
		throw new UnsupportedOperationException();
	}

	public IBlob getBlob(int index) throws OdaException {
		throw new UnsupportedOperationException();
	}

	public IBlob getBlob(String columnName) throws OdaException {
		throw new UnsupportedOperationException();
	}

	public IClob getClob(int index) throws OdaException {
		throw new UnsupportedOperationException();
	}

	public IClob getClob(String columnName) throws OdaException {
		throw new UnsupportedOperationException();
	}

	public boolean getBoolean(int index) throws OdaException {
		throw new UnsupportedOperationException();
	}

	public boolean getBoolean(String columnName) throws OdaException {
		throw new UnsupportedOperationException();
	}

	/**
	 * ODA数据类型名称
	 */
	public static String getTypeName(int type) {
		// Maps java.sql.Types codes to ODA type names. Any code not listed, including VARCHAR and
		// CHAR, falls through to STRING.
		switch (type) {
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.TINYINT:
		case Types.BIGINT:
			return "INTEGER";
		case Types.DOUBLE:
		case Types.FLOAT:
		case Types.REAL:
			return "DOUBLE";
		case Types.DECIMAL:
		case Types.NUMERIC:
			return "DECIMAL";
		case Types.DATE:
			return "DATE";
		case Types.TIME:
			return "TIME";
		case Types.TIMESTAMP:
			return "TIMESTAMP";
		case Types.BOOLEAN:
		case Types.BIT:
			return "BOOLEAN";
		case Types.BLOB:
			return "BLOB";
		case Types.CLOB:
			return "CLOB";
		case Types.JAVA_OBJECT:
			return "JAVA_OBJECT";
		default:
			return "STRING";
		}
	}

	/**
	 * 内存结果集的元数据
	 */
	public static class MetaData implements IResultSetMetaData {

		private String[] columns;

		private int[] types;

		public MetaData(String[] columns, int[] types) {
			this.columns = columns;
			this.types = types;
		}

		/**
		 * Valid indexes run from 1 to the column count; the length of the types array is checked
		 * separately where a type is read.
		 */
		private void check(int index) throws OdaException {
			if (index < 1 || index > columns.length)
				throw new OdaException("列序号越界：" + index);
		}

		public int getColumnCount() throws OdaException {
			return columns.length;
		}

		public String getColumnName(int index) throws OdaException {
			check(index);
			return columns[index - 1];
		}

		public String getColumnLabel(int index) throws OdaException {
			return getColumnName(index);
		}

		public int getColumnType(int index) throws OdaException {
			check(index);
			// A column beyond the types array is reported as VARCHAR, which getTypeName turns into
			// STRING.
			return index <= types.length ? types[index - 1] : Types.VARCHAR;
		}

		public String getColumnTypeName(int index) throws OdaException {
			return getTypeName(getColumnType(index));
		}

		/**
		 * Always -1 for a valid column; precision and scale below do the same.
		 */
		public int getColumnDisplayLength(int index) throws OdaException {
			check(index);
			return -1;
		}

		public int getPrecision(int index) throws OdaException {
			check(index);
			return -1;
		}

		public int getScale(int index) throws OdaException {
			check(index);
			return -1;
		}

		public int isNullable(int index) throws OdaException {
			check(index);
			// columnNullableUnknown is the constant inherited from IResultSetMetaData.
			return columnNullableUnknown;
		}
	}
}
