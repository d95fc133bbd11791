/*
 * Looks up data sets by id, runs filtered queries on them through one DataEngine, and turns each
 * result row into a model object with DataSourceResultParser. Most lookups build a list of
 * equality QueryFilters whose field names are wrapped as row["name"] expressions, put it with the
 * data set into a QueryDefine, execute it, and walk the returned ResultSetIterator. A data set id
 * is looked up first in DataSourceManager and then in DataSourceInternalMgr. The by-code-path
 * methods join the requested paths with "|" into one filter value and group the returned rows by
 * each row's own reference path. Query errors are logged, not thrown, so callers get null, an
 * empty list or the rows read before an error, depending on the method.
 */
package com.callaria.live.datasource;

import com.callaria.live.data.enginer.DataEngine;
import com.callaria.live.data.enginer.QueryDefine;
import com.callaria.live.data.enginer.QueryFilter;
import com.callaria.live.data.enginer.QueryResult;
import com.callaria.live.data.enginer.QueryResultSetMetaData;
import com.callaria.live.data.enginer.ResultSetIterator;
import com.callaria.live.data.enginer.model.DataSet;
import com.callaria.live.data.rdb.CoreDBConstant;
import com.callaria.live.datasource.entity.AttributeModel;
import com.callaria.live.datasource.entity.AttributeValueModel;
import com.callaria.live.datasource.entity.PerformanceItemModel;
import com.callaria.live.datasource.entity.PerformanceModel;
import com.callaria.live.datasource.entity.ResourceModel;
import com.callaria.live.datasource.entity.StateItemModel;
import com.callaria.live.datasource.entity.StateModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * 
 * 类说明：数据源查询器
 * 
 */
public class DataSourceQuery {
	private static final Log logger = LogFactory.getLog(DataSourceQuery.class);
	/**
	 * Built by the first getInstance call and handed back by every later call, so the
	 * collaborators below are fetched once per process.
	 */
	private static DataSourceQuery instance;

	/**
	 * Data set ids resolved through getDataSetById for resource, performance and state rows;
	 * attribute queries use the literal id "ATTRIBUTE" instead of a constant.
	 */
	public static final String DATA_SOURCE_COREDB_RESOURCE = "DEFAULT_RDB_RESOURCE";

	public static final String DATA_SOURCE_COREDB_PERFORMANCE = "DEFAULT_RDB_PERFORMANCE";

	public static final String DATA_SOURCE_COREDB_STATUS = "DEFAULT_RDB_STATUS";

	public static final String DEFAULT_SEARCH_PAGESIZE = "_DEFAULT_PAGESIZE";

	public static final String DEFAULT_SEARCH_CURRENTPAGE = "_DEFAULT_CURRENTPAGE";

	public static final int DEFAULT_PAGESIZE = 8;
	
	// 用于存放所有的数据源
	private DataSourceManager dataSourceManager;
	// 用于存放所有的数据源
	private DataSourceInternalMgr dataSourceInternalMgr;
	// 查询引擎
	private DataEngine dataEngine ;

	/**
	 * 构造方法
	 */
	private DataSourceQuery() {
		// Both managers are captured once here and the fields are never reassigned, so the
		// singleton keeps using these references.
		this.dataSourceManager = DataSourceManager.getDataSourceManager();
		this.dataSourceInternalMgr = DataSourceInternalMgr.getInstance();
		// A single engine executes every query and metadata request this instance makes.
		this.dataEngine = new DataEngine();
	}

	/**
	 * 
	 * 方法说明：这里使用单例模式
	 */
	public static DataSourceQuery getInstance() {
		// The first call constructs the instance; every later call returns that same object.
		if (instance == null)
			instance = new DataSourceQuery();
		return instance;
	}

	/**
	 * 
	 * 方法说明：根据资源ID查询资源
	 * 
	 * @param resId
	 *            资源ID
	 * @return ResourceModel
	 */
	public ResourceModel getResourceById(String resId) {
		// Only the first matching row is returned, and null is returned both when no row matches
		// and when getResourcesByCond gives null for a missing data set or a failed read.
		List<QueryFilter> filterList = new ArrayList<QueryFilter>();
		filterList.add(generateQueryFilter(CoreDBConstant.COREDB_Ressource_RES_ID, resId));
		List<ResourceModel> modelList = getResourcesByCond(filterList);
		if (modelList != null && modelList.size() > 0)
			return modelList.get(0);
		return null;
	}

	public List<AttributeValueModel> getAttributeByResId(String resId) {
		List<QueryFilter> filterList = new ArrayList<QueryFilter>();
		filterList.add(generateQueryFilter(CoreDBConstant.COREDB_Ressource_RES_ID, resId));
		List<AttributeValueModel> reList = new ArrayList<AttributeValueModel>();
		// Goes through getResultSet(String, List), which resolves "ATTRIBUTE" with the same
		// two-manager fallback; a null iterator is treated as no data.
		ResultSetIterator iter = getResultSet("ATTRIBUTE", filterList);
		if (null == iter) {
			logger.warn("根据资源ID：" + resId + " 查询资源的属性列表时获取数据集为空");
			return reList;
		}
		// If next() throws OdaException, the models already added are kept and returned, so the
		// list can be partial.
		try {
			while (iter.next()) {
				reList.add(DataSourceResultParser.toAttributeValueModel(iter));
			}
		} catch (OdaException e) {
			if (logger.isWarnEnabled())
				logger.warn("根据资源ID：" + resId + " 获取该资源的属性列表出现连接异常");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}
		return reList;
	}
	
	/**
	 * Filters attribute definitions by class id; the result comes from getAttrModelsByCond and is
	 * null when the ATTRIBUTE data set cannot be found.
	 */
	public List<AttributeModel> getAttributesByClassId(String clzId) {
		List<QueryFilter> filterList = new ArrayList<QueryFilter>();
		filterList.add(generateQueryFilter(CoreDBConstant.COREDB_Ressource_Class_ID, clzId));
		return getAttrModelsByCond(filterList);
	}

	/**
	 * Same class-id filter, answered by getPerfItemModelByCond, which can return null for a
	 * missing performance data set.
	 */
	public List<PerformanceItemModel> getPerfItemsByClassId(String clzId) {
		List<QueryFilter> filterList = new ArrayList<QueryFilter>();
		filterList.add(generateQueryFilter(CoreDBConstant.COREDB_Ressource_Class_ID, clzId));
		return getPerfItemModelByCond(filterList);
	}

	/**
	 * Same class-id filter, answered by getStateItemModelByCond, which can return null for a
	 * missing status data set.
	 */
	public List<StateItemModel> getStateItemsByClassId(String clzId) {
		List<QueryFilter> filterList = new ArrayList<QueryFilter>();
		filterList.add(generateQueryFilter(CoreDBConstant.COREDB_Ressource_Class_ID, clzId));
		return getStateItemModelByCond(filterList);
	}

	/**
	 * 
	 * 方法说明：根据资源ID 和字段代码路径查询相关数据
	 * 
	 * @param resId
	 *            资源ID
	 * @param codePaths
	 *            字段路径
	 * @return 以相关字段的字段路径为KEY ，字段内容为List Map
	 */
	public Map<String, List<PerformanceModel>> getPerfsByCodePath(String resId, String[] codePaths) {
		List<QueryFilter> filterList = new ArrayList<QueryFilter>();
		// The paths are joined into one string, e.g. {"a","b"} becomes "a|b", and that whole
		// string is the value of a single equality filter on the reference path.
		String codePathStr = this.parseCodePath2String(codePaths);
		filterList.add(generateQueryFilter(CoreDBConstant.COREDB_Ressource_RES_ID, resId));
		filterList.add(generateQueryFilter(CoreDBConstant.COREDB_Ressource_REFERENCE_PATH, codePathStr));

		Map<String, List<PerformanceModel>> pathModelMap = new HashMap<String, List<PerformanceModel>>();
		ResultSetIterator retIterator = getResultSet(DATA_SOURCE_COREDB_PERFORMANCE, filterList);
		if (null == retIterator) {
			logger.warn("根据资源ID：" + resId + " 和引用路径查询资源性能列表时获取数据集为空，数据集ID：" + DATA_SOURCE_COREDB_PERFORMANCE);
			return pathModelMap;
		}
		try {
			// Each row is filed under the reference path read from the row itself, not under the
			// joined filter string: two rows with path a and one with path b give {a: [2 models],
			// b: [1 model]}.
			while (retIterator.next()) {
				PerformanceModel model = DataSourceResultParser.toPerformanceModel(retIterator);
				String codePath = DataSourceResultParser.getResultSetValue(retIterator, CoreDBConstant.COREDB_Ressource_REFERENCE_PATH);
				// A list is created the first time a path is seen, so each key maps to a non-empty
				// list kept in row order.
				if (!pathModelMap.containsKey(codePath)) {
					List<PerformanceModel> modelList = new ArrayList<PerformanceModel>();
					pathModelMap.put(codePath, modelList);
				}
				pathModelMap.get(codePath).add(model);
			}
		} catch (OdaException e) {
			if (logger.isWarnEnabled())
				logger.warn("根据资源ID：" + resId + " 和引用路径获取性能项出现连接异常");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}

		return pathModelMap;
	}

	/**
	 * 
	 * 方法说明：根据资源ID 和字段代码路径查询相关数据
	 * 
	 * @param resId
	 *            资源ID
	 * @param codePaths
	 *            字段路径
	 * @return 以相关字段的字段路径为KEY ，字段内容为List Map
	 */
	public Map<String, List<StateModel>> getStatesByCodePath(String resId, String[] codePaths) {
		List<QueryFilter> filterList = new ArrayList<QueryFilter>();
		// Same join, filter and grouping as getPerfsByCodePath, but against the status data set
		// and parsed as StateModel.
		String codePathStr = this.parseCodePath2String(codePaths);
		filterList.add(generateQueryFilter(CoreDBConstant.COREDB_Ressource_RES_ID, resId));
		filterList.add(generateQueryFilter(CoreDBConstant.COREDB_Ressource_REFERENCE_PATH, codePathStr));

		Map<String, List<StateModel>> pathModelMap = new HashMap<String, List<StateModel>>();
		ResultSetIterator retIterator = getResultSet(DATA_SOURCE_COREDB_STATUS, filterList);
		if (null == retIterator) {
			logger.warn("根据资源ID：" + resId + " 和引用路径查询状态列表时获取数据集为空，数据集ID：" + DATA_SOURCE_COREDB_STATUS);
			return pathModelMap;
		}
		try {
			while (retIterator.next()) {
				StateModel model = DataSourceResultParser.toStateModel(retIterator);
				String codePath = DataSourceResultParser.getResultSetValue(retIterator, CoreDBConstant.COREDB_Ressource_REFERENCE_PATH);
				if (!pathModelMap.containsKey(codePath)) {
					List<StateModel> modelList = new ArrayList<StateModel>();
					pathModelMap.put(codePath, modelList);
				}
				pathModelMap.get(codePath).add(model);
			}
		} catch (OdaException e) {
			if (logger.isWarnEnabled())
				logger.warn("根据资源ID：" + resId + " 和引用路径获取状态项出现连接异常");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}

		return pathModelMap;
	}

	/**
	 * 
	 * 方法说明：根据资源ID 和字段代码路径查询相关数据
	 * 
	 * @param resId
	 *            资源ID
	 * @param codePaths
	 *            字段路径
	 * @return 以相关字段的字段路径为KEY ，字段内容为List Map
	 */
	public Map<String, List<AttributeValueModel>> getAttrsByCodePath(String resId, String[] codePaths) {
		List<QueryFilter> filterList = new ArrayList<QueryFilter>();
		// Same join, filter and grouping again, against the "ATTRIBUTE" data set and parsed as
		// AttributeValueModel.
		String codePathStr = this.parseCodePath2String(codePaths);
		filterList.add(generateQueryFilter(CoreDBConstant.COREDB_Ressource_RES_ID, resId));
		filterList.add(generateQueryFilter(CoreDBConstant.COREDB_Ressource_REFERENCE_PATH, codePathStr));

		Map<String, List<AttributeValueModel>> pathModelMap = new HashMap<String, List<AttributeValueModel>>();
		ResultSetIterator retIterator = getResultSet("ATTRIBUTE", filterList);
		if (null == retIterator) {
			logger.warn("根据资源ID：" + resId + " 和引用路径查询资源属性项列表时获取数据集为空，数据集ID：" + "ATTRIBUTE");
			return pathModelMap;
		}
		try {
			while (retIterator.next()) {
				AttributeValueModel model = DataSourceResultParser.toAttributeValueModel(retIterator);
				String codePath = DataSourceResultParser.getResultSetValue(retIterator, CoreDBConstant.COREDB_Ressource_REFERENCE_PATH);
				if (!pathModelMap.containsKey(codePath)) {
					List<AttributeValueModel> modelList = new ArrayList<AttributeValueModel>();
					pathModelMap.put(codePath, modelList);
				}
				pathModelMap.get(codePath).add(model);
			}
		} catch (OdaException e) {
			if (logger.isWarnEnabled())
				logger.warn("根据资源ID：" + resId + " 和引用路径获取属性项出现连接异常");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}

		return pathModelMap;
	}

	/**
	 * 
	 * 方法说明：根据资源ID和状态Code获取状态结果
	 * 
	 * @param resId
	 *            资源ID
	 * @param code
	 *            项CODE
	 */
	public StateModel getResourceState(String resId, String code) {
		// Matches one resource and one state item code and returns only the first state row, or
		// null when there is none or the status data set is missing.
		List<QueryFilter> filterList = new ArrayList<QueryFilter>();
		filterList.add(generateQueryFilter(CoreDBConstant.COREDB_Ressource_RES_ID, resId));
		filterList.add(generateQueryFilter(CoreDBConstant.COREDB_Ressource_RES_STATE_ITEM_CODE, code));
		List<StateModel> stateModelList = getStateModelByCond(filterList);
		if (null != stateModelList && stateModelList.size() > 0) {
			StateModel stateModel = stateModelList.get(0);
			return stateModel;
		}
		return null;
	}

	public boolean getResourceAvailable(String resId) {
		// The result is true only when an "available_status" row exists and its value, trimmed, is
		// not "0": " 0 " gives false, "1" gives true, and no row gives false.
		StateModel stateModel = getResourceState(resId, "available_status");
		String stateVal = null;
		if (null != stateModel) {
			stateVal = stateModel.getStateValue();
		}
		if (stateVal != null && !stateVal.trim().equals("0")) {
			return true;
		}
		return false;
	}

	/**
	 * Narrows the resource query by attribute id and the target refer type; the list comes from
	 * getResourcesByCond and so can be null.
	 */
	public List<ResourceModel> getRefTrgModelWithAttr(String resId, String attrId) {
		List<QueryFilter> filterList = new ArrayList<QueryFilter>();
		filterList.add(generateQueryFilter(CoreDBConstant.COREDB_Ressource_RES_ID, resId));
		filterList.add(generateQueryFilter(CoreDBConstant.COREDB_Attribute_ATTR_ID, attrId));
		filterList.add(generateQueryFilter(CoreDBConstant.COREDB_Ressource_REFER_TYPE, CoreDBConstant.REFER_TYPE_TARGET));
		return getResourcesByCond(filterList);
	}

	/**
	 * Like getRefTrgModelWithAttr without the attribute filter.
	 */
	public List<ResourceModel> getRefTrgModel(String resId) {
		List<QueryFilter> filterList = new ArrayList<QueryFilter>();
		filterList.add(generateQueryFilter(CoreDBConstant.COREDB_Ressource_RES_ID, resId));
		filterList.add(generateQueryFilter(CoreDBConstant.COREDB_Ressource_REFER_TYPE, CoreDBConstant.REFER_TYPE_TARGET));
		return getResourcesByCond(filterList);
	}

	/**
	 * Same as getRefTrgModelWithAttr but with the source refer type.
	 */
	public List<ResourceModel> getRefSrcModelWithAttr(String resId, String attrId) {
		List<QueryFilter> filterList = new ArrayList<QueryFilter>();
		filterList.add(generateQueryFilter(CoreDBConstant.COREDB_Ressource_RES_ID, resId));
		filterList.add(generateQueryFilter(CoreDBConstant.COREDB_Attribute_ATTR_ID, attrId));
		filterList.add(generateQueryFilter(CoreDBConstant.COREDB_Ressource_REFER_TYPE, CoreDBConstant.REFER_TYPE_SOURCE));
		return getResourcesByCond(filterList);
	}

	/**
	 * Source refer type only, for every attribute of the resource.
	 */
	public List<ResourceModel> getRefSrcModel(String resId) {
		List<QueryFilter> filterList = new ArrayList<QueryFilter>();
		filterList.add(generateQueryFilter(CoreDBConstant.COREDB_Ressource_RES_ID, resId));
		filterList.add(generateQueryFilter(CoreDBConstant.COREDB_Ressource_REFER_TYPE, CoreDBConstant.REFER_TYPE_SOURCE));
		return getResourcesByCond(filterList);
	}

	/**
	 * 
	 * 方法说明：根据查询条件查询资源信息
	 * 
	 * @param filterList
	 *            查询条件
	 * @return List<ResourceModel> 对象
	 */
	public List<ResourceModel> getResourcesByCond(List<QueryFilter> filterList) {
		// A data set that cannot be found, or a read that fails part way, returns null, while a
		// found data set with no iterator or no rows returns an empty list. Callers must handle
		// both, as getResourceById does.
		DataSet dataSet = getDataSetById(DATA_SOURCE_COREDB_RESOURCE);
		if (dataSet == null) {
			logger.warn("根据数据集ID：" + DATA_SOURCE_COREDB_RESOURCE + " 查询数据集为空，请检查数据集配置");
			return null;
		}
		List<ResourceModel> resList = new ArrayList<ResourceModel>();
		// The data set is already resolved and null-checked, so the DataSet overload is called
		// directly rather than looking the id up again.
		ResultSetIterator retIterator = getResultSet(dataSet, filterList);
		if (null == retIterator) {
			logger.warn("根据查询条件查询资源时，获取数据集内容为空，数据集名称：" + dataSet.getName());
			return resList;
		}
		try {
			// If next() throws OdaException, the rows read before the failure are dropped and null
			// is returned, so a partial list is never passed off as a complete result.
			while (retIterator.next()) {
				resList.add(DataSourceResultParser.toResourceModel(retIterator));
			}
		} catch (OdaException e) {
			logger.warn("根据过滤条件查询资源出现异常。");
			if (logger.isDebugEnabled())
				logger.debug("", e);
			return null;
		}
		return resList;
	}

	/**
	 * 
	 * * 方法说明： 根据查询条件查询资源信息
	 * 
	 * @param filterList
	 *            查询条件
	 * @return List<AttributeModel>
	 */
	public List<AttributeModel> getAttrModelsByCond(List<QueryFilter> filterList) {
		// A missing data set gives null and a null iterator an empty list; unlike
		// getResourcesByCond, a read failure keeps and returns the rows read so far instead of
		// null.
		DataSet dataSet = getDataSetById("ATTRIBUTE");
		if (dataSet == null) {
			logger.warn("根据数据集ID：" + "ATTRIBUTE" + " 查询数据机为空，请检查数据集配置");
			return null;
		}
		List<AttributeModel> modelList = new ArrayList<AttributeModel>();
		ResultSetIterator retIterator = getResultSet(dataSet, filterList);
		if (null == retIterator) {
			logger.warn("根据查询条件查询资源属性列表时，获取数据集内容为空，数据集名称：" + dataSet.getName());
			return modelList;
		}
		try {
			while (retIterator.next()) {
				modelList.add(DataSourceResultParser.toAttributeModel(retIterator));
			}
		} catch (OdaException e) {
			logger.warn("根据条件查询资源属性节点失败。");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}
		return modelList;
	}

	/**
	 * 
	 * 方法说明：根据查询条件查询资源信息
	 * 
	 * @param filterList
	 *            查询条件
	 * @return List<AttributeValueModel> 对象
	 */
	public List<AttributeValueModel> getAttrModelValuesByCond(List<QueryFilter> filterList) {
		// Uses the same "ATTRIBUTE" data set as getAttrModelsByCond, but each row is parsed as an
		// AttributeValueModel rather than an AttributeModel.
		DataSet dataSet = getDataSetById("ATTRIBUTE");
		if (dataSet == null) {
			logger.warn("根据数据集ID：ATTRIBUTE" + " 查询数据集为空,请检查数据集配置");
			return null;
		}
		List<AttributeValueModel> modelList = new ArrayList<AttributeValueModel>();
		ResultSetIterator retIterator = getResultSet(dataSet, filterList);
		if (null == retIterator) {
			logger.warn("根据查询条件查询资源属性值时，获取数据集内容为空，数据集名称：" + dataSet.getName());
			return modelList;
		}
		try {
			while (retIterator.next()) {
				modelList.add(DataSourceResultParser.toAttributeValueModel(retIterator));
			}
		} catch (OdaException e) {
			logger.warn("根据过滤条件查询资源出现连接异常");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}
		return modelList;
	}

	public List<PerformanceItemModel> getPerfItemModelByCond(List<QueryFilter> filterList) {
		// Item definitions here and performance values in getPerfModelByCond both come from
		// DEFAULT_RDB_PERFORMANCE; only the row parser differs.
		DataSet dataSet = getDataSetById(DATA_SOURCE_COREDB_PERFORMANCE);
		if (dataSet == null) {
			logger.warn("根据数据集ID：DEFAULT_RDB_PERFORMANCE 查询数据集为空,请检查数据集配置");
			return null;
		}
		List<PerformanceItemModel> modelList = new ArrayList<PerformanceItemModel>();
		// Query execution sits inside the try too, but only OdaException is caught; on it the rows
		// read so far are returned.
		try {
			ResultSetIterator retIterator = getResultSet(dataSet, filterList);
			if (null == retIterator) {
				logger.warn("根据查询条件查询资源性能属性时，获取数据集内容为空，数据集名称：" + dataSet.getName());
				return modelList;
			}
			while (retIterator.next()) {
				modelList.add(DataSourceResultParser.toPerformanceItemModel(retIterator));
			}
		} catch (OdaException e) {
			if (logger.isWarnEnabled()) {
				logger.warn("根据条件查询资源性能项节点失败。");
			}
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}
		return modelList;
	}

	/**
	 * 
	 * 方法说明：根据查询条件查询资源信息
	 * 
	 * @param filterList
	 *            查询条件
	 * @return List<PerformanceModel> 对象
	 */
	public List<PerformanceModel> getPerfModelByCond(List<QueryFilter> filterList) {
		// Null for a missing data set, an empty list for a null iterator, and a partial list when
		// reading fails.
		DataSet dataSet = getDataSetById(DATA_SOURCE_COREDB_PERFORMANCE);
		if (dataSet == null) {
			logger.warn("根据数据集ID：DEFAULT_RDB_PERFORMANCE 查询数据集为空,请检查数据集配置");
			return null;
		}
		List<PerformanceModel> modelList = new ArrayList<PerformanceModel>();
		try {
			ResultSetIterator retIterator = getResultSet(dataSet, filterList);
			if (null == retIterator) {
				logger.warn("根据查询条件查询资源性能属性时，数据集内容为空，数据集名称：" + dataSet.getName());
				return modelList;
			}
			while (retIterator.next()) {
				modelList.add(DataSourceResultParser.toPerformanceModel(retIterator));
			}
		} catch (OdaException e) {
			logger.warn("数据源处理器处理数据异常。");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}
		return modelList;
	}

	public List<StateItemModel> getStateItemModelByCond(List<QueryFilter> filterList) {
		// State item definitions and state values in getStateModelByCond share DEFAULT_RDB_STATUS;
		// only the parser differs.
		DataSet dataSet = getDataSetById(DATA_SOURCE_COREDB_STATUS);
		if (dataSet == null) {
			logger.warn("根据数据集ID：DEFAULT_RDB_STATUS 查询数据集为空,请检查数据集配置");
			return null;
		}
		List<StateItemModel> modelList = new ArrayList<StateItemModel>();
		try {
			ResultSetIterator retIterator = getResultSet(dataSet, filterList);
			if (null == retIterator) {
				logger.warn("根据查询条件查询资源状态属性时，获取数据集内容为空，数据集名称：" + dataSet.getName());
				return modelList;
			}
			while (retIterator.next()) {
				modelList.add(DataSourceResultParser.toStateItemModel(retIterator));
			}
		} catch (OdaException e) {
			if (logger.isWarnEnabled()) {
				logger.warn("根据条件查询资源状态项节点失败。");
			}
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}
		return modelList;
	}

	/**
	 * 
	 * 方法说明：根据查询条件查询资源信息
	 * 
	 * @param filterList
	 *            查询条件
	 * @return List<StateModel> 对象
	 */
	public List<StateModel> getStateModelByCond(List<QueryFilter> filterList) {
		// Backs getResourceState; the same null, empty and partial-list rules as
		// getPerfModelByCond apply.
		DataSet dataSet = getDataSetById(DATA_SOURCE_COREDB_STATUS);
		if (dataSet == null) {
			logger.warn("根据数据集ID：DEFAULT_RDB_STATUS 查询数据集为空,请检查数据集配置");
			return null;
		}
		List<StateModel> modelList = new ArrayList<StateModel>();
		try {
			ResultSetIterator retIterator = getResultSet(dataSet, filterList);
			if (null == retIterator) {
				logger.warn("根据查询条件查询状态属性时，获取数据集内容为空，数据集名称：" + dataSet.getName());
				return modelList;
			}
			while (retIterator.next()) {
				modelList.add(DataSourceResultParser.toStateModel(retIterator));
			}
		} catch (OdaException e) {
			logger.warn("数据源处理器处理数据异常。");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}
		return modelList;
	}

	/**
	 * * 方法说明：根据数据集ID查询数据集
	 * 
	 * @param dataSetId
	 *            数据集ID
	 * @return DataSet 对象
	 */
	private DataSet getDataSetById(String dataSetId) {
		// The DataSourceManager entry wins when both managers know the id; the internal manager is
		// asked only when the first lookup gives null.
		DataSet dataSet = dataSourceManager.getDataSetById(dataSetId);
		if (dataSet == null) {
			dataSet = dataSourceInternalMgr.getDataSetById(dataSetId);
		}
		return dataSet;
	}

	/**
	 * 
	 * * 方法说明：根据数据集和查询条件获取结果集合
	 * 
	 * @param dataSet
	 *            数据集
	 * @param filterList
	 *            查询条件
	 * @return 结果集合
	 */
	public ResultSetIterator getResultSet(DataSet dataSet, List<QueryFilter> filterList) {
		// Builds the query definition, runs it on the shared engine and hands back only the row
		// iterator.
		QueryDefine query = generateQueryDefine(dataSet, filterList);
		QueryResult queryResult = dataEngine.executeQuery(query);
		// Callers in this class treat a null iterator as no data and return an empty result.
		return queryResult.getResultIterator();
	}

	/**
	 * Same query path, but returns the whole QueryResult so the caller can use more than the
	 * iterator.
	 */
	public QueryResult getQueryResult(DataSet dataSet, List<QueryFilter> filterList) {
		QueryDefine query = generateQueryDefine(dataSet, filterList);
		return dataEngine.executeQuery(query);
	}

	public ResultSetIterator getResultSet(String dataSetId, List<QueryFilter> filterList) {
		// Resolves the id with the same fallback as the ByCond methods and passes the result
		// straight to the DataSet overload.
		DataSet dataSet = getDataSetById(dataSetId);
		return getResultSet(dataSet, filterList);
	}

	public QueryResultSetMetaData getDataSetMetaData(DataSet dataSet) {
		// An empty filter list is passed because only the result metadata is requested, not any
		// rows.
		QueryDefine queryDefine = generateQueryDefine(dataSet, new ArrayList<QueryFilter>());
		return dataEngine.getQueryMetaData(queryDefine);
	}

	/**
	 * 
	 * 方法说明:生成查询条件
	 * 
	 * @param name
	 *            字段名称
	 * @param value
	 *            值
	 * @return 查询条件
	 */
	public QueryFilter generateQueryFilter(String name, String value) {
		// Every two-argument filter in this class is an equality test using the
		// COREDB_OPERATION_EQUEAL constant.
		return generateQueryFilter(name, CoreDBConstant.COREDB_OPERATION_EQUEAL, value);
	}

	/**
	 * 
	 * 方法说明:生成查询条件
	 * 
	 * @param name
	 *            字段名称
	 * @param operation
	 *            操作符
	 * @param value
	 *            值
	 * @return 查询条件
	 */
	public QueryFilter generateQueryFilter(String name, String operation, String value) {
		// The field name is wrapped by formatterExpression before the filter is built; the value
		// is passed unchanged.
		return new QueryFilter(formatterExpression(name), operation, value);
	}

	/**
	 * 
	 * * 方法说明：生成查询数据定义
	 * 
	 * @param dataSet
	 *            数据集
	 * @param filterList
	 *            查询条件
	 */
	private QueryDefine generateQueryDefine(DataSet dataSet, List<QueryFilter> filterList) {
		QueryDefine query = new QueryDefine();
		// Filters are appended to the list returned by getAllFilters; filterList must not be null,
		// since addAll throws NullPointerException on a null argument.
		List<QueryFilter> allFilters = query.getAllFilters();
		allFilters.addAll(filterList);
		query.setDataSet(dataSet);
		return query;
	}

	/**
	 * 
	 * 方法说明：将编码路径数组转换成分割符号分隔的字符串
	 * @param codePaths 编码路劲以数组为单位
	 */
	private String parseCodePath2String(String[] codePaths) {
		// Joins the paths with "|": {"a","b","c"} gives "a|b|c", one element gives it alone, and
		// an empty array gives an empty string; a null array throws NullPointerException.
		String codePathStr = "";
		for (int i = 0; i < codePaths.length; i++) {
			String path = codePaths[i];
			// The separator goes only before the second and later elements, so the result has no
			// leading or trailing "|".
			if (i != 0) {
				codePathStr = codePathStr + "|" + path;
			} else {
				codePathStr = codePathStr + path;
			}
		}
		return codePathStr;
	}

	/**
	 * 
	 * 方法说明：将字段增加row["field"]
	 */
	private String formatterExpression(String str) {
		// Null or empty names are returned as they are, without wrapping.
		if (str == null || "".equals(str))
			return str;
		String start = "row[\"";
		String end = "\"]";
		// Names already in row["..."] form are left alone, so wrapping is never doubled: "abc"
		// becomes row["abc"], and row["abc"] stays as it is.
		if (str.startsWith(start) && str.endsWith(end)) {
			return str;
		}
		return start + str + end;
	}
}
