/*
 * Contract for processing one queued EvalTask; Calculator implements it by computing and saving.
 */
package com.callaria.live.datapool.calculate;

import com.callaria.live.datapool.entity.EvalTask;

public interface Consumer {

    public void doConsume(EvalTask ets);
}
