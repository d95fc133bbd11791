package com.callaria.mEditor.rpc.project.dao;

import com.callaria.live.project.entity.Project;

import java.util.List;

/**
 * Persistence of projects. createProject returns the id of the stored project, and both list
 * queries filter by a Project used as the condition.
 */
public interface ProjectDao {	
	/**
	 * 创建工程
	 * @param poject
	 */
	public String createProject(Project poject) ;
	
	
	/**
	 * 删除指定ID的工程
	 * @param id
	 */
	public void deleteProject(String id);
	
	/**
	 * 读取指定ID的工程
	 * @param id
	 */
	public Project loadProject(String id);
	/**
	 * 更新工程
	 * @param info
	 */
	public void updateProject(Project info);

	/**
	 * 按照条件查询所有的工程
	 * @param cond
	 * @return
	 */
	public List<Project> selectProjects(Project cond);

	
	/**
	 * 读取工程树结构数据
	 * @param cond
	 * @return
	 */
	public List<Project> getProjectTree(Project cond);
}
