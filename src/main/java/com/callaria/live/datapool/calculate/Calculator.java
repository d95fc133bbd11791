/*
 * Computes an evaluation expression's value and stores it back on the expression, using one of
 * four routes. Alert-level effects go through the "AlertLevel" macro plus a property group of a
 * configured effect. Effect "default.1000" goes through the "FusionChart" macro and
 * "default.pivot" through the "Pivot" macro. Every other effect runs a BeanShell script looked up
 * by effect id. As a Consumer it takes queued tasks in doConsume and hands non-null results to
 * CalControl for saving. Alert levels are kept in the shared ModelItemAlertLevelRecorder
 * singleton, so requests that do not force an update reuse the recorded level.
 */
package com.callaria.live.datapool.calculate;

import bsh.Interpreter;

import com.callaria.live.config.ConfigManager;
import com.callaria.live.config.entity.Effect;
import com.callaria.live.config.entity.EffectProperty;
import com.callaria.live.constant.AlertSeverity;
import com.callaria.live.datapool.EvalExprManager;
import com.callaria.live.datapool.entity.EvalExpr;
import com.callaria.live.datapool.entity.EvalTask;
import com.callaria.live.expression.macro.Macro;
import com.callaria.live.expression.macro.MacroManager;
import com.callaria.live.log.EvalErrorLog;
import com.callaria.live.log.LogCacheManager;
import com.callaria.live.project.cache.ModelItemAlertLevelHelper;
import com.callaria.live.project.cache.ModelItemAlertLevelRecorder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Calculator implements Consumer {

    /**
     * Receives every non-null result from doConsume; it is set only by the constructor.
     */
    CalControl calControl;

    private static final Log logger = LogFactory.getLog(Calculator.class);

    /**
     * Shared singleton that holds alert levels already computed, consulted before any alert-level
     * evaluation.
     */
    private ModelItemAlertLevelRecorder alertLevelRecorder = ModelItemAlertLevelRecorder.getInstance();

    public Calculator(CalControl calControl) {
        this.calControl = calControl;
    }

    /**
     * Returns the computed value and also sets it on ee; passing update as true forces an
     * alert-level effect to be recomputed even when a level is recorded. A NullPointerException is
     * only warned about and any other exception goes to the eval error log, so on failure the
     * result is null.
     */
    public Object calculator(EvalExpr ee, boolean update) {
        // Cache hit: when the recorder already has a level and no update is forced, nothing is
        // evaluated, but the hit is still recorded.
        if (ee != null && ModelItemAlertLevelHelper.isAlertLevelEffect(ee) && alertLevelRecorder.hasValue(ee) && !update) {
            alertLevelRecorder.record(ee);
            return alertLevelRecorder.getLevelValue(ee);
        }
        Object obj = null;
        try {
            if (ee == null) {
                logger.warn("计算表达式出错，出现空。");
                // A null input yields an empty map rather than null.
                return new HashMap<String, Object>();
            }
            if (ModelItemAlertLevelHelper.isAlertLevelEffect(ee)) {
                Macro levelMacro = MacroManager.getInstance().getMacro("AlertLevel");
                // A macro result that is not an Integer throws ClassCastException, which the
                // general catch below logs.
                int level = (Integer) levelMacro.exec(ee.getData(), null);
                Effect effect = ConfigManager.getInstance().getEffectConfiger().getById("8e5dbf4c-e26e-41a7-93cf-008268351c65");
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("level", level);
                map.put("effectType", "GlowEffect");
                obj = map;
                // Each of the five severities picks group1 to group5; any other level leaves the
                // group name empty for the lookup below.
                String groupName = "";
                if (level == AlertSeverity.INFORMATION) {
                    groupName = "group1";
                } else if (level == AlertSeverity.WARNING) {
                    groupName = "group2";
                } else if (level == AlertSeverity.MINOR) {
                    groupName = "group3";
                } else if (level == AlertSeverity.MAJOR) {
                    groupName = "group4";
                } else if (level == AlertSeverity.CRITICAL) {
                    groupName = "group5";
                }
                List<EffectProperty> groupList = effect.getEffectPropertyByGroup(groupName);
                for (EffectProperty property : groupList) {
                    // Properties with an empty value are skipped, so they add no key to the result
                    // map.
                    if ("".equals(property.getValue())) {
                        continue;
                    }
                    String code = property.getCode();
                    // A leading "$" is dropped and the next character lowercased, so "$Color"
                    // becomes "color"; the code needs at least two characters here.
                    if (code.startsWith("$")) {
                        code = code.substring(1, 2).toLowerCase() + code.substring(2);
                    }
                    if ("color".equals(code)) {
                        // Color values lose their first two characters and the rest is parsed as
                        // hex, so "0xFF0000" becomes 16711680; a non-hex rest throws and is logged
                        // below.
                        String value = property.getValue().substring(2);
                        int intValue = Integer.valueOf(value, 16);
                        map.put(code, intValue);
                        continue;
                    }
                    map.put(code, property.getValue());
                }
            } else if ("default.1000".equals(ee.getEffectId())) {
                Object result = MacroManager.getInstance().getMacro("FusionChart").exec(ee.getData(), null);
                // The chart macro's result is wrapped under the key "data".
                obj = new HashMap<String, Object>();
                ((Map) obj).put("data", result);
            } else {
                // A fresh interpreter per call keeps variables set by one script from reaching the
                // next.
                Interpreter interp = new Interpreter();
                interp.set("macroProvide", MacroManager.getInstance());
                // 防止由于计算出错，而ee为空的情况，此时考虑后续的操作ee.getEff.....
                if (ee != null) {
                    interp.set("model", ee.getData());
                } else if (ee == null) {
                    throw new NullPointerException("计算表达式为空。");
                }
                if ("default.pivot".equals(ee.getEffectId())) {
                    obj = MacroManager.getInstance().getMacro("Pivot").exec(ee.getData(), null);
                } else {
                    // The script text and its value map are both looked up by effect id; scripts
                    // see the map as $ValueMap and the item data as model.
                    String exp = EvalExprManager.getExpression(ee.getEffectId());
                    interp.set("$ValueMap", EvalExprManager.getValueMap(ee.getEffectId()));
                    if (exp != null) {
                        obj = interp.eval(exp);
                    } else {
                        // An unknown effect id yields an empty map plus a warning instead of an
                        // error.
                        obj = new HashMap<String, Object>();
                        if (logger.isWarnEnabled()) {
                            logger.warn("计算表达式出错，请确认Id为" + ee.getEffectId() + "的渲染是否存在");
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            logger.warn("计算表达式出错，出现空。");
            if (logger.isDebugEnabled()) {
                logger.debug("", e);
            }
        } catch (Exception e) {
            EvalErrorLog log = new EvalErrorLog(ee, e);
            LogCacheManager.getInstance().printLog(log);
        }
        // Building this message calls EvalExpr.toString, which dereferences data and time, so a
        // RuntimeException is caught to keep logging from ending the calculation.
        if (logger.isDebugEnabled()) {
            try {
                logger.debug("计算器计算表达式：" + ee + "，新结果为：" + obj);
            } catch (RuntimeException e) {
                logger.debug("", e);
            }
        }
        // Stored even when it is null after a caught error.
        ee.setValue(obj);
        if (ModelItemAlertLevelHelper.isAlertLevelEffect(ee)) {
            // A freshly computed level is recorded together with the update flag.
            alertLevelRecorder.record(ee, false, update);
        }
        return obj;
    }

    /**
     * Never forces recomputation of a recorded alert level.
     */
    public Object calculator(EvalExpr ee) {
        return calculator(ee, false);
    }

    /**
     * Only non-null values reach CalControl.save, so a calculation that failed and returned null
     * is not saved.
     */
    @Override
    public void doConsume(EvalTask task) {
        EvalExpr ee = task.getEvalExpr();
        Object value = calculator(ee);
        if (value != null) {
            ee.setValue(value);
            calControl.save(ee);
        }
    }

}
