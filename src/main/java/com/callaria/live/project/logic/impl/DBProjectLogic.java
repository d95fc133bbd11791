/*
 * ProjectLogic implementation whose methods hold no logic: each query returns null and each update
 * returns at once, so installing it through ProjectLogicMgr makes project loads and lists come
 * back null.
 */
package com.callaria.live.project.logic.impl;

import com.callaria.live.project.entity.Project;
import com.callaria.live.project.entity.View;
import com.callaria.live.project.logic.ProjectLogic;

import java.util.List;

public class DBProjectLogic implements ProjectLogic {

	public String createProject(Project bean) {
		return null;
	}

	public void deleteProject(String id,boolean isTemplate) {
	}

	public Project loadProject(String id,boolean isTemplate) {
		return null;
	}

	
	public List<Project> selectProjects(Project project) {
		return null;
	}

	public void updateProject(Project bean) {
	}

	public List<Project> getProjectTree(Project bean,boolean isTemplate) {
		return null;
	}

	public List<View> getAllViews(String projectId,boolean isTemplate) {
		return null;
	}

	/**
	 * Not part of ProjectLogic, so reachable only through a DBProjectLogic reference; like the
	 * rest, it returns without doing anything.
	 */
	public void updateAllProject(String xml) {
	}

	public void addViewToParent(String viewId, String viewName, String parentId) {
	}

	public void removeViewFromParent(String viewId) {
	}

	public void changeViewParent(String viewId, String viewName, String upViewId, String parentId,boolean isTemplate) {
	}
}
