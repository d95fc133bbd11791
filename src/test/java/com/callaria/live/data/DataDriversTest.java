/*
 * Exercises the data engine against each kind of data source, using data built inside the test: an
 * in-memory H2 table, a GBK tab-separated text file, an XML file and a local SOAP server. setUp
 * runs once before the tests, pointing work.dir at a temporary folder and creating the HOSTS table
 * that the JDBC cases read. Helper methods build a DataSet from a type name and property pairs,
 * run it through DataEngine, and collect one column as strings. connectionCheck covers
 * DataSourceFacade.testDbConnect with one working setup and three broken ones.
 */
package com.callaria.live.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.callaria.live.data.enginer.DataEngine;
import com.callaria.live.data.enginer.QueryDefine;
import com.callaria.live.data.enginer.QueryFilter;
import com.callaria.live.data.enginer.QueryResult;
import com.callaria.live.data.enginer.QueryResultSetMetaData;
import com.callaria.live.data.enginer.ResultSetIterator;
import com.callaria.live.data.enginer.model.DataSet;
import com.callaria.live.data.enginer.model.DataSource;
import com.callaria.live.data.ws.WsDriver;
import com.callaria.live.datasource.DataSourceQuery;
import com.callaria.mEditor.rpc.sourceDB.DataSourceFacade;
import com.callaria.mEditor.rpc.sourceDB.entity.PropertyEntity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Each data source type's driver on data the test makes, through the engine; and the connection check of the editor.
 */
public class DataDriversTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the last connection closes, so
	 * the table created in setUp survives until the tests connect again.
	 */
	private static final String H2_URL = "jdbc:h2:mem:enginetest;DB_CLOSE_DELAY=-1";

	/**
	 * As a ClassRule the folder is created once for the whole class and deleted after the last
	 * test.
	 */
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	@BeforeClass
	public static void setUp() throws Exception {
		System.setProperty("work.dir", temp.getRoot().getPath());
		// Loading the H2 driver class registers it with DriverManager, which the getConnection
		// call below relies on.
		Class.forName("org.h2.Driver");
		Connection conn = DriverManager.getConnection(H2_URL, "sa", "");
		Statement st = conn.createStatement();
		st.execute("create table HOSTS(RES_ID varchar(10), RES_NAME varchar(20), CPU decimal(5,1), SEEN timestamp, N int)");
		// Three rows: two names start with host and one with db, and only h1 has a SEEN time,
		// which the JDBC test reads back as text.
		st.execute("insert into HOSTS values('h1','host-1',3.5,'2024-01-02 03:04:05',7),"
				+ "('h2','host-2',80,null,8),('h3','db-1',12,null,9)");
		conn.close();
	}

	/**
	 * props alternate key and value, so an odd count throws ArrayIndexOutOfBoundsException at
	 * props[i + 1].
	 */
	private static DataSet dataSet(String type, String queryText, String... props) {
		DataSource source = new DataSource(type, "src", "src");
		for (int i = 0; i < props.length; i += 2)
			source.addProperty(props[i], props[i + 1]);
		DataSet set = new DataSet("set", "set", source);
		set.setQueryText(queryText);
		return set;
	}

	/**
	 * Calls next until it returns false, keeping the values in row order.
	 */
	private static List<String> column(QueryResult result, String column) throws OdaException {
		List<String> values = new ArrayList<String>();
		ResultSetIterator it = result.getResultIterator();
		while (it.next())
			values.add(it.getResultSetValue(column));
		return values;
	}

	/**
	 * Only the data set is set on the query definition; no filters are added.
	 */
	private static QueryResult query(DataSet set) {
		QueryDefine define = new QueryDefine();
		define.setDataSet(set);
		return new DataEngine().executeQuery(define);
	}

	@Test
	public void jdbcThroughDataSourceQuery() throws Exception {
		// RES_NAME is aliased to NAME, so the like filter and the checks below use NAME.
		DataSet set = dataSet("com.callaria.live.data.jdbc", "select RES_ID, RES_NAME as NAME, CPU, SEEN, N from HOSTS order by RES_ID",
				"odaDriverClass", "org.h2.Driver", "odaURL", H2_URL, "odaUser", "sa", "odaPassword", "");
		DataSourceQuery dsq = DataSourceQuery.getInstance();
		List<QueryFilter> filters = new ArrayList<QueryFilter>();
		// Page size 1 and page 1: of the 2 rows matching the filter, only host-1 comes back, and 2
		// records at 1 per page give 2 pages.
		filters.add(new QueryFilter("_DEFAULT_PAGESIZE", "=", "1"));
		filters.add(new QueryFilter("_DEFAULT_CURRENTPAGE", "=", "1"));
		filters.add(dsq.generateQueryFilter("NAME", "like", "host"));
		QueryResult result = dsq.getQueryResult(set, filters);
		assertEquals(2, result.getRecordNum());
		assertEquals(2, result.getAllPageNum());
		ResultSetIterator it = result.getResultIterator();
		assertTrue(it.next());
		assertEquals("host-1", it.getResultSetValue("NAME"));
		// Values come back as strings: the decimal 3.5 as "3.5", the int 7 as "7", and the
		// timestamp without fractional seconds.
		assertEquals("3.5", it.getResultSetValue("CPU"));
		assertEquals("7", it.getResultSetValue("N"));
		assertEquals("2024-01-02 03:04:05", it.getResultSetValue("SEEN"));
		// With one row per page, a second next returns false.
		assertFalse(it.next());

		QueryResultSetMetaData meta = dsq.getDataSetMetaData(set);
		assertEquals(5, meta.getColumnCount());
		// Column indexes start at 1, as in JDBC, so index 2 is the aliased NAME and index 4 is
		// SEEN.
		assertEquals("NAME", meta.getColumnName(2));
		assertEquals("TIMESTAMP", meta.getColumnTypeName(4));
	}

	@Test
	public void connectionCheck() {
		DataSourceFacade facade = new DataSourceFacade();
		String jdbc = "com.callaria.live.data.jdbc";
		// One working setup, then three that must each give false: an unknown JDBC URL, a driver
		// class that does not exist, and an unknown data source type.
		assertTrue(facade.testDbConnect(props("org.h2.Driver", H2_URL), jdbc));
		assertFalse(facade.testDbConnect(props("org.h2.Driver", "jdbc:nosuchdb:x"), jdbc));
		assertFalse(facade.testDbConnect(props("com.example.NoDriver", H2_URL), jdbc));
		assertFalse(facade.testDbConnect(props("org.h2.Driver", H2_URL), "com.callaria.live.data.nosuch"));
	}

	/**
	 * Builds the four connection properties testDbConnect takes, with the same user and empty
	 * password as setUp.
	 */
	private static List<PropertyEntity> props(String driverClass, String url) {
		List<PropertyEntity> list = new ArrayList<PropertyEntity>();
		String[][] values = { { "odaDriverClass", driverClass }, { "odaURL", url }, { "odaUser", "sa" },
				{ "odaPassword", "" } };
		for (String[] value : values) {
			PropertyEntity prop = new PropertyEntity();
			prop.setKey(value[0]);
			prop.setValue(value[1]);
			list.add(prop);
		}
		return list;
	}

	@Test
	public void flatFileTabTextInAnsi() throws Exception {
		File txt = temp.newFile("hosts.txt");
		// The file is written in GBK while the data set declares chartSet ANSI; the assertion
		// expects the Chinese names to come back intact.
		FileUtils.writeStringToFile(txt, "RES_ID\tRES_NAME\nh1\t主机一\nh2\t主机二\n", Charset.forName("GBK"));
		// The query names the file as hosts.txt, while filePath gives its full location.
		DataSet set = dataSet("com.callaria.live.data.flatfile", "select RES_NAME from hosts.txt", "filePath",
				txt.getPath(), "chartSet", "ANSI", "fileStyle", ".txt");
		assertEquals(Arrays.asList("主机一", "主机二"), column(query(set), "RES_NAME"));
		QueryDefine define = new QueryDefine();
		define.setDataSet(set);
		// Only RES_NAME is selected, so the metadata reports a single column although the file has
		// two.
		assertEquals(1, new DataEngine().getQueryMetaData(define).getColumnCount());
	}

	@Test
	public void xmlByXPath() throws Exception {
		File xml = temp.newFile("res.xml");
		FileUtils.writeStringToFile(xml, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><resources>"
				+ "<res id=\"r1\" name=\"host-1\"><cpu>3.5</cpu><nic><ip>1</ip></nic></res>"
				+ "<res id=\"r2\" name=\"host-2\"><cpu>80</cpu></res></resources>", Charset.forName("UTF-8"));
		// Each res element becomes a row and its cpu child a column read as text; r2 lacks the
		// nested nic element yet still yields a row.
		QueryResult byPath = query(dataSet("com.callaria.live.data.xml", "/resources/res", "FILELIST", xml.getPath()));
		assertEquals(Arrays.asList("3.5", "80"), column(byPath, "cpu"));
	}

	@Test
	public void webServiceOverSoap() throws Exception {
		// Port 0 asks the system for a free port, and base is built from the port actually bound.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/ws";
		server.createContext("/ws", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String body;
				int status = 200;
				// A GET serves the WSDL, whose soap:address points at base/endpoint and whose
				// soapAction for getHosts is urn:getHosts.
				if ("GET".equals(ex.getRequestMethod())) {
					body = "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\">"
							+ "<binding name=\"b\"><operation name=\"getHosts\"><soap:operation soapAction=\"urn:getHosts\"/></operation></binding>"
							+ "<service name=\"s\"><port name=\"p\" binding=\"b\"><soap:address location=\"" + base
							+ "/endpoint\"/></port></service></definitions>";
				} else if (ex.getRequestURI().getPath().endsWith("/endpoint")
						&& "\"urn:getHosts\"".equals(ex.getRequestHeaders().getFirst("SOAPAction"))
						&& IOUtils.toString(ex.getRequestBody(), "UTF-8").contains("getHosts")) {
					// Reached only by a request to /endpoint with the quoted SOAPAction header and
					// a body naming getHosts; each host element becomes a row and its name child a
					// column.
					body = envelope("<getHostsResponse><return><host id=\"h1\"><name>host-1</name></host>"
							+ "<host id=\"h2\"><name>host-2</name></host></return></getHostsResponse>");
				} else {
					// Anything else gets a SOAP fault with status 500, which the second half of
					// the test expects to surface as an OdaException carrying the fault string.
					status = 500;
					body = envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>no such operation</faultstring></soap:Fault>");
				}
				byte[] bytes = body.getBytes("UTF-8");
				ex.getResponseHeaders().add("Content-Type", "text/xml; charset=UTF-8");
				// The exact byte length is sent as the content length, so the body is encoded
				// before the headers go out.
				ex.sendResponseHeaders(status, bytes.length);
				OutputStream out = ex.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
		try {
			// The query text is the whole SOAP envelope to send, and wsdlURI points at the GET
			// handler.
			QueryResult result = query(dataSet("com.callaria.live.data.ws", envelope("<getHosts/>"), "wsdlURI", base
					+ "?wsdl"));
			assertEquals(Arrays.asList("host-1", "host-2"), column(result, "name"));

			// Here the driver is used directly through openQuery, so the OdaException from the
			// fault reaches the test itself.
			Properties props = new Properties();
			props.setProperty("wsdlURI", base + "?wsdl");
			try {
				IQuery q = openQuery(props);
				// getNothing meets none of the endpoint handler's conditions, so the server
				// answers with the fault.
				q.prepare(envelope("<getNothing/>"));
				q.executeQuery();
				// Reaching this line means executeQuery did not throw, which fails the test.
				fail();
			} catch (OdaException expected) {
				assertTrue(expected.getMessage().contains("no such operation"));
			}
		} finally {
			// stop(0) shuts the server down at once, and the finally block runs even when an
			// assertion above fails.
			server.stop(0);
		}
	}

	private static IQuery openQuery(Properties props) throws OdaException {
		// getConnection and newQuery receive null; open then reads wsdlURI from props.
		org.eclipse.datatools.connectivity.oda.IConnection conn = new WsDriver().getConnection(null);
		conn.open(props);
		return conn.newQuery(null);
	}

	/**
	 * Wraps content in a SOAP 1.1 envelope and body; both the requests and the server's replies
	 * use it.
	 */
	private static String envelope(String content) {
		return "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + content
				+ "</soap:Body></soap:Envelope>";
	}
}
