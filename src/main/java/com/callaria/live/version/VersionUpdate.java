package com.callaria.live.version;

/**
 * 表示Live版本的升级操作。
 * 版本号使用的说明：
 * 版本号使用Live + x1.x2.x3的形式。例如Live1.6.1。
 * 其中将x2或者x3替换成x，则表示泛指某个版本或者某两个版本。
 * 
 */
public interface VersionUpdate {

	/**
	 * 获取所支持升级的开始版本 
	 */
	public String getStartVersion();
	
	/**
	 * 获取升级的目标版本 
	 */
	public String getVersion();
	
	/**
	 * 获取当前升级操作的描述信息
	 */
	public String getDesc();
	
	
	/**
	 * 执行升级操作
	 * @return 返回-1,表示异常，其他数值表示升级成功，升级过程中有多少次异常就会返回多少次。
	 */
	public int startUpgrade();
	
	/**
	 * 获取升级过程中的提示信息。
	 */
	public String getMessage();
	
	/**
	 * 判断当前升级动作是否可以处理指定的Live版本。
	 * @param startVersion 起始升级版本
	 * @param endVersion 目标的升级版本
	 */
	public boolean match(double startVersion,double endVersion);
	
	/**
	 * 当初始化版本升级动作时，执行该函数。如果返回false，则停止本次升级 
	 */
	public boolean onInitVersionManager();
}
