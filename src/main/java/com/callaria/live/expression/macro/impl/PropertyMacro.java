/*
 * Fetches a single attribute value of a component's resource from the ATTRIBUTE data set. exec
 * stores its arguments, queries rows with searchDataSet and returns the first row as an attribute
 * value model. initQueryFilter uses the stored args[0] to keep only rows with that reference path.
 */
package com.callaria.live.expression.macro.impl;

import com.callaria.live.data.enginer.OperatorUtil;
import com.callaria.live.data.enginer.QueryFilter;
import com.callaria.live.data.enginer.ResultSetIterator;
import com.callaria.live.data.rdb.CoreDBConstant;
import com.callaria.live.datasource.DataSourceResultParser;
import com.callaria.live.datasource.entity.AttributeValueModel;
import com.callaria.live.expression.macro.AbstractMacro;
import com.callaria.live.expression.macro.MacroConstant;
import com.callaria.live.graph.entity.ModelItemData;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.datatools.connectivity.oda.OdaException;

public class PropertyMacro extends AbstractMacro {

    public static final String      MARCO_ID = "Property";

    private static final Log logger   = LogFactory.getLog(PropertyMacro.class);

    /**
     * Written by exec before the query and read by initQueryFilter; the shared instance keeps the
     * arguments of the latest call.
     */
    private String[]                args;

    public String getId() {
        return MARCO_ID;
    }

    @Override
    protected void initCompAttrConstraints() {
        attributes.add(MacroConstant.COREDB_RES_ID);
    }

    @Override
    protected String getDefaultDataSet(ModelItemData data) {
        return "ATTRIBUTE";
    }

    @Override
    protected List<QueryFilter> initQueryFilter() {
        List<QueryFilter> filters = new ArrayList<QueryFilter>();
        // An empty array adds no path filter.
        if (args.length > 0) {
            filters.add(new QueryFilter("row[\"" + CoreDBConstant.COREDB_Ressource_REFERENCE_PATH
                    + "\"]", OperatorUtil.FILTER_OPERATOR_EQUAL, args[0]));
        }
        return filters;
    }

    public Object exec(ModelItemData data, String[] args) {
        // Empty data returns null, whereas a query with no rows returns an empty
        // AttributeValueModel.
        if (data == null || data.baseSize() == 0)
            return null;
        this.args = args;
        List<AttributeValueModel> modelList = new ArrayList<AttributeValueModel>();
        try {
            ResultSetIterator results = searchDataSet(data, null);
            while (results.next()) {
                modelList.add(DataSourceResultParser.toAttributeValueModel(results));
            }
        } catch (OdaException e) {
            // A connection error is logged, and the rows read before it still count.
            logger.warn("获取数据源出现连接异常。");
            if (logger.isDebugEnabled()) {
                logger.debug("", e);
            }
        }
        // Only the first row is returned; later rows are read but discarded.
        return modelList.size() > 0 ? modelList.get(0) : new AttributeValueModel();
    }

    public String getDesc() {
        return "该预警宏需要CoreDB数据源中获取资源ID数据，适用于定义了res_id(资源ID)属性的组件。";
    }
}
