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
}
