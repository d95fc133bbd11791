/*
 * Source of change notifications for registered expressions: it says which expressions it
 * supports, keeps its own set, starts and stops pushing, and reports changes to its IAccepter.
 */
package com.callaria.live.datapool.listener;

import com.callaria.live.datapool.entity.EvalExpr;

import java.util.List;

public interface IPropeller {

    public boolean isSupport(EvalExpr ee);

    public void startPropel();

    public void stopPropel();

    public boolean registerEvalExpr(EvalExpr ee);

    public boolean removeEvalExpr(EvalExpr ee);

    public void setAccepter(IAccepter iAccepter);

    public List<EvalExpr> getAllEvalExpr();

    public String getName();

    public int size();
}
