/*
 * Plain holder for one predefined item. The six-argument constructor sets every field except
 * config, so readers of getConfig must expect null until setConfig has been called.
 */
package com.callaria.live.config.predefined.entity;

/**
 * A predefined item declared in predefined.xml: type is its group id, className the Predefined
 * implementation, config the inner XML of its entry in predefined_&lt;type&gt;.xml (null until loaded).
 */
public class PredefinedEntity {
	private String id;
	private String type;
	private String name;
	private String desc;
	private String className;
	private String render;
	/**
	 * Only setConfig writes this field; neither constructor touches it.
	 */
	private String config;

	public PredefinedEntity() {
	}

	/**
	 * Arguments follow field order, with config left out. All are Strings, so swapped arguments
	 * such as className and render compile without error.
	 */
	public PredefinedEntity(String id, String type, String name, String desc, String className, String render) {
		this.id = id;
		this.type = type;
		this.name = name;
		this.desc = desc;
		this.className = className;
		this.render = render;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getRender() {
		return render;
	}

	public void setRender(String render) {
		this.render = render;
	}

	public String getConfig() {
		return config;
	}

	public void setConfig(String config) {
		this.config = config;
	}
}
