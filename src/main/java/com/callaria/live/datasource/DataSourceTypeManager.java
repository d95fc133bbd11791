/*
 * Eager singleton registry mapping type keys to one shared instance of each supported data source
 * type and data set type. The constructor fills both maps, four source types and three set types,
 * keyed by each class's TYPE constant. Nothing else adds or removes entries, so the maps are only
 * read after construction.
 */
package com.callaria.live.datasource;

import com.callaria.live.datasource.type.DataSetType;
import com.callaria.live.datasource.type.DataSourceType;
import com.callaria.live.datasource.type.FlatFileDataSource;
import com.callaria.live.datasource.type.JDBCDataSource;
import com.callaria.live.datasource.type.SqlDataSet;
import com.callaria.live.datasource.type.WebServiceDataSource;
import com.callaria.live.datasource.type.WsDataSet;
import com.callaria.live.datasource.type.XmlDataSet;
import com.callaria.live.datasource.type.XmlDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @title: 数据源类型管理器
 */
public class DataSourceTypeManager {
	/**
	 * Created when the class loads, so registration has already run before getInstance can return.
	 */
	private static DataSourceTypeManager instance = new DataSourceTypeManager();

	private Map<String, DataSourceType> allDataSourcType = new HashMap<>();

	private Map<String, DataSetType> allDataSetType = new HashMap<>();

	public static DataSourceTypeManager getInstance() {
		return instance;
	}

	/**
	 * 初始化
	 */
	public DataSourceTypeManager() {
		registerDataSourceType();
		registerDataSetType();
	}

	/**
	 * 注册数据源
	 */
	private void registerDataSourceType() {
		// Keys come from each TYPE constant; two classes sharing a TYPE would leave only the later
		// one registered.
		allDataSourcType.put(JDBCDataSource.TYPE, new JDBCDataSource());
		allDataSourcType.put(FlatFileDataSource.TYPE, new FlatFileDataSource());
		allDataSourcType.put(WebServiceDataSource.TYPE, new WebServiceDataSource());
		allDataSourcType.put(XmlDataSource.TYPE, new XmlDataSource());
	}

	/**
	 * 注册数据集
	 */
	private void registerDataSetType() {
		allDataSetType.put(SqlDataSet.TYPE, new SqlDataSet());
		allDataSetType.put(WsDataSet.TYPE, new WsDataSet());
		allDataSetType.put(XmlDataSet.TYPE, new XmlDataSet());
	}

	/**
	 * Returns a new list on each call, so callers may change it without touching the registry;
	 * order follows HashMap iteration and is not fixed.
	 */
	public List<DataSourceType> getAllDataSourceType() {
		List<DataSourceType> dataSourceTypeList = new ArrayList<>();
		dataSourceTypeList.addAll(allDataSourcType.values());
		return dataSourceTypeList;
	}

	public List<DataSetType> getAllDataSetType() {
		List<DataSetType> dataSetTypeList = new ArrayList<>();
		dataSetTypeList.addAll(allDataSetType.values());
		return dataSetTypeList;
	}

	/**
	 * Returns null for an unregistered key.
	 */
	public DataSourceType getDataSourceTypeByType(String type) {
		return allDataSourcType.get(type);
	}

	/**
	 * Unregistered types give null.
	 */
	public DataSetType getDataSetTypeByType(String type) {
		return allDataSetType.get(type);
	}

}
