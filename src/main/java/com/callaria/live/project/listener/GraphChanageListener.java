/*
 * Callback invoked with a GraphChanageEvent describing a graph change.
 */
package com.callaria.live.project.listener;

import com.callaria.live.project.entity.GraphChanageEvent;

public interface GraphChanageListener {
	public void graphChanage(GraphChanageEvent event);
}
