/*
 * Holds the registered ProjectHandlers and one ProjectPermission checker in a lazily created
 * singleton. The fields are public, so they can also be changed directly.
 */
package com.callaria.live.project;

import java.util.LinkedList;
import java.util.List;

/*
 * 工程编辑处理管理器
 */
public class ProjectHandlerManager {
	private ProjectHandlerManager() {
	}

	public static ProjectHandlerManager instance;

	/**
	 * Kept in registration order, and duplicates are allowed. getAllHandlers returns this same
	 * list, not a copy.
	 */
	public List<ProjectHandler> handlers = new LinkedList<ProjectHandler>();

	public static ProjectHandlerManager getInstance() {
		if (instance == null)
			instance = new ProjectHandlerManager();
		return instance;
	}

	/**
	 * Null until setProjectPermission is called.
	 */
	public ProjectPermission permission;

	/*
	 * 获取当前应用的权限检查器
	 */
	public ProjectPermission getProjectPermission() {
		return permission;
	}

	/*
	 * 设置当前应用的权限检查
	 */
	public void setProjectPermission(ProjectPermission permission) {
		this.permission = permission;
	}

	/**
	 * 注册一个工程处理器
	 */
	public void registerHandler(ProjectHandler handler) {
		handlers.add(handler);
	}

	/**
	 * 移除一个工程处理器
	 */
	public void removeHandler(ProjectHandler handler) {
		handlers.remove(handler);
	}

	/**
	 * 获取所有的工程处理器
	 */
	public List<ProjectHandler> getAllHandlers() {
		return handlers;
	}
}
