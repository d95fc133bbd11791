/*
 * Pairs a motion with a behavior template and a flag marking the behavior in use, with mutable
 * fields set through constructors or setters.
 */
package com.callaria.live.graph.entity;

import com.callaria.live.config.entity.BehaviorTemplate;

/**
 * 行为：动作与行为模板的对应
 * 
 */
public class ModelItemBehaviorEntry {
	private String motion;
	private BehaviorTemplate beavior;
	private boolean used; // 当前部的行为是否是被使用的行为

	public boolean isUsed() {
		return used;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}

	/**
	 * Reads the same field as isUsed, so the two accessors always agree.
	 */
	public boolean getUsed() {
		return this.used;
	}

	public ModelItemBehaviorEntry() {

	}

	/**
	 * Leaves used at its default of false.
	 */
	public ModelItemBehaviorEntry(String motion, BehaviorTemplate beavior) {
		this.motion = motion;
		this.beavior = beavior;
	}

	public ModelItemBehaviorEntry(String motion, BehaviorTemplate beavior, boolean used) {
		this.motion = motion;
		this.beavior = beavior;
		this.used = used;
	}

	public String getMotion() {
		return motion;
	}

	public void setMotion(String motion) {
		this.motion = motion;
	}

	public BehaviorTemplate getBeavior() {
		return beavior;
	}

	public void setBeavior(BehaviorTemplate beavior) {
		this.beavior = beavior;
	}

}
