package com.callaria.live.config.predefined;

import com.callaria.live.graph.entity.ModelItemData;

/**
 * 预定执行的父接口，定义公用的接口。
 */
public interface Predefined {
	/**
	 * 获取预定义实例的唯一标识，由于该标识绑定对应的预定义实现类，故不提供其它的地方进行设置，只允许在实现类的地方定义该值。
	 * @return 唯一标识，程序中的引用标识。
	 */
	String getId();
	
	/**
	 * 初始化预定义实例，该操作将在预定义管理器初始化的时候调用一次。
	 * @param config 预定义实例对应的配置信息，在获取该实例对应的配置后，也需要传入该方法进行执行对应的初始化。
	 */
	void init(String config);
	
	/**
	 * 这里执行预定义的内容。
	 * @param context 上下文数据。
	 * @return 执行后的结果集，具体由实例自己定义
	 */
	Object execute(ModelItemData context);
	
	/**
	 * 将表示预定义的配置对象序列化为字符串。
	 * @param config 预定义的配置对象。
	 * @return 序列化化的配置数据。
	 */
	String serializeConfig(Object config);
	
	/**
	 * 将本预定义存储的字符串进行反向序列化为Java对象。
	 * @param config 预定的存储配置。
	 * @return 表示预定义的配置对象。
	 */
	Object unSerializeConfig(String config);
}
