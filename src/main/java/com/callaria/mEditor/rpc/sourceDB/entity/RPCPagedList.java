/*
 * Carries one page of ResourceModel records with its page index, page size and total record count.
 * The numbers are stored as given; no page count is derived here, so 25 records at size 10 leave
 * the caller to work out three pages.
 */
package com.callaria.mEditor.rpc.sourceDB.entity;

import com.callaria.live.datasource.entity.ResourceModel;

import java.util.List;

/**
 * 资源查询结果的一页（curPage从0开始）
 */
public class RPCPagedList {
	private int curPage;

	private int pageSize;

	private int totalRecords;

	private List<ResourceModel> records;

	public int getCurPage() {
		return curPage;
	}

	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotalRecords() {
		return totalRecords;
	}

	public void setTotalRecords(int totalRecords) {
		this.totalRecords = totalRecords;
	}

	public List<ResourceModel> getRecords() {
		return records;
	}

	public void setRecords(List<ResourceModel> records) {
		this.records = records;
	}
}
