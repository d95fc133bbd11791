package com.callaria.live.data.xml;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.impl.SimpleQuery;

import com.callaria.live.data.enginer.ListResultSet;

/**
 * XML查询。查询语句为XPath(每个选中的元素一行，属性和叶子子元素为列)，
 * 或表定义形式 t#-TNAME-#t#:#[/行路径]#:#{列名;类型;/相对路径},{...}
 */
public class XmlQuery extends SimpleQuery {

	private static final Pattern COLUMN = Pattern.compile("\\{([^;}]*);([^;}]*);([^}]*)\\}");

	private String fileList;

	private String rowPath;

	private List<String[]> columns;

	public XmlQuery(String fileList) {
		this.fileList = fileList;
	}

	public void prepare(String queryText) throws OdaException {
		if (queryText == null || queryText.trim().length() == 0)
			throw new OdaException("XML查询语句为空");
		String[] parts = queryText.trim().split("#:#");
		if (parts.length >= 2) {
			rowPath = parts[1].trim().replaceAll("^\\[|\\]$", "");
			columns = new ArrayList<String[]>();
			Matcher m = COLUMN.matcher(parts.length > 2 ? parts[2] : "");
			while (m.find()) {
				columns.add(new String[] { m.group(1).trim(), m.group(2).trim(), m.group(3).trim() });
			}
		} else {
			rowPath = queryText.trim();
			columns = null;
		}
	}

	public IResultSetMetaData getMetaData() throws OdaException {
		return executeQuery().getMetaData();
	}

	@SuppressWarnings("unchecked")
	public IResultSet executeQuery() throws OdaException {
		Document doc = read(fileList);
		try {
			List<Node> nodes = doc.selectNodes(rowPath);
			if (columns == null)
				return XmlRows.read(nodes);
			String[] names = new String[columns.size()];
			int[] types = new int[columns.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = columns.get(i)[0];
				types[i] = XmlRows.toSqlType(columns.get(i)[1]);
			}
			List<Object[]> rows = new ArrayList<Object[]>();
			for (Node node : nodes) {
				Object[] row = new Object[names.length];
				for (int i = 0; i < names.length; i++) {
					String path = columns.get(i)[2];
					Node value = node.selectSingleNode(path.startsWith("/") ? "." + path : path);
					row[i] = value == null ? null : value.getText();
				}
				rows.add(row);
			}
			return new ListResultSet(names, types, rows);
		} catch (RuntimeException e) {
			OdaException odaEx = new OdaException("XML查询失败：" + rowPath + "，" + e.getMessage());
			odaEx.initCause(e);
			throw odaEx;
		}
	}

	/**
	 * 读取文件或URL
	 */
	static Document read(String location) throws OdaException {
		try {
			SAXReader reader = new SAXReader();
			if (location.matches("^[A-Za-z][A-Za-z0-9+.-]+://.*"))
				return reader.read(new URL(location));
			File file = new File(location);
			if (!file.isFile())
				throw new OdaException("XML文件不存在：" + location);
			return reader.read(file);
		} catch (DocumentException e) {
			OdaException odaEx = new OdaException("读取XML失败：" + location + "，" + e.getMessage());
			odaEx.initCause(e);
			throw odaEx;
		} catch (java.net.MalformedURLException e) {
			throw new OdaException("XML路径错误：" + location);
		}
	}

	public void close() throws OdaException {
	}
}
