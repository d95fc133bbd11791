/*
 * Reads the current row of an ODA result set, either as formatted text or as raw objects.
 * getColumnName decides whether an expression is a plain column reference. If it is not, evaluate
 * runs it as JavaScript with Rhino in a fresh per-call scope built over one shared standard scope.
 * Compiled scripts are cached statically by their source text and reused by every instance.
 */
package com.callaria.live.data.enginer;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

/**
 * 结果集迭代器：按列名取值；row["X"]、row['X']、row.X或列名直接取列，其他表达式以JavaScript计算(row为当前行)
 */
public class ResultSetIterator {

	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Matches row["X"] or row['X'] with optional spaces. The name lands in group 1 for double
	 * quotes or group 2 for single quotes.
	 */
	private static final Pattern ROW_BRACKET = Pattern.compile("^\\s*row\\s*\\[\\s*(?:\"([^\"]*)\"|'([^']*)')\\s*\\]\\s*$");

	private static final Pattern ROW_DOT = Pattern.compile("^\\s*row\\.([A-Za-z_$][\\w$]*)\\s*$");

	/**
	 * A bare name has no whitespace, brackets, quotes, dots or operator characters. For example,
	 * STATUS matches, but price*2 and a.b do not.
	 */
	private static final Pattern BARE_NAME = Pattern.compile("^[^\\s()\\[\\]'\"+\\-*/%<>=!&|?:,;.]+$");

	private static final Map<String, Script> scripts = new ConcurrentHashMap<String, Script>();

	private static ScriptableObject sharedScope;

	private IResultSet resultSet;

	public ResultSetIterator(IResultSet resultSet) {
		this.resultSet = resultSet;
	}

	public boolean next() throws OdaException {
		return resultSet.next();
	}

	/**
	 * 取当前行某列的文本值；SQL NULL返回null，不存在的列抛出OdaException
	 */
	public String getResultSetValue(String column) throws OdaException {
		// When the text is not a plain column reference, it is passed to getObject exactly as
		// written.
		String name = getColumnName(column);
		return format(resultSet.getObject(name == null ? column : name));
	}

	/**
	 * 取表达式的值：列引用返回原始对象(不存在的列返回null)，否则按JavaScript计算
	 */
	public Object getValue(String expression) throws OdaException {
		if (expression == null)
			return null;
		String name = getColumnName(expression);
		if (name != null)
			return findColumn(name) > 0 ? resultSet.getObject(name) : null;
		return evaluate(expression);
	}

	/**
	 * 列序号(从1开始)，不存在返回0
	 */
	private int findColumn(String name) {
		try {
			if (resultSet instanceof ListResultSet)
				return ((ListResultSet) resultSet).indexOf(name) + 1;
			return resultSet.findColumn(name);
		} catch (OdaException e) {
			return 0;
		}
	}

	private Object evaluate(String expression) throws OdaException {
		Context cx = Context.enter();
		try {
			cx.setOptimizationLevel(-1);
			// Each call gets its own top-level object that inherits the standard objects, so any
			// variables an expression declares stay within this call.
			Scriptable scope = cx.newObject(getSharedScope(cx));
			scope.setPrototype(getSharedScope(cx));
			scope.setParentScope(null);
			Scriptable row = cx.newObject(scope);
			IResultSetMetaData metaData = resultSet.getMetaData();
			for (int i = 1; i <= metaData.getColumnCount(); i++) {
				Object value = resultSet.getObject(i);
				// Numbers become doubles so scripts see ordinary JavaScript numbers. Strings and
				// booleans pass through unchanged, and other objects such as dates are wrapped for
				// script access.
				if (value instanceof Number)
					value = Double.valueOf(((Number) value).doubleValue());
				else if (value != null && !(value instanceof String) && !(value instanceof Boolean))
					value = Context.javaToJS(value, scope);
				ScriptableObject.putProperty(row, metaData.getColumnName(i), value);
			}
			ScriptableObject.putProperty(scope, "row", row);
			Script script = scripts.get(expression);
			if (script == null) {
				script = cx.compileString(expression, "expression", 1, null);
				scripts.put(expression, script);
			}
			Object result = script.exec(cx, scope);
			// Results are turned back into Java values: undefined becomes null, wrapped Java
			// objects are unwrapped, and JavaScript strings become String.
			if (result == null || result instanceof Undefined)
				return null;
			if (result instanceof Wrapper)
				return ((Wrapper) result).unwrap();
			if (result instanceof CharSequence)
				return result.toString();
			return result;
		} catch (RhinoException e) {
			OdaException odaEx = new OdaException("表达式计算失败：" + expression + "，" + e.getMessage());
			odaEx.initCause(e);
			throw odaEx;
		} finally {
			// Every Context.enter needs a matching exit on the same thread, even when evaluation
			// throws.
			Context.exit();
		}
	}

	private static synchronized ScriptableObject getSharedScope(Context cx) {
		if (sharedScope == null)
			sharedScope = cx.initStandardObjects(null, true);
		return sharedScope;
	}

	/**
	 * 表达式所引用的列名；不是单纯列引用时返回null
	 */
	public static String getColumnName(String expression) {
		if (expression == null)
			return null;
		Matcher m = ROW_BRACKET.matcher(expression);
		if (m.matches())
			return m.group(1) != null ? m.group(1) : m.group(2);
		m = ROW_DOT.matcher(expression);
		if (m.matches())
			return m.group(1);
		String trimmed = expression.trim();
		// Leading digits are excluded so that a literal like 100 is evaluated rather than read as
		// a column. For example, row.total gives total, and row["A"] + 1 gives null.
		if (BARE_NAME.matcher(trimmed).matches() && !trimmed.matches("^[0-9].*"))
			return trimmed;
		return null;
	}

	/**
	 * 值的文本形式：日期为yyyy-MM-dd HH:mm:ss，BigDecimal不用科学计数法，null仍为null
	 */
	public static String format(Object value) {
		if (value == null)
			return null;
		// This also covers java.sql.Date and Timestamp, which extend java.util.Date. A new
		// formatter is made per call because SimpleDateFormat instances must not be shared across
		// threads.
		if (value instanceof java.util.Date)
			return new SimpleDateFormat(DATE_FORMAT).format((java.util.Date) value);
		// toPlainString turns 1E+3 into 1000 instead of scientific notation.
		if (value instanceof BigDecimal)
			return ((BigDecimal) value).toPlainString();
		return value.toString();
	}
}
