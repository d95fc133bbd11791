/*
 * Renders the group tooltip for a model item whose "subview" data names another view, listing that
 * view's stored warning data. The constructor loads a FreeMarker template once. getGroupToolTip
 * works in order: it resolves the subview id from the item's data entities, then confirms that one
 * fixed effect id is bound to the item, either through the item's own effect entries or through
 * the predefined "effect" value. It then splits the warnings with getToolTipWarnData and renders
 * them as one ToolTipGroup. getActionToopTip always returns null.
 */
package com.callaria.live.config.predefined.impl;

import com.callaria.live.config.ConfigManager;
import com.callaria.live.config.entity.Effect;
import com.callaria.live.config.predefined.PredefinedManager;
import com.callaria.live.config.predefined.ToolTipFeature;
import com.callaria.live.config.predefined.entity.ToolTipGroup;
import com.callaria.live.config.predefined.entity.ToolTipItem;
import com.callaria.live.datapool.SubGraphWarnIOHandle;
import com.callaria.live.datasource.DataEntityHelper;
import com.callaria.live.datasource.entity.DataEntity;
import com.callaria.live.graph.entity.ModelItemData;
import com.callaria.live.graph.entity.ModelItemEffectEntry;
import com.callaria.live.graph.entity.ModelItemObject;
import com.callaria.live.project.GraphManager;
import com.callaria.live.project.ProjectManager;
import com.callaria.live.project.entity.View;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ToolTipChildGraphEffectWarn implements ToolTipFeature {  
	public static final String COMMON_GROUP_TOOLTIP_FILE ="common_group_tooltip.ftl";
	private static final Log logger = LogFactory.getLog(ToolTipChildGraphEffectWarn.class);
	
	

	/**
	 * Loaded once in the constructor; stays null if loading failed, and then getGroupToolTip
	 * returns null even when warnings exist.
	 */
	private Template t = null;
	public ToolTipChildGraphEffectWarn(){
		try {
			Configuration config = new Configuration();
			config.setEncoding(Locale.getDefault(), "UTF-8");
			config.setDirectoryForTemplateLoading(new File(PredefinedManager.PREDEFINED_BASE_PATH+"/"));
			t = config.getTemplate(COMMON_GROUP_TOOLTIP_FILE);
		}catch (IOException e) {
			if(logger.isWarnEnabled()){
				logger.warn("读取文件："+PredefinedManager.PREDEFINED_BASE_PATH+"/"+COMMON_GROUP_TOOLTIP_FILE+"出现IO异常。");
			}
			if(logger.isDebugEnabled()){
				logger.debug("",e);
			}
		}
	}
	
	@Override
	public String getGroupToolTip(ModelItemData data) {
		/**
		 * 第一步：判断是否有子视图参数？，有则继续执行
		 * 第二步：判断是否绑定子视图预警效果？ 有则继续执行
		 * 第三步：判断绑定预警效果是否容许？ 是则继续执行
		 * 第四步：获取该子视图的预警信息？
		 * 第五步：获取子视图预警？有则返回
		 */
		if(data.getBaseDataEntry("subview")==null) return null;
		
		//判断数据是否存在？若无，则不执行
		String subviewId = null;
		// The first data entity with a non-null measure value supplies the subview id, and later
		// entities are ignored; with none, there is no tooltip.
		for(DataEntity dataEntity : data.getBaseDataEntry("subview").getModelDataEntity().getAllDataEntity()){
			Object value = DataEntityHelper.getMeasureFormDataEnitty(dataEntity);
			if(value !=null){
				subviewId = value.toString();
				break;
			}
		}
		if(subviewId ==null) return null;
		
		//判断是否绑定预警效果？ 无则不执行
		boolean finded = false;
		List<ModelItemObject> itemObjs = GraphManager.getInstance().getModelItemObjectList(data.getViewId());
		
		// Only the item whose id matches is checked. A matching effect entry that is not in use
		// returns null at once, so a disabled binding wins over the predefined fallback below.
		for(ModelItemObject itemObj : itemObjs){
			if(!itemObj.getId().equals(data.getModelItemId())) continue;
			for(ModelItemEffectEntry effectEntry : itemObj.getItemEffect().getEffectEntrys()){
				if(effectEntry.getEffect()!=null && effectEntry.getEffect().getId().equals("cf8236b2-35e3-4f0c-9d99-b67e6eak7bae")){
					finded = true;
					if(!effectEntry.isUsed())
						return null;
				}
			}
		}
		if(!finded){
			// The fallback runs only when no entry bound the effect: the predefined value is a
			// comma-separated id list, for example "x,y", and any id that resolves to the fixed
			// effect counts.
			Object effectObject = PredefinedManager.getPredefineFacaded().execute("effect", data);
			if(effectObject!=null&&!effectObject.toString().trim().equals("")){
				String[] effects = effectObject.toString().split(",");
				for(String effectId : effects){
					Effect effect = ConfigManager.getInstance().getEffectConfiger().getById(effectId);
					if(effect !=null && effect.getId().equals("cf8236b2-35e3-4f0c-9d99-b67e6eak7bae"))
							finded = true;
				}
			}
			
		}if(logger.isInfoEnabled()){
			// The view lookup only enriches the log text; the subview id is logged whether or not
			// the effect was found.
			View view = ProjectManager.getInstance().getViewById(subviewId);
			if(view!=null)
				logger.info("获取子视图[名称："+view.getName()+"，ID："+subviewId+"]预警故障信息。");
			else
				logger.info("获取子视图[ID："+subviewId+"]预警故障信息。");
		}
       if(!finded) return null;
		
		//获取子视图预警故障信息，有则返回
		if(subviewId==null||subviewId.equals("")) return null;
		List<String> warnDataList = getToolTipWarnData(subviewId);
		if(warnDataList.size()>0 && t!=null){

			Map<String, ToolTipGroup> root =new LinkedHashMap<String, ToolTipGroup>();
			Writer out = new StringWriter();
			
			ToolTipGroup group = new ToolTipGroup();
			group.setIndex("default");
			group.setName("子图预警信息");
			group.setDesc("子图预警信息");
			ToolTipItem allItem = new ToolTipItem();
			allItem.setIndex("default");
			allItem.setName("所有预警信息");
			allItem.setValue("");
			
			// With two warnings such as "a@1" and "b@2", both items nest under one "all warnings"
			// item in the group; with exactly one, that item goes straight into the group.
			if(warnDataList.size() > 1){
				group.addItem(allItem);
			}
			
			for(String str : warnDataList) {
				// Each entry must be "name@value". split drops trailing empty parts, so "a@" gives
				// one part and is skipped, as is any entry with two '@'.
				String[] warnDataArry = str.split("@");
				if(warnDataArry.length !=2){
					continue;
				}
				String key = warnDataArry[0];
				String value = warnDataArry[1];
				ToolTipItem item = new ToolTipItem();
				item.setIndex("default");
				item.setName(key);
				item.setValue(value);
				if(warnDataList.size() > 1){
					allItem.addItem(item);
				}else{
					group.addItem(item);
				}
			}
			
			
			root.put("toolTipGroup",group);
			
			try {
				// On a template or IO failure, the error is only logged, and whatever was written
				// so far, possibly empty, is still returned.
				t.process(root, out);
			} catch (TemplateException e) {
				if(logger.isWarnEnabled()){
					View view = ProjectManager.getInstance().getViewById(subviewId);
					if(view!=null)
						logger.warn("获取子视图[名称："+view.getName()+"，ID："+subviewId+"]预警故障信息出现TemplateException异常，获取失败。");
					else
						logger.warn("获取子视图[ID："+subviewId+"]预警故障信息出现TemplateException异常，获取失败。");
				}
				if(logger.isDebugEnabled()){
					logger.debug("",e);
				}
			} catch (IOException e) {
				if(logger.isWarnEnabled()){
					View view = ProjectManager.getInstance().getViewById(subviewId);
					if(view!=null)
						logger.warn("获取子视图[名称："+view.getName()+"，ID："+subviewId+"]预警故障信息出现IO异常，获取失败。");
					else
						logger.warn("获取子视图[ID："+subviewId+"]预警故障信息出现IO异常，获取失败。");
				}
				if(logger.isDebugEnabled()){
					logger.debug("",e);
				}
			}
			return out.toString();
		}
		
		
		
		return null;
	}
	//获取浮动框的预警数据
	public List<String> getToolTipWarnData(String subGraphId){
		List<String> warnDataList = new ArrayList<String>();
		if(subGraphId==null || "".equals(subGraphId)) return warnDataList;	
		String subGraphWarnStr = SubGraphWarnIOHandle.getInstacne().readWarnData(subGraphId);
		if(subGraphWarnStr==null || "".equals(subGraphWarnStr)) return warnDataList;
		String[] warnDataAry1 = subGraphWarnStr.split(";");
		for( String warnData : warnDataAry1){
			warnDataList.add(warnData);
		}
		return warnDataList;
	}

	/**
	 * Always null; this feature supplies only group tooltips.
	 */
	@Override
	public String getActionToopTip(ModelItemData data) {
		return null;
	}

}
