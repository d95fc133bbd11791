/*
 * Callback a propeller uses to hand over a changed expression; PropelListener implements it by
 * resubmitting.
 */
package com.callaria.live.datapool.listener;

import com.callaria.live.datapool.entity.EvalExpr;

public interface IAccepter {

    public void execute(EvalExpr ee, boolean update);
}
