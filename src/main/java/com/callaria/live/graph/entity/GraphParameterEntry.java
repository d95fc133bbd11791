/*
 * Graph-level parameter entry that reuses every parameter field of its superclass; the shorter
 * constructors pass null for each field they do not take.
 */
package com.callaria.live.graph.entity;

public class GraphParameterEntry  extends ModelItemParameterEntry {

	private static final long serialVersionUID = 1L;

	public GraphParameterEntry() {
		this(null,null,null,null,null,null,null);
	}
	
	public GraphParameterEntry(String code, String name, String value) {
		this(code, name, value, null, null, null, null);
	}
	
	public GraphParameterEntry(String code, String name, String value,
			String dataType, String controlType, String blankReplace,
			String initValue) {
		super(code, name, value, dataType, controlType, blankReplace, initValue);
	}

	
}
