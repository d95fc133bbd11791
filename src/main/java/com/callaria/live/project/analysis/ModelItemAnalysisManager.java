/*
 * Holds the shared list of per-item analyses that view analysis runs on every item. The single
 * instance is built lazily in getInstance and starts with the resource and subview checks.
 * register and remove change that list, and getAll hands back the list itself, so callers see
 * later changes.
 */
package com.callaria.live.project.analysis;

import com.callaria.live.project.analysis.impl.ResourceAssoAnalysis;
import com.callaria.live.project.analysis.impl.SubviewAssoAnalsysis;

import java.util.ArrayList;
import java.util.List;

/**
 * 图元分析工作管理类
 * 
 */
public class ModelItemAnalysisManager {
	private List<ModelItemAnalysis> analysises;
	public static volatile ModelItemAnalysisManager instance;
	
	private ModelItemAnalysisManager(){
		initAnalysis();
	}
	
	/**
	 * 初始化图元各项分析类
	 */
	private void initAnalysis(){
		analysises = new ArrayList<ModelItemAnalysis>();
		
		// 关联资源分析
		analysises.add(new ResourceAssoAnalysis());
		
		// 关联子视图分析
		analysises.add(new SubviewAssoAnalsysis());
	}
	
	/**
	 * @return 返回实例
	 */
	public static ModelItemAnalysisManager getInstance(){
		// The outer test skips locking once the instance exists; the inner test stops a thread
		// that waited on the lock from building a second instance.
		if(instance == null)
			synchronized(ModelItemAnalysisManager.class){
				if(instance == null)
					instance = new ModelItemAnalysisManager();
			}
		return instance;
	}
	
	/**
	 * 注册图元分析类
	 * @param miAnalysis
	 */
	public void register(ModelItemAnalysis miAnalysis){
		// indexOf compares with equals, so an analysis already present is not added twice.
		if(analysises.indexOf(miAnalysis) == -1)
			analysises.add(miAnalysis);
	}
	
	/**
	 * 删除图元分析类
	 * @param miAnalysis
	 */
	public void remove(ModelItemAnalysis miAnalysis){
		analysises.remove(miAnalysis);
	}
	
	/**
	 * 获取所有图元分析类
	 * @return
	 */
	public List<ModelItemAnalysis> getAll(){
		return analysises;
	}
}
