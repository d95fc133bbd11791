/*
 * Callback through which alert-level changes of views or model items are delivered.
 */
package com.callaria.live.project.listener;

import com.callaria.live.project.listener.event.AlertLevelChangeEvent;

public interface AlertLevelChangeListener {

	void change(AlertLevelChangeEvent event);
}
