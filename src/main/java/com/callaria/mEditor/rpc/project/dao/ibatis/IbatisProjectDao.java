/*
 * Stores Project beans through iBatis SQL map statements in the "naviProject." namespace, using
 * the SqlMapClientTemplate inherited from Spring's DAO support. Each method runs one statement:
 * insertProject, deleteProject, loadProject, selectProject, updateProject or getProjectTree.
 */
package com.callaria.mEditor.rpc.project.dao.ibatis;

import com.callaria.live.project.entity.Project;
import com.callaria.mEditor.rpc.project.dao.ProjectDao;

import java.util.List;
import java.util.UUID;

import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

public class IbatisProjectDao extends SqlMapClientDaoSupport implements ProjectDao {

	private static final String NAMESPACE = "naviProject.";


	/**
	 * 创建工程
	 * @param bean
	 */
	public String createProject(Project bean) {
		// A null or empty id is replaced with a random UUID string before the insert, so the
		// caller gets back the generated id. A non-empty id supplied by the caller is kept as is.
		if( bean.getId() == null || "".equals( bean.getId()) ){
			bean.setId(UUID.randomUUID().toString());
		}		
		getSqlMapClientTemplate().insert(NAMESPACE+"insertProject", bean);
		return bean.getId();
	}

	/**
	 * 删除指定ID对应的工程
	 * @param id
	 */
	public void deleteProject(String id) {
		getSqlMapClientTemplate().delete(NAMESPACE+"deleteProject", id);		
	}

	/**
	 * 读取对应Id的工程数据
	 * @param id
	 * @return 工程
	 */
	public Project loadProject(String id) {
		// The single-row result is cast to Project.
		return  (Project)getSqlMapClientTemplate().queryForObject(NAMESPACE+"loadProject",id );
	}

	/**
	 * 根据条件查找工程
	 * @param cond
	 * @return
	 */
	public List<Project> selectProjects(Project cond) {
		return getSqlMapClientTemplate().queryForList(NAMESPACE+"selectProject", cond);
	}	
	
	/**
	 * 更新工程数据
	 * @param bean
	 */
	public void updateProject(Project bean) {
		getSqlMapClientTemplate().update(NAMESPACE+"updateProject",bean);	
	}

	/**
	 * 获取工程树数据
	 * @param cond
	 * @return
	 */
	public List<Project> getProjectTree(Project cond) {
		return getSqlMapClientTemplate().queryForList(NAMESPACE+"getProjectTree", cond);
	}
}
