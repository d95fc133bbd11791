/*
 * Runs every registered per-item analysis on each item of one view, then the view-wide calculation
 * and effect checks, and gathers all their errors into one list.
 */
package com.callaria.live.project.analysis;

import com.callaria.live.graph.entity.GraphObject;
import com.callaria.live.graph.entity.ModelItemObject;
import com.callaria.live.project.GraphManager;
import com.callaria.live.project.analysis.impl.EvalEffectAnalysis;

import java.util.ArrayList;
import java.util.List;

/**
 * 将图元各项分析整合成视图一次分析
 *
 */
public class ViewAnalysis {

	/**
	 * 视图内图元分析
	 * @param viewId	视图ID
	 * @return	图元分析错误
	 */
	public static List<ErrorInfo> analysisView(String viewId){
		List<ErrorInfo> errors = new ArrayList<ErrorInfo>();
		GraphObject obj = GraphManager.getInstance().getGraphObject(viewId);
		// An unknown view ID yields an empty list rather than null.
		if(obj != null){
			for (ModelItemObject mio : obj.getItems()) {
				for(ModelItemAnalysis analysis : ModelItemAnalysisManager.getInstance().getAll()){
					errors.addAll(analysis.analysis(mio));
				}
			}
			
			// Run once per view, not once per item, because it walks all of the view's items
			// itself.
			List<ErrorInfo> evalErrors = EvalEffectAnalysis.analysis(obj);
			if(evalErrors != null && evalErrors.size() > 0)
				errors.addAll(evalErrors);
		}
		return errors;
	}
}
