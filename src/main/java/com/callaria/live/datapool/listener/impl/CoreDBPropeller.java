/*
 * Keeps a list of registered evaluation expressions whose base data comes from the core database,
 * and submits them for calculation in two ways. When the CMDB and PMDB event clients report a
 * change to an instance's performance, state, attributes or relationships, the inner listener
 * hands each expression that references that instance id to the accepter. A polling thread started
 * by startPropel also resubmits every registered expression to the accepter's CalControl once per
 * polling interval. registerEvalExpr stores an expression only if isSupport accepts all of its
 * data entities. The event listener, the polling thread and register/remove share the list and all
 * lock on the list itself.
 */
package com.callaria.live.datapool.listener.impl;

import com.callaria.cmdb.api.client.CMDBEventClient;
import com.callaria.cmdb.api.client.EventListener;
import com.callaria.cmdb.api.event.Event;
import com.callaria.cmdb.api.event.InstanceChangedEvent;
import com.callaria.cmdb.api.event.RelationshipChangedEvent;
import com.callaria.live.data.rdb.CoreDBEventClientFactory;
import com.callaria.live.datapool.DataPoolConstant;
import com.callaria.live.datapool.calculate.CalControl;
import com.callaria.live.datapool.entity.EvalExpr;
import com.callaria.live.datapool.listener.PropelListener;
import com.callaria.live.datasource.DataEntityHelper;
import com.callaria.live.datasource.entity.DataEntity;
import com.callaria.live.graph.entity.ModelItemDataEntry;
import com.callaria.live.project.cache.ModelItemAlertLevelHelper;
import com.callaria.pmdb.api.client.PMDBEventClient;
import com.callaria.pmdb.api.event.PerfChangedEvent;
import com.callaria.pmdb.api.event.StateChangedEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONException;

public class CoreDBPropeller extends AbstractPropeller {

	private List<EvalExpr> ees;

	/**
	 * The polling thread reads this on every loop, and it is volatile so the polling thread sees
	 * the write made by stopPropel.
	 */
	private volatile boolean running = false;
	/**
	 * The loop in TimingCheckThread ends once this field no longer points at that thread, so a
	 * later startPropel retires the older thread after its current sleep.
	 */
	private volatile TimingCheckThread checkThread;
	/**
	 * Milliseconds to sleep between polling rounds, read once from DataPoolConstant at
	 * construction.
	 */
	private int popelPollingTime;
	private ULChgListener ulCgListener;
	private static Log logger = LogFactory.getLog(CoreDBPropeller.class);
	public static final String CORE_DB_DATASOURCE = "DEFAULT_RDB";
	private CMDBEventClient cmdbEventClient = null;
	private PMDBEventClient pmdbEventClient = null;

	/**
	 * Creates both event clients but does not register listeners or start the clients; startPropel
	 * does that.
	 */
	public CoreDBPropeller() {
		ees = new ArrayList<EvalExpr>();
		ulCgListener = new ULChgListener();
		cmdbEventClient = CoreDBEventClientFactory.getCMDBEventClient();
		pmdbEventClient = CoreDBEventClientFactory.getPMDBEventClient();
		popelPollingTime = DataPoolConstant.getPopelPollingTime();
	}

	/**
	 * Returns false as soon as any data entity of any base entry fails the three-argument check.
	 * Entries without a model data entity are skipped, so an expression with none of them is
	 * supported.
	 */
	public boolean isSupport(EvalExpr ee) {
		for (String key : ee.getData().baseKeySet()) {
			ModelItemDataEntry entry = ee.getData().getBaseDataEntry(key);
			if (entry.getModelDataEntity() != null) {
				for (DataEntity dataEntity : entry.getModelDataEntity()
						.getAllDataEntity()) {
					if (!isSupport(ee.getEffectId(), entry.getCode(),
							dataEntity)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * 判断效果图中的各基准项是否在推送范围内
	 */
	public boolean isSupport(String effectId, String code,
			DataEntity dataEntity) {
		// 数据来源
		String dataSource = DataEntityHelper
				.getDataSourceFormDataEnitty(dataEntity);
		// 数据来源为核心数据库才是推送类
		if (CORE_DB_DATASOURCE.equals(dataSource)) {
			return true;
		} else if (dataSource == null || "".equals(dataSource)) {
			// 子效果图判断是否是局部子效果图
			if (code.equals("subview")) {
				// 子效果图，并且是父效果为局部基准
				if ("8e5dbf4c-e26e-41a7-93cf-008268351c65".equals(effectId)
						|| "19b16e2b-0bcf-4f60-a17d-44224b151734"
								.equals(effectId)) {
					Object measure = DataEntityHelper
							.getMeasureFormDataEnitty(dataEntity);
					// A subview with no measure is accepted; otherwise the string form of the
					// measure decides through isLocalView.
					if (measure == null || "".equals(measure)) {
						return true;
					}
					String measureValue = measure.toString();
					// 内层是否是局部效果图
					return ModelItemAlertLevelHelper.isLocalView(measureValue);
				}
			}
			// An empty source that is not one of the two listed subview cases counts as supported,
			// including subview entries under other effect ids.
			return true;
		}
		// Any non-empty source other than DEFAULT_RDB is rejected.
		return false;
	}

	/**
	 * running is set before the thread starts because its loop exits at once while running is
	 * false.
	 */
	public void startPropel() {
		cmdbEventClient.addListener(InstanceChangedEvent.class, ulCgListener);
		cmdbEventClient.addListener(RelationshipChangedEvent.class,
				ulCgListener);
		cmdbEventClient.startup();
		pmdbEventClient.addListener(PerfChangedEvent.class, ulCgListener);
		pmdbEventClient.addListener(StateChangedEvent.class, ulCgListener);
		pmdbEventClient.startup();
		running = true;
		checkThread = new TimingCheckThread();
		checkThread.start();// 定时提交已注册的表达式
	}

	/**
	 * Clears running, so the polling loop ends after its current sleep finishes.
	 */
	public void stopPropel() {
		cmdbEventClient.shutdown();
		pmdbEventClient.shutdown();
		running = false;
	}

	/**
	 * A duplicate, judged by equals, is not added a second time but still returns true. An
	 * unsupported expression returns false and is not stored.
	 */
	public boolean registerEvalExpr(EvalExpr ee) {
		synchronized (ees) {
			if (!isSupport(ee)) {
				return false;
			}
			if (!ees.contains(ee))
				ees.add(ee);
			return true;
		}
	}

	public boolean removeEvalExpr(EvalExpr ee) {
		synchronized (ees) {
			// Collects every element equal to ee first and removes them after the loop, so the
			// list is not modified during the for-each. Returns true only if something was
			// removed.
			List<EvalExpr> delEEs = new ArrayList<EvalExpr>();
			for (EvalExpr _ee : ees) {
				if (_ee.equals(ee))
					delEEs.add(_ee);
			}
			return ees.removeAll(delEEs);
		}
	}

	public int evalExprSize() {
		return ees.size();
	}

	public String getName() {
		return CORE_DB_DATASOURCE;
	}

	public int size() {
		return ees.size();
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Turns each received event into a DataEntity keyed by the event's instance id. It then scans
	 * the registered expressions for a base data entity with the same data source and a measure
	 * equal to that id.
	 */
	class ULChgListener implements EventListener {
		@Override
		public void handle(Event e) {
			DataEntity data = null;
			String type = "measure";
			String dataSource = "";
			String dataSet = "";
			String dimension = "";// 瞬时指标不需要
			String row = "";// 瞬时指标不需要
			String measure = "";
			String filter = "";// 瞬时指标不需要
			String primaryKey = "";// 瞬时指标不需要
			String displayValue = "";

			int count = 0;// 记录本次提交的计算表达式

			// An event of none of the four types leaves data null, so the handler returns below
			// without submitting anything.
			if ((Object) e instanceof PerfChangedEvent) {
				// 性能项发生改变时的响应
				PerfChangedEvent event = (PerfChangedEvent) (Object) e;
				dataSource = CORE_DB_DATASOURCE;
				dataSet = "DEFAULT_RDB_PERFORMANCE";
				measure = event.getInstanceId();
				try {
					data = DataEntityHelper.createDataEntity(type, dataSource,
							dataSet, dimension, row, measure, filter,
							primaryKey, displayValue);
				} catch (JSONException e1) {
					if (logger.isWarnEnabled()) {
						logger.warn("根据" + type + "构造DataEntity对象失败。");
					}
					if (logger.isDebugEnabled()) {
						logger.debug("", e1);
					}
				}
				if (data != null && logger.isDebugEnabled()) {
					logger.debug("资源 [ID: " + measure + "] 性能项的值发生更改。");
				}
			} else if ((Object) e instanceof StateChangedEvent) {
				// 状态项发生改变时的响应
				StateChangedEvent event = (StateChangedEvent) (Object) e;
				dataSource = CORE_DB_DATASOURCE;
				dataSet = "DEFAULT_RDB_STATUS";
				measure = event.getInstanceId();
				try {
					data = DataEntityHelper.createDataEntity(type, dataSource,
							dataSet, dimension, row, measure, filter,
							primaryKey, displayValue);
				} catch (JSONException e1) {
					if (logger.isWarnEnabled()) {
						logger.warn("根据" + type + "构造DataEntity对象失败。");
					}
					if (logger.isDebugEnabled()) {
						logger.debug("", e1);
					}
				}
				if (data != null && logger.isDebugEnabled()) {
					logger.debug("资源 [ID: " + measure + "] 状态项的值发生更改。");
				}
			} else if (e instanceof InstanceChangedEvent) {
				// 实例属性项发生改变时的响应
				InstanceChangedEvent event = (InstanceChangedEvent) e;
				dataSource = CORE_DB_DATASOURCE;
				// Attribute changes and relationship changes both use the resource data set.
				dataSet = "DEFAULT_RDB_RESOURCE";
				measure = event.getInstanceId();
				try {
					data = DataEntityHelper.createDataEntity(type, dataSource,
							dataSet, dimension, row, measure, filter,
							primaryKey, displayValue);
				} catch (JSONException e1) {
					if (logger.isWarnEnabled()) {
						logger.warn("根据" + type + "构造DataEntity对象失败。");
					}
					if (logger.isDebugEnabled()) {
						logger.debug("", e1);
					}
				}
				if (data != null && logger.isDebugEnabled()) {
					logger.debug("资源 [ID: " + measure + "] 属性项的值发生更改。");
				}
			} else if (e instanceof RelationshipChangedEvent) {
				// 实例关系值发生改变时的响应
				RelationshipChangedEvent event = (RelationshipChangedEvent) e;
				dataSource = CORE_DB_DATASOURCE;
				dataSet = "DEFAULT_RDB_RESOURCE";
				measure = event.getInstanceId();
				try {
					data = DataEntityHelper.createDataEntity(type, dataSource,
							dataSet, dimension, row, measure, filter,
							primaryKey, displayValue);
				} catch (JSONException e1) {
					if (logger.isWarnEnabled()) {
						logger.warn("根据" + type + "构造DataEntity对象失败。");
					}
					if (logger.isDebugEnabled()) {
						logger.debug("", e1);
					}
				}
				if (data != null && logger.isDebugEnabled()) {
					logger.debug("资源 [ID: " + measure + "] 属性项关系值的值发生更改。");
				}
			}

			// DataEntity构造失败或缺少数据来源、数据集时，不属于该推送器负责的推送范围
			if (data == null)
				return;
			// The source and data set are read back from the built entity, so the match below uses
			// the values the helper stored.
			String _dataSource = DataEntityHelper
					.getDataSourceFormDataEnitty(data);
			String _dataSet = DataEntityHelper.getDataSetFormDataEnitty(data);
			if (_dataSource == null || _dataSource.equals("")
					|| _dataSet == null || _dataSet.equals(""))
				return;

			synchronized (ees) {
				// The label L lets a hit jump to the next expression. Each expression is therefore
				// executed at most once per event, even if several of its entries reference the
				// instance.
				L: for (EvalExpr ee : ees) {
					for (ModelItemDataEntry entry : ee.getData().getBaseDatas()
							.values()) {
						if (entry.getModelDataEntity() == null)
							continue;
						boolean hit = false;
						for (DataEntity data_ : entry.getModelDataEntity()
								.getAllDataEntity()) {
							String _dataSource2 = DataEntityHelper
									.getDataSourceFormDataEnitty(data_);
							Object value = DataEntityHelper
									.getMeasureFormDataEnitty(data_);
							// The data set is not compared. Example: a PerfChangedEvent for
							// instance X matches any entity with source DEFAULT_RDB and measure X,
							// so expressions bound to the status or resource data of X are
							// executed too.
							if (_dataSource.equals(_dataSource2)
									&& value != null && value.equals(measure)) {
								// execute runs while the lock on ees is held, so register, remove
								// and check on other threads wait until it returns.
								accepter.execute(ee, true);
								hit = true;
								count++;
								break;
							}
						}
						if (hit)
							continue L;
					}
				}
			}
			if (count > 0 && logger.isDebugEnabled()) {
				logger.debug("CoreDB推送,共提交了 " + count + " 个计算式");
			}

		}
	}

	/**
	 * Returns the internal list, not a copy; the methods here synchronize on this same object.
	 */
	public List<EvalExpr> getAllEvalExpr() {
		return ees;
	}

	/**
	 * Does nothing unless the accepter is a PropelListener, because the CalControl used for
	 * submission is obtained from that type.
	 */
	public void check() {
		// 将所有已注册的表达式提交计算
		if (accepter instanceof PropelListener) {
			PropelListener propeListener = (PropelListener) accepter;
			CalControl calControl = propeListener.getCalControl();
			synchronized (ees) {
				if (!ees.isEmpty()) {
					for (EvalExpr ee : ees) {
						try {
							// Each expression is submitted in its own try, so a failure is logged
							// and the rest of the round still runs.
							calControl.submit(ee, 3, false, true);
						} catch (Exception e) {
							if (logger.isWarnEnabled()) {
								logger.warn("提交计算式:" + ee + "出现异常。");
							}
							if (logger.isDebugEnabled()) {
								logger.debug("", e);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Runs check() and then sleeps popelPollingTime, repeating while running is true and this
	 * thread is still the current checkThread.
	 */
	class TimingCheckThread extends Thread {

		public TimingCheckThread() {
			super("推送表达式定时轮询线程");
		}

		@Override
		public void run() {
			while (isRunning() && checkThread == this) {
				try {
					long sTime = new Date().getTime();
					if (logger.isInfoEnabled()) {
						logger.info("开始定时提交推送表达式...计算个数为:" + ees.size());
					}
					check();
					// The elapsed time covers check() only, because it is measured before the
					// sleep.
					logger.info("推送表达式轮询完毕，耗时:"
							+ (new Date().getTime() - sTime) + "ms");
					Thread.sleep(popelPollingTime);
				} catch (InterruptedException e) {
					// An interrupt is logged, and the loop then re-tests its condition instead of
					// exiting.
					logger.error("轮询计算推送表达式错误", e);
				}
			}
		}
	}

}
