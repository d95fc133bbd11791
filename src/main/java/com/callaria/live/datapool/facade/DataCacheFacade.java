/*
 * Cache of computed expressions offering save, a membership test and removal, keyed by EvalExpr
 * and its lenient equals.
 */
package com.callaria.live.datapool.facade;

import com.callaria.live.datapool.entity.EvalExpr;

public interface DataCacheFacade {

    void save(EvalExpr ee);
    
    boolean iSContainEvalExpr(EvalExpr ee);
    
    void remove(EvalExpr ee);
}
