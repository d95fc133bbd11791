package com.callaria.live.expression.macro;

import com.callaria.live.component.entity.Component;
import com.callaria.live.component.entity.ComponentAttribute;
import com.callaria.live.graph.entity.ModelItemData;

import java.util.List;

/**
 * Contract for a named macro that runs over a model item's data with string arguments and returns
 * a result of any type. isSupportForData, isSupportForComponent and getComponentAttributes let
 * callers check whether a macro applies before calling exec; getDesc returns its description text.
 */
public interface Macro {
	/**
	 * 返回该宏的ID 
	 */
	public String getId();

	/**
	 * 执行宏，并返回执行结果
	 * @param data 	执行宏的数据
	 * @param args 	执行宏的参数
	 */
	public Object exec(ModelItemData data,String[] args);
	
	/**
	 * 判断是否支持data
	 */
	public boolean isSupportForData(ModelItemData data);
	
	/**
	 * 判断是否支持component
	 */
	public boolean isSupportForComponent(Component component);
	
	/**
	 * 返回该宏的功能描述信息
	 */
	public String getDesc();
	
	/**
	 * 获取所需的组件属性
	 */
	public List<ComponentAttribute> getComponentAttributes();
}
