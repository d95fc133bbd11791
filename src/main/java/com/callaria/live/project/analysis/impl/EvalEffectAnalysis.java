/*
 * Checks a whole view in two passes: every calculation expression bound to each item is run
 * through CalculatorForCheck, and every effect entry on each item is checked for a non-empty
 * effect ID. Calculation errors come first in the returned list, followed by effect errors. A null
 * view gives null instead of a list.
 */
package com.callaria.live.project.analysis.impl;

import com.callaria.live.datapool.DataPoolFacadeManager;
import com.callaria.live.datapool.EvalExprManager;
import com.callaria.live.datapool.calculate.CalControl;
import com.callaria.live.datapool.entity.EvalExpr;
import com.callaria.live.graph.entity.GraphObject;
import com.callaria.live.graph.entity.ModelItemEffect;
import com.callaria.live.graph.entity.ModelItemEffectEntry;
import com.callaria.live.graph.entity.ModelItemObject;
import com.callaria.live.project.analysis.ErrorInfo;
import com.callaria.live.project.analysis.ErrorType;

import java.util.ArrayList;
import java.util.List;

/**
 * 计算式渲染分析工作类
 *
 */
public class EvalEffectAnalysis {

	/**
	 * 视图内计算式渲染分析
	 * @param obj	视图
	 * @return	计算式渲染分析错误
	 */
	public static List<ErrorInfo> analysis(GraphObject obj){
		// Callers must handle null; ViewAnalysis does so by testing the result before adding it.
		if(obj == null)
			return null;
		List<ErrorInfo> errors = new ArrayList<ErrorInfo>();
		List<ErrorInfo> evalErrors = null;
		List<ErrorInfo> effectErrors = null;
		evalErrors = analysisEval(obj);
		effectErrors = analysisEffect(obj);
		if(evalErrors != null && evalErrors.size() > 0)
			errors.addAll(evalErrors);
		if(effectErrors != null && effectErrors.size() > 0)
			errors.addAll(effectErrors);
		return errors;
	}
	
	private static List<ErrorInfo> analysisEval(GraphObject obj){
		List<ErrorInfo> errors = new ArrayList<ErrorInfo>();
		ErrorInfo errorInfo = null;
		
		// One calculator is built per call and reused for every expression in the view.
		CalControl control = DataPoolFacadeManager.getCalControl();
		CalculatorForCheck calculator = new CalculatorForCheck(control);
		
		List<ModelItemObject> items = obj.getItems();
		boolean result = false;
		if(items != null && items.size() > 0){
			for(ModelItemObject mio : items){
				// Each failing expression adds its own error, so an item with two bad expressions
				// yields two entries, each naming its effect ID.
				List<EvalExpr> list = EvalExprManager.loadEvalExprByModelItemData(mio);
				if(list != null && list.size() > 0){
					for(EvalExpr ee : list){
						result = calculator.calculator(ee);
						if(!result){
							errorInfo = new ErrorInfo(mio.getId(), mio.getLabel(), ErrorType.EVAL_CALC_FAILURE);
							errorInfo.setErrorDetail(String.format("图元%s计算式Id为%s计算出错", mio.getLabel(), ee.getEffectId()));
							errors.add(errorInfo);
						}
					}
				}
			}
		}
		
		return errors;
	}
	
	private static List<ErrorInfo> analysisEffect(GraphObject obj){
		List<ErrorInfo> errors = new ArrayList<ErrorInfo>();
		ErrorInfo errorInfo = null;
		
		List<ModelItemObject> items = obj.getItems();
		if(items != null && items.size() > 0){
			for(ModelItemObject mio : items){
				ModelItemEffect effect = mio.getItemEffect();
				// Precondition: each item returns a non-null effect; an item with a null or empty
				// entry list adds nothing.
				List<ModelItemEffectEntry> entries = effect.getEffectEntrys();
				if(entries != null && entries.size() > 0){
					for(ModelItemEffectEntry entry : entries){
						String effectId = entry.getEffect().getId();
						// Only a null or empty ID is reported. An ID that is set but names no
						// existing effect passes here, and the detail message shows the null or
						// empty ID itself.
						if(effectId == null || "".equals(effectId)){
							errorInfo = new ErrorInfo(mio.getId(), mio.getLabel(), ErrorType.EFFECT_EXPR_FAILURE);
							errorInfo.setErrorDetail(String.format("图元%s中ID为%s的渲染不存在", mio.getLabel(), effectId));
							errors.add(errorInfo);
						}
					}
				}
			}
		}
		
		return errors;
	}
}
