/*
 * Central store and scheduler for computed expressions. Construction reads four switches from the
 * global configuration, registers the instance with DataPoolFacadeManager and builds two EHCache
 * caches, a CalControl and a ListenerManager; start() then runs calculation, optional update
 * checking and pushing, loads every expression and, on the first start only, submits all of them.
 * save() keeps a computed expression in the persistent or the temporary cache under the key
 * effectId[@dataId][@note] and queues it for a notifier thread, which hands it to every registered
 * CalListener. Removal clears the caches, the calculation unit and the listener unit in that
 * order.
 */
package com.callaria.live.datapool;

import com.callaria.live.datapool.calculate.CalControl;
import com.callaria.live.datapool.calculate.CalListener;
import com.callaria.live.datapool.entity.CalEvent;
import com.callaria.live.datapool.entity.EvalExpr;
import com.callaria.live.datapool.facade.DataCacheFacade;
import com.callaria.live.datapool.facade.DataPoolFacade;
import com.callaria.live.datapool.listener.IPropeller;
import com.callaria.live.graph.entity.ModelItemData;
import com.callaria.live.project.cache.ModelItemAlertLevelRecorder;
import com.callaria.live.project.cache.ViewAlertLevelRecorder;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.config.ConfigurationFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 数据池主类
 */
public class DataPool implements DataCacheFacade, DataPoolFacade {

	CalControl calControl;// 数据计算控制器

	ListenerManager listenerManager;// 监听通讯控制器

	Cache cache;// 计算结果永久缓存

	Cache tempCache;// 计算结果临时缓存

	CacheManager manager;// EHCache缓存管理器

	/**
	 * Cleared only when a start pass reaches its end without an exception, so later starts skip
	 * the bulk submission; DataPoolFacadeManager.addInitFeature also reads it.
	 */
	boolean isFristRun = true;

	/**
	 * Also read by DataPoolFacadeManager, which hands out this pool as a facade only while it is
	 * true.
	 */
	boolean enable = true;// 是否可用

	boolean calculateEnable = true;// 数据计算是否可用

	boolean propelListenerEnable = true;// 数据推送是否可用

	boolean checkUpdateEnable = true;// 数据更新是否可用

	/**
	 * Guarded by locking on the list itself, both when it changes and while the notifier thread
	 * delivers events.
	 */
	private List<CalListener> listeners = new ArrayList<CalListener>();

	/**
	 * Its monitor both guards the queue and carries the wait/notify signalling between producers
	 * and the notifier thread.
	 */
	private Queue<EvalExpr> notifyEvalExpr = new LinkedList<EvalExpr>();

	private Thread notifyThread;

	/**
	 * Set by start() and stop(); isRunning() also needs the calculation and listener units to
	 * report running.
	 */
	private boolean running = false;

	private static final Log logger = LogFactory.getLog(DataPool.class);

	public DataPool() {
		this(null);
	}

	public DataPool(final String poolDiskPath) {
		this.init(poolDiskPath);
	}

	/**
	 * The facade manager can see this pool as soon as it is registered, before the caches and
	 * units below exist.
	 */
	protected void init(final String poolDiskPath) {

		this.checkUpdateEnable = DataPoolConstant.isCheckUpdateEnable();

		this.propelListenerEnable = DataPoolConstant.isPropelListenerEnable();

		this.calculateEnable = DataPoolConstant.isCalculateEnable();

		this.enable = DataPoolConstant.isDataPoolEnable();

		if (logger.isInfoEnabled()) {
			logger.info("初始化数据池，数据池开关:" + enable + "，数据推送开关:" + ""
					+ propelListenerEnable + "，数据计算开关:" + calculateEnable
					+ "，数据更新检查开关" + checkUpdateEnable);
		}

		DataPoolFacadeManager.dataPool = this;

		// The optional path overrides only the disk store directory, and a null path keeps the
		// configured one.
		final Configuration config = ConfigurationFactory.parseConfiguration();

		if (poolDiskPath != null) {
			config.getDiskStoreConfiguration().setPath(poolDiskPath);
		}

		this.manager = CacheManager.create(config);

		// 永久缓存的初始化
		this.cache = this.manager.getCache("dataPoolCache");

		// Fallback when the configuration lacks this cache: entries never expire, 100 stay in
		// memory (replacing the 1000 given to the constructor), the rest overflow to disk, and the
		// disk store survives restarts.
		if (this.cache == null) {
			final CacheConfiguration cacheConfig = new CacheConfiguration(
					"dataPoolCache", 1000);
			cacheConfig.setEternal(true);
			cacheConfig.setMaxElementsInMemory(100);
			cacheConfig.setDiskPersistent(true);
			cacheConfig.setOverflowToDisk(true);
			this.cache = new Cache(cacheConfig);
			this.manager.addCache(this.cache);
		}

		// 定时缓存的初始化
		this.tempCache = this.manager.getCache("tempDataPoolCache");

		// Fallback temporary cache: memory only, up to 1000 entries, and not eternal, so entries
		// can expire under the cache's time settings and are lost on restart.
		if (this.tempCache == null) {
			final CacheConfiguration cacheConfig = new CacheConfiguration(
					"tempDataPoolCache", 1000);
			cacheConfig.setEternal(false);
			cacheConfig.setDiskPersistent(false);
			cacheConfig.setOverflowToDisk(false);
			this.tempCache = new Cache(cacheConfig);
			this.manager.addCache(this.tempCache);
		}

		this.calControl = new CalControl();

		this.listenerManager = new ListenerManager();
		this.listenerManager.setCalControl(calControl);

		// Waits while the queue is empty or no listener is registered, then drains the queue while
		// holding its lock, so save() callers block until the drain ends. Each expression goes to
		// every listener in a fresh CalEvent; if a listener throws, the remaining listeners miss
		// that expression, but draining goes on.
		this.notifyThread = new Thread() {
			@Override
			public void run() {
				while (isRunning()) {

					synchronized (DataPool.this.notifyEvalExpr) {
						if (DataPool.this.notifyEvalExpr.isEmpty()
								|| DataPool.this.listeners.size() == 0) {
							try {
								DataPool.this.notifyEvalExpr.wait();
							} catch (final InterruptedException e) {
								logger.error("计算式通知线程执行等待出现异常。");
								if (logger.isDebugEnabled()) {
									logger.debug("", e);
								}
							}
							// Re-checks isRunning() after each wake-up, so the notifyAll in stop()
							// ends the loop.
							continue;
						}

						while (!DataPool.this.notifyEvalExpr.isEmpty()) {
							try {
								final EvalExpr ee = DataPool.this.notifyEvalExpr
										.poll();
								synchronized (DataPool.this.listeners) {
									for (final CalListener l : DataPool.this.listeners) {
										final CalEvent event = new CalEvent();
										event.setEvalExpr(ee);
										l.onCalAfter(event);
									}
								}
							} catch (final Exception e) {
								logger.warn("从缓存中获取计算式出现异常。");
								if (logger.isDebugEnabled()) {
									logger.debug("", e);
								}
							}
						}
					}
				}
			}
		};

	}

	/**
	 * If calculation is disabled, it returns after setting running, so nothing else is started.
	 */
	public void start() {

		if (!this.enable) {
			logger.info("数据池未开启。");
			return;
		}

		logger.info("数据池启动中....");

		this.running = true;
		if (!this.calculateEnable) {
			logger.info("数据计算未开启。");
			return;
		}
		calControl.start();

		if (!this.checkUpdateEnable) {
			logger.info("数据池监听数据更新检查未开启。");
		} else {
			listenerManager.startCheckUpdate();
		}

		if (!this.propelListenerEnable) {
			logger.info("数据池推送监听未开启。");
		} else {
			listenerManager.startPopelUpdata();
		}

		try {
			final long startEvalTime = System.currentTimeMillis();

			// The loaded list first initialises the listener unit and is only afterwards
			// submitted, on the first run.
			final List<EvalExpr> eeList = EvalExprManager.getAllEvalExpr();

			if (logger.isDebugEnabled()) {
				final long endEvalTime = System.currentTimeMillis();
				logger.info("load all expressions spend time:"
						+ (endEvalTime - startEvalTime) + ",expressions time:"
						+ eeList.size());
			}

			// 首先初始化所有的listener
			this.listenerManager.init(eeList);

			// 启动异步计算完成通知线程
			if (this.notifyThread.getState() != Thread.State.NEW) {
				// A Thread object can be started only once, so on a restart the old one is wrapped
				// as the Runnable of a new thread that runs the same loop.
				this.notifyThread = new Thread(this.notifyThread);
			}
			this.notifyThread.start();

			final long startLevelTime = System.currentTimeMillis();

			// 视图告警级别初始化
			ViewAlertLevelRecorder.getInstance().init();

			if (logger.isDebugEnabled()) {
				final long endLevelTime = System.currentTimeMillis();
				logger.info("init all views level spend time:"
						+ (endLevelTime - startLevelTime));
			}

			final long startSubmitTime = System.currentTimeMillis();

			if (this.isFristRun) {
				// 其次进行计算式提交
				for (final EvalExpr ee : eeList) {
					// Every expression goes in at emergent priority (1).
					this.calControl.submit(ee, DataPoolConstant.P_EMERGENT);
				}
			}

			if (logger.isDebugEnabled()) {
				final long endSubmitTime = System.currentTimeMillis();
				logger.info("submit all expressions spend time:"
						+ (endSubmitTime - startSubmitTime));
			}

			this.isFristRun = false;

		} catch (final Exception e) {
			logger.error("数据池启动失败原因", e);
		}

		logger.info("数据池启动完毕....");
	}

	/**
	 * The notifier only sees the cleared flag once it is waiting, so a drain already under way
	 * finishes first.
	 */
	public void stop() {
		this.running = false;
		synchronized (this.notifyEvalExpr) {
			this.notifyEvalExpr.notifyAll();
		}
		this.calControl.stop();
		this.listenerManager.stop();
		logger.info("数据池已停止....");
	}

	public void shutdown() {
		this.manager.shutdown();
		this.stop();
		logger.info("数据池已关闭....");
	}

	/**
	 * The notifier loop and the facade manager both rely on this combined check.
	 */
	public boolean isRunning() {
		return this.running && this.calControl.iSRunning()
				&& this.listenerManager.isRunning();
	}

	/**
	 * Listeners hear only about changes: if the cache already holds value 5 under the same key,
	 * saving 5 again stores nothing and notifies no one. The timestamp is set even when the save
	 * is dropped.
	 */
	public void save(final EvalExpr ee) {

		if (ee == null)
			return;

		ee.setTime(new Date());

		final String key = this.createKey(ee);

		// Looks up by the same fields as the key, so it compares against whatever entry this save
		// would replace.
		final EvalExpr tempE = this.getEvalExpr(ee.getEffectId(), ee.getData(),
				ee.getNote());
		if (ee.getValue() == null
				|| (tempE != null && ee.getValue().equals(tempE.getValue())))
			return;

		if (logger.isDebugEnabled()) {
			logger.debug("更新计算式缓存：" + ee);
		}

		final Element element = new Element(key, ee);
		// The temp flag decides which cache holds the entry, and lookups read both caches.
		if (ee.isTemp()) {
			this.tempCache.put(element);
		} else {
			this.cache.put(element);
		}

		// Read without the listeners lock; a listener registered just after this check misses this
		// expression.
		if (!this.listeners.isEmpty()) {
			// 异步通知第三方计算完毕
			synchronized (this.notifyEvalExpr) {
				this.notifyEvalExpr.add(ee);
				this.notifyEvalExpr.notify();
			}
		}
	}

	/**
	 * Exact-key match only, unlike remove().
	 */
	public boolean iSContainEvalExpr(final EvalExpr ee) {
		final String key = this.createKey(ee);
		return this.cache.isKeyInCache(key) || this.tempCache.isKeyInCache(key);
	}

	/**
	 * Matching is by key segment prefix. Key "E" also removes "E@7" and "E@7@x", so removing without data
	 * or note clears every entry of that effect.
	 */
	public void remove(final EvalExpr ee) {

		final String key = this.createKey(ee);

		if (logger.isDebugEnabled()) {
			logger.debug("数据池中移除计算式：" + ee);
		}

		// 从临时缓存中移除
		final List<Object> removes = new ArrayList<Object>();
		// All matching keys are gathered before any entry is removed.
		for (final Object cacheKey : this.tempCache.getKeys()) {
			if (cacheKey.toString().equals(key)
					|| cacheKey.toString().startsWith(key + "@")) {
				removes.add(cacheKey);
			}
		}
		for (final Object cacheKey : removes) {
			this.tempCache.remove(cacheKey);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("从数据池临时缓存中实际移除计算式个数：" + removes.size());
		}

		// The list is reused, so the count logged at the end covers only the persistent cache.
		removes.clear();

		// 从永久缓存中移除
		for (final Object cacheKey : this.cache.getKeys()) {
			if (cacheKey.toString().equals(key)
					|| cacheKey.toString().startsWith(key + "@")) {
				removes.add(cacheKey);
			}
		}
		for (final Object cacheKey : removes) {
			this.cache.remove(cacheKey);
		}
		
		// Drops the expression's model item alert level record as well.
		ModelItemAlertLevelRecorder.getInstance().removeModelItem(ee);

		if (logger.isDebugEnabled()) {
			logger.debug("从数据池缓存中实际移除计算式个数：" + removes.size());
		}
	}

	public EvalExpr getEvalExpr(final String effectId,
			final ModelItemData data, final Object note) {

		EvalExpr ee = null;

		final String key = this.createKey(effectId, data, note);

		// 永久缓存
		Element element = this.cache.get(key);
		// When both caches hold the key, the persistent entry wins.
		ee = (element == null ? null : (EvalExpr) element.getObjectValue());

		if (ee != null)
			return ee;

		// 定时缓存
		element = this.tempCache.get(key);
		ee = (element == null ? null : (EvalExpr) (element.getObjectValue()));
		return ee;
	}

	/**
	 * The note is set before submission because it becomes part of the cache key.
	 */
	public EvalExpr submit(final String effectId, final ModelItemData data,
			final Object note, final int priority) {

		final EvalExpr ee = EvalExprManager.createEvalExpr(effectId, data);
		ee.setNote(note);

		return this.submit(ee, priority);
	}

	public EvalExpr submit(final EvalExpr ee, final int priority) {

		return this.submit(ee, priority, false);
	}

	/**
	 * A null expression is returned unchanged without being submitted; otherwise the listener unit
	 * learns of it before calculation begins.
	 */
	public EvalExpr submit(final EvalExpr ee, final int priority,
			final boolean update) {

		if (ee == null)
			return ee;

		this.listenerManager.addEvalExpr(ee);

		return this.calControl.submit(ee, priority, true, update);

	}

	public void registerCalListener(final CalListener listener) {
		synchronized (this.listeners) {
			this.listeners.add(listener);
		}
	}

	public void removeCalListener(final CalListener listener) {
		synchronized (this.listeners) {
			this.listeners.remove(listener);
		}
	}

	/**
	 * Returns the cached expression, or null with nothing removed when no entry matches.
	 */
	public EvalExpr removeEvalExpr(final String effectId,
			final ModelItemData data, final Object note) {

		final EvalExpr ee = this.getEvalExpr(effectId, data, note);

		if (ee != null) {
			this.removeEvalExpr(ee);
		}

		return ee;
	}

	public void removeEvalExpr(final EvalExpr ee) {
		// 从数据池缓存中移除
		this.remove(ee);

		// 计算单元移除
		this.calControl.remove(ee);

		// 监听通讯单元移除
		this.listenerManager.removeEvalExpr(ee);
	}

	public void addIPropeller(final IPropeller propeller) {
		this.listenerManager.getPropelUpdate().addIPropeller(propeller);
	}

	/**
	 * Must build the same key as the overload below. Example: effect "E", data id 7 and note "x"
	 * give "E@7@x"; no data and note "x" give "E@x".
	 */
	private String createKey(final EvalExpr ee) {
		final String effectKey = ee.getEffectId();
		final String dataKey = ee.getData() == null ? "" : "@"
				+ ee.getData().getId();
		final String noteKey = ee.getNote() == null ? "" : "@"
				+ ee.getNote().toString();
		return effectKey + dataKey + noteKey;
	}

	private String createKey(final String effectId, final ModelItemData data,
			final Object note) {
		final String effectKey = effectId;
		final String dataKey = data == null ? "" : "@" + data.getId();
		final String noteKey = note == null ? "" : "@" + note.toString();
		return effectKey + dataKey + noteKey;
	}

	/**
	 * Passes the status to both the update-check unit and the push unit.
	 */
	public void updateEvalExprInQueue(final EvalExpr ee, final int status) {
		this.listenerManager.getCheckUpdate().updateEvalExpr(ee, status);
		this.listenerManager.getPropelUpdate().updateEvalExpr(ee, status);
	}

	/**
	 * Queues the expression for listeners without caching it or comparing its value.
	 */
	public void pushEvalExprNotSave(final EvalExpr ee) {
		if (!this.listeners.isEmpty()) {
			// 异步通知第三方计算完毕
			synchronized (this.notifyEvalExpr) {
				this.notifyEvalExpr.add(ee);
				this.notifyEvalExpr.notify();
			}
		}
	}
}
