/*
 * Runs an XPath expression against one XML file or URL. prepare stores the trimmed expression, and
 * executeQuery rereads the whole document on every call and turns each selected node into a row
 * through XmlRows. getMetaData runs the full query, so it also needs prepare first.
 */
package com.callaria.live.data.xml;

import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.impl.SimpleQuery;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * XML查询。查询语句为XPath(每个选中的元素一行，属性和叶子子元素为列)
 */
public class XmlQuery extends SimpleQuery {

	private String fileList;

	private String rowPath;

	public XmlQuery(String fileList) {
		this.fileList = fileList;
	}

	public void prepare(String queryText) throws OdaException {
		if (queryText == null || queryText.trim().length() == 0)
			throw new OdaException("XML查询语句为空");
		rowPath = queryText.trim();
	}

	public IResultSetMetaData getMetaData() throws OdaException {
		return executeQuery().getMetaData();
	}

	@SuppressWarnings("unchecked")
	public IResultSet executeQuery() throws OdaException {
		Document doc = read(fileList);
		try {
			// An invalid XPath makes dom4j throw a runtime exception, which is wrapped together
			// with the expression. A path that selects nothing gives an empty result set.
			List<Node> nodes = doc.selectNodes(rowPath);
			return XmlRows.read(nodes);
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
			// Every external entity or DTD resolves to empty input, so a DOCTYPE that points at an
			// unreachable file does not stop the read.
			reader.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			if (location.matches("^[A-Za-z][A-Za-z0-9+.-]+://.*"))
				return reader.read(new URL(location));
			File file = new File(location);
			// Missing paths and directories are rejected here, with the location in the message.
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
