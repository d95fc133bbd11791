/*
 * Holds one immutable filter condition as three strings: an expression naming a column or script,
 * an operator and a comparison value.
 */
package com.callaria.live.data.enginer;

import java.io.Serializable;

/**
 * 查询过滤条件：表达式(row["COL"]、row['COL']或列名)、操作符、值
 */
public class QueryFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String expression;

	private String operator;

	private String value;

	public QueryFilter(String expression, String operator, String value) {
		this.expression = expression;
		this.operator = operator;
		this.value = value;
	}

	public String getExpression() {
		return expression;
	}

	public String getOperator() {
		return operator;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Joins the three parts with single spaces, so a null part prints as the word null.
	 */
	public String toString() {
		return expression + " " + operator + " " + value;
	}
}
