/*
 * Operations for creating, loading, querying and rearranging projects and their views. The
 * isTemplate flag selects which project store is used; in the XML implementation it picks the
 * template or the regular project document.
 */
package com.callaria.live.project.logic;

import com.callaria.live.project.entity.Project;
import com.callaria.live.project.entity.View;

import java.util.List;

public interface ProjectLogic {

	public String createProject(Project bean);

	public void deleteProject(String id,boolean isTemplate);

	public Project loadProject(String id, boolean isTemplate);

	public void updateProject(Project bean);

	public List<Project> selectProjects(Project searchName);
	
	public List<Project> getProjectTree(Project searchName,boolean isTemplate);

	public List<View> getAllViews(String projectId,boolean isTemplate);

	public void changeViewParent(String viewId, String viewName, String upViewId, String parentId,boolean isTemplate);

}
