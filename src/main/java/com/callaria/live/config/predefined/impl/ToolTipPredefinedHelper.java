/*
 * Static string helpers for tooltip configuration: they split "a/b/c" code paths into a resource
 * type or a category, read an attribute value out of markup text, and convert between three
 * parallel comma-separated strings and a map of "path,renderType,expression" entries grouped by
 * category. parseMap2String reverses parseValue2Map and adds a fourth names string. Because ','
 * separates the parts, no part may itself contain a comma.
 */
package com.callaria.live.config.predefined.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 定制浮动框功能时专用帮助类
 */
public class   ToolTipPredefinedHelper {
	
	
	/**
	 * 根据codePath，判断该数据来自那个资源
	 */
	public static String getResType(String codePath){
		// "res/x/y" gives "res", and a path without '/' is returned whole; a null codePath throws
		// NullPointerException.
		int index = codePath.indexOf("/");
		String resType = codePath;
		if(index != -1) 
			resType=codePath.substring(0, index);
		return resType;
		
	}
	/**
	 * 取出targetStr中 propertyName="..."/> 的属性值，没有则返回空串
	 */
	public static String getPropertyValue(String targetStr,String propertyName){
		if(( targetStr!=null) && (targetStr.indexOf(propertyName+"=\"") !=-1 )){
	        // The value runs from just after propertyName=" to the next "/>; for example,
	        // name="v"/> gives v.
	        int startIdx = StringUtils.indexOf(targetStr, propertyName+"=\"")+(propertyName+"=\"").length();
	        int endIdx = StringUtils.indexOf(targetStr,"\"/>", startIdx);
			String propPathStr =StringUtils.substring(targetStr, startIdx, endIdx);
			return propPathStr;
		}
		return "";
	}
	/**
	 * 获取codePath最后一个"/"前的字符串
	 */
	public static String getCategroyFormCodePath(String codePath) {
		 if((codePath==null)||(codePath.equals("")))
	            return "";
		   // "a/b/c" gives "a/b"; null or empty gives "".
		   int lastIndex = codePath.lastIndexOf("/");
	       String categroy= codePath;
	       if(lastIndex != -1) 
	    	   categroy = codePath.substring(0, lastIndex);
	        return categroy;
	}
	/**
	 * 字符串转map
	 */
	public static Map<String, List<String>> parseValue2Map(String codePaths,String renderTypes,String expressions) {
		String[] codePathArray,renderTypesArray,expressionsArray;
		Map<String,List<String>> listMap = new HashMap<String, List<String>>();
		// For example, "a/x,a/y,b/z" with "r1,r2,r3" and "e1,e2,e3" gives a ->
		// ["a/x,r1,e1","a/y,r2,e2"] and b -> ["b/z,r3,e3"]. A null or empty codePaths gives an
		// empty map.
		if((codePaths!=null)&&(!"".equals(codePaths))){
			codePathArray = codePaths.split(",");
			renderTypesArray = renderTypes.split(",");
			expressionsArray = expressions.split(",");
			int i=0;
			for(String str : codePathArray){
				String category = getCategroyFormCodePath(str);
				List<String> list = null;
				if(listMap.containsKey(category)){
					list = listMap.get(category);
				}else{
					list = new ArrayList<String>();
					listMap.put(category, list);
				}
				//每一个属性拼装为："路径,渲染类型,表达式"
				//就不管数组超界情况
				list.add(str+","+renderTypesArray[i]+","+expressionsArray[i]);
				i++;
			}
		}
		return listMap;
	}
	/**
	 * Map对象转换成四个字符串
	 */
	public static String[] parseMap2String(Map<String, List<String>> propMap){
		String codePaths = "";
		String renderTypes = "";
		String expressions = "";
		String names = "";
		// Output order follows the given map's key iteration. Entries with fewer than three parts
		// are skipped, and "p,r," also counts as short because split drops trailing empties. A
		// missing fourth part still adds an empty name.
		for(String key : propMap.keySet()){
			List<String> propList = propMap.get(key);
			if(propList==null ||propList.size()==0) continue;
			for(String oneProp : propList){
				String[] propArray = oneProp.split(",");
				if(propArray.length<3) continue;
				codePaths = connectString(codePaths, propArray[0]);
				renderTypes = connectString(renderTypes, propArray[1]);
				expressions = connectString(expressions, propArray[2]);
				names = connectString(names, propArray.length>3 ? propArray[3] : "");
			}
		}
		return new String[]{codePaths,renderTypes,expressions,names};
	}
	
	/**
	 * 拼接字符串
	 */
	public static String connectString(String target,String addStr){
		// An empty addStr onto an empty target stays empty, so names "" then "n" join as "n", not
		// ",n".
		if("".equals(target))
			target = addStr;
		else
			target +="," + addStr;
		return target;
	}

	}
