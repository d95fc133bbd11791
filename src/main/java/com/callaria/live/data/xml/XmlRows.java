/*
 * Flattens XML nodes into a ListResultSet whose columns are all strings. The first pass builds one
 * ordered map per node and collects column names in order of first appearance. The second pass
 * lays each map out against the final column list, so a row without some column holds null there.
 */
package com.callaria.live.data.xml;

import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.Node;

import com.callaria.live.data.enginer.ListResultSet;

/**
 * 把XML元素转为行：每个元素一行，其属性和叶子子元素为列(按首次出现的顺序)，值为文本
 */
public class XmlRows {

	@SuppressWarnings("unchecked")
	public static ListResultSet read(List<? extends Node> nodes) {
		List<String> columns = new ArrayList<String>();
		List<Map<String, String>> values = new ArrayList<Map<String, String>>();
		for (Node node : nodes) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			if (node instanceof Element) {
				Element element = (Element) node;
				// Attributes are stored first, so a leaf child with the same name as an attribute
				// is dropped.
				for (Attribute attribute : (List<Attribute>) element.attributes()) {
					row.put(attribute.getName(), attribute.getValue());
				}
				List<Element> children = element.elements();
				for (Element child : children) {
					// Only leaf children become columns, and for a repeated name only the first is
					// kept. Example: u id=1 with children n=a, n=b and a nested addr gives id=1,
					// n=a.
					if (child.elements().isEmpty() && !row.containsKey(child.getName()))
						row.put(child.getName(), child.getTextTrim());
				}
				// An element with no attributes and no children becomes one column, named after
				// the element and holding its trimmed text.
				if (children.isEmpty() && row.isEmpty())
					row.put(element.getName(), element.getTextTrim());
			} else {
				// Non-element nodes, such as selected attributes or text, use their own name, or
				// value when they have none, and keep their text untrimmed.
				row.put(node.getName() == null ? "value" : node.getName(), node.getText());
			}
			for (String column : row.keySet()) {
				if (!columns.contains(column))
					columns.add(column);
			}
			values.add(row);
		}
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map<String, String> value : values) {
			Object[] row = new Object[columns.size()];
			for (int i = 0; i < row.length; i++) {
				row[i] = value.get(columns.get(i));
			}
			rows.add(row);
		}
		int[] types = new int[columns.size()];
		for (int i = 0; i < types.length; i++) {
			types[i] = Types.VARCHAR;
		}
		return new ListResultSet(columns.toArray(new String[columns.size()]), types, rows);
	}
}
