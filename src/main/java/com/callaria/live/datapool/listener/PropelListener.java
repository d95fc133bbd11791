/*
 * Spreads expressions over an ordered list of propellers and resubmits an expression to CalControl
 * with priority 3 when a propeller reports a change. The list starts with a CoreDBPropeller whose
 * accepter is this listener. Adding or removing an expression stops at the first propeller that
 * accepts it. updataByEffect gathers every propeller's expressions, drops the cached copies for
 * one effect and resubmits them. calControl must be set before any change arrives.
 */
package com.callaria.live.datapool.listener;

import com.callaria.live.datapool.DataPoolFacadeManager;
import com.callaria.live.datapool.calculate.CalControl;
import com.callaria.live.datapool.entity.EvalExpr;
import com.callaria.live.datapool.listener.impl.CoreDBPropeller;
import com.callaria.live.project.cache.ModelItemAlertLevelHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PropelListener implements IAccepter {

    CalControl calControl;
    private boolean running = false;
    /**
     * Propellers added after start are not started by this class, since start walks the list only
     * once.
     */
    private List<IPropeller> propellers = new ArrayList<IPropeller>();
    private static final Log logger = LogFactory.getLog(PropelListener.class);

    public PropelListener() {
        // 默认使用CoreDB注册订阅
        CoreDBPropeller coreDBPropeller = new CoreDBPropeller();
        // Only this default propeller gets its accepter set here; callers of addIPropeller must
        // set it themselves.
        coreDBPropeller.setAccepter(this);
        propellers.add(coreDBPropeller);
    }

    public void addIPropeller(IPropeller propeller) {
        propellers.add(propeller);
    }

    public void updataByEffect(String effectId) {
        // Each propeller's list is copied under its own lock and then processed unlocked, so
        // resubmitting does not hold a propeller's lock.
        List<EvalExpr> ees = new ArrayList<EvalExpr>();
        for (IPropeller propeller : propellers) {
            List<EvalExpr> temp = propeller.getAllEvalExpr();
            if (temp != null) {
                synchronized (temp) {
                    ees.addAll(temp);
                }
            }
        }
        for (EvalExpr ee : ees) {
            // effectId must not be null, or this comparison throws.
            if (effectId.equals(ee.getEffectId())) {
                DataPoolFacadeManager.getDataCacheFacade().remove(ee);
                // Alert-level expressions are forced through the recorder's cache with update
                // true; others are not.
                boolean update = ModelItemAlertLevelHelper.isAlertLevelEffect(ee);
                update(ee, update);
            }
        }
    }

    public void start() {
        logger.info("启动数据源更新监测....");
        running = true;
        for (IPropeller propeller : propellers) {
            if (logger.isInfoEnabled()) {
                logger.info("启动数据更新推送者:" + propeller.getName() + ",推送个数:" + propeller.size());
            }
            propeller.startPropel();
        }
        logger.info("启动数据源更新监测完成。");
    }

    public void stop() {
        running = false;
        for (IPropeller propeller : propellers) {
            if (logger.isInfoEnabled()) {
                logger.info("停止数据更新推送者:" + propeller.getName());
            }
            propeller.stopPropel();
        }
        logger.info("停止数据源更新监测....");
    }

    public boolean isRunning() {
        return running;
    }

    void update(EvalExpr ee, boolean update) {
        if (logger.isDebugEnabled()) {
            logger.debug("计算式更新请求：" + ee);
        }
        // Uses the same priority 3 as CheckUpdate's alert-level path.
        calControl.submit(ee, 3, false, update);
    }

    public boolean isSupport(EvalExpr ee) {
        for (IPropeller propeller : propellers) {
            if (propeller.isSupport(ee)) {
                return true;
            }
        }
        return false;
    }

    public void removeEvalExpr(EvalExpr ee) {
        for (IPropeller propeller : propellers) {
            // Stops at the first propeller that reports a removal, so only one propeller loses the
            // expression.
            if (propeller.removeEvalExpr(ee)) {
                if (logger.isDebugEnabled()) {
                    logger.debug("从" + propeller.getName() + "移除推送计算式：" + ee + "剩余个数:" + propeller.size());
                }
                break;
            }
        }

    }

    public void addEvalExpr(EvalExpr ee) {
        for (IPropeller propeller : propellers) {
            // Stops at the first propeller that takes the expression; when none does, nothing is
            // registered and nothing is logged.
            if (propeller.registerEvalExpr(ee)) {
                if (logger.isDebugEnabled()) {
                    logger.debug("向" + propeller.getName() + "添加推送计算式：" + ee + "当前个数:" + propeller.size());
                }
                break;
            }
        }
    }

    public CalControl getCalControl() {
        return calControl;
    }

    public void setCalControl(CalControl calControl) {
        this.calControl = calControl;
    }

    @Override
    public void execute(EvalExpr ee, boolean update) {
        update(ee, update);
    }

    /**
     * For callers without an update flag; it never forces recomputation.
     */
    public void execute(EvalExpr ee) {
        update(ee, false);
    }

    public void updateEvalExpr(EvalExpr ee, int status) {
        try {
            for (IPropeller propeller : propellers) {
                List<EvalExpr> all = propeller.getAllEvalExpr();
                // Locks the list object the propeller returns, as updataByEffect does; a null list
                // throws here and is logged by the catch below.
                synchronized (all) {
                    for (EvalExpr ee_ : all) {
                        if (ee_.equals(ee)) {
                            ee_.setStatus(status);
                        }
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
