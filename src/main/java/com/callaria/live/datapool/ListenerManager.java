/*
 * Routes evaluation expressions to two update mechanisms, PropelListener (push) and CheckUpdate
 * (polling), and keeps them in step with graph and configuration changes. init adds the starting
 * expressions and then registers the two inner listeners with ConfigChangeManager and
 * GraphManager. addEvalExpr hands an expression only to a mechanism that is running, so
 * expressions added before start are only logged. Graph create, delete and update events and
 * effect config changes become submit and removeEvalExpr calls on the facade from
 * DataPoolFacadeManager, with old and new expression lists compared by equals.
 */
package com.callaria.live.datapool;

import com.callaria.common.listen.ConfigChangeListener;
import com.callaria.common.listen.ConfigChangeManager;
import com.callaria.common.listen.event.ConfigEvent;
import com.callaria.live.datapool.calculate.CalControl;
import com.callaria.live.datapool.entity.EvalExpr;
import com.callaria.live.datapool.listener.CheckUpdate;
import com.callaria.live.datapool.listener.PropelListener;
import com.callaria.live.graph.entity.GraphObject;
import com.callaria.live.project.ClientSession;
import com.callaria.live.project.GraphManager;
import com.callaria.live.project.cache.ViewAlertLevelRecorder;
import com.callaria.live.project.entity.GraphChanageEvent;
import com.callaria.live.project.listener.GraphChanageListener;
import com.callaria.live.project.manager.ClientSessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 监听器管理。
 */
public class ListenerManager {
    private static final Log logger = LogFactory.getLog(ListenerManager.class);

    /** 数据检测、更新类，提供查询数据是否更新的列表 */
    private CheckUpdate checkUpdate;

    /** 数据推送的更新类 */
    private PropelListener propelUpdate;

    /**
     * 获取checkUpdate
     *
     * @return checkUpdate
     */
    public CheckUpdate getCheckUpdate() {
        return checkUpdate;
    }

    /**
     * Inner-class instances, so the handlers can reach propelUpdate and reLoadPredefinedEvalExpr
     * on this manager.
     */
    private GraphChanageListener graphChanageListener = new GraphChanageListenerImpl();
    private ConfigChangeListener configChangeListener = new ConfigChangeListenerImpl();

    /**
     * 获取propelUpdate
     *
     * @return propelUpdate
     */
    public PropelListener getPropelUpdate() {
        return propelUpdate;
    }

    /**
     * Both mechanisms are created here but not started; start() or the individual start methods
     * must be called before addEvalExpr can place expressions.
     */
    public ListenerManager() {
        checkUpdate = new CheckUpdate();
        propelUpdate = new PropelListener();
    }

    /**
     * 是否启动。
     *
     * @return
     */
    public boolean isRunning() {
        // True only when both mechanisms are running; one running alone gives false.
        return checkUpdate.iSRunning() && propelUpdate.isRunning();
    }

    /**
     * Expressions are added before the listeners are registered, so each one goes through the
     * running-state check in addEvalExpr.
     */
    void init(List<EvalExpr> eeList) {
        for (EvalExpr ee : eeList) {
            addEvalExpr(ee);
        }

        ConfigChangeManager.getInstance().addListener(configChangeListener);
        GraphManager.getInstance().addGraphChanageListener(graphChanageListener);
    }

    /**
     * 配置变化，重新加载预定义计算式。
     */
    private void reLoadPredefinedEvalExpr() {
        logger.info("\u6e32\u67d3\u9884\u5b9a\u4e49\u66f4\u65b0\uff0c\u91cd\u65b0\u751f\u6210\u8ba1\u7b97\u5f0f\u3002");
        // 1:获得原来所有的预定义计算式
        List<EvalExpr> oldPredefinedExpr = new ArrayList<EvalExpr>();
        // The copy is needed because loadPredefinedEvalExpr() clears and refills the very list
        // getPredefinedExpr returns; without it, old and new would be the same list and the
        // comparison would find nothing to add or delete.
        oldPredefinedExpr.addAll(EvalExprManager.getPredefinedExpr());
        // 2:重新生成所有的预定义计算式
        List<EvalExpr> newPredefinedExpr = EvalExprManager.loadPredefinedEvalExpr();
        // 3:获得需要删除的计算式
        List<EvalExpr> delEE = new ArrayList<EvalExpr>();
        List<EvalExpr> addEE = new ArrayList<EvalExpr>();
        // Two nested scans compare by equals. For example, old [A, B] and new [B, C] delete A, add
        // C and leave B untouched.
        for (EvalExpr ee : oldPredefinedExpr) {
            boolean finded = false;
            for (EvalExpr ee_ : newPredefinedExpr) {
                if (ee.equals(ee_)) {
                    finded = true;
                    break;
                }
            }
            if (!finded) {
                delEE.add(ee);
            }
        }
        // 4：获得需要新增的计算式
        for (EvalExpr ee_ : newPredefinedExpr) {
            boolean finded = false;
            for (EvalExpr ee : oldPredefinedExpr) {
                if (ee.equals(ee_)) {
                    finded = true;
                    break;
                }
            }
            if (!finded) {
                addEE.add(ee_);
            }
        }

        // 5:删除老计算式
        for (EvalExpr ee : delEE) {
            if (logger.isDebugEnabled()) {
                logger.debug("\u5220\u9664\u8ba1\u7b97\u5f0f:" + ee);
            }
            // Every removal path in this class clears the note before calling removeEvalExpr.
            ee.setNote(null);
            DataPoolFacadeManager.getDataPoolFacade().removeEvalExpr(ee);
        }

        // 6:添加新增的计算式
        for (EvalExpr ee : addEE) {
            // Expressions the cache already holds are not submitted again.
            if (!DataPoolFacadeManager.getDataCacheFacade().iSContainEvalExpr(ee)) {
                if (logger.isDebugEnabled()) {
                    logger.debug("\u6dfb\u52a0\u8ba1\u7b97\u5f0f:" + ee);
                }
                DataPoolFacadeManager.getDataPoolFacade().submit(ee, 3, true);
            }
        }
    }

    /**
     * 启动检查剧更新线程。
     */
    public void startCheckUpdate() {
        checkUpdate.start();
    }

    /**
     * 启动数据推送线程。
     */
    public void startPopelUpdata() {
        propelUpdate.start();
    }

    /**
     * 停止检查是否更新线程。
     */
    public void stopCheckUpdate() {
        checkUpdate.stop();
    }

    /**
     * 停止数据推送线程。
     */
    public void stopPopelUpdata() {
        propelUpdate.stop();
    }

    /**
     * 启动两个管理的方式。
     */
    public void start() {
        // Each mechanism is started only if it is not running, so calling start twice does not
        // start either one twice; the push path starts first.
        if (!propelUpdate.isRunning()) {
            startPopelUpdata();
        }

        if (!checkUpdate.iSRunning()) {
            startCheckUpdate();
        }
    }

    /**
     * 停止两个管理器的方式。
     */
    public void stop() {
        // Both are stopped without checking whether they are running.
        stopCheckUpdate();
        stopPopelUpdata();
    }

    /**
     * 设置控制器.
     *
     * @param calControl
     */
    public void setCalControl(CalControl calControl) {
        // The same control object goes to both mechanisms, so either path can serve an expression.
        checkUpdate.setCalControl(calControl);
        propelUpdate.setCalControl(calControl);
    }

    /**
     * 移除evalExpr对应的数据对象。
     *
     * @param ee
     */
    public void removeEvalExpr(EvalExpr ee) {
        // Removed from both, because addEvalExpr may have placed the expression in either one.
        propelUpdate.removeEvalExpr(ee);
        checkUpdate.remove(ee);
    }

    /**
     * 添加计算式到管理器中。
     *
     * @param ee
     */
    public void addEvalExpr(EvalExpr ee) {
        // 添加到propelUpdate。
        if (propelUpdate.isRunning() && propelUpdate.isSupport(ee)) {
            // The push path wins when it is running and supports the expression; otherwise the
            // polling path takes it if running; if neither is running, the expression is only
            // logged as an error.
            propelUpdate.addEvalExpr(ee);
        }
        // 添加到checkUpdate
        else if (checkUpdate.iSRunning())
            checkUpdate.add(ee);
        else if (logger.isErrorEnabled()) {
            logger.error("\u6570\u636e\u63a8\u9001\u3001\u66f4\u65b0\u68c0\u67e5\u6a21\u5757\u6ca1\u6709\u542f\u52a8\uff0c\u6dfb\u52a0\u8ba1\u7b97\u5f0f\u5931\u8d25\u3002\u8ba1\u7b97\u5f0f\uff1a" + ee);
        }
    }

    class GraphChanageListenerImpl implements GraphChanageListener {
        /*
         * (非 Javadoc)
         *
         * @see com.callaria.live.project.listener.GraphChanageListener#graphChanage(com.callaria.live.project.entity.GraphChanageEvent)
         */
        public void graphChanage(GraphChanageEvent event) {
            GraphObject newGraph = event.getNewGraphObject();
            GraphObject oldGraph = event.getOldGraphObject();
            // The event type is matched against the literal strings "create", "delete" and
            // "update"; create and delete are skipped when the graph object they need is null.
            if (event.getType().equals("create") && newGraph != null) {
                // 创建图符、视图树、电视墙、视图页
                for (EvalExpr ee : EvalExprManager.loadEvalExprByGraphObject(newGraph)) {
                    if (!DataPoolFacadeManager.getDataCacheFacade().iSContainEvalExpr(ee)) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("\u63d0\u4ea4\u65b0\u7684\u8ba1\u7b97\u5f0f:" + ee);
                        }
                        DataPoolFacadeManager.getDataPoolFacade().submit(ee, 3, true);
                    }
                }
                // Alert levels for the new graph are recorded after its expressions have been
                // submitted.
                ViewAlertLevelRecorder.getInstance().record(newGraph);
            } else if (event.getType().equals("delete") && oldGraph != null) {
                // 删除图符、视图树、电视墙、视图页
                List<EvalExpr> oldEE = EvalExprManager.loadEvalExprByGraphObject(oldGraph);
                for (EvalExpr ee : oldEE) {
                    ee.setNote(null);
                    if (logger.isDebugEnabled()) {
                        logger.debug("\u79fb\u9664\u8ba1\u7b97\u5f0f:" + ee);
                    }
                    DataPoolFacadeManager.getDataPoolFacade().removeEvalExpr(ee);
                }
                ViewAlertLevelRecorder.getInstance().removeView(oldGraph.getId());
            } else if (event.getType().equals("update")) {
                // 1.重新提交新的计算式，避免新计算式添加不上。
                List<EvalExpr> newEE = EvalExprManager.loadEvalExprByGraphObject(newGraph);
                // Any expression of the new graph that the cache lacks is resubmitted; expressions
                // present in both graphs stay cached and are left untouched.
                for (EvalExpr ee : newEE) {
                    if (!DataPoolFacadeManager.getDataCacheFacade().iSContainEvalExpr(ee)) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("\u91cd\u65b0\u63d0\u4ea4\u8ba1\u7b97\u5f0f:" + ee);
                        }
                        DataPoolFacadeManager.getDataPoolFacade().submit(ee, 3, true);
                    }
                }
                // 2.获得不在新图符中的老计算式
                List<EvalExpr> oldEE = EvalExprManager.loadEvalExprByGraphObject(oldGraph);
                List<EvalExpr> delEE = new ArrayList<EvalExpr>();
                for (EvalExpr ee : oldEE) {
                    boolean finded = false;
                    for (EvalExpr ee_ : newEE) {
                        if (ee.equals(ee_)) {
                            finded = true;
                            break;
                        }
                    }
                    if (!finded) {
                        delEE.add(ee);
                    }
                }
                // 3:删除旧的计算式
                for (EvalExpr ee : delEE) {
                    // The lookup uses the expression's note, which is why the note is cleared only
                    // afterwards.
                    EvalExpr temp = DataPoolFacadeManager.getDataPoolFacade().getEvalExpr(
                            ee.getEffectId(), ee.getData(), ee.getNote());
                    // When the held value is a Map, a clone with an empty HashMap as its value is
                    // pushed without saving; the value is set on the clone, not on the held
                    // instance.
                    if (temp != null && temp.getValue() instanceof Map<?, ?>) {
                        EvalExpr push = temp.clone();
                        push.setValue(new HashMap<>());
                        DataPoolFacadeManager.getDataPoolFacade().pushEvalExprNotSave(push);
                    }
                    ee.setNote(null);
                    if (logger.isDebugEnabled()) {
                        logger.debug("\u5220\u9664\u8ba1\u7b97\u5f0f:" + ee);
                    }
                    DataPoolFacadeManager.getDataPoolFacade().removeEvalExpr(ee);

                }

                // As with create, alert levels are recorded against the new graph after its
                // expressions are handled.
                ViewAlertLevelRecorder.getInstance().record(newGraph);
            }
        }
    }
    
    class ConfigChangeListenerImpl implements ConfigChangeListener {

		public void effectChangeHandle(ConfigEvent event) {
			// A delete builds an expression with only the effect id set, leaving its data and note
			// null.
			if (event.getType().equals("delete")) {
				// 删除自定义计算式
				EvalExpr ee = new EvalExpr();
				ee.setEffectId(event.getId());
				DataPoolFacadeManager.getDataPoolFacade().removeEvalExpr(ee);
			} else if (event.getType().equals("update")) {
				// 刷新计算式的时机
				propelUpdate.updataByEffect(event.getId());
			}
		}

		/**
		 * This and the other empty handlers ignore their events.
		 */
		public void behaviorChangeHandle(ConfigEvent event) {
		}

		public void globalChangeHandle(ConfigEvent event) {
		}

		public void stencilDefineChangeHandle(ConfigEvent event) {
		}

		public void styleTemplateChangeHandle(ConfigEvent event) {
		}

		public void toolTipChangeHandle(ConfigEvent event) {
		}

		public void viewDefineChangeHandle(ConfigEvent event) {
		}

		public void effectDefineChangeHandle(ConfigEvent event) {
			if (event.getType().equals("update")) {
				// Sessions are refreshed first; the predefined expressions are then rebuilt, which
				// removes and submits expressions through the facade.
				List<ClientSession> sessions = ClientSessionManager.getSessionsByViewId(null);
				for (ClientSession session : sessions) {
					session.refresh();
				}
				reLoadPredefinedEvalExpr();
			}
		}

		public void behaviorDefineChangeHandle(ConfigEvent event) {
		}

		public void viewChangeHandle(ConfigEvent event) {
		}
		
    }
    
    
}
