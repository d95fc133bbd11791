/*
 * Pairs an EvalExpr with an int priority for queueing; the constructor and setter both reject a
 * null expression with NullPointerException, so getEvalExpr never returns null.
 */
package com.callaria.live.datapool.entity;

public class EvalTask {

    private EvalExpr evalExpr;
    private int priority;

    public EvalTask(EvalExpr evalExpr, int priority) {
        if (evalExpr == null) {
            throw new NullPointerException("构造的计算表达式为空");
        }
        this.evalExpr = evalExpr;
        this.priority = priority;
    }

    public EvalExpr getEvalExpr() {
        return evalExpr;
    }

    public void setEvalExpr(EvalExpr evalExpr) {
        if (evalExpr == null) {
            throw new NullPointerException("设置的计算表达式为空");
        }
        this.evalExpr = evalExpr;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
