/*
 * Exercises DataEngine end to end over a three-row CSV file that is written to a temporary folder
 * before each test. setUp builds a flat-file DataSource and DataSet pointing at that file. The
 * query helper puts the set and any filters into a QueryDefine and runs it on a new DataEngine.
 * The ids helper walks the returned iterator and joins the RES_ID values, so each assertion
 * compares one string such as "h1,h3". Rows come back in file order, and the error cases check
 * that bad input gives an empty result instead of an exception.
 */
package com.callaria.live.data.enginer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.callaria.live.data.enginer.helper.DriverManagerHelper;
import com.callaria.live.data.enginer.model.DataSet;
import com.callaria.live.data.enginer.model.DataSource;

/**
 * The engine over a CSV data set: in-memory filters and operators, paging, reading values, error paths.
 */
public class DataEngineTest {

	/**
	 * The folder is created fresh for every test, so each test gets its own hosts.csv file.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * setUp rebuilds this set before every test, so errorsGiveEmptyResults can point its source at
	 * a missing file without affecting the other tests.
	 */
	private DataSet dataSet;

	@Before
	public void setUp() throws Exception {
		File csv = temp.newFile("hosts.csv");
		// The header is followed by three rows. h1's NOTE is quoted because it contains a comma,
		// and h2's NOTE is empty, which the is-null filter later matches. The CPU values 3.5, 80
		// and 12 sort differently as numbers than as strings.
		FileUtils.writeStringToFile(csv, "RES_ID,RES_NAME,CPU,NOTE\n" + "h1,host-1,3.5,\"a, b\"\n"
				+ "h2,Host-2,80,\n" + "h3,db-1,12,x\n", Charset.forName("UTF-8"));
		// The first argument is the driver type id. errorsGiveEmptyResults uses an id that has no
		// driver.
		DataSource source = new DataSource("com.callaria.live.data.flatfile", "csv", "csv");
		source.addProperty("filePath", csv.getPath());
		source.addProperty("chartSet", "UTF-8");
		source.addProperty("fileStyle", ".csv");
		dataSet = new DataSet("hosts", "hosts", source);
		// Even with an empty query text, a query without filters returns all three rows, as
		// paging() checks.
		dataSet.setQueryText("");
	}

	/**
	 * Adds the filters to the definition in the order given. set may be null, which the error test
	 * relies on.
	 */
	private QueryResult query(DataSet set, QueryFilter... filters) {
		QueryDefine define = new QueryDefine();
		define.setDataSet(set);
		for (QueryFilter filter : filters)
			define.getAllFilters().add(filter);
		return new DataEngine().executeQuery(define);
	}

	/**
	 * Joins the RES_ID of every row with commas and returns an empty string when there are no
	 * rows.
	 */
	private String ids(QueryResult result) throws OdaException {
		StringBuilder ids = new StringBuilder();
		ResultSetIterator it = result.getResultIterator();
		while (it.next())
			ids.append(ids.length() == 0 ? "" : ",").append(it.getResultSetValue("RES_ID"));
		return ids.toString();
	}

	@Test
	public void filtersAndOperators() throws Exception {
		// The filter value 80.0 matches the CPU cell 80, so = compares numbers. The next lines
		// show that row['CPU'] and the bare column name CPU address the same column.
		assertEquals("h2", ids(query(dataSet, new QueryFilter("row[\"CPU\"]", "=", "80.0"))));
		// numeric, not string, order: "12" > "3.5"
		assertEquals("h2,h3", ids(query(dataSet, new QueryFilter("row['CPU']", ">", "3.5"))));
		assertEquals("h1,h3", ids(query(dataSet, new QueryFilter("CPU", "<>", "80"))));
		// like without wildcards matches a substring regardless of case: host-1 and Host-2 both
		// contain HOST, and db-1 does not.
		assertEquals("h1,h2", ids(query(dataSet, new QueryFilter("RES_NAME", "like", "HOST"))));
		// Filters combine with AND. h%-_ rejects db-1, and in with the |-separated list h1|h3
		// rejects h2, so only h1 passes both.
		assertEquals("h1", ids(query(dataSet, new QueryFilter("RES_NAME", "like", "h%-_"), new QueryFilter(
				"RES_ID", "in", "h1|h3"))));
		// is null is given a null value and matches h2, whose NOTE cell is empty.
		assertEquals("h2", ids(query(dataSet, new QueryFilter("NOTE", "is null", null))));
		// a JavaScript expression against the row
		assertEquals("h2,h3", ids(query(dataSet, new QueryFilter("row['CPU'] * 10", ">=", "120"))));
		// a column the result does not have is ignored; an unknown operator matches nothing
		assertEquals("h1,h2,h3", ids(query(dataSet, new QueryFilter("row[\"REFERENCE_PATH\"]", "=", "a|b"))));
		assertEquals("", ids(query(dataSet, new QueryFilter("RES_ID", "~", "h1"))));
	}

	@Test
	public void paging() throws Exception {
		// The _DEFAULT_PAGESIZE and _DEFAULT_CURRENTPAGE filters set paging instead of selecting
		// rows. With 3 rows and a page size of 2 there are ceil(3/2) = 2 pages, and page 2 holds
		// only h3.
		QueryResult page = query(dataSet, new QueryFilter("_DEFAULT_PAGESIZE", "=", "2"), new QueryFilter(
				"_DEFAULT_CURRENTPAGE", "=", "2"));
		assertEquals("h3", ids(page));
		// The record count covers every matching row, not only the rows on this page.
		assertEquals(3, page.getRecordNum());
		assertEquals(2, page.getAllPageNum());
		assertEquals(2, page.getCurrentPage());
		assertEquals(2, page.getPageSize());
		// A page past the end, 9, is clamped to the last page, 2.
		assertEquals(2, query(dataSet, new QueryFilter("_DEFAULT_PAGESIZE", "=", "2"), new QueryFilter(
				"_DEFAULT_CURRENTPAGE", "=", "9")).getCurrentPage());
		// Page 0 is read as the first page, which gives h1 and h2.
		assertEquals("h1,h2", ids(query(dataSet, new QueryFilter("_DEFAULT_PAGESIZE", "=", "2"), new QueryFilter(
				"_DEFAULT_CURRENTPAGE", "=", "0"))));
		// Without paging filters all rows form one page, and the page size equals the row count,
		// 3.
		QueryResult all = query(dataSet);
		assertEquals("h1,h2,h3", ids(all));
		assertEquals(1, all.getAllPageNum());
		assertEquals(3, all.getPageSize());
	}

	@Test
	public void readingValues() throws Exception {
		ResultSetIterator it = query(dataSet).getResultIterator();
		// The first row is h1.
		assertTrue(it.next());
		// The quoted CSV cell keeps its embedded comma and loses its quotes.
		assertEquals("a, b", it.getResultSetValue("NOTE"));
		// getValue evaluates a script over the row: CPU 3.5 times 100 gives 350. The result is
		// read through Number, so the check does not depend on the boxed type.
		assertEquals(350.0, ((Number) it.getValue("row['CPU']*100")).doubleValue(), 1e-9);
		// Dot access row.RES_NAME works as well as bracket access.
		assertEquals("host-1", it.getValue("row.RES_NAME"));
		// An expression that names a missing column yields null, but getResultSetValue with the
		// same name throws OdaException.
		assertNull(it.getValue("row[\"MISSING\"]"));
		try {
			it.getResultSetValue("MISSING");
			fail();
		} catch (OdaException expected) {
		}
	}

	@Test
	public void errorsGiveEmptyResults() throws Exception {
		// A null data set still returns a result object, with no rows and a record count of 0.
		QueryResult none = query(null);
		assertFalse(none.getResultIterator().next());
		assertEquals(0, none.getRecordNum());

		// With an unknown driver id the engine returns an empty result, but asking the driver
		// manager for a connection directly throws OdaException.
		DataSet unknown = new DataSet("u", "u", new DataSource("com.callaria.live.data.nosuch", "u", "u"));
		assertFalse(query(unknown).getResultIterator().next());
		try {
			DriverManagerHelper.getInstance().getDriver("com.callaria.live.data.nosuch").getConnection(null);
			fail();
		} catch (OdaException expected) {
		}

		// Points the same source at a file that does not exist. Both the query and the metadata
		// request come back empty, and the metadata reports zero columns.
		dataSet.getDataSource().addProperty("filePath", new File(temp.getRoot(), "missing.csv").getPath());
		assertFalse(query(dataSet).getResultIterator().next());
		QueryDefine define = new QueryDefine();
		define.setDataSet(dataSet);
		assertEquals(0, new DataEngine().getQueryMetaData(define).getColumnCount());
	}
}
