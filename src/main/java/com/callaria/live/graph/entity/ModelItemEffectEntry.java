package com.callaria.live.graph.entity;

import com.callaria.live.config.entity.Effect;

/**
 * 外观：模型项可用的效果及其是否被使用
 */
public class ModelItemEffectEntry {

	private Effect effect;

	private boolean used; // 当前部件的效果是否是被使用的效果

	public ModelItemEffectEntry() {

	}

	public ModelItemEffectEntry(Effect effect, boolean used) {
		this.effect = effect;
		this.used = used;
	}

	/**
	 * The id of the effect, or null when no effect is set.
	 */
	public String getId() {
		return effect == null ? null : effect.getId();
	}

	public Effect getEffect() {
		return effect;
	}

	public void setEffect(Effect effect) {
		this.effect = effect;
	}

	public boolean isUsed() {
		return used;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}
}
