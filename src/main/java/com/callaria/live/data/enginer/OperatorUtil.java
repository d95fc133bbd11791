/*
 * Decides whether one value satisfies one filter condition. The operator is normalised first by
 * trimming, lower-casing and collapsing inner whitespace, so "IS   NOT NULL" is accepted. The
 * value is turned into text by ResultSetIterator.format. Equality and in try a numeric comparison
 * before falling back to text, like is turned into a regular expression, and the ordering
 * operators are passed to the other OperatorUtil.
 */
package com.callaria.live.data.enginer;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 过滤条件操作符；比较大小交给com.callaria.live.util.OperatorUtil
 */
public class OperatorUtil {
	private static final Log logger = LogFactory.getLog(OperatorUtil.class);

	public static final String FILTER_OPERATOR_EQUAL = "=";

	public static final String FILTER_OPERATOR_NOT_EQUAL = "!=";

	public static final String FILTER_OPERATOR_LIKE = "like";

	public static final String FILTER_OPERATOR_IN = "in";

	public static final String FILTER_OPERATOR_IS_NULL = "is null";

	public static final String FILTER_OPERATOR_IS_NOT_NULL = "is not null";

	/**
	 * add returns true only the first time an operator is seen, so each unknown operator is warned
	 * about once; the set only grows.
	 */
	private static final Set<String> loggedOperators = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * 判断值是否满足条件。值以文本比较(日期为yyyy-MM-dd HH:mm:ss)，两边都是数值时按数值比较；
	 * like用%和_通配(不区分大小写)，没有通配符时为包含；in的值以","或"|"分隔；未知操作符不匹配。
	 */
	public static boolean match(Object actual, String operator, String expected) {
		// A null operator is treated as equality.
		String op = operator == null ? FILTER_OPERATOR_EQUAL : operator.trim().toLowerCase().replaceAll("\\s+", " ");
		String text = ResultSetIterator.format(actual);
		// The null checks run before null text is replaced by "", so an empty string counts as
		// null: "" is null, " " is not.
		if (op.equals(FILTER_OPERATOR_IS_NULL))
			return text == null || text.length() == 0;
		if (op.equals(FILTER_OPERATOR_IS_NOT_NULL))
			return text != null && text.length() > 0;
		if (text == null)
			text = "";
		if (expected == null)
			expected = "";
		// Aliases: == and eq mean equal; <> and ne mean not equal.
		if (op.equals(FILTER_OPERATOR_EQUAL) || op.equals("==") || op.equals("eq"))
			return isEqual(text, expected);
		if (op.equals(FILTER_OPERATOR_NOT_EQUAL) || op.equals("<>") || op.equals("ne"))
			return !isEqual(text, expected);
		if (op.equals(">") || op.equals("gt"))
			return com.callaria.live.util.OperatorUtil.operator(text, ">", expected);
		if (op.equals(">=") || op.equals("ge"))
			return com.callaria.live.util.OperatorUtil.operator(text, ">=", expected);
		if (op.equals("<") || op.equals("lt"))
			return com.callaria.live.util.OperatorUtil.operator(text, "<", expected);
		if (op.equals("<=") || op.equals("le"))
			return com.callaria.live.util.OperatorUtil.operator(text, "<=", expected);
		if (op.equals(FILTER_OPERATOR_LIKE))
			return isLike(text, expected);
		if (op.equals(FILTER_OPERATOR_IN)) {
			// Splits on commas and pipes and trims each piece, so "1, 2|3" checks 1, 2 and 3.
			// Numeric comparison applies, so "2.0" matches an item "2".
			for (String item : expected.split("[,|]")) {
				if (isEqual(text, item.trim()))
					return true;
			}
			return false;
		}
		if (loggedOperators.add(op))
			logger.warn("不支持的过滤操作符：" + operator);
		return false;
	}

	private static boolean isEqual(String text, String expected) {
		try {
			// Numeric comparison first: "10" and "10.00" are equal because compareTo ignores
			// scale. If either side is not a number, the untrimmed texts must match exactly, so
			// "a" and "A" differ.
			return new BigDecimal(text.trim()).compareTo(new BigDecimal(expected.trim())) == 0;
		} catch (NumberFormatException e) {
			return text.equals(expected);
		}
	}

	private static boolean isLike(String text, String pattern) {
		// Without wildcards the check is a case-insensitive substring test, so "abc" like "B" is
		// true.
		if (pattern.indexOf('%') < 0 && pattern.indexOf('_') < 0)
			return text.toLowerCase().contains(pattern.toLowerCase());
		StringBuilder regex = new StringBuilder();
		StringBuilder literal = new StringBuilder();
		for (char c : pattern.toCharArray()) {
			// Literal runs between wildcards are quoted, so characters like "." or "(" match only
			// themselves. For example, "a_c%" becomes quote(a) . quote(c) .* and matches "abcdef";
			// % and _ cannot be escaped.
			if (c == '%' || c == '_') {
				if (literal.length() > 0)
					regex.append(Pattern.quote(literal.toString()));
				literal.setLength(0);
				regex.append(c == '%' ? ".*" : ".");
			} else {
				literal.append(c);
			}
		}
		if (literal.length() > 0)
			regex.append(Pattern.quote(literal.toString()));
		// matches requires the whole text to fit, unlike the substring test above; DOTALL lets %
		// and _ match line breaks too.
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(text).matches();
	}
}
