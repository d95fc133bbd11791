/*
 * Polls a list of registered expressions on a background thread and resubmits each to CalControl
 * after every polling interval. Alert-level expressions go in with priority 3 and update true, and
 * all others with P_NORMAL. The list serves as both lock and monitor: check waits while it is
 * empty and add notifies it. setCalControl must be called before start, because check uses
 * calControl.
 */
package com.callaria.live.datapool.listener;

import com.callaria.live.datapool.DataPoolConstant;
import com.callaria.live.datapool.calculate.CalControl;
import com.callaria.live.datapool.entity.EvalExpr;
import com.callaria.live.project.cache.ModelItemAlertLevelHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CheckUpdate {

    private static final Log logger = LogFactory.getLog(CheckUpdate.class);

    /**
     * Every access synchronizes on this list, which is also the wait/notify monitor for an empty
     * queue.
     */
    private List<EvalExpr> ees;

    /**
     * Volatile so a stop from another thread is seen by the polling loop.
     */
    volatile boolean running = false;

    /**
     * Read once at construction; later changes to the constant are not picked up.
     */
    int pollingTime = DataPoolConstant.getPollingTime();

    CalControl calControl;

    public CheckUpdate() {
        ees = new ArrayList<EvalExpr>();
    }

    public void setCalControl(CalControl calControl) {
        this.calControl = calControl;
    }

    public void start() {
        if (logger.isInfoEnabled()) {
            logger.info("启动更新检查，当前共有：" + ees.size() + "个计算式需要定时检查更新....");
        }
        running = true;
        // Each call launches another thread, so calling start twice runs two pollers on the same
        // list.
        new Thread(new CheckThread()).start();
        logger.info("启动更新检查完成");
    }

    public void stop() {
        // The loop ends only after its current sleep or pass; a poller waiting on an empty list
        // stays waiting until add notifies.
        running = false;
        logger.info("停止更新检查。");
    }

    public void check() {
        synchronized (ees) {
            if (ees.isEmpty()) {
                try {
                    logger.info("监测队列为空，线程进入等待.");
                    // Waiting releases the lock so add can proceed; after an interrupt the pass
                    // continues, possibly over an empty list.
                    ees.wait();
                } catch (InterruptedException e) {
                    logger.error("线程执行等待出现异常。");
                    if (logger.isDebugEnabled()) {
                        logger.debug("", e);
                    }
                }
            }
            // Submissions run under the lock, so add and remove block for the whole pass; a failed
            // submission is logged and the rest still go.
            for (EvalExpr ee : ees) {
                try {
                    if (ModelItemAlertLevelHelper.isAlertLevelEffect(ee)) {
                        calControl.submit(ee, 3, false, true);
                    } else {
                        calControl.submit(ee, DataPoolConstant.P_NORMAL);
                    }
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

    public void add(EvalExpr ee) {
        synchronized (ees) {
            // contains uses the lenient equals, so an expression matching an existing entry is not
            // added; the notify still happens.
            if (!ees.contains(ee)) {
                ees.add(ee);
            }
            if (logger.isDebugEnabled()) {
                logger.debug("计算式" + ee + "添加至定时检查，当前个数:" + ees.size());
            }
            ees.notify();
        }
    }

    public void addAll(Collection<EvalExpr> _ees) {
        for (EvalExpr ee : _ees) {
            add(ee);
        }
    }

    public void remove(EvalExpr ee) {
        synchronized (ees) {
            List<EvalExpr> delEEs = new ArrayList<EvalExpr>();
            // Matches are collected first because removing inside the for-each loop would throw
            // ConcurrentModificationException; every loosely matching entry goes.
            for (EvalExpr _ee : ees) {
                if (_ee.equals(ee)) {
                    delEEs.add(_ee);
                }
            }
            ees.removeAll(delEEs);
            if (logger.isDebugEnabled()) {
                logger.debug("从定时检查移除计算式[" + ee + "]个数" + delEEs.size() + "，当前个数:" + ees.size());
            }
        }
    }

    /**
     * Returns how many expressions were dropped.
     */
    public int clear() {
        int num;
        synchronized (ees) {
            num = ees.size();
            ees.clear();
        }
        return num;
    }

    public int getPollingTime() {
        return pollingTime;
    }

    public boolean iSRunning() {
        return running;
    }

    class CheckThread implements Runnable {

        @Override
        public void run() {

            while (iSRunning()) {
                try {
                    if (logger.isInfoEnabled()) {
                        logger.info("开始新的计算式轮询...计算式个数为：" + ees.size());
                    }
                    check();
                    logger.info("计算式轮询结束");
                    // The sleep comes after each pass, so the period is the pass time plus the
                    // polling time.
                    Thread.currentThread().sleep(getPollingTime());
                } catch (Exception e) {
                    logger.error("计算式轮询出现异常。");
                    if (logger.isDebugEnabled()) {
                        logger.debug("", e);
                    }
                }
            }
        }
    }

    public void updateEvalExpr(EvalExpr ee, int status) {
        try {
            // Iterates under the list lock. Any exception is only logged.
            synchronized (ees) {
                for (EvalExpr ee_ : ees) {
                    // Every loosely matching entry takes the new status, not just the first.
                    if (ee_.equals(ee)) {
                        ee_.setStatus(status);
                    }
                }
            }
        } catch (Exception e) {
            if (logger.isWarnEnabled()) {
                logger.warn("更改计算式等级为 " + status + " 状态出现异常。计算式为：" + ee);
            }
            if (logger.isDebugEnabled()) {
                logger.debug("", e);
            }
        }
    }
}
