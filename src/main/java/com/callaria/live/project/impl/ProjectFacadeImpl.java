/*
 * Passes project-tree and project-list requests to the shared ProjectManager instance, with null
 * as the first argument in both calls.
 */
package com.callaria.live.project.impl;

import com.callaria.live.project.ProjectFacade;
import com.callaria.live.project.ProjectManager;
import com.callaria.live.project.entity.Project;

import java.util.List;

public class ProjectFacadeImpl implements ProjectFacade {

	@Override
	public String getProjectTree(String projectId, String serverIp) {
		return ProjectManager.getInstance().getProjectTree(null,serverIp);
		
	}

	@Override
	public List<Project> getAllProject() {		
		return ProjectManager.getInstance().getAllProjects(null);
	}
	
}
