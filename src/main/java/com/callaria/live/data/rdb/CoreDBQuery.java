/*
 * Answers select * from <set> queries against the CoreDB relational tables and returns the rows as
 * an in-memory ListResultSet. pushFilters keeps the conditions this class can run in SQL in fields
 * and returns the rest to the engine; prepare records the set name. executeQuery opens a
 * connection, loads the whole class table into classes, dispatches to the resource, dictionary,
 * reference or item query, and closes the connection. The path, class and reference helpers build
 * id sets step by step with separate statements and read classes, so they only work inside an
 * execution. Every statement goes through select, which binds parameters by position and inserts
 * the REFERENCE_PATH value into each row.
 */
package com.callaria.live.data.rdb;

import com.callaria.live.data.enginer.ListResultSet;
import com.callaria.live.data.enginer.OperatorUtil;
import com.callaria.live.data.enginer.QueryFilter;
import com.callaria.live.data.enginer.ResultSetIterator;
import com.callaria.live.data.enginer.helper.IFilterableQuery;
import com.callaria.live.version.coredb.CoreDBDataSourceUtil;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.impl.SimpleQuery;

/**
 * CoreDB查询：查询语句为 select * from 数据集(resource、performance、status、attribute、dictionary、reference)。
 * 由引擎下推的条件中，起点资源(RES_ID)、类型(CLASS_ID，含子类型)、引用路径(REFERENCE_PATH)、引用方向(REFER_TYPE)、
 * 引用属性(ATTRIBUTE、ATTR_ID)及扩展属性列(EXTEND_ATTRIBUTE)在SQL中执行，属性值条件(RES_ATTR_编码)读出属性值后按引擎的比较执行，其余条件交回引擎。
 * <p>
 * 引用路径形如 类型编码/步骤/.../[项编码]，多个路径以|分隔，首段为起点资源的类型(Object为任意类型)。步骤：
 * "C.a" 为类型C中属性a引用当前资源的C类资源(反向)；"a" 或 "a.C" 为当前资源的引用属性a所指的资源(正向，可限定类型C)；
 * 仅为类型编码时保留当前资源中该类型的资源。性能、状态、属性数据集中路径的末段为项编码。结果行的REFERENCE_PATH为所匹配的路径。
 */
public class CoreDBQuery extends SimpleQuery implements IFilterableQuery {
	private static final Log logger = LogFactory.getLog(CoreDBQuery.class);

	/**
	 * Accepts only select * from followed by one word, ignoring case, with optional spaces and one
	 * trailing semicolon; for example, " SELECT * FROM Status; " yields Status in group 1.
	 */
	private static final Pattern QUERY_PATTERN = Pattern.compile("(?i)\\s*select\\s+\\*\\s+from\\s+(\\w+)\\s*;?\\s*");

	/**
	 * Leading columns of every resource-based row; their count is the width passed to select, so
	 * their order must match RES_SELECT and NULL_RES_SELECT.
	 */
	private static final String[] RES_COLUMNS = { CoreDBConstant.COREDB_Ressource_RES_ID,
			CoreDBConstant.COREDB_Ressource_RES_NAME, CoreDBConstant.COREDB_Ressource_Class_ID,
			CoreDBConstant.COREDB_Ressource_Class_CODE, CoreDBConstant.COREDB_Ressource_Class_NAME };

	/**
	 * Relies on the aliases o for res_object and c for res_class in every FROM clause it is used
	 * with.
	 */
	private static final String RES_SELECT = "o.id, o.name, c.id, c.code, c.name";

	/**
	 * Item definitions belong to no resource, so RES_ID and RES_NAME come out null and the class
	 * columns describe the defining class.
	 */
	private static final String NULL_RES_SELECT = "NULL, NULL, c.id, c.code, c.name";

	private static final String[] PERF_COLUMNS = { CoreDBConstant.COREDB_Ressource_RES_PERF_ITEM_ID,
			CoreDBConstant.COREDB_Ressource_RES_PERF_ITEM_CODE, CoreDBConstant.COREDB_Ressource_RES_PERF_ITEM_NAME,
			CoreDBConstant.COREDB_Ressource_RES_PERF_ITEM_DESC,
			CoreDBConstant.COREDB_Ressource_RES_PERF_ITEM_DECIMAL_SIZE,
			CoreDBConstant.COREDB_Ressource_RES_PERF_ITEM_VALUE_UNIT, CoreDBConstant.COREDB_Ressource_RES_PERF_VALUE,
			CoreDBConstant.COREDB_Ressource_RES_PERF_OCCURTIME };

	/**
	 * Parallel to PERF_COLUMNS, and likewise for the STATE and ATTR pairs: add reads the type at
	 * the same index, so each pair must keep the same length and order.
	 */
	private static final int[] PERF_TYPES = { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
			Types.INTEGER, Types.VARCHAR, Types.DOUBLE, Types.TIMESTAMP };

	private static final String[] STATE_COLUMNS = { CoreDBConstant.COREDB_Ressource_RES_STATE_ITEM_ID,
			CoreDBConstant.COREDB_Ressource_RES_STATE_ITEM_CODE, CoreDBConstant.COREDB_Ressource_RES_STATE_ITEM_NAME,
			CoreDBConstant.COREDB_Ressource_RES_STATE_ITEM_DESC, CoreDBConstant.COREDB_Ressource_RES_STATE_VALUE,
			CoreDBConstant.COREDB_Ressource_RES_STATE_DICT_NAME, CoreDBConstant.COREDB_Ressource_RES_STATE_OCCURTIME };

	private static final int[] STATE_TYPES = { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
			Types.VARCHAR, Types.VARCHAR, Types.TIMESTAMP };

	private static final String[] ATTR_COLUMNS = { CoreDBConstant.COREDB_Attribute_ATTR_ID,
			CoreDBConstant.COREDB_Attribute_ATTR_NAME, CoreDBConstant.COREDB_Attribute_ATTR_CODE,
			CoreDBConstant.COREDB_Attribute_ATTR_DATA_TYPE, CoreDBConstant.COREDB_Attribute_ATTR_DESCR,
			CoreDBConstant.COREDB_Attribute_ATTR_SORTIDX, CoreDBConstant.COREDB_Attribute_ATTR_VALUE,
			CoreDBConstant.COREDB_Attribute_ATTR_DISPLAY_VALUE };

	private static final int[] ATTR_TYPES = { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
			Types.VARCHAR, Types.INTEGER, Types.VARCHAR, Types.VARCHAR };

	/**
	 * No type array exists, so add reports every dictionary column as VARCHAR.
	 */
	private static final String[] DICT_COLUMNS = { CoreDBConstant.COREDB_Dictionary_TYPE_NAME,
			CoreDBConstant.COREDB_Dictionary_Reference_TYPE_ID, CoreDBConstant.COREDB_Dictionary_Reference_TYPE_NAME,
			CoreDBConstant.COREDB_Dictionary_Reference_TYPE_DESCR,
			CoreDBConstant.COREDB_Dictionary_RES_TYPE_STRUCTURE };

	/**
	 * Order matches the Object[] that queryReferences builds for each row.
	 */
	private static final String[] REF_COLUMNS = { CoreDBConstant.COREDB_REFERENCE_ID,
			CoreDBConstant.COREDB_REFERENCE_CODE, CoreDBConstant.COREDB_REFERENCE_CODE_PATH,
			CoreDBConstant.COREDB_REFERENCE_REFER_NAME, CoreDBConstant.COREDB_REFERENCE_ATTR_NAME,
			CoreDBConstant.COREDB_REFERENCE_TYPE_NAME, CoreDBConstant.COREDB_Ressource_Class_ID };

	private CoreDBConnection connection;

	/** 数据集名称 */
	private String set;

	/** 起点资源ID */
	private String resId;

	/** 类型ID或编码 */
	private String classId;

	/** 引用路径，为null时不按路径查询 */
	private List<String> paths;

	/** 引用方向 */
	private String referType;

	/** 引用属性ID */
	private String referAttr;

	/** 扩展属性列(属性编码) */
	private List<String> extendAttrs = new ArrayList<String>();

	/** 属性值条件 */
	private List<QueryFilter> attrFilters = new ArrayList<QueryFilter>();

	/** 本次执行读入的资源类型：ID -> {id, code, name, parent_id} */
	private Map<String, String[]> classes;

	public CoreDBQuery(CoreDBConnection connection) {
		this.connection = connection;
	}

	/**
	 * Sorts each filter as follows. A filter with no column or value goes back to the engine.
	 * REFERENCE_PATH, REFER_TYPE and EXTEND_ATTRIBUTE are taken with any operator. RES_ATTR_
	 * columns are kept for post-filtering. RES_ID, CLASS_ID and ATTRIBUTE/ATTR_ID are taken only
	 * with an equality operator. Everything else is returned. A later REFERENCE_PATH, REFER_TYPE
	 * or RES_ID filter replaces the earlier value, while extension codes and attribute filters
	 * accumulate across calls.
	 */
	public List<QueryFilter> pushFilters(List<QueryFilter> filters) {
		List<QueryFilter> rest = new ArrayList<QueryFilter>();
		for (QueryFilter filter : filters) {
			String column = ResultSetIterator.getColumnName(filter.getExpression());
			String value = filter.getValue();
			// A null operator counts as equality; otherwise the operator is trimmed and
			// lower-cased, so " EQ " also qualifies.
			boolean equal = filter.getOperator() == null
					|| Arrays.asList("=", "==", "eq").contains(filter.getOperator().trim().toLowerCase());
			if (column == null || value == null) {
				rest.add(filter);
			} else if (column.equalsIgnoreCase(CoreDBConstant.COREDB_Ressource_REFERENCE_PATH)) {
				// Empty pieces are dropped, so "A/b||B/c|" gives two paths; a value made only of
				// separators leaves an empty list, and an empty list makes resource and item
				// queries return no rows.
				paths = new ArrayList<String>();
				for (String path : value.split("\\|")) {
					if (path.trim().length() > 0)
						paths.add(path.trim());
				}
			} else if (column.equalsIgnoreCase(CoreDBConstant.COREDB_Ressource_REFER_TYPE)) {
				referType = value;
			} else if (column.equalsIgnoreCase(CoreDBConstant.COREDB_Ressource_EXTEND_ATTRIBUTE)) {
				for (String code : value.split("\\|")) {
					if (code.trim().length() > 0)
						extendAttrs.add(code.trim());
				}
			} else if (column.startsWith(CoreDBConstant.COREDB_Ressource_RES_ATTR_PREFIX)) {
				// Unlike the other column tests, the prefix test is case-sensitive, so a
				// lower-case res_attr_ column falls through and is returned to the engine.
				attrFilters.add(filter);
			} else if (equal && column.equalsIgnoreCase(CoreDBConstant.COREDB_Ressource_RES_ID)) {
				resId = value;
			} else if (equal && column.equalsIgnoreCase(CoreDBConstant.COREDB_Ressource_Class_ID)) {
				classId = value;
			} else if (equal && (column.equalsIgnoreCase(CoreDBConstant.COREDB_Ressource_ATTRIBUTE)
					|| column.equalsIgnoreCase(CoreDBConstant.COREDB_Attribute_ATTR_ID))) {
				referAttr = value;
			} else {
				rest.add(filter);
			}
		}
		return rest;
	}

	/**
	 * A null query is matched as an empty string and rejected; the captured name is lower-cased
	 * and must be one of the six set names.
	 */
	public void prepare(String queryText) throws OdaException {
		Matcher m = QUERY_PATTERN.matcher(queryText == null ? "" : queryText);
		String name = m.matches() ? m.group(1).toLowerCase() : null;
		if (name == null || !Arrays.asList(CoreDBConstant.COREDB_Resouce_Set, CoreDBConstant.COREDB_Performance_Set,
				CoreDBConstant.COREDB_Status_Set, CoreDBConstant.COREDB_Attribute_Set,
				CoreDBConstant.COREDB_Dictionary_Set, CoreDBConstant.COREDB_Reference_Set).contains(name))
			throw new OdaException("不支持的CoreDB查询：" + queryText);
		this.set = name;
	}

	/**
	 * Builds an empty result set only to reuse its columns; for the resource set these include the
	 * extension columns pushed so far, so the metadata depends on filters pushed before this call.
	 */
	public IResultSetMetaData getMetaData() throws OdaException {
		return newResultSet(new ArrayList<Object[]>()).getMetaData();
	}

	public IResultSet executeQuery() throws OdaException {
		Connection conn = connection.connect();
		try {
			// Must come before the dispatch, because findClass, descendants, ancestors, the
			// dictionary tree and the reference rows all read classes.
			classes = loadClasses(conn);
			List<Object[]> rows;
			// The performance, status and attribute sets all fall through to queryItems.
			if (CoreDBConstant.COREDB_Resouce_Set.equals(set))
				rows = queryResources(conn);
			else if (CoreDBConstant.COREDB_Dictionary_Set.equals(set))
				rows = queryDictionary(conn);
			else if (CoreDBConstant.COREDB_Reference_Set.equals(set))
				rows = queryReferences(conn);
			else
				rows = queryItems(conn);
			return newResultSet(rows);
		} catch (SQLException e) {
			OdaException odaEx = new OdaException("查询CoreDB失败：" + set + "，" + e.getMessage());
			// Keeps the SQLException as the cause so that the driver's error stays visible behind
			// the ODA error.
			odaEx.initCause(e);
			throw odaEx;
		} finally {
			// Runs even when a query fails; every row is already copied into the list, so no
			// cursor outlives the connection.
			CoreDBDataSourceUtil.closeConnection(conn);
		}
	}

	/**
	 * Column order must mirror select: resource-based sets list RES_COLUMNS, then the set's own
	 * columns, then REFERENCE_PATH, then, for the resource set only, one column per extension
	 * code. For example, resource with extensions ip|os gives RES_ID to CLASS_NAME,
	 * REFERENCE_PATH, ip, os.
	 */
	private ListResultSet newResultSet(List<Object[]> rows) {
		List<String> columns = new ArrayList<String>();
		List<Integer> types = new ArrayList<Integer>();
		if (CoreDBConstant.COREDB_Dictionary_Set.equals(set)) {
			add(columns, types, DICT_COLUMNS, null);
		} else if (CoreDBConstant.COREDB_Reference_Set.equals(set)) {
			add(columns, types, REF_COLUMNS, null);
		} else {
			add(columns, types, RES_COLUMNS, null);
			if (CoreDBConstant.COREDB_Performance_Set.equals(set))
				add(columns, types, PERF_COLUMNS, PERF_TYPES);
			else if (CoreDBConstant.COREDB_Status_Set.equals(set))
				add(columns, types, STATE_COLUMNS, STATE_TYPES);
			else if (CoreDBConstant.COREDB_Attribute_Set.equals(set))
				add(columns, types, ATTR_COLUMNS, ATTR_TYPES);
			add(columns, types, new String[] { CoreDBConstant.COREDB_Ressource_REFERENCE_PATH }, null);
			if (CoreDBConstant.COREDB_Resouce_Set.equals(set))
				add(columns, types, extendAttrs.toArray(new String[0]), null);
		}
		int[] typeArray = new int[types.size()];
		for (int i = 0; i < typeArray.length; i++)
			typeArray[i] = types.get(i);
		return new ListResultSet(columns.toArray(new String[0]), typeArray, rows);
	}

	private static void add(List<String> columns, List<Integer> types, String[] names, int[] nameTypes) {
		for (int i = 0; i < names.length; i++) {
			columns.add(names[i]);
			types.add(nameTypes == null ? Types.VARCHAR : nameTypes[i]);
		}
	}

	/**
	 * 资源数据集：按引用路径、按引用方向或按条件查询资源
	 */
	private List<Object[]> queryResources(Connection conn) throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		// Path mode applies unless REFER_TYPE is also given and no path contains a slash; in that
		// case the slash-free values are reference type ids for referencedIds. For example,
		// REFER_TYPE=target with REFERENCE_PATH=uses goes to referencedIds, while Host/disk stays
		// in path mode.
		if (paths != null && (referType == null || hasPath())) {
			for (String path : paths) {
				// The first segment is the class of the starting resources; each later segment is
				// one step.
				Set<String> ids = resolvePath(conn, Arrays.asList(path.split("/")));
				// Rows are tagged with the path that found them, so a resource reached by two
				// paths appears twice.
				rows.addAll(selectResources(conn, ids, path));
			}
		} else if (referType != null || referAttr != null) {
			rows.addAll(selectResources(conn, referencedIds(conn), null));
		} else {
			// A null id set means no id restriction, so without RES_ID every resource is read,
			// narrowed only by class and attribute filters.
			rows.addAll(selectResources(conn, resId == null ? null : single(resId), null));
		}
		return rows;
	}

	private boolean hasPath() {
		for (String path : paths) {
			if (path.indexOf('/') >= 0)
				return true;
		}
		return false;
	}

	/**
	 * 起点资源所引用(target)或引用起点资源(source)的资源ID；引用路径中不含/的值为引用类型
	 */
	private Set<String> referencedIds(Connection conn) throws SQLException {
		boolean source = CoreDBConstant.REFER_TYPE_SOURCE.equalsIgnoreCase(referType);
		// source returns the referring resources (v.res_id), and target returns the ids stored in
		// v.attr_value; only attributes with a ref_class_id count as references.
		StringBuilder sql = new StringBuilder("SELECT DISTINCT ").append(source ? "v.res_id" : "v.attr_value")
				.append(" FROM res_attr_value v JOIN res_attribute a ON a.id = v.attr_id WHERE a.ref_class_id IS NOT NULL");
		List<Object> params = new ArrayList<Object>();
		if (resId != null) {
			sql.append(source ? " AND v.attr_value = ?" : " AND v.res_id = ?");
			params.add(resId);
		}
		if (referAttr != null) {
			// The value may be an attribute id or code, so it is bound twice.
			sql.append(" AND (a.id = ? OR a.code = ?)");
			params.add(referAttr);
			params.add(referAttr);
		}
		if (paths != null && !paths.isEmpty()) {
			// Here the path values are reference type ids compared with a.ref_type_id; the isEmpty
			// check avoids an empty IN list.
			sql.append(" AND a.ref_type_id IN (").append(marks(paths.size())).append(")");
			params.addAll(paths);
		}
		// Target ids that name no existing resource drop out later through the res_object join in
		// selectResources.
		return selectIds(conn, sql.toString(), params);
	}

	/**
	 * 按ID集合(为null时不限)、类型及属性值条件查询资源行，带扩展属性列
	 */
	private List<Object[]> selectResources(Connection conn, Set<String> ids, String path) throws SQLException {
		// An empty set means a path or reference step found nothing, so no statement is run; null
		// means no id restriction.
		if (ids != null && ids.isEmpty())
			return new ArrayList<Object[]>();
		StringBuilder sql = new StringBuilder("SELECT ").append(RES_SELECT);
		List<Object> params = new ArrayList<Object>();
		// Each extension code adds a correlated subquery column after the five resource columns;
		// COALESCE prefers the display value of each row and MAX picks one value when there are
		// several. These parameters are added before the WHERE parameters because placeholders
		// bind by position.
		for (String code : extendAttrs) {
			sql.append(", (SELECT MAX(COALESCE(x.display_value, x.attr_value)) FROM res_attr_value x")
					.append(" JOIN res_attribute xa ON xa.id = x.attr_id WHERE x.res_id = o.id AND xa.code = ?)");
			params.add(code);
		}
		sql.append(" FROM res_object o JOIN res_class c ON c.id = o.class_id WHERE 1 = 1");
		appendIn(sql, params, "o.id", ids);
		appendClass(sql, params, "o.class_id", classId, false);
		sql.append(" ORDER BY o.id");
		// Width 5 makes select place the path at index 5 and the extension values from index 6, as
		// newResultSet declares.
		List<Object[]> rows = select(conn, sql.toString(), params, RES_COLUMNS.length, path);
		// Each RES_ATTR_ filter reads every value of its attribute code across all resources, then
		// removes rows whose resource has no passing value, so several filters combine as AND.
		for (QueryFilter filter : attrFilters) {
			List<Object> codeParams = new ArrayList<Object>();
			// Strips the prefix to get the attribute code; for example, RES_ATTR_os becomes os.
			codeParams.add(ResultSetIterator.getColumnName(filter.getExpression()).substring(
					CoreDBConstant.COREDB_Ressource_RES_ATTR_PREFIX.length()));
			Map<Object, List<Object>> values = new HashMap<Object, List<Object>>();
			for (Object[] v : select(conn, "SELECT x.res_id, x.attr_value, x.display_value FROM res_attr_value x"
					+ " JOIN res_attribute xa ON xa.id = x.attr_id WHERE xa.code = ?", codeParams, 3, null)) {
				if (!values.containsKey(v[0]))
					values.put(v[0], new ArrayList<Object>());
				// Both the raw value and the display value, when present, are candidates for the
				// comparison.
				values.get(v[0]).add(v[1]);
				if (v[2] != null)
					values.get(v[0]).add(v[2]);
			}
			for (Iterator<Object[]> it = rows.iterator(); it.hasNext();) {
				// Index 0 of a resource row is RES_ID, the key of the values map.
				if (!matches(values.get(it.next()[0]), filter))
					it.remove();
			}
		}
		return rows;
	}

	/** 属性值或显示值之一满足条件(与引擎同样比较)；资源没有该属性时按空值判断 */
	private static boolean matches(List<Object> values, QueryFilter filter) {
		if (values == null)
			return OperatorUtil.match(null, filter.getOperator(), filter.getValue());
		for (Object value : values) {
			if (OperatorUtil.match(value, filter.getOperator(), filter.getValue()))
				return true;
		}
		return false;
	}

	/**
	 * 性能、状态、属性数据集：仅给类型时为该类型(含继承)的项定义，否则为资源的项值
	 */
	private List<Object[]> queryItems(Connection conn) throws SQLException {
		// Only a class, with no resource and no path, lists item definitions; for example, status
		// with CLASS_ID=Host lists the state items of Host and its ancestors.
		if (resId == null && classId != null && paths == null)
			return selectItems(conn, null, null, null, true);
		if (paths == null)
			return selectItems(conn, resId == null ? null : single(resId), null, null, false);
		List<Object[]> rows = new ArrayList<Object[]>();
		for (String path : paths) {
			List<String> segments = Arrays.asList(path.split("/"));
			// The last segment is the item code: Host/disk/usage resolves Host/disk and reads item
			// usage, while a single segment such as usage reads that item on RES_ID or on every
			// resource.
			String item = segments.get(segments.size() - 1);
			Set<String> ids = segments.size() == 1 ? (resId == null ? null : single(resId))
					: resolvePath(conn, segments.subList(0, segments.size() - 1));
			rows.addAll(selectItems(conn, ids, item, path, false));
		}
		return rows;
	}

	/**
	 * Builds one statement whose select list is RES_COLUMNS followed by the set's columns, so
	 * width is their combined count. Definitions read the item table joined to its class and fill
	 * the value columns with NULL. Values join the value table to its item, resource and class.
	 */
	private List<Object[]> selectItems(Connection conn, Set<String> ids, String itemCode, String path,
			boolean definitions) throws SQLException {
		if (ids != null && ids.isEmpty())
			return new ArrayList<Object[]>();
		StringBuilder sql = new StringBuilder("SELECT ");
		List<Object> params = new ArrayList<Object>();
		int width;
		if (CoreDBConstant.COREDB_Performance_Set.equals(set)) {
			width = RES_COLUMNS.length + PERF_COLUMNS.length;
			sql.append(definitions ? NULL_RES_SELECT : RES_SELECT)
					.append(", i.id, i.code, i.name, i.descr, i.decimal_size, i.value_unit");
			if (definitions)
				sql.append(", NULL, NULL FROM perf_item i JOIN res_class c ON c.id = i.class_id WHERE 1 = 1");
			else
				sql.append(", v.perf_value, v.occur_time FROM perf_value v JOIN perf_item i ON i.id = v.item_id")
						.append(" JOIN res_object o ON o.id = v.res_id JOIN res_class c ON c.id = o.class_id WHERE 1 = 1");
		} else if (CoreDBConstant.COREDB_Status_Set.equals(set)) {
			width = RES_COLUMNS.length + STATE_COLUMNS.length;
			sql.append(definitions ? NULL_RES_SELECT : RES_SELECT).append(", i.id, i.code, i.name, i.descr");
			if (definitions)
				sql.append(", NULL, NULL, NULL FROM state_item i JOIN res_class c ON c.id = i.class_id WHERE 1 = 1");
			else
				sql.append(", v.state_value, COALESCE(d.dict_name, v.state_value), v.occur_time FROM state_value v")
						.append(" JOIN state_item i ON i.id = v.item_id")
						.append(" LEFT JOIN state_dict d ON d.item_id = v.item_id AND d.state_value = v.state_value")
						.append(" JOIN res_object o ON o.id = v.res_id JOIN res_class c ON c.id = o.class_id WHERE 1 = 1");
		} else {
			width = RES_COLUMNS.length + ATTR_COLUMNS.length;
			sql.append(definitions ? NULL_RES_SELECT : RES_SELECT)
					.append(", i.id, i.name, i.code, i.data_type, i.descr, i.sort_idx");
			if (definitions)
				sql.append(", NULL, NULL FROM res_attribute i JOIN res_class c ON c.id = i.class_id WHERE 1 = 1");
			else
				sql.append(", v.attr_value, COALESCE(v.display_value, t.name) FROM res_attr_value v")
						.append(" JOIN res_attribute i ON i.id = v.attr_id")
						.append(" LEFT JOIN res_object t ON i.ref_class_id IS NOT NULL AND t.id = v.attr_value")
						.append(" JOIN res_object o ON o.id = v.res_id JOIN res_class c ON c.id = o.class_id WHERE 1 = 1");
			// Applies only to the attribute set and compares ids only; the parameter goes in
			// before the class and id conditions to keep positional binding in step with the SQL.
			if (referAttr != null) {
				sql.append(" AND i.id = ?");
				params.add(referAttr);
			}
		}
		if (definitions) {
			// Definitions match the class and its ancestors, so inherited items appear; values
			// match the class and its subclasses, so resources of subtypes appear.
			appendClass(sql, params, "i.class_id", classId, true);
		} else {
			appendIn(sql, params, "o.id", ids);
			appendClass(sql, params, "o.class_id", classId, false);
		}
		if (itemCode != null) {
			sql.append(" AND i.code = ?");
			params.add(itemCode);
		}
		if (CoreDBConstant.COREDB_Attribute_Set.equals(set))
			sql.append(definitions ? " ORDER BY i.sort_idx, i.code" : " ORDER BY o.id, i.sort_idx, i.code, v.seq");
		else
			sql.append(definitions ? " ORDER BY i.code" : " ORDER BY o.id, i.code");
		return select(conn, sql.toString(), params, width, path);
	}

	/**
	 * 字典数据集；库中没有RES_TYPE类别时，由资源类型生成类型树(XML)
	 */
	private List<Object[]> queryDictionary(Connection conn) throws SQLException {
		List<Object[]> rows = select(conn, "SELECT dict_type, dict_id, dict_name, dict_descr, dict_value"
				+ " FROM coredb_dictionary ORDER BY dict_type, dict_id", new ArrayList<Object>(), DICT_COLUMNS.length,
				null);
		// If any RES_TYPE row already exists, the table is returned as is and no tree is
		// generated.
		for (Object[] row : rows) {
			if (CoreDBConstant.COREDB_Dictionary_RES_TYPE.equals(row[0]))
				return rows;
		}
		Element root = DocumentHelper.createElement("node");
		for (String[] clz : classes.values()) {
			// Classes with no parent, or with a parent missing from res_class, become top-level
			// nodes under the root node element.
			if (clz[3] == null || !classes.containsKey(clz[3]))
				addClassNode(root, clz);
		}
		// Appended as a single row whose id is the root class id and whose value is the nested
		// node XML carrying id, code and name attributes.
		rows.add(new Object[] { CoreDBConstant.COREDB_Dictionary_RES_TYPE, CoreDBConstant.COREDB_ROOT_CLASS_ID,
				"资源类型", null, root.asXML() });
		return rows;
	}

	private void addClassNode(Element parent, String[] clz) {
		// Each call scans all classes for those whose parent_id is this id and recurses into them.
		Element node = parent.addElement("node").addAttribute("id", clz[0]).addAttribute("code", clz[1])
				.addAttribute("name", clz[2]);
		for (String[] child : classes.values()) {
			if (clz[0].equals(child[3]))
				addClassNode(node, child);
		}
	}

	/**
	 * 引用关系数据集：类型(含继承)的引用属性(X/a.T)及引用该类型的属性(X/C.a)；不给类型时为所有引用属性
	 */
	private List<Object[]> queryReferences(Connection conn) throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		// CLASS_ID may be an id or a code; an unknown class yields no rows.
		String[] clz = classId == null ? null : findClass(classId);
		if (classId != null && clz == null)
			return rows;
		String sql = "SELECT a.id, a.code, a.name, a.class_id, a.ref_class_id, d.dict_name FROM res_attribute a"
				+ " LEFT JOIN coredb_dictionary d ON d.dict_type = ? AND d.dict_id = a.ref_type_id"
				+ " WHERE a.ref_class_id IS NOT NULL ORDER BY a.sort_idx, a.code";
		List<Object> params = new ArrayList<Object>();
		params.add(CoreDBConstant.COREDB_Dictionary_REFER_TYPE);
		List<Object[]> attrs = select(conn, sql, params, 6, null);
		// ancestors includes the class itself, so attributes defined on the class and those
		// inherited from its parents both count.
		Set<String> ancestors = clz == null ? null : ancestors(clz[0]);
		for (Object[] attr : attrs) {
			// Attributes whose owner or target class is missing from res_class are skipped.
			String[] owner = classes.get(attr[3]);
			String[] target = classes.get(attr[4]);
			if (owner == null || target == null)
				continue;
			// Outgoing row: with a class given, CODE_PATH and CLASS_ID use the queried class even
			// when an ancestor defines the attribute; for example, Server inheriting os to OS
			// gives Server/os.OS.
			if (clz == null || ancestors.contains(owner[0])) {
				String[] from = clz == null ? owner : clz;
				// REFER_NAME receives the target class name, REFER_ATTR_NAME the attribute name,
				// and REFER_TYPE_NAME the dictionary name.
				rows.add(new Object[] { attr[0], attr[1], from[1] + "/" + attr[1] + "." + target[1], target[2], attr[2],
						attr[5], from[0] });
			}
			// Incoming row, in the owner.attribute form that resolvePath reads as a reverse step;
			// an attribute both owned by and pointing into the class's ancestry yields both rows.
			if (clz != null && ancestors.contains(target[0])) {
				rows.add(new Object[] { attr[0], attr[1], clz[1] + "/" + owner[1] + "." + attr[1], owner[2], attr[2],
						attr[5], clz[0] });
			}
		}
		return rows;
	}

	/**
	 * 从起点资源(未给RES_ID时为所有资源)沿路径各段求得的资源ID
	 */
	private Set<String> resolvePath(Connection conn, List<String> segments) throws SQLException {
		// Starts from RES_ID or from every resource, kept only if the resource is of the first
		// segment's class or a subclass.
		Set<String> current = keepClass(conn, resId == null ? null : single(resId), segments.get(0));
		// Stops as soon as a step leaves no resources.
		for (int i = 1; i < segments.size() && !current.isEmpty(); i++) {
			String step = segments.get(i);
			int dot = step.indexOf('.');
			// A leading dot gives index 0, so a step such as ".a" is handled whole in the branches
			// below.
			if (dot > 0) {
				String left = step.substring(0, dot);
				String right = step.substring(dot + 1);
				String[] clz = findClass(left);
				// "C.a" is a reverse step when C is a known class and a is a reference attribute
				// in C's ancestry or descendants; otherwise the step is read as "a.C", forward
				// through a and then kept to class C.
				if (clz != null && isAttributeOf(conn, right, clz[0])) {
					current = reverse(conn, current, right, descendants(clz[0]));
				} else {
					current = keepClass(conn, forward(conn, current, left), right);
				}
			} else if (isAttributeOf(conn, step, null)) {
				current = forward(conn, current, step);
			} else {
				current = keepClass(conn, current, step);
			}
		}
		return current;
	}

	/**
	 * 编码为code的引用属性是否存在；给出类型时须定义在该类型的祖先或子孙类型上
	 */
	private boolean isAttributeOf(Connection conn, String code, String clzId) throws SQLException {
		List<Object> params = new ArrayList<Object>();
		params.add(code);
		// Owner classes of reference attributes with this code.
		Set<String> owners = selectIds(conn,
				"SELECT DISTINCT class_id FROM res_attribute WHERE code = ? AND ref_class_id IS NOT NULL", params);
		if (clzId == null)
			return !owners.isEmpty();
		// ancestors returns a new set, so adding the descendants to it changes no other state.
		Set<String> related = ancestors(clzId);
		related.addAll(descendants(clzId));
		owners.retainAll(related);
		return !owners.isEmpty();
	}

	/** 正向：ids的引用属性code所指的资源 */
	private Set<String> forward(Connection conn, Set<String> ids, String code) throws SQLException {
		// Joining res_object drops stored values that point at no existing resource.
		StringBuilder sql = new StringBuilder("SELECT DISTINCT t.id FROM res_attr_value v JOIN res_attribute a")
				.append(" ON a.id = v.attr_id JOIN res_object t ON t.id = v.attr_value")
				.append(" WHERE a.code = ? AND a.ref_class_id IS NOT NULL");
		List<Object> params = new ArrayList<Object>();
		params.add(code);
		appendIn(sql, params, "v.res_id", ids);
		return selectIds(conn, sql.toString(), params);
	}

	/** 反向：类型在classIds中、其引用属性code指向ids的资源 */
	private Set<String> reverse(Connection conn, Set<String> ids, String code, Set<String> classIds)
			throws SQLException {
		StringBuilder sql = new StringBuilder("SELECT DISTINCT s.id FROM res_attr_value v JOIN res_attribute a")
				.append(" ON a.id = v.attr_id JOIN res_object s ON s.id = v.res_id")
				.append(" WHERE a.code = ? AND a.ref_class_id IS NOT NULL");
		List<Object> params = new ArrayList<Object>();
		params.add(code);
		appendIn(sql, params, "v.attr_value", ids);
		// Keeps only referring resources of the given classes.
		appendIn(sql, params, "s.class_id", classIds);
		return selectIds(conn, sql.toString(), params);
	}

	/** ids(为null时为所有资源)中属于类型clzRef(含子类型)的资源 */
	private Set<String> keepClass(Connection conn, Set<String> ids, String clzRef) throws SQLException {
		// Returns the same empty set instead of running a query.
		if (ids != null && ids.isEmpty())
			return ids;
		StringBuilder sql = new StringBuilder("SELECT o.id FROM res_object o WHERE 1 = 1");
		List<Object> params = new ArrayList<Object>();
		appendIn(sql, params, "o.id", ids);
		appendClass(sql, params, "o.class_id", clzRef, false);
		return selectIds(conn, sql.toString(), params);
	}

	/**
	 * 类型条件：type为子孙类型(资源)或祖先类型(项定义继承)；未知类型不匹配任何行
	 */
	private void appendClass(StringBuilder sql, List<Object> params, String column, String clzRef,
			boolean inherited) {
		if (clzRef == null)
			return;
		String[] clz = findClass(clzRef);
		if (clz == null) {
			// An unknown class id or code matches no row, instead of being ignored.
			sql.append(" AND 1 = 0");
			return;
		}
		appendIn(sql, params, column, inherited ? ancestors(clz[0]) : descendants(clz[0]));
	}

	private static void appendIn(StringBuilder sql, List<Object> params, String column, Collection<String> values) {
		if (values == null)
			return;
		// An empty collection becomes 1 = 0, because IN () is not valid SQL.
		if (values.isEmpty()) {
			sql.append(" AND 1 = 0");
			return;
		}
		// For example, three values give " AND o.id IN (?, ?, ?)" and append the three values in
		// iteration order.
		sql.append(" AND ").append(column).append(" IN (").append(marks(values.size())).append(")");
		params.addAll(values);
	}

	/**
	 * Returns an empty string for zero; callers check for an empty collection first.
	 */
	private static String marks(int count) {
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < count; i++)
			marks.append(i == 0 ? "?" : ", ?");
		return marks.toString();
	}

	/**
	 * Returns a mutable LinkedHashSet so that descendants and ancestors can add to it.
	 */
	private static Set<String> single(String id) {
		Set<String> ids = new LinkedHashSet<String>();
		ids.add(id);
		return ids;
	}

	/**
	 * Ordered by code; the LinkedHashMap keeps that order for findClass's code fallback and for
	 * child order in the generated tree. The casts require every column to come back as a string.
	 */
	private Map<String, String[]> loadClasses(Connection conn) throws SQLException {
		Map<String, String[]> map = new LinkedHashMap<String, String[]>();
		for (Object[] row : select(conn, "SELECT id, code, name, parent_id FROM res_class ORDER BY code",
				new ArrayList<Object>(), 4, null)) {
			map.put((String) row[0], new String[] { (String) row[0], (String) row[1], (String) row[2],
					(String) row[3] });
		}
		return map;
	}

	/** 按ID，再按编码(不区分大小写)查找类型 */
	private String[] findClass(String ref) {
		// An exact id comes first, then id or code ignoring case; for example, host finds the
		// class with code Host.
		if (classes.containsKey(ref))
			return classes.get(ref);
		for (String[] clz : classes.values()) {
			if (clz[0].equalsIgnoreCase(ref) || clz[1].equalsIgnoreCase(ref))
				return clz;
		}
		return null;
	}

	/** 类型及其所有子孙类型 */
	private Set<String> descendants(String clzId) {
		Set<String> ids = single(clzId);
		boolean added = true;
		// Repeats whole passes until none adds an id, so children listed before their parent are
		// still picked up.
		while (added) {
			added = false;
			for (String[] clz : classes.values()) {
				if (clz[3] != null && ids.contains(clz[3]) && ids.add(clz[0]))
					added = true;
			}
		}
		return ids;
	}

	/** 类型及其所有祖先类型 */
	private Set<String> ancestors(String clzId) {
		Set<String> ids = single(clzId);
		String[] clz = classes.get(clzId);
		// add returns false on an id already seen, which ends the walk if parents form a loop; a
		// parent missing from classes is added and ends it too.
		while (clz != null && clz[3] != null && ids.add(clz[3]))
			clz = classes.get(clz[3]);
		return ids;
	}

	private Set<String> selectIds(Connection conn, String sql, List<Object> params) throws SQLException {
		Set<String> ids = new LinkedHashSet<String>();
		for (Object[] row : select(conn, sql, params, 1, null))
			ids.add(row[0] == null ? null : row[0].toString());
		ids.remove(null);
		return ids;
	}

	/**
	 * 执行SQL读入各行：前width列原位放入，第width+1列为path(REFERENCE_PATH)，其后为SQL的其余列(扩展属性列)
	 */
	private List<Object[]> select(Connection conn, String sql, List<Object> params, int width, String path)
			throws SQLException {
		if (logger.isDebugEnabled())
			logger.debug("CoreDB SQL: " + sql + " " + params);
		List<Object[]> rows = new ArrayList<Object[]>();
		// Row layout: SQL columns before width keep their index, path goes at width, and later SQL
		// columns shift up by one. For example, width 5 and 7 SQL columns give 8 slots, with the
		// path at 5 and SQL columns 6 and 7 at 7 and 8.
		PreparedStatement statement = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.size(); i++)
				statement.setObject(i + 1, params.get(i));
			ResultSet rs = statement.executeQuery();
			int count = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				Object[] row = new Object[count + 1];
				for (int i = 0; i < count; i++) {
					Object value = rs.getObject(i + 1);
					if (value instanceof Clob)
						value = ((Clob) value).getSubString(1, (int) ((Clob) value).length());
					row[i < width ? i : i + 1] = value;
				}
				row[width] = path;
				rows.add(row);
			}
		} finally {
			// Closing the statement also closes its JDBC ResultSet.
			statement.close();
		}
		return rows;
	}

	/**
	 * Nothing to release here, because executeQuery closes its own connection.
	 */
	public void close() throws OdaException {
	}
}
