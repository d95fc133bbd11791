/*
 * Builds an effect's script text by filling its template's expression with the effect's property
 * values. assemble fetches the EffectTemplate by templateId through ConfigManager. For most
 * effects it replaces each property code in the expression with its value, wrapped in the template
 * property's format when one is set. For one fixed effect id it instead calls
 * assembleAlertLevelEffect, which turns the properties into grouped retMap.put lines and puts each
 * group into its own placeholder.
 */
package com.callaria.live.expression.logic;

import com.callaria.live.config.ConfigManager;
import com.callaria.live.config.entity.Effect;
import com.callaria.live.config.entity.EffectProperty;
import com.callaria.live.config.entity.EffectTemplate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 效果表达式组装
 */
public class EffectExpressionAssembler {
    /**
     * 组装表达式
     * 
     * @param effect
     */
    public static String assemble(Effect effect) {
	String templateId = effect.getTemplateId();
	List<EffectProperty> propertyList = effect.getPropertyList();
	// A null or empty template id gives an empty string. A null property list returns the template
	// expression unchanged.
	if (templateId == null || "".equals(templateId)) {
	    return "";
	}
	EffectTemplate template = ConfigManager.getInstance().getEffectTemplateConfiger().getById(templateId);
	String varExp = template.getExpression();
	String effectId = effect.getId();
	if (propertyList != null) {
	    if ("8e5dbf4c-e26e-41a7-93cf-008268351c65".equals(effectId)) { // 如果为改变告警状态效果，则特殊处理
	    	varExp = assembleAlertLevelEffect(propertyList, varExp);
	    } else {
		for (EffectProperty property : propertyList) {
		    String varCode = property.getCode();
		    String varValue = property.getValue();
		    EffectProperty templateProperty = getEffectProperty(varCode, template.getPropertyList());
		    if (templateProperty == null) {
			// Properties whose code the template does not declare are skipped.
			continue;
		    }
		    String format = templateProperty.getFormat();
		    if (format != null && !"".equals(format)) {
			// Example: format "'$Value'" with value 5 gives "'5'". That text then replaces every
			// literal occurrence of the code, such as $Size, in the expression.
			varValue = format.replace("$Value", varValue);
		    }
		    varExp = varExp.replace(varCode, varValue);
		}
	    }
	}
	return varExp;
    }

    /**
     * 组装“改变告警状态”效果表达式
     * 
     * @param propertyList
     * @param expression
     */
    private static String assembleAlertLevelEffect(List<EffectProperty> propertyList, String expression) {
	Map<String, String> groupMap = new HashMap<String, String>();
	for (EffectProperty property : propertyList) {
	    String group = property.getGroup();
	    String code = property.getCode();
	    if (code.startsWith("$")) {
	    	// Drops a leading $ and lowercases the next character, so "$Level" becomes "level".
	    	code = code.substring(1, 2).toLowerCase() + code.substring(2);
	    }
	    String value = property.getValue();
	    String retMap = "retMap.put(\"" + code + "\",\"" + value + "\");";
	    if (groupMap.containsKey(group)) {
		String retValues = groupMap.get(group);
		retValues = retValues + "\r\n  " + retMap;
		groupMap.put(group, retValues);
	    } else {
		groupMap.put(group, retMap);
	    }
	}
	for (String group : groupMap.keySet()) {
	    String retMaps = groupMap.get(group);
	    // Group "alarm" maps to placeholder "$Alarm$". The placeholder is replaced by that group's
	    // retMap.put lines, joined by CRLF and two spaces.
	    String groupVar = "$" + group.substring(0, 1).toUpperCase() + group.substring(1) + "$";
	    expression = expression.replace(groupVar, retMaps);
	}
	return expression;
    }

    /**
     * 获取模板参数
     * 
     * @param code
     * @param list
     */
    private static EffectProperty getEffectProperty(String code, List<EffectProperty> list) {
	// Returns the first template property with an equal code, or null if none matches.
	for (EffectProperty property : list) {
	    if (property.getCode().equals(code)) {
		return property;
	    }
	}
	return null;
    }
}
