/*
 * Holds pending evaluation tasks in three FIFO channels, EMERGENT, MAJOR and NORMAL, all guarded
 * by one shared lock object. Producers call add, which picks the channel by priority and wakes
 * waiting workers. Workers call get, which takes from EMERGENT first. Each channel serves only its
 * priority's count of tasks in a row before yielding, so lower channels still get turns.
 * isContain, upPriority and remove search the channels by EvalExpr equality, so callers can skip
 * duplicates, move a queued task up, or drop it.
 */
package com.callaria.live.datapool.calculate;

import com.callaria.live.datapool.DataPoolConstant;
import com.callaria.live.datapool.DataPoolConstant.TaskPriority;
import com.callaria.live.datapool.entity.EvalExpr;
import com.callaria.live.datapool.entity.EvalTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 消费队列
 * 
 * 
 */
public class CalQueue {

	TaskChannel EMERGENT = new TaskChannel("Emergent taskChannel",TaskPriority.EMERGENT);

	TaskChannel MAJOR = new TaskChannel("Major taskChannel",TaskPriority.MAJOR);

	TaskChannel NORMAL = new TaskChannel("Normal taskChannel",TaskPriority.NORMAL);

	Object lock = new Object();

	public void add(EvalTask task) {
		synchronized (lock) {
			getChannel(task.getPriority()).add(task);
			lock.notifyAll();
		}
	}

	public EvalTask get() {
		synchronized (lock) {
			EvalTask task = null;
			task = getEvalTask();
			if (task == null) {
				// 如果判断为空，就是全部为空，然后就要等待
				try {
					// Waits once. After any notify or spurious wakeup it tries one more time and
					// may still return null, which callers must handle.
					lock.wait();
				} catch (InterruptedException ex) {
					// An interrupt is ignored and treated like a wakeup.
					;
				}
			}
			if(task==null)
				task = getEvalTask();
			
			return task;
		}
	}
	
	/**
	 * 获取计算式
	 * @return
	 */
	private EvalTask getEvalTask(){
		EvalTask task = null;
		// This emptiness check keeps the recursion below from repeating forever when nothing is
		// queued.
		if (EMERGENT.isEmpty() && MAJOR.isEmpty() && NORMAL.isEmpty())
			return null;
		task = EMERGENT.get();
		if (task == null) {
			task = MAJOR.get();
		}
		if (task == null) {
			task = NORMAL.get();
		}
		// 各通道都达到连续消费上限并已重置计数，重新获取
		if (task == null) {
			// Reached only when every nonempty channel hit its consecutive cap. Each of those get
			// calls reset its count, so the retry can yield a task.
			return getEvalTask();
		}
		return task;
	}

	public int getSize() {
		return EMERGENT.queue.size() + MAJOR.queue.size() + NORMAL.queue.size();
	}

	/**
	 * 取消全部因队列空而导致的阻塞
	 */
	public void unLockAll() {
		synchronized (lock) {
			// 唤醒而已
			lock.notifyAll();
		}
	}
	
	/**
	 * 提升队列中已存在计算式的优先级
	 * @param ee
	 * @param priority
	 */
	public void upPriority(EvalExpr ee, int priority) {
		// Requests whose value is greater than EMERGENT's priority value are ignored. Only MAJOR
		// and NORMAL are searched, so a task already in EMERGENT is never moved.
		if(priority>DataPoolConstant.TaskPriority.EMERGENT.getPriority())
			return ;
		synchronized (lock) {
		Iterator<EvalTask> iterator = MAJOR.getQueue().iterator();
		while(iterator.hasNext()){
			EvalTask task = iterator.next();
			// 首先判断维值是否相等
			if (ee.equals(task.getEvalExpr())) {
				synchronized (lock) {
					task.setEvalExpr(ee.clone());
					// Removed through the iterator and re-added at the tail of the chosen channel;
					// the method returns right after, so the iterator is not used again.
					iterator.remove();
					// The new priority is the smaller of the requested value and MAJOR's. add then
					// files the task in the matching channel and notifies waiting workers.
					task.setPriority(priority < TaskPriority.MAJOR
							.getPriority() ? priority : TaskPriority.MAJOR
							.getPriority());
					add(task);
				}
				return;
			}
		}

		iterator = NORMAL.getQueue().iterator();
		while(iterator.hasNext()){
			EvalTask task = iterator.next();
			// 首先判断维值是否相等
			if (ee.equals(task.getEvalExpr())) {
				synchronized (lock) {
					task.setEvalExpr(ee.clone());
					iterator.remove();
					task.setPriority(priority < TaskPriority.NORMAL
							.getPriority() ? priority : TaskPriority.NORMAL
							.getPriority());
					add(task);
				}
				return;
			}
		}
		}
	}

	/**
	 * 判断是否已经存在
	 */
	public boolean isContain(EvalExpr ee) {
		synchronized (lock) {
			for (EvalTask task : EMERGENT.getQueue()) {
				// 首先判断维值是否相等
				if (ee.equals(task.getEvalExpr())) {
					return true;
				}
			}

			for (EvalTask task : MAJOR.getQueue()) {
				// 首先判断维值是否相等
				if (ee.equals(task.getEvalExpr())) {
					return true;
				}
			}

			for (EvalTask task : NORMAL.getQueue()) {
				// 首先判断维值是否相等
				if (ee.equals(task.getEvalExpr())) {
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean remove(EvalTask task){
		synchronized (lock) {
			return getChannel(task.getPriority()).remove(task);
		}
	}
	
	public boolean remove(EvalExpr ee){
		// The checks short-circuit: channels are tried NORMAL, then MAJOR, then EMERGENT, and the
		// search stops at the first channel that had a match.
		return remove(ee,TaskPriority.NORMAL.getPriority()) || remove(ee, TaskPriority.MAJOR.getPriority())
				|| remove(ee,TaskPriority.MAJOR.getPriority()) || remove(ee,TaskPriority.EMERGENT.getPriority());
	}
	
	/**
	 * 在计算队列上移除节点
	 * 
	 * @param ee
	 * @param priority
	 * @return
	 */
	protected boolean remove(EvalExpr ee, int priority) {
		synchronized (lock) {
			TaskChannel tc = getChannel(priority);
			Iterator<EvalTask> it = tc.getQueue().iterator();
			// Matches are collected first and removed after the loop, so the queue is not changed
			// while being iterated; every equal task in the channel is removed.
			List<EvalTask> removesTasks = new ArrayList<EvalTask>();
			while (it.hasNext()) {
				EvalTask task = it.next();
				if (task.getEvalExpr().equals(ee)) {
					removesTasks.add(task);
				}
			}
			for(EvalTask task : removesTasks){
				tc.remove(task);
			}
			if(removesTasks.size()>0){
				return true;
			}
			return false;
		}
	}
	
	TaskChannel getChannel(int priority) {
		// Any value matching no channel falls back to NORMAL.
		TaskChannel re = NORMAL;
		if (TaskPriority.EMERGENT.equalsTo(priority)) {
			re = EMERGENT;
		} else if (TaskPriority.MAJOR.equalsTo(priority)) {
			re = MAJOR;
		} else if (TaskPriority.NORMAL.equalsTo(priority)) {
			re = NORMAL;
		}
		return re;
	}

	class TaskChannel {

		private String name;

		private Queue<EvalTask> queue = new LinkedList<EvalTask>();
		
		public Queue<EvalTask> getQueue(){
			return queue;
		}

		private TaskPriority priority;

		/**
		 * Count of tasks this channel has handed out in a row; it resets when the channel yields
		 * to another one or runs empty.
		 */
		private int CCNum = 0;

		public TaskChannel(String name, TaskPriority priority) {
			this.name = name;
			this.priority = priority;
		}

		public void reset() {
			CCNum = 0;
		}

		public void add(EvalTask task) {
			queue.offer(task);
		}

		public boolean isEmpty() {
			return queue.isEmpty();
		}

		/**
		 * 获取当前的消费信息
		 * @return
		 */
		public EvalTask get() {
			// Worked count: with a cap of 3, three calls poll tasks and raise CCNum to 3. The
			// fourth call returns null and resets the count, letting the next channel serve.
			if (CCNum >= priority.getPriorityNum()) {
				CCNum = 0;
				// 连续消费次数已达上限，让给其他通道
				return null;
			}

			if (queue.isEmpty()) {
				CCNum = 0;
				return null;
			} else {
				CCNum++;
				return queue.poll();
			}
		}

		public boolean remove(EvalTask task) {
			return queue.remove(task);
		}

		public int getPriorityNum() {
			return priority.getPriorityNum();
		}

		public TaskPriority getPriority() {
			return priority;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

	}

}
