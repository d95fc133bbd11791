/*
 * Alert-level change event for a view, stored by view id and read back through toString of that
 * id.
 */
package com.callaria.live.project.listener.event;

public class ViewLevelChgEvent extends AlertLevelChangeEvent {

    public ViewLevelChgEvent(String viewId, int oldLevel, int newLevel) {
        super(viewId, oldLevel, newLevel);
    }

    public String getViewId() {
        return getItem().toString();
    }
}
