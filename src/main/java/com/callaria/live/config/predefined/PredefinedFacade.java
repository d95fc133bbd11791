package com.callaria.live.config.predefined;

import com.callaria.live.config.predefined.entity.PredefinedEntity;
import com.callaria.live.config.predefined.entity.PredefinedGroup;
import com.callaria.live.graph.entity.ModelItemData;

import java.util.List;

/**
 * 预定义管理接口类。
 */
public interface PredefinedFacade {
	
	/**
	 * 保存预定义信息。
	 * @param config 预定义的配置对象。
	 * @param type 预定义信息所在的组，即预定义信息前端显示的类型。
	 * @param id 预定义的唯一ID标识，外部代码中渲染显示的时候引用此ID。
	 */
	void saveConfig(Object config, String type, String id);
	
	/**
	 * 执行对应类型下的所有预定义实现的方法。
	 * @param type 预定义类型，在预定义信息管理中的定义，如果没有定义过该类型将不能执行成功。
	 * @param item 模型项对象。
	 * @return 预定义的执行结果。
	 */
	Object execute(String type, ModelItemData item);
	
	/**
	 * 取得所有定义的分组。
	 * @return 分组List
	 */
	List<PredefinedGroup> getAllPredefinedGroup();
	
	/**
	 * 本地预定义配置信息。
	 * @param type 分组标识
	 * @param id 定义配置标识
	 * @return 定义配置实例
	 */
	PredefinedEntity getPredefined(String type, String id);
	
	/**
	 * 本地分组配置信息。
	 * @param type 分组标识
	 * @return 分组配置实例
	 */
	PredefinedGroup getPredefinedGroup(String type);
	
	/**
	 * 获取预定义的实现类。
	 * @param type 分组标识
	 * @param id 定义配置标识
	 * @return 预定义的实现类
	 */
	Predefined getPredefinedImpl(String type, String id);
	
	/**
	 * 设置默认的组件渲染类型。
	 * @param des 类型字符串，该类型字符串将在modelItemView调用
	 */
	void setDefaultComponentPerdefined(String des);
	
	/**
	 * 取得默认的组件渲染类型。
	 * @return 默认的类型字符串
	 */
	String getDefaultComponentPerdefined();
}
