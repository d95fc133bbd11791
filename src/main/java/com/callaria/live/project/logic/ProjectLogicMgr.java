/*
 * Shared holder of the ProjectLogic and ViewLogic implementations the rest of the program fetches;
 * they default to the XML project logic and the permission-aware XML view logic, and the setters
 * can replace them.
 */
package com.callaria.live.project.logic;

import com.callaria.live.project.logic.impl.XmlProjectLogic;
import com.callaria.live.project.logic.impl.XmlViewPermissionLogic;

public class ProjectLogicMgr {

	private static ProjectLogicMgr instance = new ProjectLogicMgr();

	private ProjectLogicMgr() {
	}

	public static ProjectLogicMgr getInstance() {
		return instance;
	}

	/**
	 * Field initializers run during construction even though declared after the constructor, so
	 * the static instance already holds both defaults.
	 */
	private ProjectLogic projectLogic = new XmlProjectLogic();
	private ViewLogic viewLogic = new XmlViewPermissionLogic();

	/**
	 * 设置project逻辑对象，默认为XML实现。
	 */
	public void setProjectLogic(ProjectLogic projectLogic) {
		this.projectLogic = projectLogic;
	}

	public ProjectLogic getProjectLogic() {
		return projectLogic;
	}

	public ViewLogic getViewLogic() {
		return viewLogic;
	}

	/**
	 * 设置view逻辑对象，默认为XML实现。
	 */
	public void setViewLogic(ViewLogic viewLogic) {
		this.viewLogic = viewLogic;
	}
}
