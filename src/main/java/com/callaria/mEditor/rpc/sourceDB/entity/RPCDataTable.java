/*
 * Carries one page of a query result back to the editor: the data set and source it came from, its
 * field list, the row data in two shapes, and the paging numbers. Every field is null or zero
 * until set.
 */
package com.callaria.mEditor.rpc.sourceDB.entity;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 数据集查询结果：字段、表格数据（行号到列值）、树数据（列到不重复值）及分页信息
 */
public class RPCDataTable {
	private String dataSet;

	private String dataSource;

	private List<DataFieldEntity> dataFields;

	/**
	 * The inner Map and Set are raw types with no element types, so code reading them must cast
	 * each entry.
	 */
	private Map<String, Map> gridViewDatas;

	private Map<String, Set> treeViewDatas;

	/**
	 * recordNum, allPageNum, currentPage and pageSize are only stored; nothing here checks that
	 * they agree, for example that 2 records at page size 1 give 2 pages.
	 */
	private int recordNum;

	private int allPageNum;

	private int currentPage;

	private int pageSize;

	public String getDataSet() {
		return dataSet;
	}

	public void setDataSet(String dataSet) {
		this.dataSet = dataSet;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public List<DataFieldEntity> getDataFields() {
		return dataFields;
	}

	public void setDataFields(List<DataFieldEntity> dataFields) {
		this.dataFields = dataFields;
	}

	public Map<String, Map> getGridViewDatas() {
		return gridViewDatas;
	}

	public void setGridViewDatas(Map<String, Map> gridViewDatas) {
		this.gridViewDatas = gridViewDatas;
	}

	public Map<String, Set> getTreeViewDatas() {
		return treeViewDatas;
	}

	public void setTreeViewDatas(Map<String, Set> treeViewDatas) {
		this.treeViewDatas = treeViewDatas;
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
