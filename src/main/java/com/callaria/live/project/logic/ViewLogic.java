/*
 * Operations on views inside the project store: create, delete, load, update, change a view's id,
 * query and list direct children; the isTemplate flag picks the template or regular store.
 */
package com.callaria.live.project.logic;

import com.callaria.live.project.entity.View;

import java.util.List;

public interface ViewLogic {

	public String createView(View view);

	public void deleteView(String id,boolean isTemplate);

	public View loadView(String id,boolean isTemplate);

	/**
	 * 更新视图. 注意，这里不包含更新模型元素及关系，也不包含更新父视图关系。
	 * 
	 * @param view
	 */
	public void updateView(View view);

	/**
	 * 更新视图的Id
	 * 
	 * @param oldId
	 * @param newId
	 * @param isTemplate
	 */
	void updateViewNodeId(String oldId, String newId,boolean isTemplate);

	public List<View> selectViews(View view, boolean isTemplate);

	/**
	 * 获取视图的子节点
	 */
	public List<View> getChildren(String parentViewId,boolean isTemplate);

}
