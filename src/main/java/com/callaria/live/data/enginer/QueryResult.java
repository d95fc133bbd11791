/*
 * Carries a query's result set together with paging numbers. The row iterator is created lazily
 * and cached, and replacing the result set discards it.
 */
package com.callaria.live.data.enginer;

import org.eclipse.datatools.connectivity.oda.IResultSet;

/**
 * 查询结果：结果集及分页信息
 */
public class QueryResult {

	private IResultSet odaResultSet;

	private ResultSetIterator resultIterator;

	/**
	 * The paging numbers are plain values set by the caller; nothing here computes or checks them.
	 */
	private int recordNum;

	private int allPageNum;

	private int currentPage;

	private int pageSize;

	public void setOdaResultSet(IResultSet odaResultSet) {
		this.odaResultSet = odaResultSet;
		// Dropping the cached iterator makes the next getResultIterator call wrap the new result
		// set instead of the old one.
		this.resultIterator = null;
	}

	/**
	 * 每次返回同一个迭代器；未设置结果集时返回null
	 */
	public ResultSetIterator getResultIterator() {
		if (resultIterator == null && odaResultSet != null)
			resultIterator = new ResultSetIterator(odaResultSet);
		return resultIterator;
	}

	public int getRecordNum() {
		return recordNum;
	}

	public void setRecordNum(int recordNum) {
		this.recordNum = recordNum;
	}

	public int getAllPageNum() {
		return allPageNum;
	}

	public void setAllPageNum(int allPageNum) {
		this.allPageNum = allPageNum;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
