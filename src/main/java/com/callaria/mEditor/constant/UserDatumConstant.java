package com.callaria.mEditor.constant;

public class UserDatumConstant {
	// 模型预定义类型
	// 用户元素
	public static final String USER_EFFECT = "usereffect";
	// 用户行为
	public static final String USER_BEHAVIOR = "interaction";

	// 元素关联的子图
	public static final String RELATE_SUB_GRAPH = "RELATESUB";
	// 是否已经上传要子图的状态
	public static final String UPLOAD_SUB_STATUS = "UPLOADSTATUS";
	// 资源描述数据格式：
	// 大的类型作为描述元素的key
	// 如：个人计算机下的资源关联的资源信息作为value
	// s1 个人计算机--- softwareA；keyId
	public static final String RESOURCE_ID = "dataId";
	public static final String RESOURCE_NAME = "dataName";

	// 子图Id
	public static final String SUB_GRAPH_ID = "inactive_singleClick_viewId";// 固定名称
	
	// 子图名称
	public static final String SUB_GRAPH_NAME = "inactive_singleClick_viewName";
}
