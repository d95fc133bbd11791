/*
 * Callback interface with one method, onCalAfter, receiving a CalEvent.
 */
package com.callaria.live.datapool.calculate;

import com.callaria.live.datapool.entity.CalEvent;

/**
 * 计算监听器，用于计算监听
 * 
 * 
 */
public interface CalListener {

	void onCalAfter(CalEvent event);

}
