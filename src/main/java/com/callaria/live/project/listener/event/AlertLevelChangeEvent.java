/*
 * Common base for alert-level change events, holding the changed item as an untyped object plus
 * its previous and new level.
 */
package com.callaria.live.project.listener.event;

public abstract class AlertLevelChangeEvent {
	private Object item;
	private int oldLevel;
	private int newLevel;

	public AlertLevelChangeEvent(Object item, int oldLevel, int newLevel) {
		this.item = item;
		this.oldLevel = oldLevel;
		this.newLevel = newLevel;
	}

	protected Object getItem() {
		return item;
	}

	public int getOldLevel() {
		return oldLevel;
	}

	public int getNewLevel() {
		return newLevel;
	}
}
