/*
 * Alert-level change event for a model item; getModelItemLevel casts the stored item back, which
 * holds because the constructor only accepts a ModelItemAlertLevel.
 */
package com.callaria.live.project.listener.event;

import com.callaria.live.project.entity.ModelItemAlertLevel;

public class ModelItemLevelChgEvent extends AlertLevelChangeEvent {

    public ModelItemLevelChgEvent(ModelItemAlertLevel alertLevel, int oldLevel, int newLevel) {
        super(alertLevel, oldLevel, newLevel);
    }

    public ModelItemAlertLevel getModelItemLevel() {
        return (ModelItemAlertLevel) getItem();
    }
}
