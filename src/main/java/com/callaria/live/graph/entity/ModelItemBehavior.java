/*
 * Keeps an ordered list of behavior entries, each tying a motion to a behavior template; the
 * overloads wrap their arguments in a new entry, and the two-argument form leaves the used flag
 * false.
 */
package com.callaria.live.graph.entity;

import com.callaria.live.config.entity.BehaviorTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * Model行为实体，并且提供Add,Get,Set方法，保存行为的配置集合
 * 
 */
public class ModelItemBehavior {

	private List<ModelItemBehaviorEntry> behaviors = new ArrayList<ModelItemBehaviorEntry>();

	public void addBehavior(ModelItemBehaviorEntry b) {
		behaviors.add(b);
	}

	/**
	 * Appends without checking for an existing motion, so one motion can hold several entries.
	 */
	public void addBehavior(String motion, BehaviorTemplate beavior, boolean used) {
		behaviors.add(new ModelItemBehaviorEntry(motion, beavior, used));
	}

	public void addBehavior(String motion, BehaviorTemplate beavior) {
		behaviors.add(new ModelItemBehaviorEntry(motion, beavior));
	}

	public List<ModelItemBehaviorEntry> getBehaviors() {
		return behaviors;
	}

	public void setBehaviors(List<ModelItemBehaviorEntry> behaviors) {
		this.behaviors = behaviors;
	}

}
