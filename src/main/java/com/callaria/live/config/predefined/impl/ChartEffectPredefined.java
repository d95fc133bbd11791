/*
 * Effect predefinition that keeps one configuration string, the trimmed content of the parsed
 * document's root element. It hands that string out for any model item whose base keys include
 * "chart". Until init has parsed a document, execute returns the empty string for such items.
 * serializeConfig and unSerializeConfig pass the string through unchanged.
 */
package com.callaria.live.config.predefined.impl;

import com.callaria.live.config.predefined.EffectPredefined;
import com.callaria.live.graph.entity.ModelItemData;
import com.callaria.live.util.DocumentHelper;

import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;

public class ChartEffectPredefined implements EffectPredefined {
	public final static String ID = "chart";
	private String config;
	private final static Log logger = LogFactory.getLog(ChartEffectPredefined.class);
	
	@Override
	public String getId() {
		return ID;
	}

	@Override
	public void init(String config) {
		// Resetting first means a parse failure or a null document leaves the empty string rather
		// than the previous configuration.
		this.config = "";
        if(logger.isInfoEnabled()){
        	logger.info("初始化预警预定义:" + ID);
        }
        try {
            Document doc = DocumentHelper.conventToDocumentAddRoot(config);
            if(doc != null)
                this.config = DocumentHelper.getElementContent(doc.getRootElement()).trim();
        } catch (UnsupportedEncodingException e) {
        	 if(logger.isWarnEnabled()){
             	logger.warn("初始化预警预定义配置" + ID + "出现异常。解析配置文件未指定字符编码。文件路径：" + config);
             }
             if(logger.isDebugEnabled()){
             	logger.debug("", e);
             }
        } catch (DocumentException e) {
        	if(logger.isWarnEnabled()){
            	logger.warn("初始化预警预定义配置" + ID + "出现异常。出现DocumentException异常，可能是文件被破坏了。文件路径：" + config);
            }
            if(logger.isDebugEnabled()){
            	logger.debug("", e);
            }
        }
	}

	@Override
	public Object execute(ModelItemData data) {
		// Items without the "chart" base key get null, not the empty string.
		if(data.baseKeySet().contains(ID))
			return config;
		return null;
	}
	
	public String serializeConfig(Object config) {
		// A null config serializes as the empty string.
		return config == null ? "" : config.toString();
	}

	public Object unSerializeConfig(String config) {
		return (Object) config;
	}

    
}
