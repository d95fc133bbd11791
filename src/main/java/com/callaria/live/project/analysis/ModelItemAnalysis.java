package com.callaria.live.project.analysis;

import com.callaria.live.graph.entity.ModelItemObject;

import java.util.List;

/**
 * 图元分析类接口
 * 
 */
public interface ModelItemAnalysis {
	
	/**
	 * 图元分析
	 * @param item 图元
	 * @return 错误信息
	 */
	public List<ErrorInfo> analysis(ModelItemObject item);
}
