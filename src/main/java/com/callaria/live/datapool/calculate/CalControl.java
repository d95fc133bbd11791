/*
 * Runs submitted evaluation tasks in one of two ways: at once on the caller's thread, or through a
 * prioritized CalQueue drained by a pool of ConsumerThread workers. The constructor creates
 * initNum workers, and start() launches them together with a control thread. The control thread
 * grows the pool up to maxNum when the backlog exceeds 50 tasks per worker, and shrinks it back to
 * initNum once the queue is empty. Results are time-stamped and stored through the DataCacheFacade
 * fetched in start(). stop() clears the running flag and wakes blocked workers so the loops can
 * end.
 */
package com.callaria.live.datapool.calculate;

import com.callaria.live.datapool.DataPoolConstant;
import com.callaria.live.datapool.DataPoolFacadeManager;
import com.callaria.live.datapool.entity.EvalExpr;
import com.callaria.live.datapool.entity.EvalTask;
import com.callaria.live.datapool.facade.DataCacheFacade;
import com.callaria.live.project.cache.ModelItemAlertLevelHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 计算器
 * 
 * 
 */
public class CalControl {

	private static Log logger = LogFactory.getLog(CalControl.class);

	// 消费队列
	CalQueue queue = new CalQueue();

	// 缓存入口
	DataCacheFacade dataCacheFacade;

	// 消费者
	Map<String, Thread> consumers = new HashMap<String, Thread>();
	
	/**
	 * In the shown code this instance serves only the synchronous path in submit; queued tasks are
	 * evaluated by the Calculator each worker was created with.
	 */
	Calculator calculator = new Calculator(this);

	// 维持消费者与计算队列之前的平衡
	Thread consumerControl;
	// 超出当前消费能力的待计算任务数量
	private int evalSize = 0;
	// 现在的消费者线程数量
	private int threadCount = 0;

	// 初始消费者数量
	int initNum = 1;
	// 最大消费者数量
	int maxNum = 10;

	// 控制运行状态
	boolean running = false;

	/**
	 * 构造方法
	 */
	public CalControl() {
		this.initNum = DataPoolConstant.getInitConsumerThreadNum();
		this.maxNum = DataPoolConstant.getMaxConsumerThreadNum();

		// If either bound is not positive, or the minimum is above the maximum, both fall back
		// together to 1 and 10.
		if (this.initNum <= 0 || this.maxNum <= 0 || this.initNum > this.maxNum) {
			CalControl.logger
					.warn("计算器最小线程数或最大线程数配置不正确，系统将采用默认配置。最小线程数：1个，最大线程数：10个");
			this.initNum = 1;
			this.maxNum = 10;
		}

		// These workers get ids Eval_Task_Consumer_0 up to initNum-1 and are not started here,
		// because addConsumer starts a thread only once threadCount exceeds initNum; start()
		// launches them.
		for (int i = 0; i < this.initNum; i++) {
			this.addConsumer("Eval_Task_Consumer_" + this.threadCount,
					new Calculator(this));
		}
	}

	/**
	 * 启动
	 */
	public void start() {
		if (CalControl.logger.isInfoEnabled()) {
			CalControl.logger.info("启动计算器，起始消费线程个数：" + this.initNum
					+ "，最大消费个数：" + this.maxNum);
		}

		// The facade is looked up here, so save, and with it the synchronous branch of submit,
		// needs start() or setDataCacheFacade to have run first.
		dataCacheFacade = DataPoolFacadeManager.getDataCacheFacade();
		
		this.running = true;
		for (Thread thread : consumers.values()) {
			thread.start();
		}
		final CalControl control = this;
		this.consumerControl = new Thread() {

			@Override
			public void run() {
				while (CalControl.this.running) {
					// This is the backlog beyond 50 tasks per worker. With 2 workers and 130 tasks
					// queued, evalSize is 130 - 100 = 30, so one more worker is added. This branch
					// does not sleep, so the loop keeps adding until the backlog is covered or
					// maxNum is reached.
					CalControl.this.evalSize = CalControl.this.queue.getSize()
							- 50 * CalControl.this.threadCount;
					if (CalControl.this.evalSize > 0
							&& CalControl.this.consumers.size() < CalControl.this.maxNum) {
						CalControl.this.addConsumer("Eval_Task_Consumer_"
								+ CalControl.this.threadCount, new Calculator(control));
					} else if (CalControl.this.queue.getSize() == 0
							&& CalControl.this.consumers.size() > CalControl.this.initNum) {
						// Shrinking happens only when the queue is fully empty. The notify then
						// wakes idle workers waiting in queue.get, so the removed ones see their
						// stop flag and exit.
						CalControl.this.removeConsumers();
						CalControl.this.queue.unLockAll();
					} else {
						try {
							// The loop pauses only when no resize was needed.
							Thread.sleep(4000);
						} catch (InterruptedException e) {
							CalControl.logger
									.warn("计算器控制线程中断出现异常");
							if (CalControl.logger.isDebugEnabled()) {
								CalControl.logger.debug("", e);
							}
						}
					}
				}
			}

		};
		this.consumerControl.start();
	}
	
	/**
	 *  停止计算器
	 */
	public void stop() {
		this.running = false;
		// Wakes workers blocked in queue.get so they recheck running and leave their loops.
		queue.unLockAll();
		CalControl.logger.info("停止计算器。");
	}
	
	/**
	 * 返回当前计算引擎是否处于运行状态
	 * @return true 正在运行 / false 非运行状态
	 */
	public boolean iSRunning(){
		return running;
	}

	/**
	 * 添加消费者
	 * 
	 * @param id
	 * @param consumer
	 */
	public void addConsumer(String id, Consumer consumer) {
		// The cap counts map entries, so removed workers free their slots.
		if (this.consumers.size() >= this.maxNum) {
			CalControl.logger.debug("已经超出最大计算消费线程，无法添加新的消费者！");
			return;
		}
		ConsumerThread thread = new ConsumerThread(id, consumer);
		this.consumers.put(id, thread);
		this.threadCount++;
		// Workers beyond initNum are added while running and start immediately; the first initNum
		// wait for start().
		if(this.threadCount > this.initNum){
			thread.start();
		}
		if (CalControl.logger.isDebugEnabled()) {
			CalControl.logger.debug("成功添加新计算消费线程，线程ID：" + id
					+ " ；当前已开启计算消费线程数：" + this.threadCount);
		}
	}
	
	/**
	 * 移除消费者
	 */
	public void removeConsumers(){
		if(this.consumers.size() == this.initNum){
			return;
		}
		String key = null;
		while(this.threadCount > this.initNum){
			// Ids are removed from the highest index down, which relies on ids having been built
			// from threadCount in sequence. For example, with initNum 1 and threadCount 3,
			// Eval_Task_Consumer_2 and then _1 are stopped.
			key = "Eval_Task_Consumer_" + (--this.threadCount);
			ConsumerThread ct = (ConsumerThread)this.consumers.remove(key);
			// stopThread only sets a flag, so the thread finishes its current task before exiting.
			ct.stopThread();
			if (CalControl.logger.isDebugEnabled()) {
				CalControl.logger.debug("成功移除计算消费线程，线程ID：" + key
						+ " ；当前已开启计算消费线程数：" + this.threadCount);
			}
		}
	}
	
	/**
	 * 提交计算任务
	 * @param ee
	 * @param priority
	 * @return
	 */
	public EvalExpr submit(EvalExpr ee, int priority) {
		return this.submit(ee, priority, false, false);
	}
	
	/**
	 * 提交计算任务
	 * @param ee
	 * @param priority
	 * @param upPriority
	 * @param update 更新标志，交给计算器使用
	 * @return
	 */
	public EvalExpr submit(EvalExpr ee, int priority, boolean upPriority, boolean update) {
		if (ee == null) {
			return null;
		}
		// Priority 0, or an alert-level expression submitted as an update, is computed now on the
		// caller's thread. A clone is valued, saved and returned instead of the caller's object.
		if (priority == 0 || (ModelItemAlertLevelHelper.isAlertLevelEffect(ee) && update)) {
			EvalExpr eeClone = ee.clone();
			eeClone.setValue(calculator.calculator(eeClone, update));
			this.save(eeClone);
			return eeClone;
		} else {
			if (CalControl.logger.isDebugEnabled()) {
				CalControl.logger.debug("生成一个新的计算任务至队列，计算式：" + ee
						+ "，级别：" + priority);
			}
			// A task that is already queued is not added twice, and its priority changes only when
			// upPriority is set.
			if (this.queue.isContain(ee)) {
				if (CalControl.logger.isDebugEnabled()) {
					CalControl.logger.debug("计算队列中已经存在该计算式。" + ee);
				}
				// 调整任务优先级
				if (upPriority) {
					queue.upPriority(ee, priority);
				}				
			} else {
				// The queue holds a clone, and the uncomputed original is returned, so the caller
				// does not see the queued result.
				EvalTask task = new EvalTask(ee.clone(), priority);
				this.queue.add(task);
			}
			return ee;
		}
	}

	/**
	 * 提交计算任务,可选择调整已存在任务的优先级
	 * 
	 * @param ee
	 * @param priority
	 * @param upPriority
	 * @return
	 */
	public EvalExpr submit(EvalExpr ee, int priority, boolean upPriority) {
		return this.submit(ee, priority, upPriority, false);
	}
	
	/**
	 * 移除计算项
	 * 
	 * @param ee
	 */
	public void remove(EvalExpr ee){
		this.queue.remove(ee);
	}

	/**
	 * 保存缓存
	 * 
	 * @param ee
	 */
	void save(EvalExpr ee) {
		// Stamped with the save time just before storing.
		ee.setTime(new Date());
		this.dataCacheFacade.save(ee);
	}

	public void setDataCacheFacade(DataCacheFacade dataPool) {
		this.dataCacheFacade = dataPool;
	}

	/**
	 * 消费者线程
	 */
	class ConsumerThread extends Thread {
		private String id;
		private Consumer consumer;
		private boolean start = true;

		public ConsumerThread(String id, Consumer consumer) {
			this.id = id;
			this.consumer = consumer;
		}
		
		public void stopThread(){
			this.start = false;
		}

		@Override
		public void run() {
			// The worker exits when either its own flag or the controller's running flag is
			// cleared; the check runs only between tasks or after get returns.
			while (this.start && CalControl.this.running) {
				try {
					EvalTask task;
					task = CalControl.this.queue.get();
					// get can return null after a wakeup with nothing queued; the loop then
					// rechecks its flags.
					if (task != null) {
						if(CalControl.logger.isDebugEnabled()){
							CalControl.logger.debug("线程："+this.id+",消费计算式:"+task.getEvalExpr());
						}
						// 计算式可能为空
						if(task.getEvalExpr()==null){
							if(CalControl.logger.isWarnEnabled()){
								CalControl.logger.warn("线程："+this.id+",消费计算式为空");
							}
							continue;
						}						
						this.consumer.doConsume(task);
					}
				} catch (Exception e) {
					CalControl.logger.warn("执行计算任务出现异常。");
					if (CalControl.logger.isDebugEnabled()) {
						CalControl.logger.debug("", e);
					}
				}
			}
		}

	}

}
