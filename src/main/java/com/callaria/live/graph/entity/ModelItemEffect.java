/*
 * Holds effect entries, each an effect template with a used flag; getEffects returns a new list of
 * only the templates in insertion order, dropping the flags, while getEffectEntrys returns the
 * stored list itself.
 */
package com.callaria.live.graph.entity;

import com.callaria.live.config.entity.Effect;

import java.util.ArrayList;
import java.util.List;

/**
 * 包含多个ModelItemEffectEntry的对象 <br>
 * 
 */
public class ModelItemEffect {

	private List<ModelItemEffectEntry> effects = new ArrayList<ModelItemEffectEntry>();

	public void addEffect(Effect template, boolean used) {
		effects.add(new ModelItemEffectEntry(template, used));
	}

	public List<Effect> getEffects() {
		List<Effect> effectTemplates = new ArrayList<Effect>();
		for (ModelItemEffectEntry miee : effects) {
			effectTemplates.add(miee.getEffect());
		}
		return effectTemplates;
	}

	public List<ModelItemEffectEntry> getEffectEntrys() {
		return effects;
	}

	public void setEffects(List<ModelItemEffectEntry> effects) {
		this.effects = effects;
	}

	public int size() {
		return effects.size();
	}

}
