/*
 * Answers four project queries through one ProjectManager call, getProjectsWithPermission. It
 * receives the caller's project id unchanged and a filter string chosen by the method:
 * "no_template", "no_visible", "template" or "visible". The filtering itself happens inside
 * ProjectManager; each method here only picks the string.
 */
package com.callaria.live.project.impl;

import com.callaria.live.project.ProjectManager;
import com.callaria.live.project.ProjectService;
import com.callaria.live.project.entity.Project;

import java.util.List;

public class ProjectServiceImpl implements ProjectService {

	@Override
	public List<Project> getProject(String projectId) {
		return ProjectManager.getInstance().getProjectsWithPermission(projectId,"no_template");
	}

	@Override
	public List<Project> getNoVisibleProject(String projectId) {
		return ProjectManager.getInstance().getProjectsWithPermission(projectId,"no_visible");
	}

	@Override
	public List<Project> getTemplateProject(String projectId) {
		return ProjectManager.getInstance().getProjectsWithPermission(projectId,"template");
	}

	@Override
	public List<Project> getVisibleProject(String projectId) {
		return ProjectManager.getInstance().getProjectsWithPermission(projectId,"visible");
	}
}
