/*
 * Behavior predefinition that maps a model item to the configuration text set for its resource's
 * type. init parses child elements into a map from their "code" attribute to their content.
 * execute reads the item's resource id, looks the resource up through DataSourceQuery and returns
 * the map entry for the resource type's code. serializeConfig writes a list of DefineItem back in
 * the same "<type code=...>" element form that init reads.
 */
package com.callaria.live.config.predefined.impl;

import com.callaria.live.config.entity.DefineItem;
import com.callaria.live.config.predefined.BehaviorPredefined;
import com.callaria.live.datasource.DataEntityHelper;
import com.callaria.live.datasource.DataSourceQuery;
import com.callaria.live.datasource.entity.DataEntity;
import com.callaria.live.datasource.entity.ResourceModel;
import com.callaria.live.expression.macro.MacroConstant;
import com.callaria.live.graph.entity.ModelItemData;
import com.callaria.live.project.ProjectManager;
import com.callaria.live.project.entity.View;
import com.callaria.live.util.DocumentHelper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

public class ResIdBehaviorPredefined implements BehaviorPredefined {
    public final static String ID = "resource";
    /**
     * Keyed by resource type code and rebuilt from scratch on each init call.
     */
    private Map<String, String> configs = new HashMap<String, String>();
    private final static Log logger = LogFactory.getLog(ResIdBehaviorPredefined.class);
    private DataSourceQuery dataSourceQuery = DataSourceQuery.getInstance();

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public void init(String config) {
        // Clearing first means a failed parse leaves no entries rather than stale ones.
        configs.clear();
        if (logger.isInfoEnabled()) {
            logger.info("初始化组件交互预定义:" + ID);
        }
        try {
            Document doc = DocumentHelper.conventToDocumentAddRoot(config);
            if (doc != null) {
                // When code attributes repeat, the last element wins; an element without the
                // attribute is stored under a null key.
                for (Element element : doc.getRootElement().elements())
                    configs.put(element.attributeValue("code"), DocumentHelper.getElementContent(element));
            }
        } catch (UnsupportedEncodingException e) {
            if (logger.isWarnEnabled()) {
                logger.warn("初始化组件交互预定义" + ID + "出现异常。解析配置文件指定的字符编码不支持。文件路径：" + config);
            }
            if (logger.isDebugEnabled()) {
                logger.debug("", e);
            }
        } catch (DocumentException e) {
            if (logger.isWarnEnabled()) {
                logger.warn("初始化组件交互预定义" + ID + "出现异常。出现DocumentExcption异常，可能是文件被破坏了。文件路径：" + config);
            }
            if (logger.isDebugEnabled()) {
                logger.debug("", e);
            }
        }
    }

    @Override
    public Object execute(ModelItemData data) {
        String resId = "";
        // The resource id is the first non-null measure among the entries under the core
        // resource-id key, converted with toString; if there is no such entry, resId stays empty.
        if (data.getBaseDataEntry(MacroConstant.COREDB_RES_ID.getCode()) != null)
            for (Iterator<DataEntity> iterator = data.getBaseDataEntry(MacroConstant.COREDB_RES_ID.getCode())
                    .getModelDataEntity().getAllDataEntity().iterator(); iterator.hasNext();) {
                DataEntity dataEntity = iterator.next();
                Object value = DataEntityHelper.getMeasureFormDataEnitty(dataEntity);
                if (value != null) {
                    resId = value.toString();
                    break;
                }
            }

        // A missing or empty resource id yields null without querying the data source.
        if (StringUtils.isEmpty(resId)) {
            return null;
        }
        ResourceModel resModel = new ResourceModel();
        resModel = dataSourceQuery.getResourceById(resId);

        // An unknown resource is logged at warn level, naming the view when ProjectManager finds
        // it, and yields null.
        if (resModel == null) {
            if (logger.isWarnEnabled()) {
                View view = ProjectManager.getInstance().getViewById(data.getViewId());
                if (view != null)
                    logger.warn("视图[名称："+view.getName()+"，ID:"+data.getViewId()+"]中的图元[图元ID:" + data.getModelItemId() + "]" + "所关联的资源[资源ID:"
                            + resId + "]不存在。");
                else
                    logger.warn("视图[ID:"+data.getViewId()+"]中的图元[图元ID:" + data.getModelItemId() + "]" + "所关联的资源[资源ID:"
                            + resId + "]不存在。");
                   }
            return null;
        }
        String code = resModel.getResType().getCode();
        // A type code with no configured element also yields null.
        return configs.get(code);
    }

    public String serializeConfig(Object config) {
        // Anything other than a List, including null, serializes to the empty string.
        if (config != null && config instanceof List) {
            List<DefineItem> configList = (List<DefineItem>) config;
            StringBuffer configStr = new StringBuffer();
            for (DefineItem item : configList) {
                if (item == null)
                    continue;
                // Null items are skipped and values are inserted unescaped; for example, type
                // "host" and value "click" produce <type code="host">click</type>.
                configStr.append("<type code=\"" + item.getType() + "\">" + item.getValue() + "</type>");
            }
            return configStr.toString();
        }
        return "";
    }

    public Object unSerializeConfig(String config) {
        return null;
    }

}
