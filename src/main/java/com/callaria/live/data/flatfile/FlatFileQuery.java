/*
 * Reads a delimited text file fully into an in-memory ListResultSet each time metadata or results
 * are requested. prepare turns the query text into an optional list of wanted columns. read maps
 * those names to header positions and copies the matching values from each line, and split parses
 * one line with quote handling. Every column is typed VARCHAR.
 */
package com.callaria.live.data.flatfile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.impl.SimpleQuery;

import com.callaria.live.data.enginer.ListResultSet;

/**
 * 文本文件查询：第一行为列名，其余每行一条记录(支持双引号包含分隔符)。
 * 查询语句可为空或*(所有列)，或列名列表(可写作select a, b from 文件)
 */
public class FlatFileQuery extends SimpleQuery {

	private File file;

	private String charset;

	private char delimiter;

	/**
	 * Null means all columns in header order; otherwise this holds the requested names in query
	 * order.
	 */
	private List<String> selected;

	public FlatFileQuery(File file, String charset, char delimiter) {
		this.file = file;
		this.charset = charset;
		this.delimiter = delimiter;
	}

	public void prepare(String queryText) throws OdaException {
		String text = queryText == null ? "" : queryText.trim();
		if (text.toLowerCase().startsWith("select "))
			text = text.substring(7).replaceAll("(?is)\\s+from\\s+.*$", "").trim();
		selected = null;
		if (text.length() > 0 && !"*".equals(text)) {
			selected = new ArrayList<String>();
			for (String name : text.split(",")) {
				// One leading and one trailing quote, backtick or bracket are removed, so [b]
				// becomes b and "a" becomes a.
				selected.add(name.trim().replaceAll("^[\"'`\\[]|[\"'`\\]]$", ""));
			}
		}
	}

	public IResultSetMetaData getMetaData() throws OdaException {
		// Only the header line is read here, because read(false) skips the data rows.
		return read(false).getMetaData();
	}

	public IResultSet executeQuery() throws OdaException {
		return read(true);
	}

	private ListResultSet read(boolean withRows) throws OdaException {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
			String line = reader.readLine();
			if (line == null)
				throw new OdaException("文件为空：" + file);
			// Drops a byte-order mark at the start of the first line so that the first column name
			// still matches.
			if (line.length() > 0 && line.charAt(0) == '\uFEFF')
				line = line.substring(1);
			List<String> header = split(line);
			int[] index;
			if (selected == null) {
				index = new int[header.size()];
				for (int i = 0; i < index.length; i++)
					index[i] = i;
			} else {
				index = new int[selected.size()];
				for (int i = 0; i < index.length; i++) {
					// Names match case-insensitively and the first matching header wins; an
					// unknown name fails the whole query.
					index[i] = indexOf(header, selected.get(i));
					if (index[i] < 0)
						throw new OdaException("文件中不存在列：" + selected.get(i));
				}
			}
			String[] columns = new String[index.length];
			int[] types = new int[index.length];
			for (int i = 0; i < index.length; i++) {
				columns[i] = header.get(index[i]);
				types[i] = Types.VARCHAR;
			}
			List<Object[]> rows = new ArrayList<Object[]>();
			// When withRows is false the loop stops at once, leaving an empty row list for
			// metadata-only reads.
			while (withRows && (line = reader.readLine()) != null) {
				if (line.trim().length() == 0)
					continue;
				List<String> values = split(line);
				Object[] row = new Object[index.length];
				for (int i = 0; i < index.length; i++) {
					// Short lines are padded with null, and values beyond the header's positions
					// are ignored.
					row[i] = index[i] < values.size() ? values.get(index[i]) : null;
				}
				rows.add(row);
			}
			return new ListResultSet(columns, types, rows);
		} catch (IOException e) {
			OdaException odaEx = new OdaException("读取文件失败：" + file + "，" + e.getMessage());
			odaEx.initCause(e);
			throw odaEx;
		} finally {
			// The reader is closed on every path, including an empty file or a missing column.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// 忽略
				}
			}
		}
	}

	private int indexOf(List<String> header, String name) {
		for (int i = 0; i < header.size(); i++) {
			if (header.get(i).equalsIgnoreCase(name))
				return i;
		}
		return -1;
	}

	/**
	 * 按分隔符拆分一行；双引号内的分隔符不拆分，""表示一个引号
	 */
	private List<String> split(String line) {
		List<String> values = new ArrayList<String>();
		StringBuilder value = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (quoted) {
				if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
					value.append('"');
					i++;
				} else if (c == '"') {
					quoted = false;
				} else {
					value.append(c);
				}
			} else if (c == '"') {
				// A quote anywhere in an unquoted value starts quoting, so ab"c,d" yields abc,d as
				// a single value.
				quoted = true;
			} else if (c == delimiter) {
				values.add(value.toString().trim());
				value.setLength(0);
			} else {
				value.append(c);
			}
		}
		// The last value is always added, so an empty line gives one empty value and a trailing
		// delimiter adds an empty one.
		values.add(value.toString().trim());
		return values;
	}

	public void close() throws OdaException {
	}
}
