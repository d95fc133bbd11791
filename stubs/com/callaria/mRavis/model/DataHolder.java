// Stand-in for the maker's graph library: a small replacement written from its callers in this project.
package com.callaria.mRavis.model;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.dom4j.Element;

/**
 * User data in insertion order, plus the GraphML element the item was read from, minus what the
 * model holds itself (geometry, unknown keys and attributes stay in it so that a save keeps them).
 */
public abstract class DataHolder {

	private final Map<Object, Object> userData = new LinkedHashMap<Object, Object>();

	private Element kept;

	public Object getUserDatum(Object key) {
		return userData.get(key);
	}

	public void addUserDatum(Object key, Object value) {
		userData.put(key, value);
	}

	public Object removeUserDatum(Object key) {
		return userData.remove(key);
	}

	public Set<Object> getAllUserDatumKey() {
		return new LinkedHashSet<Object>(userData.keySet());
	}

	/** The detached element that holds what the model does not represent, or null. */
	public Element getKept() {
		return kept;
	}

	public void setKept(Element kept) {
		this.kept = kept;
	}
}
