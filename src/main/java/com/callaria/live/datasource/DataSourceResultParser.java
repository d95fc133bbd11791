/*
 * Maps the current row of a ResultSetIterator into the datasource entity models, reading each
 * column by its CoreDBConstant name through getResultSetValue. Composite builders read nested
 * models from the same row: a resource carries its resource type, an attribute value its
 * attribute, a performance sample its performance item, and a state its state item. Every query
 * feeding them must therefore select the columns of both levels, or the nested fields come back
 * empty. Column read failures are logged and become empty strings instead of exceptions. Numeric
 * and date text is parsed here, so malformed numbers surface as runtime exceptions and malformed
 * dates as null.
 */
package com.callaria.live.datasource;

import com.callaria.live.data.enginer.ResultSetIterator;
import com.callaria.live.data.rdb.CoreDBConstant;
import com.callaria.live.datasource.entity.AttributeModel;
import com.callaria.live.datasource.entity.AttributeValueModel;
import com.callaria.live.datasource.entity.NetWorkLinkModel;
import com.callaria.live.datasource.entity.PerformanceItemModel;
import com.callaria.live.datasource.entity.PerformanceModel;
import com.callaria.live.datasource.entity.ReferRelateModel;
import com.callaria.live.datasource.entity.ReferenceTypeModel;
import com.callaria.live.datasource.entity.ResourceModel;
import com.callaria.live.datasource.entity.ResourceTypeModel;
import com.callaria.live.datasource.entity.StateItemModel;
import com.callaria.live.datasource.entity.StateModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * @title: 数据源结果集解析器
 */
public class DataSourceResultParser {
	/**
	 * Shared by every conversion; warnings name the failing column or time text, and stack traces
	 * are written only at debug level.
	 */
	private static final Log logger = LogFactory.getLog(DataSourceQuery.class);

	/**
	 * Reads the id and name columns, then builds the resource type from the class columns of the
	 * same row.
	 */
	public static ResourceModel toResourceModel(ResultSetIterator resultSet) {
		String id = getResultSetValue(resultSet, CoreDBConstant.COREDB_Ressource_RES_ID);
		String name = getResultSetValue(resultSet, CoreDBConstant.COREDB_Ressource_RES_NAME);
		ResourceModel resourceModel = new ResourceModel();
		resourceModel.setId(id);
		resourceModel.setName(name);
		resourceModel.setResType(toResourceTypeModel(resultSet));
		return resourceModel;
	}

	/**
	 * Also called from toResourceModel, so it must work on rows shaped for resources as well as on
	 * plain class rows.
	 */
	public static ResourceTypeModel toResourceTypeModel(ResultSetIterator resultSet) {
		String id = getResultSetValue(resultSet, CoreDBConstant.COREDB_Ressource_Class_ID);
		String code = getResultSetValue(resultSet, CoreDBConstant.COREDB_Ressource_Class_CODE);
		String name = getResultSetValue(resultSet, CoreDBConstant.COREDB_Ressource_Class_NAME);
		ResourceTypeModel rsModel = new ResourceTypeModel();
		rsModel.setId(id);
		rsModel.setCode(code);
		rsModel.setName(name);
		return rsModel;
	}

	public static ReferenceTypeModel toReferenceTypeModel(ResultSetIterator resultSet) {
		String id = getResultSetValue(resultSet,
				CoreDBConstant.COREDB_Dictionary_Reference_TYPE_ID);
		String name = getResultSetValue(resultSet,
				CoreDBConstant.COREDB_Dictionary_Reference_TYPE_NAME);
		String desc = getResultSetValue(resultSet,
				CoreDBConstant.COREDB_Dictionary_Reference_TYPE_DESCR);
		ReferenceTypeModel refType = new ReferenceTypeModel();
		refType.setId(id);
		refType.setName(name);
		refType.setDesc(desc);
		return refType;
	}

	/**
	 * The attribute is built from this same row, so the row also needs every attribute column,
	 * including a numeric sort index.
	 */
	public static AttributeValueModel toAttributeValueModel(ResultSetIterator resultSet) {
		AttributeValueModel model = new AttributeValueModel();
		String displayValue = getResultSetValue(resultSet,
				CoreDBConstant.COREDB_Attribute_ATTR_DISPLAY_VALUE);
		String value = getResultSetValue(resultSet, CoreDBConstant.COREDB_Attribute_ATTR_VALUE);
		AttributeModel attribute = toAttributeModel(resultSet);
		model.setValue(value);
		model.setAttribute(attribute);
		model.setDisplayValue(displayValue);
		// Display text falls back to the raw value: a row with an empty display value and value 42
		// yields displayValue 42. A failed column read also gives an empty string, so it takes
		// this path too.
		if (displayValue == null || displayValue.equals("")) {
			model.setDisplayValue(value);
		}
		return model;
	}

	/**
	 * Reads six attribute columns plus the resource name column, so queries feeding it must also
	 * select that resource name column.
	 */
	public static AttributeModel toAttributeModel(ResultSetIterator resultSet) {
		String id = getResultSetValue(resultSet, CoreDBConstant.COREDB_Attribute_ATTR_ID);
		String name = getResultSetValue(resultSet, CoreDBConstant.COREDB_Attribute_ATTR_NAME);
		String code = getResultSetValue(resultSet, CoreDBConstant.COREDB_Attribute_ATTR_CODE);
		String dataType = getResultSetValue(resultSet,
				CoreDBConstant.COREDB_Attribute_ATTR_DATA_TYPE);
		String desc = getResultSetValue(resultSet, CoreDBConstant.COREDB_Attribute_ATTR_DESCR);
		String sortIdx = getResultSetValue(resultSet,
				CoreDBConstant.COREDB_Attribute_ATTR_SORTIDX);
		AttributeModel attribute = new AttributeModel();
		attribute.setId(id);
		attribute.setName(name);
		attribute.setCode(code);
		attribute.setDataType(dataType);
		attribute.setDesc(desc);
		attribute.setResName(getResultSetValue(resultSet, CoreDBConstant.COREDB_Ressource_RES_NAME));
		// parseInt throws NumberFormatException on null, empty or non-integer text, so a missing
		// sort index aborts the whole conversion instead of defaulting.
		attribute.setSortIdx(Integer.parseInt(sortIdx));
		return attribute;
	}

	/**
	 * Copies six reference columns as plain strings with no parsing, so a failed read just leaves
	 * that field empty.
	 */
	public static ReferRelateModel toReferRelateModel(ResultSetIterator resultSet) {
		String id = getResultSetValue(resultSet, CoreDBConstant.COREDB_REFERENCE_ID);
		String code = getResultSetValue(resultSet, CoreDBConstant.COREDB_REFERENCE_CODE);
		String codePath = getResultSetValue(resultSet, CoreDBConstant.COREDB_REFERENCE_CODE_PATH);
		String referName = getResultSetValue(resultSet,
				CoreDBConstant.COREDB_REFERENCE_REFER_NAME);
		String attrName = getResultSetValue(resultSet, CoreDBConstant.COREDB_REFERENCE_ATTR_NAME);
		String typeName = getResultSetValue(resultSet, CoreDBConstant.COREDB_REFERENCE_TYPE_NAME);
		ReferRelateModel model = new ReferRelateModel();
		model.setId(id);
		model.setCode(code);
		model.setCodePath(codePath);
		model.setReferName(referName);
		model.setAttrName(attrName);
		model.setTypeName(typeName);
		return model;
	}

	public static PerformanceItemModel toPerformanceItemModel(ResultSetIterator resultSet) {
		String id = getResultSetValue(resultSet, CoreDBConstant.COREDB_Ressource_RES_PERF_ITEM_ID);
		String code = getResultSetValue(resultSet,
				CoreDBConstant.COREDB_Ressource_RES_PERF_ITEM_CODE);
		String name = getResultSetValue(resultSet,
				CoreDBConstant.COREDB_Ressource_RES_PERF_ITEM_NAME);
		String desc = getResultSetValue(resultSet,
				CoreDBConstant.COREDB_Ressource_RES_PERF_ITEM_DESC);
		String decimalSize = getResultSetValue(resultSet,
				CoreDBConstant.COREDB_Ressource_RES_PERF_ITEM_DECIMAL_SIZE);
		String valueUnit = getResultSetValue(resultSet,
				CoreDBConstant.COREDB_Ressource_RES_PERF_ITEM_VALUE_UNIT);
		PerformanceItemModel perfItemModel = new PerformanceItemModel();
		perfItemModel.setId(id);
		perfItemModel.setCode(code);
		perfItemModel.setName(name);
		perfItemModel.setDesc(desc);
		// Decimal size must be integer text such as 2; an empty value from a failed read throws
		// NumberFormatException.
		perfItemModel.setDecimalSize(Integer.parseInt(decimalSize));
		perfItemModel.setValueUnit(valueUnit);
		return perfItemModel;
	}

	/**
	 * Plain string copy of the state item columns; toStateModel calls it on state rows.
	 */
	public static StateItemModel toStateItemModel(ResultSetIterator resultSet) {
		String id = getResultSetValue(resultSet, CoreDBConstant.COREDB_Ressource_RES_STATE_ITEM_ID);
		String code = getResultSetValue(resultSet,
				CoreDBConstant.COREDB_Ressource_RES_STATE_ITEM_CODE);
		String name = getResultSetValue(resultSet,
				CoreDBConstant.COREDB_Ressource_RES_STATE_ITEM_NAME);
		String desc = getResultSetValue(resultSet,
				CoreDBConstant.COREDB_Ressource_RES_STATE_ITEM_DESC);
		StateItemModel rtModel = new StateItemModel();
		rtModel.setId(id);
		rtModel.setCode(code);
		rtModel.setName(name);
		rtModel.setDesc(desc);
		return rtModel;
	}

	/**
	 * Builds one performance sample from a single row: numeric value, optional occurrence time,
	 * item metadata and resource name.
	 */
	public static PerformanceModel toPerformanceModel(ResultSetIterator resultSet) {
		String value = getResultSetValue(resultSet, CoreDBConstant.COREDB_Ressource_RES_PERF_VALUE);
		String time = getResultSetValue(resultSet,
				CoreDBConstant.COREDB_Ressource_RES_PERF_OCCURTIME);
		Date occurTime = null;
		// Null or empty time text gives a null date without parsing; otherwise the text must be
		// year-month-day followed by 24-hour time to the second. A new formatter per call keeps
		// this static method free of shared SimpleDateFormat state, which that class does not
		// synchronize.
		try {
			occurTime = (time == null || "".equals(time)) ? null : new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss").parse(time);
		} catch (ParseException e) {
			if (logger.isWarnEnabled()) {
				logger.warn("时间类型转换出现异常。time = " + time);
			}
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}
		String resName = getResultSetValue(resultSet, CoreDBConstant.COREDB_Ressource_RES_NAME);
		PerformanceModel perfModel = new PerformanceModel();
		// parseDouble throws on null, empty or non-numeric text, unlike the time, which degrades
		// to null.
		perfModel.setValue(Double.parseDouble(value));
		perfModel.setOccurTime(occurTime);
		// The item is built from the same row, so its decimal size column must also be present and
		// numeric.
		perfModel.setPerfItem(toPerformanceItemModel(resultSet));
		perfModel.setResName(resName);
		return perfModel;
	}

	/**
	 * Same date handling as toPerformanceModel, but the state value and all nested state item
	 * fields stay strings, so nothing here throws on bad column data.
	 */
	public static StateModel toStateModel(ResultSetIterator resultSet) {
		String value = getResultSetValue(resultSet, CoreDBConstant.COREDB_Ressource_RES_STATE_VALUE);
		String resName = getResultSetValue(resultSet, CoreDBConstant.COREDB_Ressource_RES_NAME);
		String clzName = getResultSetValue(resultSet, CoreDBConstant.COREDB_Ressource_Class_NAME);
		String stateDesc = getResultSetValue(resultSet,
				CoreDBConstant.COREDB_Ressource_RES_STATE_DICT_NAME);
		String time = getResultSetValue(resultSet,
				CoreDBConstant.COREDB_Ressource_RES_STATE_OCCURTIME);
		Date lastTime = null;
		// Empty or unparseable text leaves lastTime null.
		try {
			lastTime = (time == null || "".equals(time)) ? null : new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss").parse(time);
		} catch (ParseException e) {
			if (logger.isWarnEnabled()) {
				logger.warn("时间类型转换出现异常。time = " + time);
			}
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}
		StateModel stateModel = new StateModel();
		stateModel.setStateValue(value);
		stateModel.setStateItem(toStateItemModel(resultSet));
		stateModel.setResName(resName);
		stateModel.setResClassName(clzName);
		stateModel.setStateDesc(stateDesc);
		stateModel.setLastTime(lastTime);
		return stateModel;
	}

	/**
	 * Links two resources the caller has already resolved; only id, name and the class id column
	 * are read from linkIter, and that class id value is stored as resCode.
	 */
	public static NetWorkLinkModel toNetWorkLinkModel(ResultSetIterator linkIter,
			ResourceModel downRes, ResourceModel upRes) {
		String id = getResultSetValue(linkIter, CoreDBConstant.COREDB_Ressource_RES_ID);
		String name = getResultSetValue(linkIter, CoreDBConstant.COREDB_Ressource_RES_NAME);
		String resCode = getResultSetValue(linkIter, CoreDBConstant.COREDB_Ressource_Class_ID);
		NetWorkLinkModel linkModel = new NetWorkLinkModel();
		linkModel.setId(id);
		linkModel.setResCode(resCode);
		linkModel.setName(name);
		linkModel.setDownResource(downRes);
		linkModel.setUpResource(upRes);
		return linkModel;
	}

	/**
	 * Central column reader: returns whatever the iterator gives, and the empty string when the
	 * read throws OdaException, after logging the field name. Callers therefore cannot tell a
	 * failed read from an empty column.
	 */
	public static String getResultSetValue(ResultSetIterator resultSet, String field) {
		String result = "";
		try {
			result = resultSet.getResultSetValue(field);
		} catch (OdaException e) {
			if (logger.isWarnEnabled()) {
				logger.warn("数据源处理器处理数据异常。field : " + field);
			}
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}
		return result;
	}

}
