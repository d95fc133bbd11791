/*
 * Builds an XML-like string that lists, for each pivot parameter of an item, the distinct values
 * found in that parameter's data set. exec walks the item's pivot entries and resolves each
 * entry's data set and dimension field. It queries that set with resource filters derived from the
 * item, then appends a pivot element whose value is the distinct field values joined by
 * semicolons. contactListString does the joining, and StringEscapeUtil escapes codes and values
 * for use inside attributes.
 */
package com.callaria.live.expression.macro.impl;

import com.callaria.live.util.StringEscapeUtil;
import com.callaria.live.component.entity.ComponentAttribute;
import com.callaria.live.data.enginer.QueryFilter;
import com.callaria.live.data.enginer.ResultSetIterator;
import com.callaria.live.data.rdb.CoreDBConstant;
import com.callaria.live.datasource.DataEntityHelper;
import com.callaria.live.datasource.DataSourceQuery;
import com.callaria.live.expression.macro.AbstractMacro;
import com.callaria.live.expression.macro.MacroConstant;
import com.callaria.live.graph.entity.ModelItemData;
import com.callaria.live.graph.entity.ModelItemPivotEntry;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * 计算切片参数值的预警宏
 */
public class PivotMacro extends AbstractMacro {

    public final static String MARCO_ID = "Pivot";

    public final static String built_id = "default.pivot";

    private final static Log logger = LogFactory.getLog(PivotMacro.class);

    public String getId() {
        return MARCO_ID;
    }

    /**
     * Puts the separator only between items: ["a","b","c"] with ";" gives "a;b;c". An empty list
     * gives "", and so does a null list or a null separator.
     */
    private String contactListString(List<String> strs, String contactChar) {
        if (strs == null || contactChar == null)
            return "";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < strs.size(); i++) {
            sb.append(strs.get(i));
            if (i < strs.size() - 1) {
                sb.append(contactChar);
            }
        }
        return sb.toString();
    }

    @Override
    protected void initCompAttrConstraints() {
    }

    public Object exec(ModelItemData data, String[] args) {
        StringBuffer pivot = new StringBuffer();
        pivot.append("<pivots>");
        // Created once before the loop, so each entry's query also carries the filters kept for
        // earlier entries.
        List<QueryFilter> filters = new ArrayList<QueryFilter>();
        String dataSetId = "";
        for (ModelItemPivotEntry entry : data.pivotValues()) {
            // An entry with no data entity, or with a blank data set id, produces no pivot element
            // at all.
            if (entry.getValue() == null) {
                continue;
            }
            dataSetId = DataEntityHelper.getDataSetFormDataEnitty(entry.getValue());
            if (isNullOrBlank(dataSetId)) {
                logger.warn("切片参数:" + entry.getCode() + "查询数据集为空,请检查配置数据集的数据。");
                continue;
            }
            
            List<QueryFilter> tempFilters = new ArrayList<QueryFilter>();
            List<ComponentAttribute> attrs = new ArrayList<ComponentAttribute>();
            attrs.add(MacroConstant.COREDB_RES_ID);
            tempFilters.addAll(this.createQueryFilter(data));
            tempFilters.addAll(this.createQueryFilter(this.getDataEntrys(data, attrs)));
            // 只保留资源ID、类型和引用路径的过滤条件
            String resIdExpression = "row[\""+CoreDBConstant.COREDB_Ressource_RES_ID+"\"]";
            String pathExpression = "row[\""+CoreDBConstant.COREDB_Ressource_Class_ID+"\"]";
            String classExpression = "row[\""+CoreDBConstant.COREDB_Ressource_REFERENCE_PATH+"\"]";
            // Keeps only filters whose expression targets the resource id, class id or reference
            // path columns; all other filters from the item are dropped.
            for(QueryFilter filter: tempFilters){
                if(filter.getExpression().equals(resIdExpression)
                        || filter.getExpression().equals(pathExpression)
                        || filter.getExpression().equals(classExpression))
                    filters.add(filter);
            }
            ResultSetIterator results = DataSourceQuery.getInstance().getResultSet(dataSetId,
                    filters);
            String field = DataEntityHelper.getDimensionFormDataEnitty(entry.getValue());
            // Each kept entry yields one element of the form <pivot code="..." value="v1;v2" />.
            pivot.append("<pivot code=\"").append(StringEscapeUtil.escapeAttr(entry.getCode())).append("\" value=\"");
            List<String> values = new ArrayList<String>();
            try {
                while (results.next()) {
                    String value = results.getResultSetValue(field);
                    // Each value is kept once, in first-seen order, so rows a, b, a give "a;b".
                    if(!values.contains(value))
                        values.add(results.getResultSetValue(field));
                }
            } catch (OdaException e) {
                // On a connection error the element is still closed, holding the values read
                // before the error.
                logger.warn("计算切片参数值时出现数据源连接异常。");
                if (logger.isDebugEnabled()) {
                    logger.debug("", e);
                }
            }
            pivot.append(StringEscapeUtil.escapeAttr(contactListString(values, ";")));
            pivot.append("\" />");
        }
        pivot.append("</pivots>");
        if (logger.isDebugEnabled()) {
            logger.debug("ModelItemData：" + data.getId() + "，切片参数值为：" + pivot);
        }
        // When no entry qualifies, the result is just "<pivots></pivots>".
        return pivot.toString();
    }

    public String getDesc() {
        return "计算切片参数值的预警宏";
    }
}
