package com.callaria.live.project;

import com.callaria.live.project.entity.View;

import java.util.List;

/**
 * 视图过滤服务接口。
 */
public interface ViewFilterService {
	/**
	 * 过滤由ID指定的资源，使之只能被当前指定用户访问。
	 * 
	 * @param resourceType
	 *            资源类型
	 * @param resourceId
	 *            要进行权限校验的资源实体id
	 * @param userCode
	 *            当前用户标识
	 * @return 当前用户能够访问的视图集合。
	 */
	public abstract List<View> filterByResource(String resourceType, String resourceId, String userCode);
}
