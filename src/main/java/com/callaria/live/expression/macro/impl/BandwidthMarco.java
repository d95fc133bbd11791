/*
 * Returns the largest attribute value among the rows found for a component's resource. exec
 * queries through the inherited searchDataSet and groups each row's attribute value model by its
 * reference path. It then scans all groups for the maximum. initCompAttrConstraints registers the
 * CoreDB resource-id attribute as this macro's constraint.
 */
package com.callaria.live.expression.macro.impl;

import com.callaria.live.data.enginer.ResultSetIterator;
import com.callaria.live.data.rdb.CoreDBConstant;
import com.callaria.live.datasource.DataSourceResultParser;
import com.callaria.live.datasource.entity.AttributeValueModel;
import com.callaria.live.expression.macro.AbstractMacro;
import com.callaria.live.expression.macro.MacroConstant;
import com.callaria.live.graph.entity.ModelItemData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * 获取带宽最大值的预警宏
 */
public class BandwidthMarco extends AbstractMacro {
    public final static String MARCO_ID = "Bandwidth";

    private final static Log logger = LogFactory.getLog(BandwidthMarco.class);

    @Override
    protected void initCompAttrConstraints() {
        // Adds the resource-id attribute to the inherited attributes list; this is the macro's
        // only constraint.
        attributes.add(MacroConstant.COREDB_RES_ID);
    }

    public String getId() {
        return MARCO_ID;
    }

    public Object exec(ModelItemData data, String[] args) {
        // Null or empty data returns null instead of a number.
        if (data == null || data.baseSize() == 0)
            return null;
        ResultSetIterator results = searchDataSet(data, null);
        Map<String,List<AttributeValueModel>> pathModelMap = new HashMap<String,List<AttributeValueModel>>();
        try {
            while(results.next()){
                AttributeValueModel model = DataSourceResultParser.toAttributeValueModel(results);
                String codePath = DataSourceResultParser.getResultSetValue(results, CoreDBConstant.COREDB_Ressource_REFERENCE_PATH);
                if(!pathModelMap.containsKey(codePath)){
                    List<AttributeValueModel> modelList = new ArrayList<AttributeValueModel>();
                    pathModelMap.put(codePath, modelList);
                }
                pathModelMap.get(codePath).add(model);
            }
        } catch (OdaException e) {
            // A connection error is logged and the rows already grouped are still used, so a
            // partial read can still produce a maximum.
            logger.warn("查询数据源资源出现连接异常");
            if(logger.isDebugEnabled())
                logger.debug("",e);
        }
        // The maximum starts at 0, so no rows, or only negative values, give 0.0.
        double sum = 0;
        if(!pathModelMap.isEmpty()){
            Iterator upIter = pathModelMap.keySet().iterator();
            while(upIter.hasNext()){
                // Every path group is scanned, so the result does not depend on the map's order.
                List<AttributeValueModel> upList = pathModelMap.get(upIter.next());
                for(AttributeValueModel attrVal : upList){
                    // Each value is cast to BigDecimal, so any other value type throws
                    // ClassCastException. For values 3.5 and 7 under one path and 5 under another,
                    // the result is 7.0.
                    sum = (sum < ((BigDecimal)attrVal.getValue()).doubleValue()) ? ((BigDecimal)attrVal.getValue()).doubleValue() :sum;
                }
            }
        }
        return sum;
    }

    public String getDesc() {
        return "该预警宏需要CoreDB数据源中获取资源ID数据，适用于定义了res_id(资源ID)属性的组件。";
    }
}
