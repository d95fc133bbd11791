/*
 * Keeps a fixed, in-memory registry of three built-in relational data sources (dictionary,
 * attribute and reference relation), each paired with one data set under the same id. The shared
 * instance is created when the class loads, and its constructor fills both maps by calling
 * createDataSource, so lookups work immediately. Each data set's query selects every column of one
 * core table named in CoreDBConstant.
 */
package com.callaria.live.datasource;

import com.callaria.live.data.enginer.model.DataSet;
import com.callaria.live.data.enginer.model.DataSource;
import com.callaria.live.data.rdb.CoreDBConstant;

import java.util.HashMap;
import java.util.Map;

/**
 * 默认数据源
 */
public class DataSourceInternalMgr {
	
	/**
	 * Eager initialisation means the three entries exist before any caller asks for them.
	 */
	private static DataSourceInternalMgr instance = new DataSourceInternalMgr();
	public static DataSourceInternalMgr getInstance(){
		return instance;
	}
	
	/** 字典表数据集 */
	public final static String DATA_SOURCE_DICTIONARY_ID = "DICTIONARY";
	private final static String DATA_SOURCE_DICTIONARY_TYPE = "com.callaria.live.data.rdb";
	private final static String DATA_SOURCE_DICTIONARY_NAME = "字典表";

	/** 属性数据集 */
	public final static String DATA_SOURCE_ATTRIBUTE_ID = "ATTRIBUTE";
	private final static String DATA_SOURCE_ATTRIBUTE_TYPE = "com.callaria.live.data.rdb";
	private final static String DATA_SOURCE_ATTRIBUTE_NAME = "属性表";

	/** 引用关系数据集 */
	public final static String DATA_SOURCE_REFER_RELATE_ID = "REFER_RELATE";
	private final static String DATA_SOURCE_REFER_RELATE_TYPE = "com.callaria.live.data.rdb";
	private final static String DATA_SOURCE_REFER_RELATE_NAME = "关系引用表";
	
	/**
	 * Maps id to data source; filled only by createDataSource.
	 */
	private Map<String, DataSource> allDataSource = new HashMap<String, DataSource>();
	
	/**
	 * Keyed by the same ids as the data sources, so each data set id also names its data source.
	 */
	private Map<String, DataSet> allDataSet = new HashMap<String, DataSet>();
	
	public DataSourceInternalMgr(){
		createDataSource();
	}
	
	/**
	 * Calling this again puts fresh DataSource and DataSet objects under the same three ids,
	 * replacing the earlier ones rather than adding duplicates.
	 */
	public void createDataSource(){
		//字典表
		DataSource dictionaryDataSource = new DataSource(DATA_SOURCE_DICTIONARY_TYPE, DATA_SOURCE_DICTIONARY_ID, DATA_SOURCE_DICTIONARY_NAME);
		allDataSource.put(DATA_SOURCE_DICTIONARY_ID, dictionaryDataSource);
		
		// Passes the same id for both of the data set's first two arguments and links it to the
		// data source just made.
		DataSet dictionaryDataSet = new DataSet(DATA_SOURCE_DICTIONARY_ID, DATA_SOURCE_DICTIONARY_ID, dictionaryDataSource);
		dictionaryDataSet.setQueryText("select * from " + CoreDBConstant.COREDB_Dictionary_Set);
		allDataSet.put(DATA_SOURCE_DICTIONARY_ID, dictionaryDataSet);

		//属性表
		DataSource attrDataSource = new DataSource(DATA_SOURCE_ATTRIBUTE_TYPE, DATA_SOURCE_ATTRIBUTE_ID, DATA_SOURCE_ATTRIBUTE_NAME);
		allDataSource.put(DATA_SOURCE_ATTRIBUTE_ID, attrDataSource);
		
		DataSet attrDataSet = new DataSet(DATA_SOURCE_ATTRIBUTE_ID, DATA_SOURCE_ATTRIBUTE_ID, attrDataSource);
		attrDataSet.setQueryText("select * from " + CoreDBConstant.COREDB_Attribute_Set);
		allDataSet.put(DATA_SOURCE_ATTRIBUTE_ID, attrDataSet);
		
		//引用关系表
		DataSource referDataSource = new DataSource(DATA_SOURCE_REFER_RELATE_TYPE, DATA_SOURCE_REFER_RELATE_ID, DATA_SOURCE_REFER_RELATE_NAME);
		allDataSource.put(DATA_SOURCE_REFER_RELATE_ID, referDataSource);
		
		DataSet referDataSet = new DataSet(DATA_SOURCE_REFER_RELATE_ID, DATA_SOURCE_REFER_RELATE_ID, referDataSource);
		referDataSet.setQueryText("select * from " + CoreDBConstant.COREDB_Reference_Set);
		allDataSet.put(DATA_SOURCE_REFER_RELATE_ID, referDataSet);
	}
	
	/**
	 * Returns null for any id other than the three registered ones, including null.
	 */
	public DataSource getDataSourceById(String id){
		if (allDataSource.containsKey(id)) {
			return allDataSource.get(id);
		}
		return null;

	}

	public DataSet getDataSetById(String id){
		if (allDataSet.containsKey(id)) {
			return allDataSet.get(id);
		}
		return null;

	}
}
