/*
 * Holds a BeanShell script with its id and the result of evaluating it. The result is untyped and
 * stays null until a constructor or setter supplies it.
 */
package com.callaria.live.expression.entity;

/**
 * BeanShell表达式：ID、表达式内容与计算结果
 */
public class BSHExpression {

	private String id;

	private String exp;// BeanShell脚本

	private Object value;// 计算结果

	public BSHExpression() {

	}

	public BSHExpression(String id, String exp, Object value) {
		this.id = id;
		this.exp = exp;
		this.value = value;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getExp() {
		return exp;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
