/*
 * Aggregates performance values for a component's resource from the DEFAULT_RDB_PERFORMANCE data
 * set. exec stores its arguments in a field and reads the aggregation rule configured on the
 * resource-id attribute. It queries rows with searchDataSet and reduces their values by SUM,
 * AVERAGE or GREATER, falling back to the first value for any other rule. initQueryFilter reads
 * the stored arguments to restrict rows to the reference path passed as args[0].
 */
package com.callaria.live.expression.macro.impl;

import com.callaria.live.component.entity.ComponentAttribute;
import com.callaria.live.data.enginer.OperatorUtil;
import com.callaria.live.data.enginer.QueryFilter;
import com.callaria.live.data.enginer.ResultSetIterator;
import com.callaria.live.data.rdb.CoreDBConstant;
import com.callaria.live.datasource.DataSourceResultParser;
import com.callaria.live.datasource.entity.PerformanceModel;
import com.callaria.live.expression.macro.AbstractMacro;
import com.callaria.live.expression.macro.MacroConstant;
import com.callaria.live.graph.entity.ModelItemData;
import com.callaria.live.graph.entity.ModelItemDataEntry;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * 性能数据相关的macro需要从去配置的数据集中获取数据，并进行相应的统计,目前使用的统计规则是:<br>
 * <ul>
 * <li>SUM:求和;</li>
 * <li>AVERAGE:求平均值;</li>
 * <li>GREATER:获取最大值;</li>
 * </ul>
 */
public class PerformanceMacro extends AbstractMacro {

    //宏ID
    public final static String MARCO_ID = "Perf";

    private final static Log logger = LogFactory.getLog(PerformanceMacro.class);

    /**
     * Set by exec before searchDataSet runs and read by initQueryFilter. MacroManager holds one
     * shared instance, so this field keeps the arguments of the most recent exec call.
     */
    private String[] args;

    public String getId() {
        return MARCO_ID;
    }

    @Override
    protected void initCompAttrConstraints() {
        attributes.add(MacroConstant.COREDB_RES_ID);
    }

    @Override
    protected String getDefaultDataSet(ModelItemData data) {
        return "DEFAULT_RDB_PERFORMANCE";
    }

    @Override
    protected List<QueryFilter> initQueryFilter() {
        List<QueryFilter> filters = new ArrayList<QueryFilter>();
        // An empty array adds no path filter. args is null until the first exec, so args.length
        // would throw NullPointerException before then.
        if (args.length > 0) {
            filters.add(new QueryFilter("row[\"" + CoreDBConstant.COREDB_Ressource_REFERENCE_PATH
                    + "\"]", OperatorUtil.FILTER_OPERATOR_EQUAL, args[0]));
        }
        return filters;
    }

    public Object exec(ModelItemData data, String[] args) {

        if (data == null || data.baseSize() == 0) {
            // Empty data yields -1, which is distinct from the 0 returned when the query finds no
            // rows.
            return new Double(-1);
        }
        this.args = args;
        ComponentAttribute cac = MacroConstant.COREDB_RES_ID;
        ModelItemDataEntry modelItemDataEntry = data.getBaseDataEntry(cac.getCode());
        // TODO 多属性怎么解决？
        List<String> temp = modelItemDataEntry.getModelDataEntity().getCalculates(cac.getCode());
        // Only the first configured rule is used; when none is configured, AVERAGE applies.
        String calculate = temp.size() == 0 ? "AVERAGE" : temp.get(0);
        Double rtVal = new Double(0);
        ResultSetIterator results = searchDataSet(data, null);
        List<PerformanceModel> perfModels = new ArrayList<PerformanceModel>();
        try {
            while (results.next()) {
                perfModels.add(DataSourceResultParser.toPerformanceModel(results));
            }
        } catch (OdaException e) {
            // After a connection error, the values already read are still aggregated.
            logger.warn("查询数据集信息出现连接异常");
            if (logger.isDebugEnabled())
                logger.debug("", e);
        }
        if (perfModels != null && perfModels.size() > 0) {
            // Rule names match case-insensitively; for values 2, 4 and 9, SUM gives 15.
            if ("SUM".equalsIgnoreCase(calculate)) {
                rtVal = new Double(0);
                for (PerformanceModel perfModel : perfModels) {
                    rtVal += perfModel.getValue();
                }
                return rtVal;
            }

            if ("AVERAGE".equalsIgnoreCase(calculate)) {
                rtVal = new Double(0);
                for (PerformanceModel perfModel : perfModels) {
                    rtVal += perfModel.getValue();
                }
                // Divides by the row count, so 2, 4 and 9 average to 5.
                return rtVal / perfModels.size();
            }

            if ("GREATER".equalsIgnoreCase(calculate)) {
                // Starts from 0, so GREATER returns 0 when every value is negative; for 2, 4 and 9
                // it returns 9.
                rtVal = new Double(0);
                for (PerformanceModel perfModel : perfModels) {
                    if (perfModel.getValue() > rtVal)
                        rtVal = perfModel.getValue();
                }
                return rtVal;
            }

            // 其他统计规则取第一个值
            PerformanceModel perfModel = perfModels.get(0);
            return perfModel.getValue();
        }
        return rtVal;
    }

    public String getDesc() {
        return "该预警宏需要CoreDB数据源中获取资源ID数据，适用于定义了res_id(资源ID)属性的组件。";
    }
}
