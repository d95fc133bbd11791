/*
 * Entry point to the data pool. It submits expressions for computation with a priority, and it
 * finds and removes expressions. It also registers calculation listeners and propellers, and
 * changes the status of queued expressions. The effect id, data and note triple identifies an
 * expression in submit, getEvalExpr and removeEvalExpr.
 */
package com.callaria.live.datapool.facade;

import com.callaria.live.datapool.calculate.CalListener;
import com.callaria.live.datapool.entity.EvalExpr;
import com.callaria.live.datapool.listener.IPropeller;
import com.callaria.live.graph.entity.ModelItemData;

public interface DataPoolFacade {

    EvalExpr submit(String effectId, ModelItemData data, Object note, int priority);

    /**
     * Submits an existing expression instead of building one from effect id, data and note.
     */
    EvalExpr submit(EvalExpr expr, int priority);

    EvalExpr submit(EvalExpr expr, int priority, boolean update);

    EvalExpr getEvalExpr(String effectId, ModelItemData data, Object note);
    
    
    /**
     * 注册一个计算回调函数，当前置计算完成后会调用此回调函数输出计算值
     * 
     * @param callback
     */
    void registerCalListener(CalListener callback);

    void removeCalListener(CalListener callback);

    /**
     * 移除计算表达式
     * @param effectId 渲染对象ID
     * @param data 创建计算表达式的主机id
     * @return 被移除的计算表达式
     */
    EvalExpr removeEvalExpr(String effectId, ModelItemData data, Object note);

    /**
     * 移除计算表达式
     * @param ee 被移除的计算表达式
     */
    void removeEvalExpr(EvalExpr ee);

    void addIPropeller(IPropeller iPropeller);

    /**
     * Sets the status on queued expressions that match ee.
     */
    void updateEvalExprInQueue(EvalExpr ee, int status);

    void pushEvalExprNotSave(EvalExpr ee);

}
