/*
 * Collects analysis errors for one view, or for every view of the projects returned by
 * ProjectManager, grouping each view's errors under its name. Each project's view tree is
 * flattened into a list first, and each view in it is then passed to ViewAnalysis. A view with no
 * errors produces no entry.
 */
package com.callaria.live.project.analysis;

import com.callaria.live.project.ProjectManager;
import com.callaria.live.project.entity.Project;
import com.callaria.live.project.entity.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 视图分析工具类
 *
 */
public class ViewAnalysisUtil {
	
	/**
	 * 分析所有视图下的图元配置是否错误
	 * @return	错误列表
	 */
	public List<ErrorEntity> getAllViewErrors(){
		ProjectManager manager = ProjectManager.getInstance();
		// The two string arguments are passed through to ProjectManager as they stand.
		List<Project> projects = manager.getProjectsWithPermission("", "no_template");
		List<ErrorEntity> list = new ArrayList<ErrorEntity>();
		for(Project pro : projects){
			List<View> allView = new ArrayList<View>();
			parseProjectViews(pro.getViewList(), allView);
			if(allView.size()>0)
			{
				for(View view : allView)
				{
					List<ErrorInfo> errors = new ArrayList<ErrorInfo>();
					errors = ViewAnalysis.analysisView(view.getId());
					// Only views with at least one error get an entry, so an error-free project
					// adds nothing to the result.
					if(errors != null && errors.size() > 0){
						ErrorEntity entity = new ErrorEntity();
						entity.setName(view.getName());
						entity.setInfos(errors);
						list.add(entity);
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * 分析单个视图下的图元是否错误
	 * @param viewId	视图ID
	 * @return	错误列表
	 */
	public List<ErrorInfo> getSingleViewErrors(String viewId){
		List<ErrorInfo> errors = new ArrayList<ErrorInfo>();
		errors = ViewAnalysis.analysisView(viewId);
		return errors;
	}

	/**
	 * 获得项目下所有视图ID以及名称
	 * @param proviews
	 * @param views
	 */
	private void parseProjectViews(List<View> proviews,List<View> views)
	{
		// Guards a project whose view list is null or empty; recursion below only happens for
		// non-empty child lists.
		if(proviews == null || proviews.size() <= 0){
			return;
		}
		
		for(View v : proviews){
			// A parent is added after its children, so a tree A{B, C} is flattened in the order B,
			// C, A.
			if (v.getChildren()!= null && v.getChildren().size()>0) {
				parseProjectViews(v.getChildren(),views);
				views.add(v);
			}else{
				views.add(v);
			}
		}
	}
}
