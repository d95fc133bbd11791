/*
 * Migrates a 1.6-era model builder configuration into the 2.1 layout. startUpgrade runs the passes
 * in a fixed order: predefined effects, behaviors and tooltips, then every view graph, then
 * organizations, then data sources and data sets, and finally copies newModelBuilderDir onto
 * oldModelBuilderDir. The predefined passes fill effects1_6, behaviors1_6 and the two
 * ResourcePreManager fields. The graph pass later reads those managers to drop per-node effect and
 * behavior ids that the node's resource class already has as predefined, so it must run after
 * them. Each pass returns a count of failures, and startUpgrade sums these counts. Data set
 * conversion may block on standard input to ask for key columns.
 */
package com.callaria.live.version.impl;

import com.callaria.common.xml.helper.XmlProcessHelper;
import com.callaria.live.component.ComponentManager;
import com.callaria.live.config.ConfigManager;
import com.callaria.live.config.entity.BehaviorTemplate;
import com.callaria.live.config.entity.DefineItem;
import com.callaria.live.config.entity.Effect;
import com.callaria.live.config.entity.Organization;
import com.callaria.live.config.predefined.PredefinedManager;
import com.callaria.live.data.enginer.model.DataField;
import com.callaria.live.data.enginer.model.DataSet;
import com.callaria.live.data.enginer.model.DataSource;
import com.callaria.live.data.rdb.CoreDBConstant;
import com.callaria.live.datasource.DataSourceManager;
import com.callaria.live.datasource.entity.DimensionDataEntity;
import com.callaria.live.datasource.entity.MeasureDataEntity;
import com.callaria.live.datasource.entity.RowDataEntity;
import com.callaria.live.graph.entity.ModelDataEntity;
import com.callaria.live.graph.entity.ModelItemBehavior;
import com.callaria.live.graph.entity.ModelItemData;
import com.callaria.live.graph.entity.ModelItemDataEntry;
import com.callaria.live.graph.entity.ModelItemEffect;
import com.callaria.live.graph.entity.ModelItemFilterEntry;
import com.callaria.live.graph.impl.GraphFacadeImpl;
import com.callaria.live.project.GraphHelper;
import com.callaria.live.project.GraphManager;
import com.callaria.live.project.ProjectManager;
import com.callaria.live.project.entity.Project;
import com.callaria.live.project.entity.View;
import com.callaria.live.util.DocumentHelper;
import com.callaria.live.util.FileHelper;
import com.callaria.live.version.AbstractVersionUpdate;
import com.callaria.live.version.FilenameFilterImpl;
import com.callaria.live.version.coredb.CoredbResClassQuery;
import com.callaria.live.version.logic.ResourcePreManager;
import com.callaria.mRavis.model.DefaultVisualStyle;
import com.callaria.mRavis.model.IEdge;
import com.callaria.mRavis.model.IGraph;
import com.callaria.mRavis.model.INode;
import com.callaria.mRavis.model.IVisualStyle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1.6到2.1的新旧配置转换
 * 
 */
public class VersionUpdate1_6To2_1 extends AbstractVersionUpdate {
	/**
	 * Loads each view's graph and saves it back in startTransformGraphConfig.
	 */
	private GraphFacadeImpl graphFacade = new GraphFacadeImpl();

	private static Log logger = LogFactory.getLog(VersionUpdate1_6To2_1.class);

	/**
	 * Holds the user-datum keys that survive the clearing in transformINode and transformIEdge. It
	 * is static and filled by startUpgrade, so it must be filled before the graph pass runs, and
	 * every startUpgrade call appends the three keys again.
	 */
	private static List<String> ignoreUserDutmKey = new ArrayList<String>();

	/**
	 * Shared console reader used by setDataSet for every data set that needs a primary key or
	 * display column typed in.
	 */
	private Scanner scanner = new Scanner(System.in);
	

	private boolean manualupdatedata=false;

	public String getStartVersion() {
		return "1.6.x";
	}

	public String getVersion() {
		return "2.1.0";
	}

	/**
	 * Example: a 1.8 backup upgraded to 2.1 matches; a 2.0 backup or a 1.5 backup does not.
	 */
	public boolean match(double startVersion, double endVersion) {
		// 备份版本不小于1.6且小于2.0，目标版本不小于2.0时才需要升级
		if (startVersion >= 1.6 && startVersion < 2.0 && endVersion >= 2.0)
			return true;
		return false;
	}
	
	@Override
	public boolean onInitVersionManager() {
		// If the base initialization fails, none of the managers below are touched and its result
		// is returned as is.
		boolean success=super.onInitVersionManager();
		if(!success){
			return false;
		}
		//初始化组件、项目等
		try
		{
			ProjectManager.getInstance().init();
			ProjectManager.getInstance().clearTempView();
			
			String currentWorkDir=System.getProperty("work.dir");
			// Points work.dir at temp/liveupdate while the component, graph and predefined
			// managers initialize, so they read from that directory; it is restored right after.
			System.setProperty("work.dir", currentWorkDir +"/temp/liveupdate");
			
			ComponentManager.initComponentManager();
			GraphManager.initGraphManager();
			PredefinedManager.initPredefinedManager();
			
			System.setProperty("work.dir",currentWorkDir);
		}catch(Exception e){
			// Any exception leaves the reason in message for the caller and reports failure.
			message = "配置文件初始化失败， 异常信息" + e;
			return false;
		}
		return true;
	}

	private boolean copyNewConfig() {
		try {
			logger.info("正在拷贝更新文件至运行环境中...");
			List<String> excludeFileList = new ArrayList<String>();
			// projects.xml in the old directory is excluded so that the copy does not overwrite
			// the existing project list.
			excludeFileList
					.add(oldModelBuilderDir + "/project/projects.xml");
			FileHelper.doCopy(newModelBuilderDir, oldModelBuilderDir, true,
					excludeFileList);
			logger.info("成功拷贝更新文件至运行环境。");
		} catch (IOException e) {
			// On an IOException the reason goes into message and false is returned.
			message = "备份文件可能不存在或者其他异常。" + e;
			return false;
		}
		return true;
	}

	public int startUpgrade() {
		int num=0;
		// Keeps these keys when nodes and edges have their old user data stripped; they are the
		// keys the converted values are written under.
		ignoreUserDutmKey.add("data");
		ignoreUserDutmKey.add("effect");
		ignoreUserDutmKey.add("behavior");
		
		String currentWorkDir=System.getProperty("work.dir");
		// The first ConfigManager.getInstance() call in this method happens while work.dir points
		// at the temporary directory, so any loading it triggers sees that directory; work.dir is
		// then restored.
		System.setProperty("work.dir", currentWorkDir +"/temp/liveupdate");
		ConfigManager.getInstance();
		System.setProperty("work.dir", currentWorkDir);
		
		// Predefined conversion must come before the graph pass, because transformEffectDutm and
		// transformBehaviorDutm query the ResourcePreManager fields that it fills.
		num+=startTransformPredefineConfig();
		num += startTransformGraphConfig();
		num+=startTransformIGlobalConfig();
		num+=startTransformDataSourceConfig();
		// Runs last, after all conversions have written into the new and old configuration files.
		copyNewConfig();
		return num;
	}

	/**
	 * 
	 * 组织管理配置文件转换
	 * 
	 * @return
	 */
	private int startTransformIGlobalConfig() {
		// Reads every organization element from the old global-config.xml and saves them as one
		// list through the global configer. Any exception, including a null document, is counted
		// as one failure and logged. A directory at that path is only logged, and the read is
		// still attempted.
		int num=0;
		try{
			// With no new configuration directory there is nothing to migrate, so 0 failures are
			// reported.
			if(newModelBuilderDir==null){
				return num ;
			}
			logger.info("开始迁移组织管理配置。");
			String globalCOnfigDir=oldModelBuilderDir+"/conf/global-config.xml";
			File globalFile=new File(globalCOnfigDir);
			if(globalFile.isDirectory()) {
				logger.warn("global-config.xml配置不存在"+oldModelBuilderDir);
			}
			Document globalDoc=XmlProcessHelper.read(globalFile, false);
			List<Organization> organizationList=new ArrayList<Organization>();
			
			if(globalDoc==null){
				throw new IllegalArgumentException("非法的参数：doc不能为null！");
			}
			
			if(globalDoc.getRootElement().element("organizations")!=null){
				List els=globalDoc.getRootElement().element("organizations").elements("organization");
				Iterator it=els.iterator();
				while (it.hasNext()) {
					Element orgEl = (Element) it.next();
					Organization bean=new Organization();
					bean.setOrgName(orgEl.attributeValue("name"));
					bean.setOrgIp(orgEl.attributeValue("ip"));
					String port=orgEl.attributeValue("port");
					//未配置端口时默认为8890
					bean.setOrgPort(port!=null&&!port.toString().trim().equals("")?port:"8890");
					organizationList.add(bean);
					logger.info("读取备份组织配置["+bean.getOrgName()+":"+bean.getOrgIp()+":"+bean.getOrgPort()+"]");
				}
			}
			// Runs even when the organizations element is absent, in which case an empty list is
			// saved.
			ConfigManager.getInstance().getGlobalConfiger().saveOrganization(organizationList);
			logger.info("组织管理配置迁移成功。");
		}catch(Exception e){
			num++;
			logger.error(e);
		}
		return num;
	}

	private int startTransformPredefineConfig() {
		// Runs three independent passes, so the sum is 0 to 3; each pass catches its own
		// exceptions.
		logger.info("开始升级预定义信息...");
		int effectnum = transformEffectConfig();
		int behaviornum = transformBehaviorConfig();
		int toolnum = transformTooltipConfig();
		logger.info("预定义信息升级完成");
		return effectnum + toolnum + behaviornum;
	}

	private int transformEffectConfig() {
		// Merges the 1.6 per-resource-class effect definitions into predefined_effect.xml.
		// effect-template.xml supplies effects1_6, the fallback lookup for ids no longer in the
		// current effect configer. Each Effect-Define item's codeType is turned into a class code,
		// and its ids are appended to the matching type element under the predefinedItem whose id
		// is resource. The ids are also registered in resourcePreEffectManager. Any exception
		// counts as one failure and the target file is not written.
		int num = 0;
		if(newModelBuilderDir==null)
			return num;
		logger.info("开始转换预定义渲染信息...");
		String bakEffectTemplateDir = oldModelBuilderDir
				+ "/conf/effect-template.xml";
		String bakEffectDir = oldModelBuilderDir + "/conf/viewdefine-config.xml";
		String tagEffectDir = newModelBuilderDir + "/conf/predefined/predefined_effect.xml";
		logger.info("1.6版本预定义渲染配置文件路径："+bakEffectDir);
		logger.info("当前版本预定义渲染配置文件路径："+tagEffectDir);
		File tagFile = null;
		Document tarDefineDoc = null;
		try {
			File bakTempFile = new File(bakEffectTemplateDir);
			Document tempDoc = XmlProcessHelper.read(bakTempFile, false);
			if (tempDoc == null) {
				throw new IllegalArgumentException("非法的参数：doc不能为null！");
			}
			for (Element e : (List<Element>) (tempDoc.getRootElement()
					.elements("EffectTemplate"))) {
				Effect tem = new Effect();
				tem.setId(e.attributeValue("id"));
				tem.setName(e.attributeValue("name"));
				// effects1_6 is appended to, never cleared, and is later searched by
				// getEffectFrom1_6 while the define items are parsed.
				effects1_6.add(tem);
			}

			File bakFile = new File(bakEffectDir);
			Document defineDoc = XmlProcessHelper.read(bakFile, false);
			List<DefineItem> defineItemList = new ArrayList<DefineItem>();
			if (defineDoc == null) {
				throw new IllegalArgumentException("非法的参数：doc不能为null！");
			}
			
			tagFile = new File(tagEffectDir);
			
			tarDefineDoc = XmlProcessHelper.read(tagFile, false);
			if(tarDefineDoc == null){
				throw new IllegalArgumentException("非法的参数：doc不能为null！");
			}

			// Without an Effect-Define section nothing is merged and the target file is left
			// unwritten.
			if (defineDoc.getRootElement().element("Effect-Define") != null) {
				List<Element> els = ((Element) defineDoc.getRootElement()
						.element("Effect-Define")).elements("defineItem");
				
				for (Element ele : els) {
					DefineItem item = new DefineItem();
					// codeType holds the resource class id, and the trimmed text holds the
					// "key@id,id;key@id" effect list.
					item.setType(ele.attributeValue("codeType"));
					item.setValue(ele.getTextTrim());
					defineItemList.add(item);
				}
				
				// Finds the predefinedItem whose id is resource, or creates it, so that all type
				// entries live under one element.
				List<Element> pres = (tarDefineDoc.getRootElement().elements("predefinedItem"));
				Element element = null;
				for (Element e : pres) {
					if ("resource".equals(e.attributeValue("id"))) {
						element = e;
						break;
					}
				}
				if (element == null) {
					element = tarDefineDoc.getRootElement().addElement(
							"predefinedItem");
					element.addAttribute("id", "resource");
				}
				
				logger.info("读取预定义渲染信息成功，开始转换...");
				for(DefineItem item : defineItemList){
					// Class ids that map to no code are logged and skipped entirely, so they are
					// neither written nor registered.
					String code = CoredbResClassQuery.getCodeById(item.getType());
					if(code == null || "".equals(code)){
						logger.warn("根据[资源类型ID："+item.getType()+"]查询资源类型为空，无法获取资源类型的code");
						continue;
					}
					
					Element child = null;
					// Reuses an existing type element with the same code, so that several define
					// items with one code merge into a single entry.
					for(Element temp : (List<Element>)element.elements("type")){
						if(code.equals(temp.attributeValue("code"))){
							child = temp;
							break;
						}
					}
					if(child == null){
						child = element.addElement("type");
						child.addAttribute("code", code);
					}
					
					String text = child.getTextTrim();
					List<String> val = getEffectDefineItemVal(item);
					// A type element created above stays in the document with no text when the
					// item yields no valid ids.
					if(val == null || val.size() == 0)
						continue;
					
					// Registration happens before the text merge and uses the class id, not the
					// code, as its key.
					resourcePreEffectManager.addPreEffect(item.getType(), val);
					// Existing ids are kept and new ones appended. Presence is tested against the
					// whole comma-separated ids of the current text. Example: text "a,b" with val [b,c] gives "a,b,c".
					if(text != null && !"".equals(text)){
						String t = "";
						for(String temp : val){
							if(("," + text + ",").indexOf("," + temp + ",") == -1){
								t += ","+temp;
							}
						}
						if(!"".equals(t))
							child.setText(text+t);
					}else{
						// With no existing text, every id is joined. Example: [e1,e2] builds
						// ",e1,e2", and substring(1) leaves "e1,e2".
						String t = "";
						for(String temp : val){
							t += ","+temp;
						}
						child.setText(t.substring(1));
					}
				}
				// The whole target document is rewritten once, after all items have been merged.
				XmlProcessHelper.write(tagFile, tarDefineDoc);
				logger.info("预定义渲染升级成功");
			} else {
				logger.warn("1.6版本中预定义渲染内容为空");
			}
		} catch (Exception e) {
			logger.error("转换预定义渲染信息失败", e);
			num++;
		}
		return num;
	}
	
	private List<String> getEffectDefineItemVal(DefineItem item){
		// Parses "key@id1,id2;key2@id3" into a flat id list. The keys before '@' are dropped, as
		// are segments without '@'; only the part after the first '@' is read. An id is kept if
		// the current effect configer or effects1_6 knows it. Ids found only in 1.6 are added once
		// each to warnEffects. Example: "click@e1,e9", where e1 is current and e9 exists only in
		// 1.6, returns [e1,e9] and adds e9 to warnEffects. An empty value returns null, and
		// repeated ids are kept.
		String val = item.getValue();
		if(val == null || "".equals(val))
			return null;
		List<String> value = new ArrayList<>();
		for(String temp : val.toString().split(";")){
			String[] arry = temp.split("@");
			if(arry.length > 1){
				for(String id : arry[1].split(",")){
					Effect effectTemp = ConfigManager.getInstance().getEffectConfiger().getById(id);
					if(effectTemp == null){
						effectTemp = getEffectFrom1_6(id);//在1.6版本中查找预定义渲染
						if(effectTemp == null){
							logger.warn("ID为"+id+"的渲染不存在，请确认该渲染是否已被删除");
							continue;
						}
						boolean flag = false;
						// Deduplicates warnEffects by id, so each 1.6-only effect is reported
						// once, however many items use it.
						for(Effect e : warnEffects){
							if(e.getId().equals(id)){
								flag = true;
								break;
							}
						}
						if(!flag)
							warnEffects.add(effectTemp);
					}
					value.add(id);
				}
			}
		}
		return value;
	}
	
	private Effect getEffectFrom1_6(String id){
		// Linear search over the templates read from effect-template.xml; the first matching id
		// wins.
		for(Effect e : effects1_6){
			if(id.equals(e.getId())){
				return e;
			}
		}
		return null;
	}
	/**
	 * Collects the effects referenced by the 1.6 definitions that exist only in the 1.6 templates,
	 * one entry per id. It is public so that callers can report these effects after the upgrade.
	 */
	public List<Effect> warnEffects = new ArrayList<Effect>();
	/**
	 * Same as warnEffects, but for behavior templates found only in the 1.6 templates.
	 */
	public List<BehaviorTemplate> warnBehaviors = new ArrayList<BehaviorTemplate>();
	/**
	 * Filled by transformEffectConfig and read only through getEffectFrom1_6.
	 */
	private List<Effect> effects1_6 = new ArrayList<Effect>();
	/**
	 * Filled by transformBehaviorConfig and read only through getBehaviorFrom1_6.
	 */
	private List<BehaviorTemplate> behaviors1_6 = new ArrayList<BehaviorTemplate>();
	
	
	/************************************
	 * 							渲染操作								*
	 ************************************/
	private ResourcePreManager resourcePreEffectManager = new ResourcePreManager();
	/************************************
	 * 							渲染操作								*
	 ************************************/

	private int transformTooltipConfig() {
		// Converts each FreeMarker file in the old tooltip directory into a type entry in
		// predefined_toolTip.xml. The file name without ".ftl" becomes the type code, and the
		// entry's content is replaced, not merged. Only the file's "<#assign" lines are kept; with
		// '#' removed they become XML elements. A missing directory is thrown as an exception and
		// counted as one failure. An empty directory counts as success and writes nothing.
		int num = 0;
		if(newModelBuilderDir==null)
			return num;
		logger.info("开始转换预定义浮动框信息...");
		String bakTooltipDir = oldModelBuilderDir + "/tooltip";
		String tagTooltipDir = newModelBuilderDir + "/conf/predefined/predefined_toolTip.xml";
		logger.info("1.6版本预定义浮动框配置文件路径："+bakTooltipDir);
		logger.info("当前版本预定义浮动框配置文件路径："+tagTooltipDir);
		
		try {
			File tooltipDir = new File(bakTooltipDir);
			if (tooltipDir.isDirectory()) {
				File[] tooltips = tooltipDir
						.listFiles(new FilenameFilterImpl());
				if(tooltips == null || tooltips.length == 0){
					logger.info("1.6版本中预定义浮动框信息内容为空");
					return num;
				}
					
				File tagTooltipFile = new File(tagTooltipDir);
				Document tempDoc = XmlProcessHelper.read(tagTooltipFile, false);
				if(tempDoc == null){
					throw new IllegalArgumentException("非法的参数：doc不能为null！");
				}
					
				List<Element> pres = (tempDoc.getRootElement().elements("predefinedItem"));
				Element element = null;
				for (Element e : pres) {
					if ("resource".equals(e.attributeValue("id"))) {
						element = e;
						break;
					}
				}
				if (element == null) {
					element = tempDoc.getRootElement().addElement(
							"predefinedItem");
					element.addAttribute("id", "resource");
				}
				
				logger.info("读取预定义浮动框信息成功，开始转换...");
				for(File f : tooltips){
					String name = f.getName();
					// Example: "router.ftl" gives the code "router".
					String code = name.substring(0, name.lastIndexOf(".ftl"));
					
					List<Element> types = element.elements("type");
					Element child = null;
					for(Element c : types){
						if(c.attributeValue("code").equals(code)){
							child = c;
							break;
						}
					}
					if(child == null){
						child = element.addElement("type");
						child.addAttribute("code", code);
					}
					
					// Clears any earlier tooltip for this code, so that the 1.6 file replaces it
					// rather than adding to it.
					child.clearContent();
					//读取备份的浮动框内容
					BufferedReader bf = new BufferedReader(new FileReader(f));
					String line = null;
					String temp = "";
					try {
						while((line = bf.readLine()) != null){
							if(line.startsWith("<#assign")){
								// Removes the first '#'. Example: <#assign a="1"/> becomes <assign
								// a="1"/>. Matching lines are joined with no separator.
								temp += line.replaceFirst("#", "");
							}
						}
					} finally {
						bf.close();
					}
					
					// The joined fragments have no single root, so they are parsed under an added
					// root. The root's children are then copied into the type element.
					Document d = DocumentHelper.conventToDocumentAddRoot(temp);
					for(Element ele : (List<Element>)d.getRootElement().elements()){
						// createCopy gives a detached element, because dom4j refuses to add an
						// element that still has a parent in d.
						Element r = ele.createCopy();
						child.add(r);
					}
				}
				// Writes the target once, after every tooltip file has been merged.
				XmlProcessHelper.write(tagTooltipFile, tempDoc);
				
				logger.info("预定义浮动框信息升级成功");
			} else {
				throw new IllegalArgumentException("1.6版本预定义浮动框配置文件路径不是目录。路径："
						+ bakTooltipDir);
			}

		} catch (Exception e) {
			num++;
			logger.error("转换预定义浮动框信息失败", e);
		}
		return num;
	}
	
	private int transformBehaviorConfig() {
		// The behavior counterpart of transformEffectConfig. It reads behavior-template.xml into
		// behaviors1_6 and the Behavior-Define items from viewdefine-config.xml, then merges each
		// item into the type element for its class code in predefined_behavior.xml. Unlike
		// effects, the event key before '@' is kept. The text is merged per key through
		// formatBehaviorText and transfromBehaviorMapFromMap, and the resulting text is registered
		// in resourcePreBehaviorManager.
		int num = 0;
		if(newModelBuilderDir==null)
			return num;
		logger.info("开始转换预定义交互信息...");
		String bakBehaviorTemplateDir = oldModelBuilderDir
				+ "/conf/behavior-template.xml";
		String bakBehaviorDir = oldModelBuilderDir + "/conf/viewdefine-config.xml";
		String tagBehaviorDir = newModelBuilderDir + "/conf/predefined/predefined_behavior.xml";
		logger.info("1.6版本预定义交互配置文件路径："+bakBehaviorDir);
		logger.info("当前版本预定义交互配置文件路径："+tagBehaviorDir);
		File tagFile = null;
		Document tarDefineDoc = null;
		try {
			File bakTempFile = new File(bakBehaviorTemplateDir);
			Document tempDoc = XmlProcessHelper.read(bakTempFile, false);
			if (tempDoc == null) {
				throw new IllegalArgumentException("非法的参数：doc不能为null！");
			}
			for (Element e : (List<Element>) (tempDoc.getRootElement()
					.elements("BehaviorTemplate"))) {
				BehaviorTemplate tem = new BehaviorTemplate();
				tem.setId(e.attributeValue("id"));
				tem.setName(e.attributeValue("name"));
				behaviors1_6.add(tem);
			}

			File bakFile = new File(bakBehaviorDir);
			Document defineDoc = XmlProcessHelper.read(bakFile, false);
			List<DefineItem> defineItemList = new ArrayList<DefineItem>();
			if (defineDoc == null) {
				throw new IllegalArgumentException("非法的参数：doc不能为null！");
			}
			
			tagFile = new File(tagBehaviorDir);
			
			tarDefineDoc = XmlProcessHelper.read(tagFile, false);
			if(tarDefineDoc == null){
				throw new IllegalArgumentException("非法的参数：doc不能为null！");
			}

			// Without a Behavior-Define section nothing is merged and the target file is left
			// unwritten.
			if (defineDoc.getRootElement().element("Behavior-Define") != null) {
				List<Element> els = ((Element) defineDoc.getRootElement()
						.element("Behavior-Define")).elements("defineItem");
				
				for (Element ele : els) {
					DefineItem item = new DefineItem();
					item.setType(ele.attributeValue("codeType"));
					item.setValue(ele.getTextTrim());
					defineItemList.add(item);
				}
				
				List<Element> pres = (tarDefineDoc.getRootElement().elements("predefinedItem"));
				Element element = null;
				for (Element e : pres) {
					if ("resource".equals(e.attributeValue("id"))) {
						element = e;
						break;
					}
				}
				if (element == null) {
					element = tarDefineDoc.getRootElement().addElement(
							"predefinedItem");
					element.addAttribute("id", "resource");
				}
				
				logger.info("读取预定义交互信息成功，开始转换...");
				for(DefineItem item : defineItemList){
					String code = CoredbResClassQuery.getCodeById(item.getType());
					if(code == null || "".equals(code)){
						logger.warn("根据[资源类型ID："+item.getType()+"]查询资源类型为空，无法获取资源类型的code");
						continue;
					}
					
					Element child = null;
					for(Element temp : (List<Element>)element.elements("type")){
						if(code.equals(temp.attributeValue("code"))){
							child = temp;
							break;
						}
					}
					if(child == null){
						child = element.addElement("type");
						child.addAttribute("code", code);
					}
					
					String text = child.getTextTrim();
					// Parsing the existing text also drops any of its ids that neither the current
					// nor the 1.6 templates know.
					Map<String, List<String>> prebehavior = formatBehaviorText(text);
					if (prebehavior == null){
						// When the type has no text yet, the 1.6 value is stored verbatim, without
						// any id checks.
						child.setText(item.getValue());
					}
					else{
						//获取新的交互信息
						Map<String, List<String>> bakbehavior = formatBehaviorText(item.getValue());
						// An empty 1.6 value leaves the existing text untouched and skips
						// registration for this item.
						if(bakbehavior == null)
							continue;
						
						String value = transfromBehaviorMapFromMap(prebehavior, bakbehavior);
						
						child.setText(value);
					}
					
					// Registers the final text of the element as a whole string, whereas the
					// effect pass registers a list of ids.
					resourcePreBehaviorManager.addPreEffect(item.getType(), child.getText());
				}
				XmlProcessHelper.write(tagFile, tarDefineDoc);
				logger.info("预定义交互升级成功");
			} else {
				logger.info("1.6版本中预定义交互信息为空");
			}
		} catch (Exception e) {
			num++;
			logger.error("转换预定义交互信息失败", e);
		}
		return num;
	}
	
	/**
	 * 格式化MRavis中的交互字符串
	 * @param val
	 * @return
	 */
	private Map<String, List<String>> formatBehaviorText(String val){
		// Parses "event@id1,id2;event2@id3" into event → ids; a segment without '@' is skipped,
		// and a repeated event key replaces the earlier list. An id is kept when the current
		// behavior configer or behaviors1_6 knows it. Ids found only in 1.6 go into warnBehaviors
		// once each. Example: "click@b1,b2;hover@b3" with all ids known gives {click:[b1,b2],
		// hover:[b3]}. An empty input returns null, not an empty map.
		if(val == null || "".equals(val))
			return null;
		
		// HashMap does not keep the input order, so serializing the map again can reorder the
		// events.
		Map<String, List<String>> value = new HashMap<String, List<String>>();
		for(String temp : val.split(";")){
			String[] arry = temp.split("@");
			if(arry.length > 1){
				List<String> temps = new ArrayList<String>();
				String[] ids = arry[1].split(",");
				for(String id : ids){
					BehaviorTemplate behaviorTemplate = ConfigManager.getInstance().getBehaviorConfiger().getById(id);
					if(behaviorTemplate == null){
						behaviorTemplate = getBehaviorFrom1_6(id);//在1.6版本中查找预定义交互
						if(behaviorTemplate == null){
							logger.warn("ID为"+id+"的交互信息不存在，请确定该交互信息是否已被删除");
							continue;
						}
						boolean flag = false;
						for(BehaviorTemplate b : warnBehaviors){
							if(b.getId().equals(id)){
								flag = true;
								break;
							}
						}
						if(!flag)
							warnBehaviors.add(behaviorTemplate);
					}
					temps.add(id);
				}
				value.put(arry[0], temps);
			}
		}
		return value;
	}
	
	private String transfromBehaviorMapFromMap(Map<String, List<String>> pre, Map<String, List<String>> bak){
		// Merges bak into pre in place and then serializes pre. Example: pre {click:[b1]} and bak
		// {click:[b1,b2], hover:[b3]} make pre {click:[b1,b2], hover:[b3]}, which gives
		// "click@b1,b2;hover@b3" in the map's iteration order. Events whose id list is empty are
		// left out of the output.
		String value = "";
		
		for(String key : bak.keySet()){
			List<String> bakval = bak.get(key);
			List<String> preval = pre.get(key);
			if(preval == null || preval.size() == 0){
				// Adopts the 1.6 list object itself, so later changes to pre also change bak's
				// list.
				pre.put(key, bakval);
				continue;
			}
			
			for(String b : bakval){
				if(!preval.contains(b))
					preval.add(b);
			}
		}
		
		for(String key : pre.keySet()){
			List<String> preval = pre.get(key);
			if(preval != null && preval.size() != 0){
				// Puts ';' between events, but not before the first one.
				if(value.length() != 0)
					value += ";";
				value += key+"@";
				for(String val : preval){
					// An id whose first occurrence is at the last index is written without a
					// comma, and every other id gets a trailing comma.
					if(preval.indexOf(val) == preval.size()-1){
						value += val;
					}else{
						value += val+",";
					}
				}
			}
		}
		return value;
	}
	
	private BehaviorTemplate getBehaviorFrom1_6(String id){
		// Linear search over the templates read from behavior-template.xml; the first matching id
		// wins.
		for(BehaviorTemplate temp : behaviors1_6){
			if(temp.getId().equals(id)){
				return temp;
			}
		}
		return null;
	}
	/************************************
	 * 							交互操作								*
	 ************************************/
	private ResourcePreManager resourcePreBehaviorManager = new ResourcePreManager();
	/************************************
	 * 							交互操作								*
	 ************************************/

	private int startTransformDataSourceConfig() {
		// Reads the non-default data sources from the old datasource-config.xml, together with
		// their properties and data sets. Each data set gets fields keyed by column index, and
		// missing key columns are filled in through setDataSet. Sources and sets whose ids
		// DataSourceManager does not already know are then added. Only a read failure is counted
		// here; exceptions thrown after the read are not caught in this method.
		int num=0;
		if (newModelBuilderDir == null)
			return num;
		
		logger.info("开始迁移数据源配置。");
		String dataSourceCOnfigDir = oldModelBuilderDir
				+ "/conf/datasource-config.xml";
		File dataSourceFile = new File(dataSourceCOnfigDir);
		if (dataSourceFile.isDirectory()) {
			logger.warn("datasource-config.xml配置不存在" + oldModelBuilderDir);
		}
		// LinkedHashMap keeps file order for logging and adding. A repeated id replaces the
		// earlier object but keeps its first position.
		Map<String, DataSource> allDataSource = new LinkedHashMap<String, DataSource>();
		Map<String, DataSet> allDataSet = new LinkedHashMap<String, DataSet>();
		Document doc;
		try {
			doc = XmlProcessHelper.read(dataSourceFile, false);
		} catch (Exception e) {
			logger.warn("datasource-config.xml配置读取失败" + e);
			num++;
			return num;
		}
		List els = doc.getRootElement().elements("DataSource");
		Iterator it = els.iterator();
		while (it.hasNext()) {
			Element dataSourceEl = (Element) it.next();
			String sourceType=dataSourceEl.attributeValue("type");
			String sourceID=dataSourceEl.attributeValue("id");
			String sourceName=dataSourceEl.attributeValue("name");
			//默认数据源不转换
			if("DEFAULT_RDB".equals(sourceID)){
				continue;
			}
			DataSource dataSource=new DataSource(sourceType, sourceID, sourceName);
			allDataSource.put(sourceID, dataSource);
			Properties properties=dataSource.getProperties();
			
			// Each property element becomes key → trimmed text in the source's Properties.
			List<Element> propertyEls=dataSourceEl.element("properties").elements(
					"property");
			for (Element propEl : propertyEls) {
				properties.put(propEl.attributeValue("key"),
						propEl.getTextTrim());
			}
			//读取数据集
			if (dataSourceEl.element("DataSets") != null) {
				List dataSetEls = dataSourceEl.element("DataSets").elements("DataSet");
				Iterator setIt = dataSetEls.iterator();
				while (setIt.hasNext()) {
					Element dataSetEl = (Element) setIt.next();
					String dataSetId=dataSetEl.attributeValue("id");
					String render=dataSetEl.attributeValue("render");
					DataSet dataSet=new DataSet(dataSetId,
							dataSetEl.attributeValue("name"), dataSource);
					dataSet.setRender(render);
					
					Properties setProperties=dataSet.getProperties();
					List<Element> setPropertyEls=dataSetEl.element("properties").elements("property");
					for (Element propEl : setPropertyEls) {
						setProperties.put(propEl.attributeValue("key"),
								propEl.getTextTrim());
					}
					
					List structureEls=dataSetEl.element("structures").elements("structure");
					Iterator setStruIt=structureEls.iterator();
					while (setStruIt.hasNext()) {
						Element strucEl = (Element) setStruIt.next();
						// Values that are absent from a structure stay "". Example: a structure
						// with only columnName "HOST" and columnIndex "1" gives field ("1",
						// "HOST", "", "").
						String key="";
						String index="";
						String name="";
						String type="";
						List<Element> propElList = strucEl.elements("property");
						for(Element propEl : propElList){
							if(propEl.attributeValue("name").equals("columnName")){
								key = propEl.getText();
								continue;
							}else if(propEl.attributeValue("name").equals("columnIndex")){
								index=propEl.getText();
								continue;
							}else if(propEl.attributeValue("name").equals("displayName")){
								name=propEl.getText();
								continue;
							}else if(propEl.attributeValue("name").equals("dataType")){
								type=propEl.getText();
							}
						}
						
						DataField field=new DataField(index, key, name, type);
						// Fields are keyed by column index; this is the key setDataSet looks up
						// ("1") and the key the user types at its prompts.
						dataSet.addDataField(field.getColumnIndex(), field);
					}
					// 手动补充主键和显示列
					setDataSet(dataSet);
					
					allDataSet.put(dataSetId, dataSet);
				}
			}
		}
		logger.info("读取非内置数据源"+allDataSource.size()+"个");
		logger.info("读取非内置数据集"+allDataSet.size()+"个");
		
		// 写入存在文件中
		for(DataSource ds:allDataSource.values()){
			DataSource dataSource=DataSourceManager.getDataSourceManager().getDataSourceById(ds.getId());
			if(dataSource!=null){
				logger.info("数据源["+dataSource.getName()+"]已经存在，不进行迁移。");
				continue;
			}
			DataSourceManager.getDataSourceManager().addDataSource(ds);
			logger.info("数据源["+ds.getName()+"]迁移成功。");
		}
		for(DataSet ds:allDataSet.values()){
			DataSet dataSet=DataSourceManager.getDataSourceManager().getDataSetById(ds.getId());
			if(dataSet!=null){
				logger.info("数据集["+dataSet.getName()+"]已经存在，不进行迁移。");
				continue;
			}
			DataSourceManager.getDataSourceManager().addDataSet(ds);
			logger.info("数据集["+ds.getName()+"]迁移成功。");
		}
		logger.info("数据源配置迁移成功。");
		return num;
	}
	
	private void setDataSet(DataSet dataSet){
		// Makes sure the data set has a primaryKey and a displayField property. With no primary
		// key, the field at index "1" supplies its column name for both properties; the display
		// field is set only if it was empty. The user is prompted only when no field "1" exists,
		// and the display prompt only when the display field also started empty. "-review" at the
		// first prompt just reprints the columns and sets nothing. The field table is always
		// printed.
		String primaryKey = dataSet.getPrimaryKey();
		String displayField = dataSet.getDisplayField();
		if (primaryKey == null || primaryKey.equals("")) {
			DataField dataField= dataSet.getDataField().get("1");
			if (dataField != null){
				// Only the local variable takes the index "1", which keeps the prompt below from
				// running; the stored property is the column name.
				primaryKey =dataField.getColumnIndex();
				System.out.print("默认主键和显示列为："+dataField.getColumnName());
				dataSet.addProperty("primaryKey", dataField.getColumnName());
				if (displayField == null || displayField.equals(""))
					dataSet.addProperty("displayField", dataField.getColumnName());
			}
		}
		if (displayField == null || displayField.equals("")) {
			// Example: with an empty display field and primaryKey "1" from above, displayField
			// becomes "1", so no display prompt follows. A preset primary key suppresses the
			// display prompt in the same way, without adding a displayField property here.
			displayField = primaryKey;
		}
		showDateSet(dataSet);
		if (primaryKey == null || primaryKey.equals("")) {
			System.out.print("请输入该数据集的主键的索引值。\n");
			primaryKey = scanner.nextLine();
			if("-review".equals(primaryKey)){
				showDateSet(dataSet);
				
			}else{
				// Loops until the typed index exists in the data set. "-review" reprints the columns.
				while (!dataSet.getDataField().containsKey(primaryKey)) {
					System.out.println("数据集：" + dataSet.getName() + "不存在该索引的列："
							+ primaryKey + "。输入-review重新查看该数据集。\n");
					primaryKey = scanner.nextLine();
					if("-review".equals(primaryKey)){
						showDateSet(dataSet);
						continue;
					}
				}
				// Stores the column name of the chosen index, not the index itself.
				dataSet.addProperty("primaryKey",
						dataSet.getDataField().get(primaryKey).getColumnName());
			}
			
		}
		if (displayField == null || displayField.equals("")) {
			System.out.print("请输入该数据集显示列的索引值。\n");
			displayField = scanner.nextLine();
			if("-review".equals(displayField)){
				showDateSet(dataSet);
				
			}else{
				while (!dataSet.getDataField().containsKey(displayField)) {
					System.out.println("数据集：" + dataSet.getName() + "不存在该索引的列："
							+ displayField + ",输入-review重新查看该数据集。\n");
					displayField = scanner.nextLine();
					if("-review".equals(displayField)){
						showDateSet(dataSet);
						continue;
					}
				}
				// As with the primary key, the column name of the chosen index is stored.
				dataSet.addProperty("displayField",
						dataSet.getDataField().get(displayField).getColumnName());
			}
		}
	}
	
	private void showDateSet(DataSet dataSet){
		// Prints one row per field in the data set's map order; the first column is the index the
		// prompts expect.
		System.out.println("-----------------------------------");
		System.out.println("数据集：" + dataSet.getName());
		System.out.println("索引值     列标识符              列名                 列数据类型");
		for(DataField field : dataSet.getDataField().values()){
			System.out.println(field.getColumnIndex()+"    "+field.getColumnName()+"            "+field.getDisplayName()+"             "+field.getDataType());
		}
		System.out.println("-----------------------------------");
	}

	private int startTransformGraphConfig() {
		// Converts every view of every project returned for the "no_template" filter: it loads the
		// graph, rewrites the user data of its nodes and edges, and saves it. A failing view is
		// counted and logged, and the loop moves on to the next one. Unlike the other passes, this
		// one does not check newModelBuilderDir.
		int num = 0;
		logger.info("开始迁移视图配置。");
		List<Project> projects = ProjectManager.getInstance().getProjects(null, "no_template");
		for (Project project : projects) {
			List<View> views = ProjectManager.getInstance().getAllViews(project.getId());
			if (views != null) {
				for (View view : views) {
					if (logger.isInfoEnabled())
						logger.info("开始转换视图[" + view.getName() + ":" + view.getId() +"]....");
					try {
						IGraph graph = graphFacade.loadGraph(view.getId());
						transformIGraph(graph);
						graphFacade.saveGraph(view.getId(), graph);
						if (logger.isInfoEnabled())
							logger.info("视图[" + view.getName() + ":" + view.getId() +"]转换结束。");
					} catch (Exception exception) {
						num++;
						logger.error("转换视图[" + view.getName() + ":" + view.getId() +"]失败。" + exception);
					}
				}
			}
		}
		logger.info("视图配置迁移成功。");
		return num;
	}
	
	private void transformINode(INode node) throws JSONException{
		// The old user data is read first, because every key except data, effect and behavior is
		// removed before the new values are built. The style is converted before the data, because
		// transformDataDutm picks the chart render from the identifier that transformStyle sets.
		Object dataId = node
				.getUserDatum("dataId");
		Object interaction = node
				.getUserDatum("interaction");
		
		Object inactive_singleClick_viewName = node
				.getUserDatum("inactive_singleClick_viewName");
		Object usereffect = node.getUserDatum("usereffect");
		Object inactive_singleClick_viewId = node
				.getUserDatum("inactive_singleClick_viewId");
		Object dataName = node.getUserDatum("dataName");
		Object fusionChartData = node
				.getUserDatum("data");
		
		transformStyle(node);
		// 移除UserDatumKey
		List<Object> userDutmKeys = new ArrayList<Object>();
		// Copies the keys so that removing user data does not change the collection being
		// iterated.
		userDutmKeys.addAll(node.getAllUserDatumKey());

		// The old "data" entry survives this loop. If the rebuilt data string below is empty, that
		// old value stays on the node.
		for (Object key : userDutmKeys) {
			if (ignoreUserDutmKey.contains(key))
				continue;
			node.removeUserDatum(key);
		}

		// 数据配置转换
		String userDatum = transformDataDutm(dataId, fusionChartData, dataName,
				inactive_singleClick_viewId, inactive_singleClick_viewName, node
						.getVisualStyle().identifier());
		if (userDatum != null && !userDatum.equals(""))
			node.addUserDatum("data", userDatum);

		// 效果配置转换
		String resId = dataId != null ? dataId.toString() : "";
		userDatum = transformEffectDutm(usereffect, resId);
		if (userDatum != null && !userDatum.equals(""))
			node.addUserDatum("effect", userDatum);

		// 交互配置转换
		userDatum = transformBehaviorDutm(interaction, resId);
		if (userDatum != null && !userDatum.equals(""))
			node.addUserDatum("behavior", userDatum);
	}
	
	private void transformIEdge(IEdge edge) throws JSONException{
		// Same conversion as transformINode, except that the visual style is not touched and "" is
		// passed as the identifier, so edges keep the chart render chosen by the parser.
		Object dataId = edge.getUserDatum("dataId");
		Object interaction = edge.getUserDatum("interaction");
		Object inactive_singleClick_viewName = edge
				.getUserDatum("inactive_singleClick_viewName");
		Object usereffect = edge.getUserDatum("usereffect");
		Object inactive_singleClick_viewId = edge
				.getUserDatum("inactive_singleClick_viewId");
		Object dataName = edge.getUserDatum("dataName");
		Object fusionChartData = edge.getUserDatum("data");
		
		// 移除UserDatumKey
		List<Object> userDutmKeys = new ArrayList<Object>();
		userDutmKeys.addAll(edge.getAllUserDatumKey());
		
		for (Object key : userDutmKeys) {
			if (ignoreUserDutmKey.contains(key))
				continue;
			edge.removeUserDatum(key);
		}
		
		// 数据配置转换
		String userDatum = transformDataDutm(dataId, fusionChartData, dataName,
				inactive_singleClick_viewId, inactive_singleClick_viewName, "");
		if (userDatum != null && !userDatum.equals(""))
			edge.addUserDatum("data", userDatum);
		
		// 效果配置转换
		String resId = dataId != null ? dataId.toString() : "";
		userDatum = transformEffectDutm(usereffect, resId);
		if (userDatum != null && !userDatum.equals(""))
			edge.addUserDatum("effect", userDatum);
		
		// 交互配置转换
		userDatum = transformBehaviorDutm(interaction, resId);
		if (userDatum != null && !userDatum.equals(""))
			edge.addUserDatum("behavior", userDatum);
	}
	


	private void transformIGraph(IGraph graph) throws JSONException{
		// A null graph is left alone. A JSONException from any node or edge aborts the whole
		// graph, and startTransformGraphConfig counts it as a failure.
		if (graph == null)
			return;
		
		// 转换结点
		for (INode node : graph.getNodes()) {
			if (logger.isInfoEnabled())
				logger.info("转换节点[" + node.getLabel() +":" + node.getId() + "]....");
			transformINode(node);
		}

		// 转换关联线
		for (IEdge edge : graph.getEdges()) {
			if (logger.isInfoEnabled())
				logger.info("转换连线节点[" + edge.getLabel() +":" + edge.getId() + "]....");
			transformIEdge(edge);
		}
	}

	
	
	
	/**
	 * Fixed style XML that replaces the style of any node whose 1.6 chart type resolves to
	 * FlatTable.
	 */
	private static String flat="<callaria:ComponentNodeStyle identifier=\"FlatTable\"><callaria:Component><callaria:ComponentClass className=\"com.callaria.mEditor.feature.component.ui.liveui::LiveUIComponent\" url=\"class:com.callaria.conponent.datagrid.AdvancedXmlGrid\" type=\"FlatTable\"></callaria:ComponentClass></callaria:Component></callaria:ComponentNodeStyle>";
	/**
	 * Fixed style XML that replaces the style of any node whose 1.6 chart type resolves to
	 * PivotTable.
	 */
	private static String povit="<callaria:ComponentNodeStyle identifier=\"PivotTable\"><callaria:Component><callaria:ComponentClass className=\"com.callaria.mEditor.feature.component.ui.liveui::LiveUIComponent\" url=\"class:com.callaria.conponent.datagrid.OLAPXMLDataGrid\" type=\"FlatTable\"></callaria:ComponentClass></callaria:Component></callaria:ComponentNodeStyle>";
	private void transformStyle(INode node){
		// Derives a new identifier from the root of the 1.6 style XML. SWFNodeStyle becomes
		// "default", and ComponentNodeStyle takes the text of its FCChartType element. FlatTable
		// and PivotTable are swapped for the fixed XML above. Any other non-empty identifier is
		// written onto the root as an identifier attribute, and the XML is serialized again. Other
		// roots, styles with no content and parse errors leave the node's style as it was; errors
		// are only logged.
		IVisualStyle style = node.getVisualStyle();
		
		String identifier = null;
		if(style != null && style.getContent() != null){
			try {
				Document doc = DocumentHelper.conventToDocument(style.getContent());
				if(doc != null){
					String elName = doc.getRootElement().getName();
					if("SWFNodeStyle".equals(elName)){//FusionChart
						identifier = "default";
					}else if("ComponentNodeStyle".equals(elName)){
						Node nodeEl =  doc.getRootElement().selectSingleNode("/callaria:ComponentNodeStyle/callaria:Component/callaria:ComponentClass/callaria:FCChartType");
						if(nodeEl != null){
							Element el = (Element)nodeEl;
							identifier = el.getTextTrim();
							
							
						}
					}
					
					if(identifier != null && identifier.equals("FlatTable")){
						IVisualStyle newStyle = new DefaultVisualStyle(identifier, flat);
						node.setVisualStyle(newStyle);
					}else if( identifier != null && identifier.equals("PivotTable")){
						IVisualStyle newStyle = new DefaultVisualStyle(identifier, povit);
						node.setVisualStyle(newStyle);
					}else if(identifier != null && !identifier.equals("")){
						doc.getRootElement().addAttribute("identifier", identifier);
						String content = doc.getRootElement().asXML();
						content = content==null ? "" : new String(content.getBytes("utf-8"), "utf-8");
						IVisualStyle newStyle = new DefaultVisualStyle(identifier, content);
						node.setVisualStyle(newStyle);
					}
				}
			} catch (Exception e) {
				logger.error(e);
			}
			
		}
	}

	/**
	 * 数据配置转换
	 * 
	 * @param dataId
	 *            资源ID
	 * @param fusionChartData
	 *            fusionchartdata数据配置
	 * @param dataName
	 *            资源名称
	 * @param inactive_singleClick_viewId
	 *            子视图ID
	 * @param inactive_singleClick_viewName
	 *            子视图名称
	 * @return 转换成功的data配置
	 * @throws JSONException
	 */
	private String transformDataDutm(Object dataId, Object fusionChartData,
			Object dataName, Object inactive_singleClick_viewId,
			Object inactive_singleClick_viewName, String identifier) throws JSONException {
		// Builds one ModelItemData from up to three optional parts: a resource binding, a subview
		// entry and a chart entry parsed from the JSON. When none of them is present, "" is
		// returned.
		String dataDutm = "";
		ModelItemData data = null;
		if (dataId != null && !dataId.toString().trim().equals("")) {
			RowDataEntity dataEntity = new RowDataEntity();
			dataEntity.setDataSource("DEFAULT_RDB");
			dataEntity.setDataSet("DEFAULT_RDB_RESOURCE");
			dataEntity.addField(CoreDBConstant.COREDB_Ressource_RES_ID, dataId);
			// Falls back to the id as the resource name when no name is stored.
			dataEntity.addField(CoreDBConstant.COREDB_Ressource_RES_NAME,
					dataName == null ? dataId : dataName);
			data = GraphHelper.createCoreDBGeneralModelItemData(dataEntity);
		}
		
		
		String subViewName = "";
		String subViewId = inactive_singleClick_viewId == null ? ""
				: inactive_singleClick_viewId.toString();
		// Adds the default port to a two-part "host:view" value. Example: "hostA:view7" becomes
		// "hostA:8890:view7", while "hostA:9000:view7" stays unchanged.
		String[] tempArry=subViewId.split(":");
		if(tempArry.length==2){
			String ip=tempArry[0];
			String port="8890";
			subViewId=ip+":"+port+":"+tempArry[1];
		}
		// The subview entry is added whenever a view id was present, and a data object is created
		// if the resource binding did not create one.
		if (inactive_singleClick_viewId != null
				&& !inactive_singleClick_viewId.equals("")) {
			subViewName = inactive_singleClick_viewName == null ? ""
					: inactive_singleClick_viewName.toString();
			MeasureDataEntity subView = new MeasureDataEntity();
			subView.setMeasure(subViewId);
			ModelItemDataEntry subViewDataEntry = new ModelItemDataEntry();
			subViewDataEntry
					.setRender("com.callaria.mEditor.feature.property.ui.render.CustomeViewSelector");
			ModelDataEntity modelDataEntity = new ModelDataEntity();
			modelDataEntity.addModelDataInternalEntity("subview", "subview",
					subView, null, null);
			subViewDataEntry.setModelDataEntity(modelDataEntity);
			subViewDataEntry.setCode("subview");
			subViewDataEntry.setName("子视图");
			if (data == null)
			{
				data = new ModelItemData();
			}
			subView.setDisplayValue(subViewName);
			data.addBaseData(subViewDataEntry);
		}
		
		
		if(fusionChartData != null && !fusionChartData.equals("")){
			if(data == null)
				data = new ModelItemData();
			parserFusionChartModelItemData(fusionChartData, data);
		}
		
		// Swaps the chart render for the table renderers when transformStyle picked a table style;
		// with no chart entry, nothing changes.
		if("FlatTable".equals(identifier)){
			ModelItemDataEntry temp = data == null ? null : data.getBaseDataEntry("chart");
			if(temp != null)
				temp.setRender("com.callaria.conponent.render.TableRender");
		}else if("PivotTable".equals(identifier)){
			ModelItemDataEntry temp = data == null ? null : data.getBaseDataEntry("chart");
			if(temp != null)
				temp.setRender("com.callaria.conponent.render.PivotTableRender");
		}
			
		if (data != null)
			dataDutm = GraphHelper.parserModelItemDataToString(data);
		return dataDutm;
	}
	
	private void parserFusionChartModelItemData(Object fusionChartData, ModelItemData data){
		// Expects a JSON object with DATASET, a DATA array of field mappings and a FILTER array. A
		// value that starts with neither '{' nor '[' is silently ignored. Any JSONException,
		// including a missing fieldKey or an input that is a JSON array, is logged and adds
		// nothing to data.
		try {
			if(fusionChartData.toString().equals("") || (!fusionChartData.toString().startsWith("{") && !fusionChartData.toString().startsWith("[")))//不是JSON串
				return;
			JSONObject dataJson = new JSONObject(fusionChartData.toString());
			JSONArray filterArray = getJSONSArray(dataJson, "FILTER");
			String dataSet = getJSONString(dataJson, "DATASET");
			JSONArray dataArray = getJSONSArray(dataJson, "DATA");
			JSONObject dataCategory = null;
			JSONObject dataMeasure = null;
			JSONObject dataSeries = null;
			ModelItemDataEntry fusionChartDataEntry = new ModelItemDataEntry();
			
			ModelDataEntity modelDataEntity = new ModelDataEntity();
			fusionChartDataEntry.setModelDataEntity(modelDataEntity);
			fusionChartDataEntry.setCode("chart");
			fusionChartDataEntry.setName("图表属性");
			if(dataArray != null){
				for(int i=0;i<dataArray.length();i++){
					JSONObject temp = dataArray.getJSONObject(i);
					String code = "";
					// Entries with any other userDatumKey are still added, but with an empty code.
					String dataKey = getJSONString(temp, "userDatumKey");
					dataKey = dataKey == null ? "" : dataKey;
					if("dataCategory".equals(dataKey)){
						dataCategory = temp;
						code = "chart_category";
					}else if("dataSeries".equals(dataKey)){
						dataSeries = temp;
						code = "chart_series";
					}else if("dataMeasure".equals(dataKey)){
						dataMeasure = temp;
						code = "chart_measure";
					}
					
					DimensionDataEntity dataEntity = new DimensionDataEntity();
					dataEntity.setDataSet(dataSet);
					dataEntity.setDimension(temp.getString("fieldKey"));
					String fileldExpression = getJSONString(temp, "field");
					if(fileldExpression != null)
						fileldExpression = fileldExpression.replaceAll("\"", "'");
					modelDataEntity.addModelDataInternalEntity(code, getJSONString(temp, "fieldDisplay"), dataEntity , fileldExpression, getJSONString(temp, "calculate"));
				}
			}
			
			String render = "";
			// Series takes priority over category, and category over measure. Example: DATA with
			// both dataCategory and dataMeasure picks the dual-series render. With none of them
			// the render is "".
			if(dataSeries != null){
				render = "com.callaria.conponent.render.MultiSeriesChartRender";
			}else if(dataCategory != null){
				render = "com.callaria.conponent.render.DualSeriesChartRender";
			}else if(dataMeasure != null){
				render = "com.callaria.conponent.render.SingleSeriesChartRender";
			}
			fusionChartDataEntry.setRender(render);
			
			if(filterArray != null){
				// Each filter gets its own entry. Example: row["host"] is reduced to the code
				// host.
				for(int i=0;i<filterArray.length();i++){
					ModelItemFilterEntry filterEntry = new ModelItemFilterEntry();
					JSONObject filterObject = filterArray.getJSONObject(i);
					String code = getJSONString(filterObject, "expression");
					code = code == null ? "" : code.replaceAll("row\\[\"", "").replaceAll("\"\\]", "");
					filterEntry.setCode(code);
					filterEntry.setDataset(dataSet);
					filterEntry.setOperation(getJSONString(filterObject, "operation"));
					filterEntry.setValue(getJSONString(filterObject, "value"));
					// Filters whose expression is missing or reduces to blank are dropped.
					if(filterEntry.getCode() != null && !filterEntry.getCode().trim().equals(""))
						data.addFilterData(filterEntry);
				}
			}
			
			// The chart entry is added last, so it is only added when the whole JSON was read
			// without an exception.
			data.addBaseData(fusionChartDataEntry);
		} catch (JSONException exception) {
			logger.error(exception);
		}
	}
	
	/**
	 * Returns null instead of throwing when getString raises JSONException, for example when the
	 * key is missing; the error is logged.
	 */
	private String getJSONString(JSONObject obj, String key){
		try {
			return obj.getString(key);
		} catch (JSONException e) {
			logger.error(e);
		}
		return null;
	}
	
	/**
	 * Returns null instead of throwing when the key holds no array or is missing, which callers
	 * treat as "no entries".
	 */
	private JSONArray getJSONSArray(JSONObject obj, String key){
		try {
			return obj.getJSONArray(key);
		} catch (JSONException e) {
			logger.error(e);
		}
		return null;
	}
	
	/**
	 * 
	 * 效果配置转换
	 * 
	 * @param usereffect
	 *            效果配置串
	 * @return
	 */
	private String transformEffectDutm(Object usereffect, String resId) {
		// Reads "key@id1,id2" or bare "id1,id2" segments separated by ';'. A segment with two or
		// more '@' is skipped. An id is kept only when the resource's class does not already have
		// it as predefined and the current effect configer knows it; other ids are dropped.
		// Example: "hover@e1,e2" with e1 predefined for the class adds only e2. The event key is
		// discarded, and the effect object is serialized even when it holds nothing.
		String effectDutm = "";
		ModelItemEffect effect = new ModelItemEffect();
		if(usereffect != null && !"".equals(usereffect.toString())){
			String clazzId = CoredbResClassQuery.getResourceById(resId);
			for(String temp : usereffect.toString().split(";")){
				String[] arry = temp.split("@");
				String effectIds = ""; 
				if(arry.length == 1){
					effectIds = arry[0];
				}else if(arry.length == 2){
					effectIds = arry[1];
				}
				if(effectIds == null || "".equals(effectIds.trim())){
					continue;
				}
				String[] effectIdArray = effectIds.split(",");
				for(String effectId : effectIdArray){
					boolean hasEffect = resourcePreEffectManager.hasIdInPre(clazzId, effectId);
					if(!hasEffect){
						Effect effectTemp = ConfigManager.getInstance().getEffectConfiger().getById(effectId);
						if(effectTemp != null)
							effect.addEffect(effectTemp, true);
					}
				}
			}
		}
		effectDutm = GraphHelper.parserModelItemEffectToString(effect);
		return effectDutm;
	}

	/**
	 * 
	 * 交互配置转换
	 * 
	 * @param interaction
	 *            交互配置串
	 * @return
	 */
	private String transformBehaviorDutm(Object interaction, String resId) {
		// Same parsing and filtering as transformEffectDutm, but checked against
		// resourcePreBehaviorManager and the behavior configer. Each behavior is added under
		// arry[0], the text before '@'; in a segment without '@', arry[0] is the whole id list.
		String behaviorDutm = "";
		ModelItemBehavior behavior = new ModelItemBehavior();
		if(interaction != null && !"".equals(interaction.toString())){
			String clazzId = CoredbResClassQuery.getResourceById(resId);
			for(String temp : interaction.toString().split(";")){
				String[] arry = temp.split("@");
				String behaviorIds = ""; 
				if(arry.length == 1){
					behaviorIds = arry[0];
				}else if(arry.length == 2){
					behaviorIds = arry[1];
				}
				if(behaviorIds == null || "".equals(behaviorIds.trim())){
					continue;
				}
				String[] behaviorIdArray = behaviorIds.split(",");
				for(String behaviorId : behaviorIdArray){
					boolean hasBehavior = resourcePreBehaviorManager.hasIdInPre(clazzId, behaviorId);
					if(!hasBehavior){
						BehaviorTemplate behaviorTemplate = ConfigManager.getInstance().getBehaviorConfiger().getById(behaviorId);
						if(behaviorTemplate != null)
							behavior.addBehavior(arry[0], behaviorTemplate, true);
					}
				}
			}
		}
		behaviorDutm = GraphHelper.parserModelItemBehaviorToString(behavior);
		return behaviorDutm;
	}
	
}
