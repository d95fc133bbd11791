/*
 * Pairs the dataset to query with a filter list that callers append to directly through
 * getAllFilters.
 */
package com.callaria.live.data.enginer;

import java.util.ArrayList;
import java.util.List;

import com.callaria.live.data.enginer.model.DataSet;

/**
 * 查询定义：数据集及过滤条件
 */
public class QueryDefine {

	private DataSet dataSet;

	/**
	 * Starts as an empty list rather than null, so callers can add filters without a null check.
	 */
	private List<QueryFilter> allFilters = new ArrayList<QueryFilter>();

	public DataSet getDataSet() {
		return dataSet;
	}

	public void setDataSet(DataSet dataSet) {
		this.dataSet = dataSet;
	}

	/**
	 * 返回内部列表本身，调用者直接向其中添加条件
	 */
	public List<QueryFilter> getAllFilters() {
		return allFilters;
	}
}
