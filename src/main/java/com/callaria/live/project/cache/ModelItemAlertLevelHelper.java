/*
 * Static helpers shared by the alert-level recorders. They build the key that identifies a model
 * item's alert level from the "resource" and "subview" values of its data, create and recognise
 * evaluation expressions for the alert-level effect, read the integer "level" from a result map,
 * and tell local view ids from remote ones.
 */
package com.callaria.live.project.cache;

import com.callaria.live.datapool.EvalExprManager;
import com.callaria.live.datapool.entity.EvalExpr;
import com.callaria.live.datasource.ModelItemDataHelper;
import com.callaria.live.graph.entity.ModelItemData;
import com.callaria.live.graph.entity.ModelItemObject;

import java.util.List;
import java.util.Map;

public class ModelItemAlertLevelHelper {
	
	/**
	 * @param data 待取值的模型项的值对象
	 * @return 返回模型项的资源id
	 */
	public static String getResId(ModelItemData data){
		return  ModelItemDataHelper.getValueFromData(data, "resource");
	}
	
	/**
	 * @param data 待取值的模型项的值对象
	 * @return 返回模型项的子视图id
	 */
	public static String getSubview(ModelItemData data){
		return ModelItemDataHelper.getValueFromData(data, "subview");
	}
	
	/**
	 * 拼装key，用于唯一确定modelitem的告警级别
	 * @param data 待取值的模型项的值对象
	 * @return 返回的key格式：resId_subviewId
	 */
	public static String assembleKey(ModelItemData data){
		// A null data object gives the empty key, which callers treat as "no key": the recorder
		// stores nothing for it.
		if (data == null) {
			return "";
		}
		String resId = getResId(data);
		String subview = getSubview(data);
		return assembleKey(resId, subview);
	}
	/**
	 * 拼装key
	 */
	public static String assembleKey(String resId, String subview){
		String link = "";
		// The underscore is added only when both parts are non-empty. For example, "r1","v2" gives
		// "r1_v2", "r1",null gives "r1", and null,null gives "".
		if (resId != null && !"".equals(resId) && subview != null && !"".equals(subview)) {
			link = "_";
		}
		if (resId == null) {
			resId = "";
		}
		if (subview == null) {
			subview = "";
		}
		return resId + link + subview;
	}
	
	/**
	 * @param modelItemData 告警级别所需的值对象
	 * @return 返回以值对象为入参的计算子
	 */
	public static EvalExpr createEvalExpr(ModelItemData modelItemData){
		// This effect id literal must stay identical to the one compared in isAlertLevelEffect, or
		// the recorders will not recognise expressions created here.
		EvalExpr ee = EvalExprManager.createEvalExpr("8e5dbf4c-e26e-41a7-93cf-008268351c65", modelItemData);
		// A note built from the same item data is attached to the expression before it is
		// returned.
		Object note = EvalExprManager.crerateNote(modelItemData);
		ee.setNote(note);
		return ee;
	}
	
	/**
	 * @return 返回是否为告警级别
	 */
	public static boolean isAlertLevelEffect(String effectId){
		return "8e5dbf4c-e26e-41a7-93cf-008268351c65".equals(effectId);
	}
	
	/**
	 * @return 返回是否为使用的计算子是否是告警级别
	 */
	public static boolean isAlertLevelEffect(EvalExpr evalExpr){
		if (evalExpr == null) {
			return false;
		}
		return isAlertLevelEffect(evalExpr.getEffectId());
	}
	
	/**
	 * @return 返回是否有使用目标计算子的计算子列表
	 */
	public static boolean hasAlertLevelEffect(ModelItemObject modelItemObj){
		// Returns true as soon as any expression loaded for the item uses the alert-level effect;
		// a null or empty list gives false.
		List<EvalExpr> eeList = EvalExprManager.loadEvalExprByModelItemData(modelItemObj);
		if (eeList == null || eeList.size() == 0) {
			return false;
		}
		for (EvalExpr ee:eeList) {
			if (isAlertLevelEffect(ee)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * @param alertLevelValueMap 告警级别值对象
	 * @return 返回其中的level的值
	 */
	public static int getAlertLevelValue(Map<String, Object> alertLevelValueMap){
		// A null map, a missing "level" key, or a null or empty value all give 0. Otherwise the
		// value's text is parsed, so "3" gives 3 and non-numeric text throws
		// NumberFormatException.
		if(alertLevelValueMap == null || !alertLevelValueMap.containsKey("level")){
			return 0;
		}
		Object value = alertLevelValueMap.get("level");
		if (value == null || "".equals(value)) {
			return 0;
		}
		return Integer.parseInt(value.toString());
	}
	
	/**
	 * 判断视图id是否是本地视图
	 */
	public static boolean isLocalView(String viewId) {
		return viewId.indexOf(":") == -1 || viewId.toLowerCase().startsWith("localhost") || viewId.startsWith("127.0.0.1");
	}
	
}
