/*
 * Runs a data set's query through the ODA driver registered for its data source type and returns
 * either paged rows or column metadata. executeQuery separates the paging keys from the real
 * filters and calls run, which may rewrite the filter list to hold only the filters the driver did
 * not take. filter then applies those remaining filters to the in-memory rows before the requested
 * page is cut out. getQueryMetaData uses the same run path with execute false and no filters. In
 * both methods any exception from run is logged and replaced by an empty result.
 */
package com.callaria.live.data.enginer;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.OdaException;

import com.callaria.live.data.enginer.helper.DriverManagerHelper;
import com.callaria.live.data.enginer.helper.IFilterableQuery;
import com.callaria.live.data.enginer.model.DataSet;

/**
 * 查询引擎：通过数据源类型对应的ODA驱动执行数据集的查询，结果读入内存后关闭连接，
 * 再执行驱动未处理的过滤条件并分页。不抛出异常，出错时返回空结果。
 */
public class DataEngine {
	private static final Log logger = LogFactory.getLog(DataEngine.class);

	/**
	 * A filter whose expression equals one of these keys, ignoring case, carries a paging value
	 * instead of a condition; it never reaches the driver or the row filter. If a key appears more
	 * than once, the last value wins.
	 */
	public static final String PAGESIZE_KEY = "_DEFAULT_PAGESIZE";

	public static final String CURRENTPAGE_KEY = "_DEFAULT_CURRENTPAGE";

	public QueryResult executeQuery(QueryDefine queryDefine) {
		// With a null queryDefine, the result is empty: recordNum 0, one page, page size 0,
		// current page 1.
		DataSet dataSet = queryDefine == null ? null : queryDefine.getDataSet();
		int pageSize = 0;
		int currentPage = 1;
		List<QueryFilter> filters = new ArrayList<QueryFilter>();
		if (queryDefine != null) {
			for (QueryFilter filter : queryDefine.getAllFilters()) {
				if (PAGESIZE_KEY.equalsIgnoreCase(filter.getExpression()))
					pageSize = parseInt(filter.getValue(), 0);
				else if (CURRENTPAGE_KEY.equalsIgnoreCase(filter.getExpression()))
					currentPage = parseInt(filter.getValue(), 1);
				else
					filters.add(filter);
			}
		}

		// Starts as an empty result with no columns, so a data set without a data source still
		// yields a valid, empty QueryResult.
		ListResultSet all = new ListResultSet(new ArrayList<Object[]>());
		if (dataSet != null && dataSet.getDataSource() != null) {
			try {
				// The cast requires the driver to return a ListResultSet; any other IResultSet
				// raises ClassCastException, which the catch turns into an empty result. run must
				// come first because it shrinks filters to the ones the driver left.
				all = (ListResultSet) run(dataSet, filters, true);
				all = filter(all, filters);
			} catch (Exception e) {
				logger.warn("查询数据集失败。数据集ID：" + dataSet.getId() + "，" + e.getMessage());
				if (logger.isDebugEnabled())
					logger.debug("", e);
				all = new ListResultSet(new ArrayList<Object[]>());
			}
		}

		QueryResult result = new QueryResult();
		List<Object[]> rows = all.getRows();
		int recordNum = rows.size();
		result.setRecordNum(recordNum);
		if (pageSize > 0) {
			// Ceiling division: 23 rows with a page size of 10 gives (23 + 9) / 10 = 3 pages.
			int allPageNum = (recordNum + pageSize - 1) / pageSize;
			// Clamps the requested page into 1..allPageNum: page 5 of 3 becomes 3, and page 0
			// becomes 1. With no rows, allPageNum is 0 and the max lifts the page to 1.
			currentPage = Math.max(1, Math.min(currentPage, allPageNum));
			// For 23 rows and page 3, from is 20 and the slice runs to min(30, 23) = 23, so rows
			// 20 to 22 are returned. The min keeps from at 0 when the result is empty.
			int from = Math.min((currentPage - 1) * pageSize, recordNum);
			// Copied because subList is only a view backed by the full row list.
			rows = new ArrayList<Object[]>(rows.subList(from, Math.min(from + pageSize, recordNum)));
			result.setAllPageNum(allPageNum);
			result.setPageSize(pageSize);
		} else {
			// Without a positive page size, the whole result is one page whose size equals the
			// record count, and any requested page is ignored.
			currentPage = 1;
			result.setAllPageNum(1);
			result.setPageSize(recordNum);
		}
		result.setCurrentPage(currentPage);
		// Columns and types come from the full result, so the paged rows keep the same metadata.
		result.setOdaResultSet(new ListResultSet(all.getColumns(), all.getTypes(), rows));
		return result;
	}

	public QueryResultSetMetaData getQueryMetaData(QueryDefine queryDefine) {
		DataSet dataSet = queryDefine == null ? null : queryDefine.getDataSet();
		if (dataSet == null || dataSet.getDataSource() == null)
			return new QueryResultSetMetaData();
		try {
			// Passes a fresh list because run may modify the list it receives.
			return (QueryResultSetMetaData) run(dataSet, new ArrayList<QueryFilter>(), false);
		} catch (Exception e) {
			logger.warn("读取数据集字段信息失败。数据集ID：" + dataSet.getId() + "，" + e.getMessage());
			if (logger.isDebugEnabled())
				logger.debug("", e);
			return new QueryResultSetMetaData();
		}
	}

	/**
	 * 打开连接、下推过滤条件(filters中留下驱动未处理的)并执行，返回驱动读入内存的结果集(ListResultSet)或字段信息，最后关闭查询和连接
	 */
	private Object run(DataSet dataSet, List<QueryFilter> filters, boolean execute) throws OdaException {
		String type = dataSet.getDataSource().getType();
		// Obtained before the try, so if getDriver or getConnection fails, there is no connection
		// for the finally block to close.
		IConnection connection = DriverManagerHelper.getInstance().getDriver(type).getConnection(type);
		IQuery query = null;
		try {
			connection.open(dataSet.getDataSource().getProperties());
			query = connection.newQuery(null);
			if (query instanceof IFilterableQuery) {
				// Hands the driver a copy, then rewrites the caller's list in place with the
				// filters the driver returned as unhandled; null counts as none left. This is how
				// executeQuery learns which filters it must still apply in memory.
				List<QueryFilter> rest = ((IFilterableQuery) query).pushFilters(new ArrayList<QueryFilter>(filters));
				filters.clear();
				if (rest != null)
					filters.addAll(rest);
			}
			query.prepare(dataSet.getQueryText());
			if (!execute)
				return new QueryResultSetMetaData(query.getMetaData());
			return query.executeQuery();
		} finally {
			// The query and the connection are closed even after a return or exception, and close
			// errors are only logged at debug level, so they cannot replace the result or the
			// original exception.
			if (query != null) {
				try {
					query.close();
				} catch (Exception e) {
					logger.debug("", e);
				}
			}
			try {
				connection.close();
			} catch (Exception e) {
				logger.debug("", e);
			}
		}
	}

	/**
	 * 在内存中执行过滤条件(与关系)；结果中没有的列上的条件忽略
	 */
	private ListResultSet filter(ListResultSet all, List<QueryFilter> filters) throws OdaException {
		List<QueryFilter> active = new ArrayList<QueryFilter>();
		for (QueryFilter filter : filters) {
			// A filter on a column the result lacks is skipped instead of rejecting every row. A
			// filter with a null expression is skipped too.
			String column = ResultSetIterator.getColumnName(filter.getExpression());
			if (column != null && all.indexOf(column) < 0) {
				if (logger.isDebugEnabled())
					logger.debug("结果中没有过滤条件的列，忽略：" + filter);
			} else if (filter.getExpression() != null) {
				active.add(filter);
			}
		}
		// Returns the same instance when no filter applies, avoiding a copy.
		if (active.isEmpty())
			return all;
		List<Object[]> rows = new ArrayList<Object[]>();
		ResultSetIterator iterator = new ResultSetIterator(all);
		// index follows the iterator's position so the original row array can be kept. This relies
		// on the iterator visiting rows in list order, one per call to next.
		int index = 0;
		while (iterator.next()) {
			boolean matched = true;
			for (QueryFilter filter : active) {
				Object value;
				try {
					// A value that cannot be read excludes the row instead of aborting the whole
					// query.
					value = iterator.getValue(filter.getExpression());
				} catch (OdaException e) {
					logger.debug("", e);
					matched = false;
					break;
				}
				// Every active filter must match; the first one that fails stops the checks for
				// this row.
				if (!OperatorUtil.match(value, filter.getOperator(), filter.getValue())) {
					matched = false;
					break;
				}
			}
			if (matched)
				rows.add(all.getRows().get(index));
			index++;
		}
		return new ListResultSet(all.getColumns(), all.getTypes(), rows);
	}

	/**
	 * Null input, or text that is not an integer such as "10.5", returns the default because the
	 * exception is caught; surrounding spaces are trimmed first.
	 */
	private int parseInt(String value, int defaultValue) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
