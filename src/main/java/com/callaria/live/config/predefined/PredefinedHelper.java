/*
 * Builds the effect list for a model item by merging the effects the item declares with the
 * effects named by the effect predefineds, adding each predefined effect id only once.
 */
package com.callaria.live.config.predefined;

import com.callaria.live.config.ConfigManager;
import com.callaria.live.config.entity.Effect;
import com.callaria.live.graph.entity.ModelItemData;
import com.callaria.live.graph.entity.ModelItemObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 预定义帮助类。
 */
public class PredefinedHelper {
	/**
	 * 获取所有模板效果。
	 * @param modelItem 模型项对象。
	 * @return 模型项自身的效果与预定义计算出的效果。
	 */
	public static List<Effect> getAllEffectTemplate(ModelItemObject modelItem){
		List<Effect> ets = new ArrayList<Effect>();
		if(modelItem != null){
			ModelItemData data = modelItem.getItemData();
			// 模型项自身声明的效果
			ets.addAll(modelItem.getItemEffect().getEffects());
			// The effect group's combined result is a comma-joined id string such as "a,b"; each
			// id is looked up in the effect configuration, and ids with no configuration are
			// skipped.
			Object effectObject = PredefinedManager.getPredefineFacaded().execute("effect", data);
			// 代码中实现的效果
			if(effectObject != null && !effectObject.toString().trim().equals("")){
				String[] effects = effectObject.toString().split(",");
				for(String effect : effects){
					Effect template = ConfigManager.getInstance().getEffectConfiger().getById(effect);
					// 过滤已经存在的效果
					if(template != null && !isExist(ets, template)){
						ets.add(template);
					}
				}
			}
		}
		return ets;
	}
	
	/**
	 * Matches by id, so an effect the item already declares is not added again from the predefined
	 * results.
	 */
	private static boolean isExist(List<Effect> ets, Effect template){
		for(Effect effect : ets){
			if(effect.getId().equals(template.getId())){
				return true;
			}
		}
		return false;
	}
}
