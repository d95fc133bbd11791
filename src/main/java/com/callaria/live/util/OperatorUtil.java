/*
 * Evaluates comparison and arithmetic operators on loosely typed values. Both operands are turned
 * into strings, then parsed as int, then as double, with a plain string fallback last. operator
 * and calculate map an operator symbol to these helpers. An unsupported symbol gives false or an
 * empty string.
 */
package com.callaria.live.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class OperatorUtil {
	public static boolean operator(Object obj1, String method, Object obj2) {
		// A null left operand makes every comparison false, even "!=", before the operator is
		// looked at.
		if (obj1 == null)
			return false;
		if (method.equals("=="))
			return isEquals(obj1, obj2);
		if (method.equals(">"))
			return isThan(obj1, obj2);
		if (method.equals(">="))
			return isThanEqual(obj1, obj2);
		if (method.equals("<"))
			return isLessThan(obj1, obj2);
		if (method.equals("<="))
			return isLessThanEqual(obj1, obj2);
		if (method.equals("!="))
			return !isEquals(obj1, obj2);
		return false;
	}

	public static boolean isEquals(Object obj1, Object obj2) {
		// Comparison is by text, so Integer 1 equals "1", but "1.0" does not equal "1". A null
		// obj2 equals the string "null".
		return String.valueOf(obj1).equals(String.valueOf(obj2));
	}

	/**
	 * 将String类型转为值对比类型，若转型异常，就直接转为字符串对比
	 */
	public static boolean isThan(Object obj1, Object obj2) {
		try {
			// Integers compare by value first, so "10" > "9" is true. "10.5" fails int parsing and
			// is compared as a double. If either side is not a number, string order decides, so
			// "10" > "9a" is false because '1' sorts before '9'. The other three comparisons use
			// the same fallback.
			return (Integer.valueOf(String.valueOf(obj1))
					.compareTo(Integer.valueOf(String.valueOf(obj2)))) > 0;
		} catch (NumberFormatException e) {
			try {
				return (Double.valueOf(String.valueOf(obj1))
						.compareTo(Double.valueOf(String.valueOf(obj2)))) > 0;
			} catch (NumberFormatException e1) {
				return String.valueOf(obj1).compareTo(String.valueOf(obj2)) > 0;
			}
		}
	}

	public static boolean isThanEqual(Object obj1, Object obj2) {
		try {
			return (Integer.valueOf(String.valueOf(obj1))
					.compareTo(Integer.valueOf(String.valueOf(obj2)))) >= 0;
		} catch (NumberFormatException e) {
			try {

				return (Double.valueOf(String.valueOf(obj1))
						.compareTo(Double.valueOf(String.valueOf(obj2)))) >= 0;
			} catch (NumberFormatException e1) {
				return String.valueOf(obj1).compareTo(String.valueOf(obj2)) >= 0;
			}
		}
	}

	public static boolean isLessThan(Object obj1, Object obj2) {
		try {

			return (Integer.valueOf(String.valueOf(obj1))
					.compareTo(Integer.valueOf(String.valueOf(obj2)))) < 0;
		} catch (NumberFormatException e) {
			try {
				return (Double.valueOf(String.valueOf(obj1))
						.compareTo(Double.valueOf(String.valueOf(obj2)))) < 0;
			} catch (NumberFormatException e1) {
				return String.valueOf(obj1).compareTo(String.valueOf(obj2)) < 0;
			}
		}
	}

	public static boolean isLessThanEqual(Object obj1, Object obj2) {
		try {

			return (Integer.valueOf(String.valueOf(obj1))
					.compareTo(Integer.valueOf(String.valueOf(obj2)))) <= 0;
		} catch (NumberFormatException e) {
			try {
				return (Double.valueOf(String.valueOf(obj1))
						.compareTo(Double.valueOf(String.valueOf(obj2)))) <= 0;
			} catch (NumberFormatException e1) {
				return String.valueOf(obj1).compareTo(String.valueOf(obj2)) <= 0;
			}
		}
	}

	/**
	 * 根据某个运算符进行运算，不支持的运算符返回空字符串
	 */
	public static Object calculate(Object obj1, String method, Object obj2) {
		if (method.equals("+"))
			return add(obj1, obj2);
		if (method.equals("-"))
			return sub(obj1, obj2);
		if (method.equals("*"))
			return mul(obj1, obj2);
		if (method.equals("/"))
			return div(obj1, obj2);
		return "";
	}

	public static Object add(Object obj1, Object obj2) {
		try {
			// int addition wraps on overflow, so 2147483647 + 1 gives -2147483648 instead of
			// falling back to double. "1.5" + "2" gives 3.5, and "a" + "b" concatenates to "ab".
			return Integer.valueOf(String.valueOf(obj1)).intValue()
					+ Integer.valueOf(String.valueOf(obj2)).intValue();
		} catch (NumberFormatException e) {
			try {
				return Double.valueOf(String.valueOf(obj1))
						+ Double.valueOf(String.valueOf(obj2));
			} catch (NumberFormatException e1) {
				return String.valueOf(obj1) + String.valueOf(obj2);
			}
		}
	}

	public static Object sub(Object obj1, Object obj2) {
		try {
			return Integer.valueOf(String.valueOf(obj1)).intValue()
					- Integer.valueOf(String.valueOf(obj2)).intValue();
		} catch (NumberFormatException e) {
			try {
				return Double.valueOf(String.valueOf(obj1))
						- Double.valueOf(String.valueOf(obj2));
			} catch (NumberFormatException e1) {
				// Unlike add, non-numeric operands give an empty string.
				return "";
			}
		}
	}

	public static Object mul(Object obj1, Object obj2) {
		try {
			return Integer.valueOf(String.valueOf(obj1)).intValue()
					* Integer.valueOf(String.valueOf(obj2)).intValue();
		} catch (NumberFormatException e) {
			try {
				return Double.valueOf(String.valueOf(obj1))
						* Double.valueOf(String.valueOf(obj2));
			} catch (NumberFormatException e1) {
				return "";
			}
		}
	}

	public static Object div(Object obj1, Object obj2) {
		try {
			// Whole numbers divide as int and truncate, so 7 / 2 gives 3. A zero int divisor
			// throws ArithmeticException, which is not caught. "7.0" / "0" takes the double path
			// and gives Infinity.
			return Integer.valueOf(String.valueOf(obj1)).intValue()
					/ Integer.valueOf(String.valueOf(obj2)).intValue();
		} catch (NumberFormatException e) {
			try {
				return Double.valueOf(String.valueOf(obj1))
						/ Double.valueOf(String.valueOf(obj2));
			} catch (NumberFormatException e1) {
				return "";
			}
		}
	}

	public static Object formatNumber(Object obj, Object count) {
		try {
			// With count 2, 3.14159 becomes 3.14, and DecimalFormat rounds half-even by default.
			// The text is parsed back, so a successful result is a Double: with count 0, 3.14159
			// becomes 3.0.
			int numCount = Integer.parseInt(count.toString());
			double d = Double.valueOf(String.valueOf(obj));
			NumberFormat formater = DecimalFormat.getInstance();
			// 不使用千分位分隔符，保证结果可以再解析为数字
			formater.setGroupingUsed(false);
			// 最多numCount位小数
			formater.setMaximumFractionDigits(numCount);
			formater.setMinimumFractionDigits(0);
			// Formatting uses the default locale's symbols. An unparseable obj or count, or
			// formatted text that parseDouble rejects, returns obj unchanged.
			return Double.parseDouble(formater.format(d));
		} catch (NumberFormatException e) {
			return obj;
		}
	}
}
