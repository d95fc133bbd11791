/*
 * Stand-in for the resource-database library's object helpers: null-safe comparisons.
 */
package com.callaria.coredb.util;

public final class ObjectUtil {

	private ObjectUtil() {
	}

	/** Two nulls count as equal; one null never equals a value. */
	public static boolean isObjectEquals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/** Null-safe string comparison, ignoring case when ignoreCase is true. */
	public static boolean isStringEquals(String a, String b, boolean ignoreCase) {
		if (a == null || b == null)
			return a == b;
		return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
	}
}
