package com.callaria.live.expression.variable;

/**
 * A variable whose value is computed from an expression string.
 */
public interface IVariable {
	/**
	 * 变量ID
	 * @return
	 */
	public String getId();
	
	/**
	 * 变量名称
	 * @return
	 */
	public String getName();
	
	/**
	 * 变量描述
	 * @return
	 */
	public String getDesc();
	
	/**
	 * 根据变量的表达式获取相应的值
	 * @return
	 */
	public Object getValue(String expr);
}
