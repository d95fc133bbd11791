// Stand-in for the maker's graph library: a small replacement written from its callers in this project.
package com.callaria.mRavis.io.graphml.writer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.callaria.mRavis.model.DataHolder;

/**
 * Gives the user data of an item as strings, to be written escaped as GraphML attributes.
 */
public class UserDatumOutputHandler {

	public UserDatumOutputHandler() {
	}

	/** Name to value, in insertion order; null values are left out. */
	public Map<String, String> values(DataHolder item) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (Object key : item.getAllUserDatumKey()) {
			Object value = item.getUserDatum(key);
			if (value != null) {
				values.put(String.valueOf(key), String.valueOf(value));
			}
		}
		return values;
	}
}
