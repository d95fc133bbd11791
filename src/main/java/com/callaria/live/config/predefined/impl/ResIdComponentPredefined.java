/*
 * Component predefinition that builds the component markup for a model item from its resource.
 * init fills a map from each child element's "code" attribute to its content. execute finds the
 * item's resource id, fetches the resource and returns the content for its type, falling back to
 * the "_defaultComponent" entry, with the resource name appended as a componentLabel element.
 * serializeConfig writes StencilDefine lists in the "<type code=...>" form that init reads.
 */
package com.callaria.live.config.predefined.impl;

import com.callaria.live.config.entity.StencilDefine;
import com.callaria.live.config.predefined.ComponentPredefined;
import com.callaria.live.datasource.DataEntityHelper;
import com.callaria.live.datasource.DataSourceQuery;
import com.callaria.live.datasource.entity.DataEntity;
import com.callaria.live.datasource.entity.ResourceModel;
import com.callaria.live.expression.macro.MacroConstant;
import com.callaria.live.graph.entity.ModelItemData;
import com.callaria.live.project.ProjectManager;
import com.callaria.live.project.entity.View;
import com.callaria.live.util.DocumentHelper;
import com.callaria.live.util.StringEscapeUtil;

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

public class ResIdComponentPredefined implements ComponentPredefined {
	public final static String ID = "resource";
	private Map<String, String> configs = new HashMap<String, String>();
	private final static Log logger = LogFactory.getLog(ResIdComponentPredefined.class);
	private DataSourceQuery dataSourceQuery = DataSourceQuery.getInstance();
	
	@Override
	public String getId() {
		return ID;
	}

	@Override
	public void init(String config) {
		// Clearing first keeps a failed parse from leaving entries from an earlier call.
		configs.clear();
        if(logger.isInfoEnabled()){
        	logger.info("初始化组件预定义:" + ID);
        }
        try {
            Document doc = DocumentHelper.conventToDocumentAddRoot(config);
            if(doc != null){
                // Later elements with the same code replace earlier ones.
                for(Element element:doc.getRootElement().elements())
                    configs.put(element.attributeValue("code"), DocumentHelper.getElementContent(element));
            }
        } catch (UnsupportedEncodingException e) {
        	 if(logger.isWarnEnabled()){
             	logger.warn("初始化组件预定义" + ID + "出现异常。解析配置文件指定的字符编码不支持。文件路径：" + config);
             }
             if(logger.isDebugEnabled()){
             	logger.debug("", e);
             }
        } catch (DocumentException e) {
        	if(logger.isWarnEnabled()){
            	logger.warn("初始化组件预定义" + ID + "出现异常。出现DocumentExcption异常，可能是文件被破坏了。文件路径：" + config);
            }
            if(logger.isDebugEnabled()){
            	logger.debug("", e);
            }
        }
	}

	@Override
	public Object execute(ModelItemData data) {
		String resId = "";
		// Takes the first entry under the core resource-id key whose measure is non-null; if there
		// is none, resId stays empty and null is returned.
		if(data.getBaseDataEntry(MacroConstant.COREDB_RES_ID.getCode())!=null)
		for(Iterator<DataEntity> iterator = data.getBaseDataEntry(MacroConstant.COREDB_RES_ID.getCode()).getModelDataEntity().getAllDataEntity().iterator();iterator.hasNext();)
		{
			DataEntity dataEntity = iterator.next();
			Object value = DataEntityHelper.getMeasureFormDataEnitty(dataEntity);
			if(value != null)
			{
				resId = value.toString();
				break;
			}
		}
		if(StringUtils.isEmpty(resId))
			return null;
		ResourceModel resModel = new ResourceModel();
		resModel = dataSourceQuery.getResourceById(resId);
		// A missing resource is logged as a warning, with the view name when the view can be
		// found, and gives null.
		if(resModel == null){
			 if(logger.isWarnEnabled()){
				 View view = ProjectManager.getInstance().getViewById(data.getViewId());
				 if(view != null)
					 logger.warn("视图[名称："+view.getName()+"，ID:"+data.getViewId()+"]中的图元[图元ID:"+data.getModelItemId()+"]"
			    			+"所关联的资源[资源ID:"+resId+"]不存在。");
				 else
					 logger.warn("视图[ID:"+data.getViewId()+"]中的图元[图元ID:"+data.getModelItemId()+"]"
					    		+"所关联的资源[资源ID:"+resId+"]不存在。");
			     }
		      return null;
		}
		String code = resModel.getResType().getCode();
		// Lookup tries the type's own code first, then "_defaultComponent"; when neither is
		// present the result is the empty string rather than null.
		if(!configs.containsKey(code))
			code = "_defaultComponent";
		if(!configs.containsKey(code))
			return "";
		String config = configs.containsKey(code) ? configs.get(code) : "";
		String name = resModel.getName();
		// The name goes through StringEscapeUtil.escapeGreatSymbol before being wrapped. For
		// example, with only "_defaultComponent" set to "<a/>" and a resource named "db1" of an
		// unconfigured type, the result is "<a/><componentLabel>db1</componentLabel>".
		name = StringEscapeUtil.escapeGreatSymbol(name);
		return config+"<componentLabel>"+name+"</componentLabel>";
	}
	
	public String serializeConfig(Object config) {
		// Non-List input, including null, gives the empty string.
		if(config != null && config instanceof List){
			List<StencilDefine> configList = (List<StencilDefine>)config;
			StringBuffer configStr = new StringBuffer();
			for(StencilDefine define : configList){
				// Each define's data id becomes the code attribute and its content becomes the
				// element body, both unescaped.
				configStr.append("<type code=\"" + define.getDataId() + "\">")
						 .append(define.getContent())
						 .append("</type>");
			}
			return configStr.toString();
		}
		return "";
	}

	public Object unSerializeConfig(String config) {
		return null;
	}

}
