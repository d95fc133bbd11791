/*
 * Holds the string constants shared by the CoreDB ODA query: the data source id, the six data set
 * names accepted after select * from, the operators and reference directions, and the column names
 * of each data set. Some names are virtual filter columns that the query consumes as pushed-down
 * conditions and never stores. The query matches filter columns against these names ignoring case,
 * except the RES_ATTR_ prefix, which is matched with case.
 */
package com.callaria.live.data.rdb;

/**
 * CoreDB数据集常量：数据集名称、列名、虚拟过滤列、操作符及引用方向
 */
public class CoreDBConstant {

	/** CoreDB数据源ID */
	public static final String COREDB_CODE = "DEFAULT_RDB";

	/** 数据集名称(select * from 数据集) */
	public static final String COREDB_Resouce_Set = "resource";
	/**
	 * Set names must stay lower case, because prepare lower-cases the name taken from the query
	 * text before comparing it with these constants.
	 */
	public static final String COREDB_Performance_Set = "performance";
	public static final String COREDB_Status_Set = "status";
	public static final String COREDB_Attribute_Set = "attribute";
	public static final String COREDB_Dictionary_Set = "dictionary";
	public static final String COREDB_Reference_Set = "reference";

	/** 操作符 */
	public static final String COREDB_OPERATION_EQUEAL = "=";
	public static final String COREDB_OPERATION_LIKE = "like";

	/** 引用方向：source为引用该资源的资源，target为该资源引用的资源 */
	public static final String REFER_TYPE_SOURCE = "source";
	/**
	 * Any REFER_TYPE value other than source, compared ignoring case, is handled as target,
	 * including unrecognised text.
	 */
	public static final String REFER_TYPE_TARGET = "target";

	/** 资源列 */
	public static final String COREDB_Ressource_RES_ID = "RES_ID";
	/**
	 * Also serves as the filter column for the starting resource; only an equality filter on it is
	 * run in SQL.
	 */
	public static final String COREDB_Ressource_RES_NAME = "RES_NAME";
	/**
	 * Holds the same column name as RES_NAME, so both constants name one column.
	 */
	public static final String COREDB_Ressource_DisplayName = "RES_NAME";
	/**
	 * As a filter it accepts a class id or code; for resources and item values it also matches
	 * every subclass, and for item definitions it matches the class and its ancestors.
	 */
	public static final String COREDB_Ressource_Class_ID = "CLASS_ID";
	public static final String COREDB_Ressource_Class_CODE = "CLASS_CODE";
	public static final String COREDB_Ressource_Class_NAME = "CLASS_NAME";

	/** 引用路径：过滤条件为路径(多个以|分隔)，结果行带出所匹配的路径 */
	public static final String COREDB_Ressource_REFERENCE_PATH = "REFERENCE_PATH";
	/** 虚拟过滤列：引用方向(source/target) */
	public static final String COREDB_Ressource_REFER_TYPE = "REFER_TYPE";
	/** 虚拟过滤列：引用属性ID */
	public static final String COREDB_Ressource_ATTRIBUTE = "ATTRIBUTE";
	/** 虚拟过滤列：扩展属性编码(多个以|分隔)，每个编码增加一列 */
	public static final String COREDB_Ressource_EXTEND_ATTRIBUTE = "EXTEND_ATTRIBUTE";
	/** 虚拟过滤列前缀：RES_ATTR_编码 按属性值过滤资源 */
	public static final String COREDB_Ressource_RES_ATTR_PREFIX = "RES_ATTR_";

	/** 性能列 */
	public static final String COREDB_Ressource_RES_PERF_ITEM_ID = "PERF_ITEM_ID";
	public static final String COREDB_Ressource_RES_PERF_ITEM_CODE = "PERF_ITEM_CODE";
	public static final String COREDB_Ressource_RES_PERF_ITEM_NAME = "PERF_ITEM_NAME";
	public static final String COREDB_Ressource_RES_PERF_ITEM_DESC = "PERF_ITEM_DESC";
	public static final String COREDB_Ressource_RES_PERF_ITEM_DECIMAL_SIZE = "PERF_DECIMAL_SIZE";
	public static final String COREDB_Ressource_RES_PERF_ITEM_VALUE_UNIT = "PERF_VALUE_UNIT";
	public static final String COREDB_Ressource_RES_PERF_VALUE = "PERF_VALUE";
	public static final String COREDB_Ressource_RES_PERF_OCCURTIME = "PERF_OCCUR_TIME";

	/** 状态列 */
	public static final String COREDB_Ressource_RES_STATE_ITEM_ID = "STATE_ITEM_ID";
	public static final String COREDB_Ressource_RES_STATE_ITEM_CODE = "STATE_ITEM_CODE";
	public static final String COREDB_Ressource_RES_STATE_ITEM_NAME = "STATE_ITEM_NAME";
	public static final String COREDB_Ressource_RES_STATE_ITEM_DESC = "STATE_ITEM_DESC";
	public static final String COREDB_Ressource_RES_STATE_VALUE = "STATE_VALUE";
	/**
	 * Filled from the state dictionary, and falls back to the raw state value when the dictionary
	 * has no entry for it.
	 */
	public static final String COREDB_Ressource_RES_STATE_DICT_NAME = "STATE_DICT_NAME";
	public static final String COREDB_Ressource_RES_STATE_OCCURTIME = "STATE_OCCUR_TIME";

	/** 属性列 */
	public static final String COREDB_Attribute_ATTR_ID = "ATTR_ID";
	public static final String COREDB_Attribute_ATTR_NAME = "ATTR_NAME";
	public static final String COREDB_Attribute_ATTR_CODE = "ATTR_CODE";
	public static final String COREDB_Attribute_ATTR_DATA_TYPE = "ATTR_DATA_TYPE";
	public static final String COREDB_Attribute_ATTR_DESCR = "ATTR_DESCR";
	public static final String COREDB_Attribute_ATTR_SORTIDX = "ATTR_SORTIDX";
	public static final String COREDB_Attribute_ATTR_VALUE = "ATTR_VALUE";
	/**
	 * Filled from the stored display value, or, for reference attributes, from the name of the
	 * referenced resource.
	 */
	public static final String COREDB_Attribute_ATTR_DISPLAY_VALUE = "ATTR_DISPLAY_VALUE";

	/** 字典列及字典类别 */
	public static final String COREDB_Dictionary_TYPE_NAME = "DICT_TYPE";
	public static final String COREDB_Dictionary_Reference_TYPE_ID = "DICT_ID";
	public static final String COREDB_Dictionary_Reference_TYPE_NAME = "DICT_NAME";
	public static final String COREDB_Dictionary_Reference_TYPE_DESCR = "DICT_DESCR";
	/**
	 * For the RES_TYPE category this column carries the type tree as XML text.
	 */
	public static final String COREDB_Dictionary_RES_TYPE_STRUCTURE = "DICT_VALUE";
	/** 字典类别：资源类型树(XML，根节点ID为object) */
	public static final String COREDB_Dictionary_RES_TYPE = "RES_TYPE";
	/** 字典类别：引用关系类型 */
	public static final String COREDB_Dictionary_REFER_TYPE = "REFER_TYPE";

	/** 引用关系列 */
	public static final String COREDB_REFERENCE_ID = "REFERENCE_ID";
	public static final String COREDB_REFERENCE_CODE = "REFERENCE_CODE";
	/**
	 * Built as class/attribute.target for references a class holds and as class/owner.attribute
	 * for references pointing at it, the same step forms a reference path accepts.
	 */
	public static final String COREDB_REFERENCE_CODE_PATH = "CODE_PATH";
	public static final String COREDB_REFERENCE_REFER_NAME = "REFER_NAME";
	public static final String COREDB_REFERENCE_ATTR_NAME = "REFER_ATTR_NAME";
	/**
	 * Null when the reference type has no entry in the REFER_TYPE dictionary category.
	 */
	public static final String COREDB_REFERENCE_TYPE_NAME = "REFER_TYPE_NAME";

	/** 资源类型树的根类型ID */
	public static final String COREDB_ROOT_CLASS_ID = "object";
}
