/*
 * Builds the action tooltip for a model item from predefined behaviour strings of the form
 * "motion@id1,id2", separated by ';'. getActionToopTip keeps only the ToolTipApplyMotion entries
 * and strips the ids that the item's own behaviour entries mark as unused, using
 * removeOneBehavior. It then wraps each remaining string in a ToolTipItem and renders the list
 * with a template loaded once in the constructor. getGroupToolTip always returns null.
 */
package com.callaria.live.config.predefined.impl;

import com.callaria.live.config.predefined.PredefinedManager;
import com.callaria.live.config.predefined.ToolTipFeature;
import com.callaria.live.config.predefined.entity.ToolTipItem;
import com.callaria.live.graph.entity.GraphObject;
import com.callaria.live.graph.entity.ModelItemBehaviorEntry;
import com.callaria.live.graph.entity.ModelItemData;
import com.callaria.live.graph.entity.ModelItemObject;
import com.callaria.live.project.GraphManager;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ToolTipPredefinedBehavior implements ToolTipFeature {  
	public static final String COMMON_ACTION_TOOLTIP_FILE ="common_action_tooltip.ftl";
	private static final Log logger = LogFactory.getLog(ToolTipPredefinedBehavior.class);
	/**
	 * Stays null if loading failed, in which case getActionToopTip returns null.
	 */
	private Template t = null;
	public ToolTipPredefinedBehavior(){
		try {
			Configuration config = new Configuration();
			config.setEncoding(Locale.getDefault(), "UTF-8");
			config.setDirectoryForTemplateLoading(new File(PredefinedManager.PREDEFINED_BASE_PATH+"/"));
			t = config.getTemplate(COMMON_ACTION_TOOLTIP_FILE);
		}catch (IOException e) {
			if(logger.isWarnEnabled()){
				logger.warn("读取文件："+PredefinedManager.PREDEFINED_BASE_PATH+"/"+COMMON_ACTION_TOOLTIP_FILE+"出现IO异常。");
			}
			if(logger.isDebugEnabled()){
				logger.debug("",e);
			}
		}
	}
	
	/**
	 * Always null; this feature supplies only action tooltips.
	 */
	@Override
	public String getGroupToolTip(ModelItemData data) {
		return null;
	}

	//获取浮动框交互信息
	@Override
	public String getActionToopTip(ModelItemData data) {
		List<String> behaviors = new ArrayList<String>();
		List<ToolTipItem> items = new ArrayList<ToolTipItem>();
		//先获取预制行为信息
		Object temp = PredefinedManager.getPredefineFacaded().execute("behavior", data);
		if(temp!=null){
			//只保留ToolTipApplyMotion行为
			for(String behavior : temp.toString().split(";")){
				// Compares the text before the first '@'. For example,
				// "ToolTipApplyMotion@a,b;Click@c" keeps only the first entry, and empty pieces
				// from ";;" are skipped.
				if(!"".equals(behavior)&&behavior.split("@")[0].equals("ToolTipApplyMotion"))
				    behaviors.add(behavior);
			}
		}
		//去掉元件中未启用的行为
		GraphObject gobj = GraphManager.getInstance().getGraphObject(data.getViewId());
		// If the view has no graph object, the predefined list is used unfiltered; otherwise each
		// unused entry on the matching item removes its id.
		if(gobj != null){
			 for(ModelItemObject mobj : gobj.getItems()){
				 if(mobj.getId().equals(data.getModelItemId()) && mobj.getItemBehavior()!=null){
					 List<ModelItemBehaviorEntry> mbes = mobj.getItemBehavior().getBehaviors();
					for(ModelItemBehaviorEntry mbe : mbes){
							if(!mbe.isUsed()){
								removeOneBehavior(behaviors, mbe);
							}
						}
				 }
			}
			
		}
               
		for(String behavior : behaviors ){
			ToolTipItem item =new ToolTipItem();
			item.setIndex("default");
			// The whole string, motion prefix included, becomes the item value.
			item.setValue(behavior);
			items.add(item);
		}
		
		if(items.size() > 0 && t != null){
			
			Map<String, List> root =new LinkedHashMap<String, List>();
			Writer out = new StringWriter();
			root.put("actions",items);
					
			try {
				// Failures are only logged; the partly written or empty output is still returned.
				t.process(root, out);
			} catch (TemplateException e) {
				if(logger.isWarnEnabled()){
					logger.warn("获取浮动框交互信息失败，出现TemplateException异常。");
				}
				if(logger.isDebugEnabled()){
					logger.debug("",e);
				}
			} catch (IOException e) {
				if(logger.isWarnEnabled()){
					logger.warn("获取浮动框交互信息失败，出现IO异常。");
				}
				if(logger.isDebugEnabled()){
					logger.debug("",e);
				}
			}
			return out.toString();
		}
		return null;
		
	}
	/**
	 * Removes behId from the first entry that starts with motion and lists the id, keeping
	 * the entry's position. For example, "M@a,b" minus a gives "M@b", and "M@a" minus a drops the
	 * entry. Returning straight after changing the list keeps the for-each loop from iterating
	 * over a modified list.
	 */
	private void removeOneBehavior(List<String> behaviorList,ModelItemBehaviorEntry behaviorEntry){
		int i=  0;
		String motion = behaviorEntry.getMotion();
		String behaId = behaviorEntry.getBeavior().getId();
		for(String behavior : behaviorList){
			if(behavior.startsWith(motion)){
				// Skips the motion text and the one separator character after it, so
				// "ToolTipApplyMotion@a,b" yields "a,b".
				String behaviorIds = behavior.substring(motion.length()+1);
				int index = Arrays.asList(behaviorIds.split(",")).indexOf(behaId);
				if( index != -1){
					String[] idArray = behaviorIds.split(",");
					String beha = "";
					// Rebuilds the id list without behaId, dropping every occurrence of it, not
					// just the first.
					for(String id :idArray){
						if(!id.equals(behaId))
						  beha += id + ",";
					}
					if(beha.length() >0)
						beha = beha.substring(0,beha.length()-1);
					behaviorList.remove(i);
					if(!"".equals(beha)){
						String afterIds = motion +'@' + beha;
						behaviorList.add(i, afterIds);
					}
					return;
				}
			}
			i++;
		}
	}

}
