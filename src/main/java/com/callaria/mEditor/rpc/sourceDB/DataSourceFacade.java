/*
 * Bridges the editor's RPC entities and the data engine: it lists, adds, updates and deletes data
 * source and data set definitions through DataSourceManager, and runs queries through
 * DataSourceQuery. Reads go from engine models into entities, and writes build engine models from
 * entities before handing them to the manager. Query methods build a list of QueryFilter objects,
 * get a ResultSetIterator or model list back, and turn rows into maps, models or an in-memory page
 * via generateResListPage. The class keeps no per-call state beyond its two collaborator fields,
 * so calls can come in any order.
 */
package com.callaria.mEditor.rpc.sourceDB;

import com.callaria.live.data.enginer.QueryFilter;
import com.callaria.live.data.enginer.QueryResult;
import com.callaria.live.data.enginer.QueryResultSetMetaData;
import com.callaria.live.data.enginer.ResultSetIterator;
import com.callaria.live.data.enginer.helper.DriverManagerHelper;
import com.callaria.live.data.enginer.model.DataField;
import com.callaria.live.data.enginer.model.DataSet;
import com.callaria.live.data.enginer.model.DataSource;
import com.callaria.live.data.rdb.CoreDBConstant;
import com.callaria.live.datasource.DataSourceManager;
import com.callaria.live.datasource.DataSourceQuery;
import com.callaria.live.datasource.DataSourceResultParser;
import com.callaria.live.datasource.DataSourceTypeManager;
import com.callaria.live.datasource.entity.AttributeModel;
import com.callaria.live.datasource.entity.AttributeValueModel;
import com.callaria.live.datasource.entity.NetWorkLinkModel;
import com.callaria.live.datasource.entity.ReferRelateModel;
import com.callaria.live.datasource.entity.ReferenceModel;
import com.callaria.live.datasource.entity.ReferenceTypeModel;
import com.callaria.live.datasource.entity.ResourceModel;
import com.callaria.live.datasource.entity.ResourceTypeModel;
import com.callaria.live.datasource.type.DataSetType;
import com.callaria.live.datasource.type.DataSourceType;
import com.callaria.live.util.DocumentHelper;
import com.callaria.mEditor.rpc.sourceDB.entity.DataFieldEntity;
import com.callaria.mEditor.rpc.sourceDB.entity.DataFieldSort;
import com.callaria.mEditor.rpc.sourceDB.entity.DataSetEntity;
import com.callaria.mEditor.rpc.sourceDB.entity.DataSetTypeEntity;
import com.callaria.mEditor.rpc.sourceDB.entity.DataSourceEntity;
import com.callaria.mEditor.rpc.sourceDB.entity.DataSourceTypeEntity;
import com.callaria.mEditor.rpc.sourceDB.entity.PropertyEntity;
import com.callaria.mEditor.rpc.sourceDB.entity.RPCDataSourceEntity;
import com.callaria.mEditor.rpc.sourceDB.entity.RPCDataTable;
import com.callaria.mEditor.rpc.sourceDB.entity.RPCPagedList;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.IDriver;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.json.JSONArray;
import org.json.JSONException;

public class DataSourceFacade {
	private static final Log logger = LogFactory.getLog(DataSourceFacade.class);

	/**
	 * Fetched once when the facade is built; several methods below call
	 * DataSourceManager.getDataSourceManager() again rather than using this field.
	 */
	private DataSourceManager dataSourceManager = DataSourceManager.getDataSourceManager();

	/**
	 * Used for every read: data set queries, result-set metadata, resource lookups and dictionary
	 * queries.
	 */
	private DataSourceQuery dataSourceQuery = DataSourceQuery.getInstance();

	/**
	 * Builds a two-level tree. Sources go into a LinkedHashMap keyed by id, keeping the manager's
	 * order, and each data set is then hung under its parent entry. A repeated source id replaces
	 * the earlier entity but keeps its first position, and a set whose source id is not among the
	 * listed sources is dropped.
	 */
	public List<DataSourceEntity> getAllDataSource() {
		List<DataSource> allDataSource = this.dataSourceManager.getAllDataSource();
		List<DataSet> allDataSet = this.dataSourceManager.getAllDataSet();
		Map<String, DataSourceEntity> dataSrcEntyMap = new LinkedHashMap<String, DataSourceEntity>();
		List<DataSourceEntity> rtList = new LinkedList<DataSourceEntity>();
		for (DataSource handleSource : allDataSource) {
			DataSourceEntity sourceEnty = new DataSourceEntity();
			sourceEnty.setId(handleSource.getId());
			sourceEnty.setName(handleSource.getName());
			sourceEnty.setType(handleSource.getType());
			Properties srcProperties = handleSource.getProperties();
			// Keys are cast to String, so a non-String key would throw ClassCastException.
			Iterator srcPropIter = srcProperties.keySet().iterator();
			while (srcPropIter.hasNext()) {
				PropertyEntity propEnty = new PropertyEntity();
				String propKey = (String) srcPropIter.next();
				propEnty.setKey(propKey);
				// getProperty returns the default "" both for a missing value and for a value that
				// is not a String, so entities never carry null values.
				propEnty.setValue(srcProperties.getProperty(propKey, ""));
				sourceEnty.addProperty(propEnty);
			}
			dataSrcEntyMap.put(sourceEnty.getId(), sourceEnty);
		}

		for (DataSet handleSet : allDataSet) {
			DataSetEntity setEnty = new DataSetEntity();
			setEnty.setId(handleSet.getId());
			setEnty.setPrimaryKey(handleSet.getPrimaryKey());
			setEnty.setDisplayField(handleSet.getDisplayField());
			setEnty.setName(handleSet.getName());
			setEnty.setRender(handleSet.getRender());
			Properties setProperties = handleSet.getProperties();
			Iterator setPropIter = setProperties.keySet().iterator();
			while (setPropIter.hasNext()) {
				PropertyEntity propEnty = new PropertyEntity();
				String propKey = (String) setPropIter.next();
				propEnty.setKey(propKey);
				propEnty.setValue(setProperties.getProperty(propKey, ""));
				setEnty.addProperty(propEnty);
			}
			// Unlike getDataSetInfoById, this copy also carries the field's data type.
			for (DataField field : handleSet.getDataField().values()) {
				DataFieldEntity fieldEnty = new DataFieldEntity();
				fieldEnty.setColumnIndex(field.getColumnIndex());
				fieldEnty.setColumnName(field.getColumnName());
				fieldEnty.setDisplayName(field.getDisplayName());
				fieldEnty.setDataType(field.getDataType());
				setEnty.addDataField(fieldEnty);
			}
			// 对数据集下字段进行排序
			DataFieldSort comp = new DataFieldSort();
			// Orders the list returned by getDataFields with DataFieldSort, so the result does not
			// depend on the field map's iteration order.
			Collections.sort(setEnty.getDataFields(), comp);
			// Without a matching parent the set entity is built but never reaches the returned
			// list.
			if (dataSrcEntyMap.containsKey(handleSet.getDataSource().getId())) {
				setEnty.setParent(dataSrcEntyMap.get(handleSet.getDataSource().getId()));
				dataSrcEntyMap.get(handleSet.getDataSource().getId()).addDataSet(setEnty);
			}

		}

		rtList.addAll(dataSrcEntyMap.values());
		return rtList;
	}

	/**
	 * Loads a set and, when extend fields are given, works on a copy with them appended. It turns
	 * the fields into sorted entities with the display field first, builds paging and JSON
	 * filters, and runs the query. Rows become grid entries keyed "1", "2", …, and each column's
	 * distinct values go into the tree map. Page figures are copied from the QueryResult.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public RPCDataTable getDataSetInfoById(String id, String filterJSON, int pageSize, int currentPage,
			List<DataFieldEntity> extendFieldList) {
		RPCDataTable rtValue = new RPCDataTable();
		DataSet dataSet = this.dataSourceManager.getDataSetById(id);
		List<DataFieldEntity> allDataFieldEntity = new ArrayList<DataFieldEntity>();

		// 如果存在扩展属性就进行添加
		if (extendFieldList != null && extendFieldList.size() > 0) {
			dataSet = generateDataSet(dataSet, extendFieldList);
		}

		// Reads fields from the possibly cloned set, so extend fields appear as columns and are
		// read from each row below.
		Collection<DataField> allDataField = dataSet.getDataField().values();
		for (DataField field : allDataField) {
			DataFieldEntity fieldEntity = new DataFieldEntity();
			fieldEntity.setColumnIndex(field.getColumnIndex());
			fieldEntity.setColumnName(field.getColumnName());
			fieldEntity.setDisplayName(field.getDisplayName());
			// The data type is not copied here, only index, names and owning set id.
			fieldEntity.setDataSetId(dataSet.getId());
			allDataFieldEntity.add(fieldEntity);
		}

		// 对数据集下字段进行排序
		DataFieldSort comp = new DataFieldSort();
		Collections.sort(allDataFieldEntity, comp);

		rtValue.setDataSet(dataSet.getId());
		rtValue.setDataSource(dataSet.getDataSource().getId());

		// 默认要默认显示字段放到列表的第一位
		String displayField = dataSet.getDisplayField();
		// Moves the display field to the front: for [A, B, C] with display field C the list
		// becomes [C, A, B]. The break right after remove/add is what keeps the for-each from
		// hitting ConcurrentModificationException on its next step. With no match, or a null
		// display field, the order stays as sorted.
		for (DataFieldEntity fieldEntity : allDataFieldEntity) {
			if (fieldEntity.getColumnName().equals(displayField)) {
				allDataFieldEntity.remove(fieldEntity);
				allDataFieldEntity.add(0, fieldEntity);
				break;
			}
		}

		rtValue.setDataFields(allDataFieldEntity);
		List<QueryFilter> filterList = new ArrayList<QueryFilter>();
		/**
		 * 必须要传上分页的信息 key为_DEFAULT_PAGESIZE ，_DEFAULT_CURRENTPAGE value为要查询的页面大小和页数
		 */
		filterList.add(new QueryFilter("_DEFAULT_PAGESIZE", "=", String.valueOf(pageSize)));
		filterList.add(new QueryFilter("_DEFAULT_CURRENTPAGE", "=", String.valueOf(currentPage)));
		// Expects a JSON array of objects, each with string members expression, operation and
		// value. A missing member throws JSONException, which is caught. Filters added before the
		// bad element stay, and the rest, including the extend-attribute filter, are skipped.
		if (filterJSON != null && !filterJSON.equals("")) {
			try {
				JSONArray jsonArray = new JSONArray(filterJSON);
				for (int i = 0; i < jsonArray.length(); i++) {
					String expression = jsonArray.getJSONObject(i).getString("expression");
					String operation = jsonArray.getJSONObject(i).getString("operation");
					String value = jsonArray.getJSONObject(i).getString("value");
					// For the resource set, an expression that is neither the reference path nor a
					// known column is treated as an attribute. The prefix is inserted after the
					// first five characters, i.e. after row[", so row["x"] becomes row[" + prefix
					// + x"]. Expressions shorter than five characters throw
					// StringIndexOutOfBoundsException, which this catch does not handle.
					if ("DEFAULT_RDB_RESOURCE".equals(id) && !isPathField(expression)
							&& !isResColumnField(dataSet, expression)) {
						expression = expression.substring(0, 5) + CoreDBConstant.COREDB_Ressource_RES_ATTR_PREFIX
								+ expression.substring(5);
					}
					filterList.add(new QueryFilter(expression, operation, value));
				}

				// 添加资源EXTEND_ATTRIBUTE过滤条件
				if (extendFieldList != null && extendFieldList.size() > 0) {
					// Joins extend column names with "|": for columns a and b, "a|b|" is trimmed
					// to "a|b". This filter is only added when filterJSON is non-empty.
					String extendStr = "";
					for (DataFieldEntity field : extendFieldList) {
						extendStr += field.getColumnName() + "|";
					}
					extendStr = extendStr.substring(0, extendStr.length() - 1);
					// Only false when a single extend field has an empty name, since "|" trims to
					// "".
					if (extendStr != null && !"".equals(extendStr)) {
						filterList.add(new QueryFilter("row[\"" + CoreDBConstant.COREDB_Ressource_EXTEND_ATTRIBUTE
								+ "\"]", CoreDBConstant.COREDB_OPERATION_EQUEAL, extendStr));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		QueryResult queryResult = this.dataSourceQuery.getQueryResult(dataSet, filterList);
		ResultSetIterator retIterator = queryResult.getResultIterator();
		// grid maps a row number to that row's column/value map; tree maps each column to its
		// distinct values in first-seen order.
		Map<String, Map> grid = new HashMap<String, Map>();
		Map<String, Set> tree = new HashMap<String, Set>();
		try {
			int count = 1;
			// With a null iterator both maps stay empty, but paging figures are still read from
			// queryResult.
			if (retIterator != null) {
				while (retIterator.next()) {
					Map row = new HashMap();
					for (DataFieldEntity dataField : allDataFieldEntity) {
						String columnName = dataField.getColumnName();
						String expr = "row[\"" + columnName + "\"]";
						// Nulls become "" so both maps hold empty strings instead of null. Dates
						// are turned into text of the form yyyy-MM-dd HH:mm:ss before being
						// stored.
						Object value = null2Blank(retIterator.getValue(expr));
						if (value instanceof java.sql.Date) {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							value = sdf.format((java.sql.Date) value);
						} else if (value instanceof java.util.Date) {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							value = sdf.format((java.util.Date) value);
						}
						Set columnList = tree.get(columnName);
						if (columnList == null) {
							columnList = new LinkedHashSet();
							tree.put(columnName, columnList);
						}
						columnList.add(value);
						row.put(columnName, value);
					}
					grid.put(String.valueOf(count), row);
					count++;
				}
			}
		} catch (OdaException odaEx) {
			logger.warn("获取数据集内容失败。数据集ID：" + id);
			if (logger.isDebugEnabled())
				logger.debug("", odaEx);
		}
		rtValue.setGridViewDatas(grid);
		rtValue.setTreeViewDatas(tree);
		rtValue.setRecordNum(queryResult.getRecordNum());
		rtValue.setAllPageNum(queryResult.getAllPageNum());
		rtValue.setCurrentPage(queryResult.getCurrentPage());
		rtValue.setPageSize(queryResult.getPageSize());
		return rtValue;
	}

	/**
	 * Matches the reference-path column name either bare or wrapped as row["…"], ignoring case.
	 */
	private boolean isPathField(String expression) {
		String path = CoreDBConstant.COREDB_Ressource_REFERENCE_PATH;
		String formatPath = "row[\"" + path + "\"]";
		return path.equalsIgnoreCase(expression) || formatPath.equalsIgnoreCase(expression);
	}

	/**
	 * Any failure while rebuilding is logged and swallowed; callers cannot tell whether the reload
	 * worked.
	 */
	public void reloadDataSource() {
		try {
			this.dataSourceManager.createDataSource();
		} catch (Exception e) {
			logger.error("加载数据源出错。");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}
	}

	/**
	 * Copies each registered source type's name, description, properties and type code into an RPC
	 * entity.
	 */
	public List<DataSourceTypeEntity> getAllDataSourceTypes() {
		List<DataSourceTypeEntity> rtList = new ArrayList<DataSourceTypeEntity>();
		List<DataSourceType> dataSrcTypes = DataSourceTypeManager.getInstance().getAllDataSourceType();
		for (DataSourceType dataSourceType : dataSrcTypes) {
			DataSourceTypeEntity item = new DataSourceTypeEntity();
			item.setName(dataSourceType.getName());
			item.setDesc(dataSourceType.getDescription());
			item.setProperties(dataSourceType.getProperties());
			item.setType(dataSourceType.getType());
			rtList.add(item);
		}
		return rtList;
	}

	/**
	 * Same copy as getAllDataSourceTypes, for data set types.
	 */
	public List<DataSetTypeEntity> getAllDataSetTypes() {
		List<DataSetTypeEntity> rtList = new ArrayList<DataSetTypeEntity>();
		List<DataSetType> dataSetTypes = DataSourceTypeManager.getInstance().getAllDataSetType();
		for (DataSetType dataSetType : dataSetTypes) {
			DataSetTypeEntity item = new DataSetTypeEntity();
			item.setName(dataSetType.getName());
			item.setDesc(dataSetType.getDescription());
			item.setProperties(dataSetType.getProperties());
			item.setType(dataSetType.getType());
			rtList.add(item);
		}
		return rtList;
	}

	/**
	 * A null or empty id is replaced by a random UUID and written back into the caller's entity,
	 * so the returned id and addItem.getId() agree.
	 */
	public String addDataSource(DataSourceEntity addItem) {
		if (addItem.getId() == null || "".equals(addItem.getId())) {
			addItem.setId(UUID.randomUUID().toString());
		}
		DataSource addDataSource = new DataSource(addItem.getType(), addItem.getId(), addItem.getName());
		for (PropertyEntity propEnty : addItem.getProperties()) {
			addDataSource.addProperty(propEnty.getKey(), propEnty.getValue());
		}
		DataSourceManager.getDataSourceManager().addDataSource(addDataSource);
		return addItem.getId();
	}

	/**
	 * Edits the cached source in place before passing it back to the manager. Property keys absent
	 * from updateItem are not removed by this method.
	 */
	public void updateDataSource(DataSourceEntity updateItem) {
		DataSource cacheDataSource = this.dataSourceManager.getDataSourceById(updateItem.getId());
		cacheDataSource.setName(updateItem.getName());
		cacheDataSource.setType(updateItem.getType());
		for (PropertyEntity propEnty : updateItem.getProperties()) {
			cacheDataSource.addProperty(propEnty.getKey(), propEnty.getValue());
		}
		DataSourceManager.getDataSourceManager().updateDataSource(cacheDataSource);
	}

	public void deleteDataSource(String delId) {
		DataSourceManager.getDataSourceManager().deleteDataSource(delId);
	}

	/**
	 * getParent() must be set, since its id locates the owning source. Fields are registered under
	 * their own columnIndex string.
	 */
	public String addDataSet(DataSetEntity addItem) {
		if (addItem.getId() == null || "".equals(addItem.getId())) {
			addItem.setId(UUID.randomUUID().toString());
		}
		DataSource parentSource = DataSourceManager.getDataSourceManager().getDataSourceById(
				addItem.getParent().getId());
		DataSet addDataSet = new DataSet(addItem.getId(), addItem.getName(), parentSource);
		addDataSet.setRender(addItem.getRender());
		for (PropertyEntity propEnty : addItem.getProperties()) {
			addDataSet.addProperty(propEnty.getKey(), propEnty.getValue());
		}
		for (DataFieldEntity fieldEnty : addItem.getDataFields()) {
			DataField field = new DataField(fieldEnty.getColumnIndex(),
					fieldEnty.getColumnName(), fieldEnty.getDisplayName(), fieldEnty.getDataType());
			addDataSet.addDataField(field.getColumnIndex(), field);
		}
		DataSourceManager.getDataSourceManager().addDataSet(addDataSet);
		return addItem.getId();
	}

	/**
	 * Builds a new DataSet from the entity alone instead of editing the cached one as
	 * updateDataSource does. Anything the entity does not carry is therefore not taken from the
	 * existing set.
	 */
	public void updateDataSet(DataSetEntity updateItem) {
		DataSource parentSource = DataSourceManager.getDataSourceManager().getDataSourceById(
				updateItem.getParent().getId());
		DataSet updateDataSet = new DataSet(updateItem.getId(), updateItem.getName(), parentSource);
		updateDataSet.setRender(updateItem.getRender());
		for (PropertyEntity propEnty : updateItem.getProperties()) {
			updateDataSet.addProperty(propEnty.getKey(), propEnty.getValue());
		}
		for (DataFieldEntity fieldEnty : updateItem.getDataFields()) {
			DataField field = new DataField(fieldEnty.getColumnIndex(),
					fieldEnty.getColumnName(), fieldEnty.getDisplayName(), fieldEnty.getDataType());
			updateDataSet.addDataField(field.getColumnIndex(), field);
		}
		DataSourceManager.getDataSourceManager().updateDataSet(updateDataSet);
	}

	public void deleteDataSet(String delId) {
		DataSourceManager.getDataSourceManager().deleteDataSet(delId);
	}

	/**
	 * Case-insensitive match of key against each column name, bare or wrapped as row["…"]; returns
	 * false for a set with no fields.
	 */
	private boolean isResColumnField(DataSet dataSet, String key) {
		Collection<DataField> allDataField = dataSet.getDataField().values();
		for (DataField field : allDataField) {
			String columnName = field.getColumnName();
			String formatName = "row[\"" + columnName + "\"]";
			if (columnName.equalsIgnoreCase(key) || formatName.equalsIgnoreCase(key)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取数据集定义语句结果集的字段信息
	 * 
	 * @param dataSourceId
	 * @param queryText
	 * @return
	 */
	public List<DataFieldEntity> getDataSetMetaData(String dataSourceId, String queryText) {
		// Works on a throwaway set with id "-1" that is never registered, so running an unsaved
		// query text does not touch stored definitions. Metadata columns are 1-based, so the loop
		// runs from 1 to columnCount inclusive and stores i as the column index string; zero
		// columns gives an empty list.
		List<DataFieldEntity> retList = new ArrayList<DataFieldEntity>();
		DataSource dataSource = DataSourceManager.getDataSourceManager().getDataSourceById(dataSourceId);

		DataSet dataSet = new DataSet("-1", "TEMP", dataSource);
		dataSet.setQueryText(queryText);

		QueryResultSetMetaData resultSetMetaData = dataSourceQuery.getDataSetMetaData(dataSet);
		int columnCount = resultSetMetaData.getColumnCount();
		for (int i = 1; i < columnCount + 1; i++) {
			DataFieldEntity fieldEntity = new DataFieldEntity();
			fieldEntity.setColumnIndex(String.valueOf(i));
			fieldEntity.setColumnName(resultSetMetaData.getColumnName(i));
			fieldEntity.setDisplayName(resultSetMetaData.getColumnLabel(i));
			fieldEntity.setDataType(resultSetMetaData.getColumnTypeName(i));
			retList.add(fieldEntity);
		}

		return retList;

	}

	/**
	 * Copies the key/value pairs into Properties, opens a connection with them and closes it at
	 * once. A failed close still returns true, and only an OdaException while getting or opening
	 * the connection maps to false.
	 */
	public boolean testDbConnect(List<PropertyEntity> props, String srcType) {
		Properties properties = new Properties();
		for (PropertyEntity prop : props) {
			properties.put(prop.getKey(), prop.getValue());
		}
		IDriver driver = DriverManagerHelper.getInstance().getDriver(srcType);
		try {
			IConnection connection = driver.getConnection(srcType);
			connection.open(properties);
			try {
				connection.close();
			} catch (OdaException closeEx) {
				if (logger.isDebugEnabled())
					logger.debug("", closeEx);
			}
			return true;
		} catch (OdaException oadEx) {
			return false;
		}
	}

	/**
	 * 获取CoreDB数据源数据集
	 * 
	 * @return
	 */
	public RPCDataSourceEntity getCoreDbDataSource() {
		// 查询资源类型结构XML
		List<QueryFilter> filterList = new ArrayList<QueryFilter>();
		// Reads the resource type structure from the DICTIONARY set; if several rows match, the
		// last one's value wins, and with none the string stays "".
		filterList.add(this.dataSourceQuery.generateQueryFilter(CoreDBConstant.COREDB_Dictionary_TYPE_NAME,
				CoreDBConstant.COREDB_Dictionary_RES_TYPE));
		ResultSetIterator retIterator = this.dataSourceQuery.getResultSet("DICTIONARY", filterList);
		String allDataType = "";
		try {
			while (retIterator.next()) {
				allDataType = this.getResultSetValue(retIterator,
						CoreDBConstant.COREDB_Dictionary_RES_TYPE_STRUCTURE);
			}
		} catch (OdaException e) {
			logger.warn("查询CoreDB资源类型结构出现连接异常");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}
		RPCDataSourceEntity rtDataSrc = new RPCDataSourceEntity(CoreDBConstant.COREDB_CODE,
				CoreDBConstant.COREDB_CODE);
		try {
			// Rearranges the parsed tree so the node with id 'object' under the root becomes the
			// root's only child element. It is detached, each remaining root child is moved
			// beneath it after its own children, and it is then re-added to the root. If no such
			// node exists the XML string is passed through unchanged. On a parse or encoding error
			// no XML string is set at all.
			Document doc = DocumentHelper.conventToDocument(allDataType);
			Node node = doc.selectSingleNode("node/node[@id='object']");
			if (node == null) {
				rtDataSrc.setTypeXMLStr(allDataType);
			} else {
				Element element = (Element) node;
				element.getParent().remove(element);
				Element root = doc.getRootElement();
				for (Object obj : root.elements()) {
					Element temp = (Element) obj;
					temp.setParent(null);
					element.add(temp);
					root.remove(temp);
				}
				element.setParent(null);
				root.add(element);
				rtDataSrc.setTypeXMLStr(doc.asXML());
			}
		} catch (UnsupportedEncodingException e) {
			logger.warn("转换XML失败，资源类型结构的字符编码不支持");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		} catch (DocumentException e) {
			logger.warn("转换XML失败，资源类型结构的格式不符合XML格式");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}

		return rtDataSrc;
	}

	/**
	 * 根据类型ID获取资源数据集
	 * 
	 * @param classId
	 * @return
	 */
	public RPCPagedList getResListByClassIdAndName(String classId, String likeName, int curPage, int pageSize) {
		List<QueryFilter> filterList = new ArrayList<QueryFilter>();
		filterList.add(this.dataSourceQuery.generateQueryFilter(CoreDBConstant.COREDB_Ressource_Class_ID,
				classId));
		if (likeName != null && !"".equals(likeName)) {
			filterList.add(this.dataSourceQuery.generateQueryFilter(CoreDBConstant.COREDB_Ressource_DisplayName,
					CoreDBConstant.COREDB_OPERATION_LIKE, likeName));
		}

		List<ResourceModel> resList = dataSourceQuery.getResourcesByCond(filterList);

		return generateResListPage(resList, curPage, pageSize);
	}

	/**
	 * 根据resId获取该资源的类型信息
	 * 
	 * @param resId
	 * @return
	 */
	public ResourceTypeModel getResTypeByResId(String resId) {
		// Returns null when the id matches no resource, so callers must check.
		ResourceModel resModel = dataSourceQuery.getResourceById(resId);
		if (resModel != null) {
			return resModel.getResType();
		} else {
			logger.warn("根据资源ID:" + resId + "无法获取资源类型,请确认该资源ID是否正确");
			return null;
		}
	}

	/**
	 * 根据设备Id获取链路信息
	 * 
	 * @param resId
	 * @return
	 */
	public List<NetWorkLinkModel> getNetWorkLinkModelByDviceId(String resId) {
		// Two passes around the device. The downlink pass finds links via
		// Object/NetLink.DownlinkTo and, for each, the far object via NetLink/UplinkTo.Object. The
		// uplink pass mirrors it with the opposite paths and swaps the argument order of the two
		// resource models. Only the first far-end row is used, and a link without one is skipped.
		// A query error stops both passes and returns what was collected.
		List<NetWorkLinkModel> retList = new ArrayList<NetWorkLinkModel>();
		ResourceModel resModel = dataSourceQuery.getResourceById(resId);
		ResultSetIterator downLinkIter = getNetWorkResultSetIterator(resId, "Object/NetLink.DownlinkTo");
		try {
			while (downLinkIter.next()) {
				String linkId = getResultSetValue(downLinkIter, CoreDBConstant.COREDB_Ressource_RES_ID);
				ResultSetIterator upRetIterator = getNetWorkResultSetIterator(linkId, "NetLink/UplinkTo.Object");
				if (upRetIterator.next()) {
					ResourceModel downResModel = DataSourceResultParser.toResourceModel(upRetIterator);
					retList.add(DataSourceResultParser.toNetWorkLinkModel(downLinkIter, downResModel, resModel));
				}
			}

			ResultSetIterator upLinkIter = getNetWorkResultSetIterator(resId, "Object/NetLink.UplinkTo");
			while (upLinkIter.next()) {
				String linkId = getResultSetValue(upLinkIter, CoreDBConstant.COREDB_Ressource_RES_ID);
				ResultSetIterator downIter = getNetWorkResultSetIterator(linkId, "NetLink/DownlinkTo.Object");
				if (downIter.next()) {
					ResourceModel upResModel = DataSourceResultParser.toResourceModel(downIter);
					retList.add(DataSourceResultParser.toNetWorkLinkModel(upLinkIter, resModel, upResModel));
				}
			}
		} catch (OdaException e) {
			if (logger.isWarnEnabled())
				logger.warn("查询CoreDB设备所关联链路出现连接异常。资源ID：" + resId);
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}
		return retList;
	}

	/**
	 * 获取资源关系
	 * 
	 * @param classId
	 * @return
	 */
	public List<ReferRelateModel> getReferRelatesByClassId(String classId) {
		// Reads REFER_RELATE rows for the class id; on a query error the relations parsed so far
		// are returned.
		List<ReferRelateModel> reList = new ArrayList<ReferRelateModel>();
		List<QueryFilter> filterList = new ArrayList<QueryFilter>();
		filterList.add(this.dataSourceQuery.generateQueryFilter(CoreDBConstant.COREDB_Ressource_Class_ID,
				classId));
		ResultSetIterator iter = this.dataSourceQuery.getResultSet("REFER_RELATE", filterList);
		try {
			while (iter.next()) {
				reList.add(DataSourceResultParser.toReferRelateModel(iter));
			}
		} catch (OdaException e) {
			if (logger.isWarnEnabled()) {
				logger.warn("根据资源 [资源ID：" + classId + "] 获取资源引用关系出现连接异常");
			}
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}
		return reList;
	}

	/**
	 * Resources matching both the resource id and the attribute id, paged in memory.
	 */
	public RPCPagedList getAttrReferModel(String resId, String attrId, int curPage, int pageSize) {
		List<QueryFilter> filterList = new ArrayList<QueryFilter>();
		filterList.add(this.dataSourceQuery.generateQueryFilter(CoreDBConstant.COREDB_Ressource_RES_ID, resId));
		filterList.add(this.dataSourceQuery.generateQueryFilter(CoreDBConstant.COREDB_Ressource_ATTRIBUTE,
				attrId));

		List<ResourceModel> resList = dataSourceQuery.getResourcesByCond(filterList);
		return generateResListPage(resList, curPage, pageSize);
	}

	public List<AttributeValueModel> getAttributeByResId(String resId) {
		return dataSourceQuery.getAttributeByResId(resId);
	}

	public List<AttributeModel> getAttributeByClzId(String clzId) {
		return dataSourceQuery.getAttributesByClassId(clzId);
	}

	/**
	 * 将Null值转换为""
	 * 
	 * @param value
	 * @return
	 */
	private Object null2Blank(Object value) {
		if (value == null) {
			return "";
		}
		return value;
	}

	/**
	 * 根据条件查询资源信息后，对查询结果进行分页
	 * 
	 * @param resList
	 * @param curPage
	 * @param pageSize
	 * @return
	 */
	private RPCPagedList generateResListPage(List<ResourceModel> resList, int curPage, int pageSize) {
		// curPage is zero-based: a negative value becomes 0 and a non-positive size becomes 20.
		// With 45 records, size 20 and page 2, the window is indices 40 to 44, giving 5 records.
		// Page 3 gives none, yet the total is still 45. The bounds are int products, so one beyond
		// Integer.MAX_VALUE wraps negative and get throws IndexOutOfBoundsException.
		RPCPagedList wrapper = new RPCPagedList();

		List<ResourceModel> resultList = new ArrayList<ResourceModel>();
		curPage = curPage < 0 ? 0 : curPage;
		pageSize = pageSize <= 0 ? 20 : pageSize;
		int currentPage = pageSize * curPage;
		int nextPage = pageSize * (curPage + 1);

		for (int i = currentPage; resList.size() > i && i < nextPage; i++) {
			resultList.add(resList.get(i));
		}
		wrapper.setCurPage(curPage);
		wrapper.setPageSize(pageSize);
		wrapper.setTotalRecords(resList.size());
		wrapper.setRecords(resultList);
		return wrapper;
	}

	/**
	 * 根据资源ID和网络设备的ReferPath。获取结果迭代器。
	 * 
	 * @param resId
	 * @param path
	 * @return
	 */
	private ResultSetIterator getNetWorkResultSetIterator(String resId, String path) {
		// Filters by resource id and reference path on the DEFAULT_RDB_RESOURCE set; used by both
		// passes of the link lookup.
		List<QueryFilter> filterList = new ArrayList<QueryFilter>();
		filterList.add(this.dataSourceQuery.generateQueryFilter(CoreDBConstant.COREDB_Ressource_RES_ID, resId));
		filterList.add(this.dataSourceQuery.generateQueryFilter(
				CoreDBConstant.COREDB_Ressource_REFERENCE_PATH, path));
		return this.dataSourceQuery.getResultSet("DEFAULT_RDB_RESOURCE", filterList);
	}

	private String getResultSetValue(ResultSetIterator resultSet, String field) throws OdaException {
		return resultSet.getResultSetValue(field);
	}

	private DataSet generateDataSet(DataSet dataSet, List<DataFieldEntity> extendFieldList) {
		// Gives the clone a new map of cloned fields, so fields added below go only into that map.
		// Extend fields are numbered after the highest existing index: with indices 1, 2 and 5
		// they get 6, 7 and so on, and with no fields they start at 1. A non-numeric index throws
		// NumberFormatException.
		DataSet cloneDataSet = (DataSet) dataSet.clone();

		Map<String, DataField> fields = new HashMap<String, DataField>();
		int maxIndex = 0;
		for (DataField dataField : dataSet.getDataField().values()) {
			String columnIndex = dataField.getColumnIndex();
			int index = Integer.parseInt(columnIndex);
			maxIndex = Math.max(maxIndex, index);
			fields.put(columnIndex, (DataField) dataField.clone());
		}

		cloneDataSet.setDataField(fields);
		for (DataFieldEntity entity : extendFieldList) {
			String curIndex = ++maxIndex + "";
			DataField field = new DataField(curIndex, entity.getColumnName(), entity.getDisplayName(),
					entity.getDataType());
			cloneDataSet.addDataField(curIndex, field);
		}
		return cloneDataSet;
	}

	public RPCPagedList getReferenceTagModelBySource(String resId, int curPage, int pageSize) {
		// Resource id plus the source refer type, paged in memory.
		List<QueryFilter> filterList = new ArrayList<QueryFilter>();
		filterList.add(this.dataSourceQuery.generateQueryFilter(CoreDBConstant.COREDB_Ressource_RES_ID, resId));
		filterList.add(this.dataSourceQuery.generateQueryFilter(CoreDBConstant.COREDB_Ressource_REFER_TYPE,
				CoreDBConstant.REFER_TYPE_SOURCE));

		List<ResourceModel> resList = dataSourceQuery.getResourcesByCond(filterList);

		return generateResListPage(resList, curPage, pageSize);
	}

	public List<ReferenceModel> getReferenceModelByResId(String resId) {
		// 暂未实现，始终返回空列表
		return new ArrayList<ReferenceModel>();
	}

	/**
	 * Resource id, reference path and the target refer type, paged in memory.
	 */
	public RPCPagedList getReferTagModelsWithType(String resId, String type, int curPage, int pageSize) {
		List<QueryFilter> filterList = new ArrayList<QueryFilter>();
		filterList.add(this.dataSourceQuery.generateQueryFilter(CoreDBConstant.COREDB_Ressource_RES_ID, resId));
		filterList.add(this.dataSourceQuery.generateQueryFilter(
				CoreDBConstant.COREDB_Ressource_REFERENCE_PATH, type));
		filterList.add(this.dataSourceQuery.generateQueryFilter(CoreDBConstant.COREDB_Ressource_REFER_TYPE,
				CoreDBConstant.REFER_TYPE_TARGET));

		List<ResourceModel> resList = dataSourceQuery.getResourcesByCond(filterList);
		return generateResListPage(resList, curPage, pageSize);
	}

	/**
	 * Same filters as getReferTagModelsWithType but with the source refer type.
	 */
	public RPCPagedList getReferSrcModelsWithType(String resId, String type, int curPage, int pageSize) {
		List<QueryFilter> filterList = new ArrayList<QueryFilter>();
		filterList.add(this.dataSourceQuery.generateQueryFilter(CoreDBConstant.COREDB_Ressource_RES_ID, resId));
		filterList.add(this.dataSourceQuery.generateQueryFilter(
				CoreDBConstant.COREDB_Ressource_REFERENCE_PATH, type));
		filterList.add(this.dataSourceQuery.generateQueryFilter(CoreDBConstant.COREDB_Ressource_REFER_TYPE,
				CoreDBConstant.REFER_TYPE_SOURCE));

		List<ResourceModel> resList = dataSourceQuery.getResourcesByCond(filterList);
		return generateResListPage(resList, curPage, pageSize);
	}

	public List<ReferenceTypeModel> getAllReferTypes() {
		List<ReferenceTypeModel> allRefTypes = new ArrayList<ReferenceTypeModel>();
		// Catches any exception, not only OdaException, and returns the types parsed before it.
		try {
			List<QueryFilter> filterList = new ArrayList<QueryFilter>();
			filterList.add(this.dataSourceQuery.generateQueryFilter(
					CoreDBConstant.COREDB_Dictionary_TYPE_NAME, CoreDBConstant.COREDB_Dictionary_REFER_TYPE));
			ResultSetIterator retIterator = this.dataSourceQuery.getResultSet("DICTIONARY", filterList);
			while (retIterator.next()) {
				allRefTypes.add(DataSourceResultParser.toReferenceTypeModel(retIterator));
			}
		} catch (Exception e) {
			logger.warn("数据源处理器处理数据异常");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}
		return allRefTypes;
	}
}
