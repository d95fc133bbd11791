/*
 * Carries the single EvalExpr handed on in a calculation event, with no logic of its own.
 */
package com.callaria.live.datapool.entity;

/**
 * 计算事件：携带计算完成的计算式，交给CalListener.onCalAfter
 */
public class CalEvent {

	private EvalExpr evalExpr;

	public EvalExpr getEvalExpr() {
		return evalExpr;
	}

	public void setEvalExpr(EvalExpr evalExpr) {
		this.evalExpr = evalExpr;
	}
}
