package com.callaria.live.util;

public class StringEscapeUtil {
	public static String escape(String source, String from, String to) {
		if (source == null || "".equals(source))
			return source;
		if (source.indexOf(from) != -1)
			source = source.replace(from, to);
		return source;
	}

	public static String escapeGreatSymbol(String source) {
		return escape(source, "<", "&lt;");
	}

	/**
	 * 转义XML属性值中的特殊字符
	 */
	public static String escapeAttr(String value) {
		// "&" is replaced first so that entities made by later replacements are not escaped again.
		// For example, "<" becomes "&lt;", not "&amp;lt;". String.valueOf turns null into "null".
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}
}
