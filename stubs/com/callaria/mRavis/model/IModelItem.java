// Stand-in for the maker's graph library: a small replacement written from its callers in this project.
package com.callaria.mRavis.model;

import java.util.Set;

/**
 * A node or an edge: id, label, visual style and user data.
 */
public interface IModelItem {

	public String getId();

	public String getLabel();

	public IVisualStyle getVisualStyle();

	public void setVisualStyle(IVisualStyle style);

	public Object getUserDatum(Object key);

	public void addUserDatum(Object key, Object value);

	public Object removeUserDatum(Object key);

	public Set<Object> getAllUserDatumKey();
}
