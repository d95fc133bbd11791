/*
 * Gives the editor project, view, tree and error-analysis operations, almost all forwarded to the
 * ProjectManager singleton captured at construction. Its own logic is mostly guards around the
 * manager. createView refuses a child under a template parent. modifiyViewId checks that the new
 * id is free and treats a null result as failure. The hidden-state methods reload the stored
 * entity, copy only its visibility flag and save it back. Error analysis builds a fresh
 * ViewAnalysisUtil on each call.
 */
package com.callaria.mEditor.rpc.project;

import com.callaria.live.config.entity.GraphTemplate;
import com.callaria.live.config.entity.Organization;
import com.callaria.live.project.ProjectManager;
import com.callaria.live.project.analysis.ErrorEntity;
import com.callaria.live.project.analysis.ErrorInfo;
import com.callaria.live.project.analysis.ViewAnalysisUtil;
import com.callaria.live.project.entity.Project;
import com.callaria.live.project.entity.View;

import java.util.List;

public class ProjectFacade {
	private ProjectManager projectManager;

	public ProjectFacade() {
		projectManager = ProjectManager.getInstance();
	}
	/**
	 * 获取关系树结构。
	 */
	public String getProjectTree(String uid) {
		// The plain tree getters pass an empty string as the second argument, while the permission
		// variants take only the uid.
		return projectManager.getProjectTree(uid, "");		 
	}
	
	/**
	 * 获取用户授权的关系树结构。
	 */
	public String getProjectTreeWithPermission(String uid) {
		return projectManager.getProjectTreeWithPermission(uid);		 
	}

	/**
	 * 获取模板树结构。
	 */
	public String getProjectTemplateTree(String uid) {
		return projectManager.getProjectTemplateTree(uid, "");		 
	}
	
	/**
	 * 获取有权限的模板树结构。
	 */
	public String getProjectTemplateTreeWithPermission(String uid) {
		return projectManager.getProjectTemplateTreeWithPermission(uid);		 
	}

	/**
	 * 获取用户所有的工程数据
	 * @return
	 */
	public List<Project> getAllProjects(String uid) {
		return projectManager.getAllProjects(uid);
	}
	
	/**
	 * 获取所有的模板工程数据
	 * @return
	 */
	public List<Project> getAllTemplateProject() {		
		// Passes null as the argument to the manager's template-project query.
		return projectManager.getTemplateProjects(null);
	}
	
	/**
	 * 获取工程的所有视图
	 * @return
	 */
	public List<View> getAllViews(String projectId) {
		return projectManager.getAllViews(projectId);
	}
	
	
	/**
	 * 创建工程
	 * @param poject  工程数据参数
	 */
	public String createProject(Project poject) {
		return projectManager.createProject(poject);
	}
	
	/**
	 * 更新工程数据
	 * @param poject 
	 */
	public void updateProject(Project poject) {
		projectManager.updateProject(poject);
	}
	
	/**
	 * 变更父视图，对视图位置进行移动
	 * @param viewId 
	 * @param relationViewId
	 * @param viewType
	 * @param projectId
	 * @param isTemplate
	 */
	public void changeViewParent(String viewId,String relationViewId,String viewType,String projectId,boolean isTemplate){
		projectManager.changeViewParent(viewId, relationViewId, viewType,projectId,isTemplate);
	}
	
	/**
	 * 删除工程
	 * @param id
	 */
	public void deleteProject(String id,boolean isTemplate) {
		projectManager.deleteProject(id,isTemplate);
	}
	
	/**
	 * 创建视图
	 * @param view 视图参数
	 */
	public String createView(View view) throws Exception{
		// A view without a parent skips the check. A parent lookup that returns null also lets
		// creation go ahead.
		if (view.getParent() != null) {
			// The parent is looked up with the child's getIsTemplate flag, and the parent's own
			// isTemplate then decides whether to reject.
			View parentView= projectManager.getViewById(view.getParent().getId(), view.getIsTemplate());
			if ( parentView!= null && parentView.isTemplate()) {
				// A checked exception carrying both view names; nothing is created in this case.
				throw new Exception("视图["+parentView.getName()+"]为模板视图，不能创建子视图["+view.getName()+"]。");
			}
		}
		return projectManager.createView(view);
	}

    //创建模板工程视图
    public String createTemplateView(String type, String graphPath, String projectId) {
      View view = new View();
      // The graph path becomes the view's name. The string returned by createView is not used, so
      // the id returned is whatever the view object holds after that call.
      view.setName(graphPath);
      view.setProjectId(projectId);
      view.setIsTemplate(true);
      projectManager.createView(view);
      
      return view.getId();
    }


    public List<Project> getTemplateViews(String cmdb){
    	// Returns projects, queried with the given cmdb value and the fixed string "template".
    	return projectManager.getProjects(cmdb, "template");
    }
    



    //使用通用的模板 创建工程下的视图
    public String createViewFromTemplate(View view,GraphTemplate graphTemplate){
    	return projectManager.createViewFromTemplate(view,graphTemplate);
    }


	/**
	 * 更新视图
	 * @param view 视图参数
	 */
	public void updateView(View view) {
		projectManager.updateView(view);
	}
	/**
	 * 删除视图
	 * @param id，视图ID
	 */
	public void deleteView(String id,boolean isTemplate) {
		projectManager.deleteView(id,isTemplate);
	}
	
	/**
	 * 变更视图的隐藏状态
	 * @param view
	 */
	public String hiddenView(View view){
	   // Only the visibility of the incoming view is applied; the stored copy is saved through
	   // updateView, so other fields in the request are ignored. If no stored view is found
	   // nothing is saved, but the incoming id is still returned.
	   View temp =  projectManager.getViewById(view.getId(), view.getIsTemplate());	
	  if(temp !=null){
		  temp.setVisible(view.getVisible());
		  this.updateView(temp);
	  }
		return view.getId();
		
	}

	/**
	 * 变更工程的隐藏状态
	 * @param project
	 */
	public String hiddenProject(Project project){
	   // Same pattern for projects: only the visible flag is copied onto the stored project before
	   // it is saved, and the incoming id is returned even when no project is found.
	   Project temp =  projectManager.getProjectById(project.getId(), project.getIsTemplate());
	  if(temp !=null){
		  temp.setVisible(project.isVisible());
		  this.updateProject(temp);
	  }
		return project.getId();
		
	}

	/**
	 * 修改视图id
	 * @param oldViewId，原视图id
	 * @param newViewId，新视图id
	 * @return
	 * @throws Exception 
	 */
	public String modifiyViewId(String oldViewId,String newViewId,boolean isTemplate) throws Exception{
		// Checking the new id first means a rename onto an existing id fails before anything
		// changes. For example, renaming a to b while b exists throws without calling the
		// manager's modifiyViewId.
		View view = projectManager.getViewById(newViewId, isTemplate);
		if( view !=  null)
			throw new Exception("视图标识符["+newViewId+"]，已存在。");
		String id = projectManager.modifiyViewId(oldViewId, newViewId, isTemplate);
		// A null id from the manager is reported as a failed rename, naming both ids.
		if( id == null )
			throw new Exception("视图标识符["+oldViewId+"]修改为["+newViewId+"]，修改失败。");
		return id;
	}
	
	/**
	 * 根据视图id获取视图信息
	 * @param viewId
	 * @return
	 */
	public View getViewById(String viewId){
		// Uses the single-argument lookup, which takes no template flag, unlike the other lookups
		// in this class.
		return projectManager.getViewById(viewId);
	}
	
	/**
	 * 获取工程服务接口
	 * @return
	 */
	public String getProjectTreesWithService() {
		return projectManager.getProjectTreesWithService();
	}
	
	/**
	 * 读取远程的工程树
	 * @return
	 */
	public String loadRemoteProjectTreeByOrga(Organization orag) {
		return projectManager.loadRemoteProjectTreeByOrga(orag);
	}
	
	/**
	 * 根据资源过滤视图
	 * @param resId
	 * @param color
	 * @return
	 */
	public List<View> filterByResource(String resId,String color){
		return projectManager.filterByResource(resId, color);
	}
	
	public List<ErrorEntity> getAllProjectErrors(){
		// A new analysis helper is built on every call, so nothing is kept between calls.
		ViewAnalysisUtil util = new ViewAnalysisUtil();
		return util.getAllViewErrors();
	}

	public List<ErrorInfo> getSingleViewErrors(String viewId) {
		ViewAnalysisUtil util = new ViewAnalysisUtil();
		return util.getSingleViewErrors(viewId);
	}
}
