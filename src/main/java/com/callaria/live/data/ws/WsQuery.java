/*
 * Runs a stored SOAP envelope as a query. executeQuery parses the envelope and takes the operation
 * name from the first Body child. It then looks up the endpoint and soapAction in the WSDL, posts
 * the envelope, and parses the reply. The reply's first Body element, after descending through
 * single wrappers, supplies the row elements that XmlRows turns into a string-typed result set.
 * prepare must run first, because both executeQuery and getMetaData read the envelope it stores.
 */
package com.callaria.live.data.ws;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.impl.SimpleQuery;
import org.xml.sax.SAXException;

import com.callaria.live.data.xml.XmlRows;

/**
 * SOAP查询：把请求报文POST到WSDL中的服务地址(取不到时为WSDL地址去掉?wsdl)，
 * 响应Body第一个元素的子元素为行(只有一个包装元素时向下一层)，其属性和叶子子元素为列
 */
public class WsQuery extends SimpleQuery {

	private static final String SOAP12_NS = "http://www.w3.org/2003/05/soap-envelope";

	/**
	 * Connect and read timeout for the service call, in milliseconds, so 30 seconds each.
	 */
	private static final int TIMEOUT = 30000;

	private String wsdlURI;

	private String envelope;

	public WsQuery(String wsdlURI) {
		this.wsdlURI = wsdlURI;
	}

	public void prepare(String queryText) throws OdaException {
		if (queryText == null || queryText.trim().length() == 0)
			throw new OdaException("SOAP请求为空");
		this.envelope = queryText.trim();
	}

	/**
	 * The columns are only known after a full service round trip, so asking for metadata fails
	 * whenever the call fails.
	 */
	public IResultSetMetaData getMetaData() throws OdaException {
		return executeQuery().getMetaData();
	}

	@SuppressWarnings("unchecked")
	public IResultSet executeQuery() throws OdaException {
		// Parsing the request before any network call rejects a non-XML envelope early and yields
		// the operation name.
		Document request = parse(bytes(envelope), "SOAP请求");
		Element requestBody = body(request);
		// With no Body or an empty Body the name is empty, and the lookup below finds no
		// soapAction for a named operation. Example: a Body holding ns:getUsers gives getUsers.
		String operation = requestBody == null || requestBody.elements().isEmpty() ? ""
				: ((Element) requestBody.elements().get(0)).getName();
		// Fallback endpoint with a trailing ?wsdl removed in any letter case, so svc?WSDL becomes
		// svc. It is used when the WSDL cannot be read or has no address.
		String endpoint = wsdlURI.replaceAll("(?i)\\?wsdl$", "");
		String soapAction = "";
		try {
			// The WSDL is fetched again on every execution. Any network or parse failure here is
			// swallowed, so the call goes on with the fallback endpoint and an empty soapAction.
			Document wsdl = new SAXReader().read(new URL(wsdlURI));
			// Matching by local name accepts both SOAP 1.1 and 1.2 address elements. The first one
			// with a location in document order wins.
			Node address = wsdl.selectSingleNode("//*[local-name()='address'][@location]");
			if (address != null)
				endpoint = ((Element) address).attributeValue("location");
			// Apostrophes are removed from the operation name so it cannot end the quoted XPath
			// literal.
			Node action = wsdl.selectSingleNode("//*[local-name()='binding']/*[local-name()='operation'][@name='"
					+ operation.replace("'", "") + "']/*[local-name()='operation'][@soapAction]");
			if (action != null)
				soapAction = ((Element) action).attributeValue("soapAction");
		} catch (Exception e) {
			// 取不到WSDL时直接使用去掉?wsdl的地址
		}

		// The protocol follows the request root's namespace. SOAP 1.2 puts the action in the
		// content type, and anything else gets a SOAPAction header.
		byte[] response = post(endpoint, soapAction, SOAP12_NS.equals(request.getRootElement().getNamespaceURI()));
		Element responseBody = body(parse(response, "SOAP响应"));
		if (responseBody == null || responseBody.elements().isEmpty())
			throw new OdaException("SOAP响应中没有Body内容");
		Element container = (Element) responseBody.elements().get(0);
		if ("Fault".equals(container.getName()))
			throw new OdaException("SOAP调用失败：" + container.getStringValue().trim());
		// Descends while there is exactly one child and that child has element grandchildren. For
		// Body/resp/return/item, item, the container moves from resp to return and the items
		// become rows. A lone child with only leaf children stays as a single row.
		while (container.elements().size() == 1 && hasNestedChildren((Element) container.elements().get(0))) {
			container = (Element) container.elements().get(0);
		}
		return XmlRows.read(container.elements());
	}

	private boolean hasNestedChildren(Element element) {
		for (Object child : element.elements()) {
			if (!((Element) child).elements().isEmpty())
				return true;
		}
		return false;
	}

	private byte[] post(String endpoint, String soapAction, boolean soap12) throws OdaException {
		HttpURLConnection http = null;
		try {
			http = (HttpURLConnection) new URL(endpoint).openConnection();
			http.setConnectTimeout(TIMEOUT);
			http.setReadTimeout(TIMEOUT);
			http.setDoOutput(true);
			http.setRequestMethod("POST");
			if (soap12) {
				http.setRequestProperty("Content-Type", "application/soap+xml; charset=UTF-8; action=\"" + soapAction + "\"");
			} else {
				http.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
				http.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			}
			OutputStream out = http.getOutputStream();
			try {
				out.write(bytes(envelope));
			} finally {
				out.close();
			}
			// A status of 400 or above reads the error stream, so a Fault body sent with an error
			// status can still be parsed. A null stream means there is no body, and the status is
			// reported instead.
			InputStream in = http.getResponseCode() >= 400 ? http.getErrorStream() : http.getInputStream();
			if (in == null)
				throw new OdaException("调用WebService失败：" + endpoint + "，HTTP " + http.getResponseCode());
			try {
				return IOUtils.toByteArray(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			OdaException odaEx = new OdaException("调用WebService失败：" + endpoint + "，" + e.getMessage());
			odaEx.initCause(e);
			throw odaEx;
		} finally {
			// Disconnects on every path, including failures, once the response is fully in memory.
			if (http != null)
				http.disconnect();
		}
	}

	private Document parse(byte[] content, String what) throws OdaException {
		try {
			SAXReader reader = new SAXReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return reader.read(new ByteArrayInputStream(content));
		} catch (DocumentException e) {
			throw new OdaException(what + "不是合法的XML：" + e.getMessage());
		} catch (SAXException e) {
			throw new OdaException(e.getMessage());
		}
	}

	private byte[] bytes(String text) throws OdaException {
		try {
			return text.getBytes("UTF-8");
		} catch (IOException e) {
			throw new OdaException(e.getMessage());
		}
	}

	/**
	 * Finds the Body by local name under a root Envelope, so either SOAP namespace works. Returns
	 * null when the document is not such an envelope.
	 */
	private Element body(Document doc) {
		return (Element) doc.selectSingleNode("/*[local-name()='Envelope']/*[local-name()='Body']");
	}

	public void close() throws OdaException {
	}
}
