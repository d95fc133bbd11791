/*
 * Effect predefinition that returns, for a model item, the effect list configured for its
 * resource's type. init maps each child element's "code" attribute to its content. execute reads
 * the item's resource id, fetches the resource through DataSourceQuery and returns the entry for
 * its type code. serializeConfig turns a per-type map of effect flags into comma-separated "<type
 * code=...>" elements that init can read back.
 */
package com.callaria.live.config.predefined.impl;

import com.callaria.live.config.predefined.EffectPredefined;
import com.callaria.live.datasource.DataEntityHelper;
import com.callaria.live.datasource.DataSourceQuery;
import com.callaria.live.datasource.entity.DataEntity;
import com.callaria.live.datasource.entity.ResourceModel;
import com.callaria.live.expression.macro.MacroConstant;
import com.callaria.live.graph.entity.ModelItemData;
import com.callaria.live.log.LogCacheManager;
import com.callaria.live.log.PreEffectErrorLog;
import com.callaria.live.util.DocumentHelper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

public class ResIdEffectPredefined implements EffectPredefined {
    public final static String ID = "resource";
    /**
     * Keyed by resource type code; each value is the raw element text, such as a comma-separated
     * list of effect ids.
     */
    private Map<String, String> configs = new HashMap<String, String>();
    private final static Log logger = LogFactory.getLog(ResIdEffectPredefined.class);
    private DataSourceQuery dataSourceQuery = DataSourceQuery.getInstance();

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public void init(String config) {
        // Clearing first means a failed parse leaves an empty map rather than stale entries.
        configs.clear();
        if (logger.isInfoEnabled()) {
            logger.info("初始化预警预定义:" + ID);
        }
        try {
            Document doc = DocumentHelper.conventToDocumentAddRoot(config);
            if (doc != null) {
                // When code attributes repeat, the last element's content is kept; an element
                // without the attribute is stored under a null key.
                for (Element element : doc.getRootElement().elements())
                    configs.put(element.attributeValue("code"), DocumentHelper.getElementContent(element));
            }
        } catch (UnsupportedEncodingException e) {
            if (logger.isWarnEnabled()) {
                logger.warn("初始化预警预定义" + ID + "出现异常。解析配置文件指定的字符编码不支持。文件路径：" + config);
            }
            if (logger.isDebugEnabled()) {
                logger.debug("", e);
            }
        } catch (DocumentException e) {
            if (logger.isWarnEnabled()) {
                logger.warn("初始化预警预定义" + ID + "出现异常。出现DocumentExcption异常，可能是文件被破坏了。文件路径：" + config);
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
        // resource-id key; if there is no such entry, it stays empty.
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

        // An empty id returns null before any data-source query.
        if (StringUtils.isEmpty(resId)) {
            return null;
        }
        String code = "";
        ResourceModel resModel = dataSourceQuery.getResourceById(resId);
        // A missing resource is recorded as a PreEffectErrorLog through LogCacheManager instead of
        // a warning, and gives null.
        if (resModel == null) {
        	PreEffectErrorLog log = new PreEffectErrorLog(resId, data.getModelItemId(), data.getViewId());
        	LogCacheManager.getInstance().printLog(log);
            return null;
        }
        code = resModel.getResType().getCode();
        // An unconfigured type code also gives null.
        return configs.get(code);
    }

    @Override
    public String serializeConfig(Object config) {
        // Non-Map input, including null, gives the empty string.
        if (config != null && config instanceof Map) {
            Map<String, Map<String, Boolean>> configMap = (Map<String, Map<String, Boolean>>) config;
            StringBuffer configStr = new StringBuffer();
            for (String key : configMap.keySet()) {
                String effectList = "";
                for (String effectId : configMap.get(key).keySet()) {
                    // Only effect ids flagged true are joined, in the inner map's iteration order.
                    if (configMap.get(key).get(effectId)) {
                        effectList += effectId + ",";
                    }
                }
                // A type with no true flags writes no element; otherwise the trailing comma is
                // removed. For example, {"cpu":true,"mem":false,"disk":true} under "host",
                // iterated in that order, gives <type code="host">cpu,disk</type>.
                if (!"".equals(effectList)) {
                    effectList = effectList.replaceFirst(",$", "");
                    configStr.append("<type code=\"" + key + "\">" + effectList + "</type>");
                }
            }

            return configStr.toString();
        }

        return "";
    }

    @Override
    public Object unSerializeConfig(String config) {
        return null;
    }
}
