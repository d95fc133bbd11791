/*
 * Carries one defined property: its code, name, render value and a global flag.
 */
package com.callaria.mEditor.rpc.config.entity;

/**
 * property-define.xml中定义的属性
 */
public class Property {
	private String code;

	private String name;

	private String render;

	/**
	 * Read through getIsglobal and written through setIsglobal, so bean tools see a boolean
	 * property named isglobal.
	 */
	private boolean isglobal;

	/**
	 * Leaves the flag false and the three strings null.
	 */
	public Property() {
	}

	public Property(String code, String name, String render, boolean isglobal) {
		this.code = code;
		this.name = name;
		this.render = render;
		this.isglobal = isglobal;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRender() {
		return render;
	}

	public void setRender(String render) {
		this.render = render;
	}

	public boolean getIsglobal() {
		return isglobal;
	}

	public void setIsglobal(boolean isglobal) {
		this.isglobal = isglobal;
	}
}
