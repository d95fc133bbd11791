package com.callaria.live.component;

import com.callaria.live.component.entity.Component;
import com.callaria.live.component.entity.ComponentAttribute;
import com.callaria.live.component.entity.ComponentGroup;
import com.callaria.live.component.entity.ComponentType;
import com.callaria.live.graph.entity.ModelItemData;

import java.util.List;

public interface ComponentFacade {

	/**
	 * 获取所有组件分组
	 * @return
	 */
	List<ComponentGroup> getAllGroup();

	/**
	 * 获取指定分组
	 * @param groupId
	 * @return
	 */
	ComponentGroup getGroup(String groupId);

	/**
	 * 获取所有组件
	 * @return
	 */
	List<Component> getAllComponent();

	/**
	 * 根据ID获取组件
	 * @param id
	 * @return
	 */
	Component getComponent(String id);

	/**
	 * 根据分组ID、组件分类ID检索组件
	 * @param groupId
	 * @param type
	 * @return
	 */
	Component getComponent(String groupId, String type, String id);

	/**
	 * 根据分组ID、组件id检索组件
	 * @param groupId
	 * @return
	 */
	Component getComponent(String groupId, String id);

	/**
	 * 根据分组分组ID、组件分类ID检索组件集合
	 * @param groupId
	 * @return
	 */
	List<Component> getComponentByType(String groupId, String type);

	/**
	 * 判断节点中是否存在指定的组件属性
	 * @param data
	 * @param cac
	 * @return
	 */
	boolean isExistComponentAttribute(ModelItemData data, ComponentAttribute cac);

	/**
	 * 判断节点中是否存在指定的组件属性
	 * @param data
	 * @param cacs
	 * @return
	 */
	boolean isExistComponentAttribute(ModelItemData data, List<ComponentAttribute> cacs);

	/**
	 * 判断节点中是否存在指定组件的所有属性
	 * @param data
	 * @param component
	 * @return
	 */
	boolean isExistComponentAttribute(ModelItemData data, Component component);

	/**
	 * 判断两个组件属性是否相同
	 * @param cac1
	 * @param cac2
	 * @return
	 */
	boolean equalsComponentAttribute(ComponentAttribute cac1, ComponentAttribute cac2);

	/**
	 * 添加组件
	 * @param parentId
	 * @param type
	 * @param components
	 */
	void addComponents(String parentId, String type, List<Component> components);

	/**
	 * 添加组件分类
	 * @param parentId	组件分组ID
	 * @param type		组件分类
	 */
	void addComponentType(String parentId, ComponentType type);
	
	/**
	 * 删除组件
	 * @param componentId   组件id
	 * @param componentType 组件类型
	 */
	void delComponentById(String componentId,String componentType);

	/**
	 * 删除组件类型
	 * @param groupId       组件分组id
	 * @param componentType 组件类型
	 */
	void delComponentType(String groupId,String componentType);
}
