package com.callaria.live.datapool;

/** 
 * 初始化接口
 *
 */
public interface InitFeature {

	/** 初始化启动 */
	void onStart();
	
	/** 初始化成功调用 */
	void onInitSuccessed();
	
	/** 初始化失败调用 */
	void onInitFailed();
	
}
