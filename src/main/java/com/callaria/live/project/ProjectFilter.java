package com.callaria.live.project;

import com.callaria.live.project.entity.Project;

import java.util.List;

/**
 * 工程结构数据过滤接口，当需要过滤工程树形结构数据时可以实现该接口
 */
public interface ProjectFilter {
	/**
	 * 过滤接口。
	 * 
	 * @param rootProjects
	 *            所有需要返回到客户端的根节点工程结构。
	 * @param currentuserCode
	 *            当前用户的标识
	 * @return 过滤后应当返回的工程结构。对于过滤器来说，如果只是要过滤某些数据并不需要另外展开树形结构，
	 *         那么可以原样返回rootProjects，不必创建新的工程结构。
	 */
	public abstract List<Project> filter(List<Project> rootProjects, String currentuserCode);

}
