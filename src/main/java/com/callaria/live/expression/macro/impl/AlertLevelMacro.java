/*
 * Computes an alert level as the larger of two values: the level stored for a resource, and the
 * level a view service reports for a configured subview. exec reads the "resource" and "subview"
 * values from the item data. It asks each source only when that value is non-empty and returns an
 * Integer, with 0 meaning that no level was found.
 */
package com.callaria.live.expression.macro.impl;

import com.callaria.live.component.entity.Component;
import com.callaria.live.component.entity.ComponentAttribute;
import com.callaria.live.datasource.DataSourceQuery;
import com.callaria.live.datasource.ModelItemDataHelper;
import com.callaria.live.datasource.entity.StateModel;
import com.callaria.live.expression.macro.Macro;
import com.callaria.live.graph.entity.ModelItemData;
import com.callaria.live.project.ViewAlertLevelService;
import com.callaria.live.project.impl.ViewAlertLevelServiceImpl;

import java.util.List;

/**
 * 该预警宏需要CoreDB数据源中获取资源的告警等级，以及配置的子视图的告警等级，
 * 适用于定义了res_id(资源ID)属性或子视图的组件。
 */
public class AlertLevelMacro implements Macro {

    //宏ID
    public static final String   MARCO_ID         = "AlertLevel";

    /** 表示告警等级的键 */
    public static final String  FIELD_ALERT_LEVEL = "alert_lev";

    /**
     * Public and replaceable, so another ViewAlertLevelService can be set before exec runs.
     */
    public ViewAlertLevelService viewAlertLevelService = new ViewAlertLevelServiceImpl();
    
    public Object exec(ModelItemData data, String[] args) {
        int alertLevel = 0;

        // Empty data short-circuits to 0, the same value returned when neither a resource nor a
        // subview is set.
        if (data == null || data.baseSize() == 0) {
            return alertLevel;
        }
        
        String resId = ModelItemDataHelper.getValueFromData(data, "resource");
        String subView = ModelItemDataHelper.getValueFromData(data, "subview");
        
        if(resId != null && !"".equals(resId)) {
            alertLevel = getResAlertLevel(resId);
        }
        
        if(subView != null && !"".equals(subView)) {
            // For a resource at level 2 and a subview at level 4, exec returns 4.
            int subViewAlertLevel = viewAlertLevelService.getLevel(subView);
            
            //取最大值
            alertLevel = Math.max(alertLevel, subViewAlertLevel);
        }
        
        return alertLevel;
    }

    /**
     * 获取资源的告警等级
     * @param resId
     * @return
     */
    private int getResAlertLevel(String resId) {
        int alertLevel = 0;
        StateModel stateModel = DataSourceQuery.getInstance().getResourceState(
                resId, FIELD_ALERT_LEVEL);
        if (stateModel != null) {
            // The state value must be an integer string, or Integer.parseInt throws
            // NumberFormatException. A missing state leaves the level at 0.
            alertLevel = Integer.parseInt(stateModel.getStateValue());
        }
        return alertLevel;
    }
    
    public List<ComponentAttribute> getComponentAttributes() {
        // Declares no attribute constraints and returns null rather than an empty list.
        return null;
    }

    public String getDesc() {
        return "该预警宏需要CoreDB数据源中获取资源的告警等级，以及配置的子视图的告警等级，适用于定义了res_id(资源ID)属性或子视图的组件。";
    }

    public String getId() {
        return MARCO_ID;
    }

    public boolean isSupportForComponent(Component component) {
        // Accepts every component and every data item; the only filtering is the empty checks
        // inside exec.
        return true;
    }

    public boolean isSupportForData(ModelItemData data) {
        return true;
    }

}
