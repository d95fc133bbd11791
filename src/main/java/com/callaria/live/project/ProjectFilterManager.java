/*
 * Holds one process-wide ProjectFilter in a lazily created singleton. The setter replaces any
 * earlier filter, and the getter returns null until one is set.
 */
package com.callaria.live.project;

/**
 * 工程结构过滤管理器。
 */
public class ProjectFilterManager {
	private ProjectFilterManager() {
	}

	private static ProjectFilterManager instance;

	public static ProjectFilterManager getInstance() {
		if (instance == null)
			instance = new ProjectFilterManager();
		return instance;
	}

	private ProjectFilter projectfilter;

	/**
	 * 获取当前设置的工程结构过滤器。未设置时返回null。
	 */
	public ProjectFilter getProjectfilter() {
		return projectfilter;
	}

	/**
	 * 设置一个工程结构过滤器，用于过滤返回给客户端的数据。
	 */
	public void setProjectfilter(ProjectFilter projectfilter) {
		this.projectfilter = projectfilter;
	}

}
