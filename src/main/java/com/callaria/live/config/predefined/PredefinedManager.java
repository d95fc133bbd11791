/*
 * Loads predefined groups and their items from predefined.xml under the base path, creates one
 * implementation instance per item by reflection, and feeds each instance the configuration stored
 * for its group in predefined_<group id>.xml. All state is static and is shared through a single
 * eagerly created instance. initPredefinedManager must run before any lookup, since the group list
 * and the instance map stay null until then. Callers reach the instance through
 * getPredefineFacaded to run every item of a type and join the results, or to save an item's
 * configuration, which re-inits the instance, rewrites the group file and announces the change to
 * ConfigChangeManager listeners.
 */
package com.callaria.live.config.predefined;

import com.callaria.common.listen.ConfigChangeManager;
import com.callaria.common.listen.event.ConfigEvent;
import com.callaria.common.xml.helper.XmlProcessHelper;
import com.callaria.live.config.predefined.entity.PredefinedEntity;
import com.callaria.live.config.predefined.entity.PredefinedGroup;
import com.callaria.live.graph.entity.ModelItemData;
import com.callaria.live.util.DocumentHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * 预定义管理器的默认实现。
 */
public class PredefinedManager implements PredefinedFacade {
	private static final Log logger = LogFactory.getLog(PredefinedManager.class);
	public static final String PREDEFINED_TYPE_EFFECT = "effect";
	public static final String PREDEFINED_TYPE_TOOLTIP = "toolTip";
	public static final String PREDEFINED_TYPE_BEHAVIOR = "behavior";
	public static final String PREDEFINED_TYPE_COMPONENT = "component";
	/**
	 * Operator precedence makes the whole concatenation the else branch. With work.dir unset the
	 * base is the empty string, so predefined.xml and the group files resolve against the process
	 * working directory; with it set to /srv the base is /srv/conf/modelbuilder/conf/predefined/.
	 */
	public static final String PREDEFINED_BASE_PATH = System.getProperty("work.dir")==null?"":System.getProperty("work.dir") + "/conf/modelbuilder/conf/predefined/";
	private static String PREDEFINED_FILE_PATH = "predefined.xml";
	private static String defaultComponentPredefined = "";
	/**
	 * Kept after loading so setDefaultComponentPerdefined can edit and rewrite the same document.
	 */
	private static Document predefined_doc;
	
	private static PredefinedManager instance = new PredefinedManager();
	private static List<PredefinedGroup> predefinedGroups;
	/**
	 * Maps group id to (item id to implementation instance); items whose class could not be
	 * instantiated have no entry.
	 */
	private static Map<String, Map<String, Predefined>> predefineds;
	
	private PredefinedManager(){
		
	}
	
	/**
	 * 初始化所有的预定义，扫描所有的预定义类，并初始化。
	 */
	public static void initPredefinedManager() {
		// Fresh collections on every call, so calling this again rebuilds everything from the
		// files instead of appending.
		predefineds = new HashMap<String, Map<String, Predefined>>();
		predefinedGroups = new ArrayList<PredefinedGroup>();
		try {
			// Only a failure to read the main file is fatal; errors for per-group files and item
			// classes below are logged and skipped.
			predefined_doc = XmlProcessHelper.read(new File(PREDEFINED_BASE_PATH + PREDEFINED_FILE_PATH), false);
		} catch (IOException e) {
			throw new IllegalStateException("加载预定义配置文件失败，出现IO异常：" + PREDEFINED_BASE_PATH + PREDEFINED_FILE_PATH, e);
		} catch (DocumentException e) {
			throw new IllegalStateException("加载预定义配置文件失败，可能是文件已破坏：" + PREDEFINED_BASE_PATH + PREDEFINED_FILE_PATH, e);
		}
		Element ele = predefined_doc.getRootElement().element("defaultComponentPredefined");
		if(ele != null){
			defaultComponentPredefined = ele.getTextTrim();
		}
		List<Element> list = predefined_doc.getRootElement().elements("predefinedGroup");
		for(Element element : list){
			PredefinedGroup group = new PredefinedGroup(element.attributeValue("id"), 
					element.attributeValue("name"), element. attributeValue("desc"));
			// The inner map is created before any item, so a group whose classes all fail still
			// exists with an empty map and getPredefinedImpl returns null for its items.
			predefineds.put(group.getId(), new HashMap<String, Predefined>());
			predefinedGroups.add(group);
			String type = group.getId();
			for (@SuppressWarnings("unchecked")
			Iterator iterator = element.elements("predefinedItem").iterator(); iterator.hasNext();) {
				Element itemElement = (Element)iterator.next();
				PredefinedEntity entity = new PredefinedEntity(
						itemElement.attributeValue("id"), type, 
						itemElement.attributeValue("name"),  itemElement.attributeValue("desc"),
						itemElement.attributeValue("className"),  itemElement.attributeValue("render"));
				group.addPredefinedEntity(entity);
				// Each item gets its own instance through the public no-arg constructor; with two
				// items of the same id in a group, the later instance replaces the earlier one in
				// the map.
				try {
					predefineds.get(group.getId()).put(entity.getId(), 
							(Predefined)Class.forName(entity.getClassName()).newInstance());
				} catch (ClassNotFoundException e) {
					if(logger.isWarnEnabled()){
						logger.warn("类" + entity.getClassName() + "未找到，无法创建实例。");
					}
					if(logger.isDebugEnabled()){
						logger.debug("", e);
					}
				} catch (IllegalAccessException e) {
					if(logger.isWarnEnabled()){
						logger.warn("创建" + entity.getClassName() + "对象所需的参数不正确。");
					}
					if(logger.isDebugEnabled()){
						logger.debug("", e);
					}
				} catch (InstantiationException e) {
					if(logger.isWarnEnabled()){
						logger.warn("无法创建" + entity.getClassName() + "对象，该类不可以进行实例化操作。");
					}
					if(logger.isDebugEnabled()){
						logger.debug("", e);
					}
				}
			}
		}		
		// Runs after all groups are built because setPredefinedItemConfig only fills items the
		// group already holds; a missing or broken group file leaves that group's configs unset.
		for(PredefinedGroup group : predefinedGroups){
			// 加载对应的配置
			try {
				Document def_doc = XmlProcessHelper.read(new File(PREDEFINED_BASE_PATH + "predefined_" 
						+ group.getId() + ".xml"), false);
				setPredefinedItemConfig(group, def_doc);
			} catch (IOException e) {
				if(logger.isWarnEnabled()){
					logger.warn("解析配置文件：" + PREDEFINED_BASE_PATH + "predefined_" + group.getId() + ".xml失败。出现IO异常。");
				}
				if(logger.isDebugEnabled()){
					logger.debug("", e);
				}
			} catch (DocumentException e) {
				if(logger.isWarnEnabled()){
					logger.warn("解析配置文件：" + PREDEFINED_BASE_PATH + "predefined_" + group.getId() + ".xml失败，出现DocumentException异常。可能是文件已破坏。");
				}
				if(logger.isDebugEnabled()){
					logger.debug("", e);
				}
			}
		}
		// 将所有的配置初始化到预定义的实例中。
		for(String type : predefineds.keySet()){
			if(predefineds.get(type) != null){
				for(String id : predefineds.get(type).keySet()){
					if(predefineds.get(type).get(id) != null){
						PredefinedEntity entity = instance.getPredefined(type, id);
						predefineds.get(type).get(id).init(entity == null ? "" : entity.getConfig());
					}
				}
			}
		}
	}
	
	/**
	 * 设置组中定义实例的配置。
	 * @param group 预定义分组实例。
	 * @param doc 配置文件的doc对象。
	 */
	@SuppressWarnings("unchecked")
	private static void setPredefinedItemConfig(PredefinedGroup group, Document doc){
		// Item elements whose id the group does not declare are ignored; if the file repeats an
		// id, the last element's content wins.
		for(Element element : (List<Element>)doc.getRootElement().elements("predefinedItem")){
			String id = element.attributeValue("id");
			if(group.isContain(id)){
				String config = DocumentHelper.getElementContent(element);
				group.getPredefined(id).setConfig(config);
			}
		}
	}

	/**
	 * 获取预定义管理的接口，通过该接口进行预定义的执行和管理。
	 * @return 预定义管理的facade。
	 */
	public static PredefinedFacade getPredefineFacaded(){
		return instance;
	}
	
	/**
	 * 由类型取得对应的配置消息事件名称。
	 * @param type 预定的类型，PREDEFINED_TYPE_XXX常量
	 * @return 事件定义常量
	 */
	private String convertTypeToEventType(String type){
		// Component and unknown types yield the empty string, which saveConfig still passes on as
		// the event type.
		String eventType = "";
		if(PredefinedManager.PREDEFINED_TYPE_EFFECT.equals(type)){
			eventType = "effectdefine";
		}else if(PredefinedManager.PREDEFINED_TYPE_BEHAVIOR.equals(type)){
			eventType = "behaviordefine";
		}else if(PredefinedManager.PREDEFINED_TYPE_TOOLTIP.equals(type)){
			eventType = "toolTip";
		}else if(PredefinedManager.PREDEFINED_TYPE_COMPONENT.equals(type)){
			// 组件类型没有对应的事件
		}else if(logger.isInfoEnabled()){
			logger.info("未知的预定义类型：" + type);
		}
			
		return eventType;
	}
	
	/**
	 * 保存预定义信息。
	 * @param config 预定义的配置对象。
	 * @param type 预定义信息所在的组，即预定义信息前端显示的类型。
	 * @param itemId 预定义的唯一ID标识，外部代码中渲染显示的时候引用此ID。
	 */
	@SuppressWarnings("unchecked")
	public void saveConfig(Object config, String type, String itemId){
		// Both the entity and an instantiated implementation are needed; without either, nothing
		// is saved and no event is sent.
		PredefinedEntity entity = getPredefined(type, itemId);
		Predefined predefined = getPredefinedImpl(type, itemId);
		if(entity == null || predefined == null){
			if(logger.isInfoEnabled()){
				logger.info("不存在预定义[类型：" + type + " , ID：" + itemId + "]。");
			}
			return ;
		}
		File file = null;
		String configStr = predefined.serializeConfig(config);
		// An unchanged serialized config, compared null-safely, skips the file write and the
		// change event.
		if(ObjectUtils.equals(entity.getConfig(), configStr)){
			return ;
		}
		// Memory and the instance are updated before the file is touched, so they keep the new
		// config even if writing below fails.
		entity.setConfig(configStr);
		predefined.init(configStr);
		file = new File(PREDEFINED_BASE_PATH + "predefined_" + entity.getType() + ".xml");
		Document doc = null;
		if(!file.exists()){
			// A missing group file starts from an empty root named after the type, e.g.
			// effectPredefineds for type effect; loading only reads predefinedItem children, so
			// the root name is never checked.
			String init = "<" + type + "Predefineds></" + type + "Predefineds>";
			// 初始化存储文档，只定义一次。
			SAXReader saxReader = new SAXReader();
			try {
				InputStream is = new ByteArrayInputStream(init.getBytes(DocumentHelper.encoding));
				saxReader.setEncoding(DocumentHelper.encoding);
				doc = saxReader.read(is);
			} catch (UnsupportedEncodingException e) {
				if(logger.isWarnEnabled()){
					logger.warn("不支持的编码：" + DocumentHelper.encoding);
				}
				if(logger.isDebugEnabled()){
					logger.debug("", e);
				}				
			} catch (DocumentException e) {
				logger.warn("流转换dom对象出错，可能是格式不正确。");
				if(logger.isDebugEnabled()){
					logger.debug("", e);
				}
			}
		}else{
			try {
				doc = XmlProcessHelper.read(file, false);
			} catch (IOException e) {
				if(logger.isWarnEnabled()){
					logger.warn("解析配置文件：" + file.getAbsolutePath() + "出现IO异常。");
				}
				if(logger.isDebugEnabled()){
					logger.debug("", e);
				}
			} catch (DocumentException e) {
				if(logger.isWarnEnabled()){
					logger.warn("解析配置文件：" + file.getAbsolutePath() + "出现DocumentException异常。可能是文件被破坏。");
				}
				if(logger.isDebugEnabled()){
					logger.debug("", e);
				}				
			}
		}
		try {
			if(doc == null){
				// A document that could not be built or read ends up here as an IOException, which
				// the catch below logs.
				throw new IOException("无法读取配置文件：" + file.getAbsolutePath());
			}
			// The serialized config is parsed into a temporary document; its root's child elements
			// and trimmed text become the item's content.
			Document temp = DocumentHelper.conventToDocumentAddRoot(configStr);
			boolean fined = false;
			if(temp != null){
				Element e = null;
				// Every predefinedItem with this id is refreshed, not just the first; clearContent
				// drops the old children and text but keeps the id attribute.
				for(Element element : (List<Element>)doc.getRootElement().elements("predefinedItem")){
					if(itemId.equals(element.attributeValue("id"))){
						fined = true;
						element.clearContent();	
						for(Element tempElement : (List<Element>)temp.getRootElement().elements()){
							// A dom4j node can have only one parent, so each child is detached
							// from the temporary root before being added.
							tempElement.detach();
							element.add(tempElement);
						}
						if(!"".equals(temp.getRootElement().getTextTrim())){
							element.setText(temp.getRootElement().getTextTrim());
						}
					}
				}
				// No element had this id, so a new predefinedItem carrying it is appended.
				if(!fined){
					e = doc.getRootElement().addElement("predefinedItem");
					e.addAttribute("id", itemId);
					for(Element tempElement : (List<Element>)temp.getRootElement().elements()){
						tempElement.detach();
						e.add(tempElement);
					}
					if(!"".equals(temp.getRootElement().getTextTrim())){
						e.setText(temp.getRootElement().getTextTrim());
					}
				}
			}
			OutputFormat format = OutputFormat.createPrettyPrint();
			// FileOutputStream truncates the file and the whole document is rewritten
			// pretty-printed; close in finally releases the stream even if write throws.
			XMLWriter writer = new XMLWriter(new FileOutputStream(file), format);
			try {
				writer.write(doc);
			} finally {
				writer.close();
			}
		} catch (UnsupportedEncodingException e) {
			logger.warn("解析XML文本失败，指定的编码格式不支持。");
			if(logger.isDebugEnabled()){
				logger.debug("", e);
			}
		} catch (DocumentException e) {
			if(logger.isWarnEnabled()){
				logger.warn("解析XML文本失败，可能是XML文本格式不正确。文本内容：" + configStr);
			}
			if(logger.isDebugEnabled()){
				logger.debug("", e);
			}
		} catch (FileNotFoundException e) {
			if(logger.isWarnEnabled()){
				logger.warn("解析文件：" + file.getAbsolutePath() + "失败，文件不存在。");
			}
			if(logger.isDebugEnabled()){
				logger.debug("", e);
			}
		} catch (IOException e) {
			if(logger.isWarnEnabled()){
				logger.warn("解析文件：" + file.getAbsolutePath() + "失败，出现IO异常。");
			}
			if(logger.isDebugEnabled()){
				logger.debug("", e);
			}
		}
		// The update event is sent even when the write failed, because every catch above only
		// logs.
		if(logger.isDebugEnabled()){
			logger.debug("预定义[" + convertTypeToEventType(entity.getType()) + "]更新。");
		}
		ConfigChangeManager.getInstance().dispatcherChange(new ConfigEvent(itemId, 
				"update"), convertTypeToEventType(entity.getType()));
	}

	/**
	 * 执行对应类型下指定的预定义实现的方法。
	 * @param type 预定义类型，在预定义信息管理中的定义，如果没有定义过该类型将不能执行成功。
	 * @param id 预定义ID。
	 * @param item 模型项对象。
	 * @return 预定义的执行结果。
	 */
	public Object execute(String type, String id, ModelItemData item){
		// Any exception from the implementation is logged and turned into null, so one failing
		// item does not stop the aggregation in execute(type, item).
		Object result = null;
		Predefined predefined = getPredefinedImpl(type, id);
		if (predefined != null){
			try {
				result = predefined.execute(item);
			}catch (Exception e) {
				if(logger.isWarnEnabled()){
					logger.warn("执行" + type + "预定义计算出现异常。");
				}
				if(logger.isDebugEnabled()){
					logger.debug("", e);
				}
			}
		}
		return result;	
	}

	/**
	 * 执行对应类型下的所有预定义实现的方法。
	 * @param type 预定义类型，在预定义信息管理中的定义，如果没有定义过该类型将不能执行成功。
	 * @param item 模型项对象。
	 * @return 预定义的执行结果。
	 */
	public Object execute(String type, ModelItemData item) {
		// Runs every item of the group in declared order, drops null or blank results, joins the
		// rest with a type-specific separator and then removes only the trailing separator. For
		// example, effect results "a", "" and "b" give "a,b," and then "a,b". An empty group
		// yields the empty string; a missing group or an unknown type yields null.
		PredefinedGroup group = getPredefinedGroup(type);
		if(group == null){
			return null;		
		}else if(PREDEFINED_TYPE_EFFECT.equals(type)){
			String effects = "";
			for(PredefinedEntity entity : group.getPredefineds()){
				Object effect = execute(type, entity.getId(), item);
				if(effect != null && !effect.toString().trim().equals("")){
					effects += effect + ",";
				}
			}
			return effects.replaceFirst(",$", "");
		}else if(PREDEFINED_TYPE_BEHAVIOR.equals(type)){
			String behaviors = "";
			for(PredefinedEntity entity : group.getPredefineds()){
				Object behavior = execute(type, entity.getId(), item);
				if(behavior != null && !behavior.toString().trim().equals("")){
					behaviors += behavior + ";";
				}
			}
			return behaviors.replaceFirst(";$", "");
		}else if(PREDEFINED_TYPE_TOOLTIP.equals(type)){
			String toolTips = "";
			for(PredefinedEntity entity : group.getPredefineds()){
				Object toolTip = execute(type, entity.getId(), item);
				if(toolTip != null && !toolTip.toString().trim().equals("")){
					toolTips += toolTip + "$@$";
				}
			}
			// The separator $@$ is escaped because a bare $ is the regex end anchor; the final
			// unescaped $ anchors the match to the string's end.
			return toolTips.replaceFirst("\\$@\\$$", "");
		}else if(PREDEFINED_TYPE_COMPONENT.equals(type)){
			String components = "";
			for(PredefinedEntity entity : group.getPredefineds()){
				Object component = execute(type, entity.getId(), item);
				if(component != null && !component.toString().trim().equals("")){
					components += component + "$@$";
				}
			}
			return components.replaceFirst("\\$@\\$$", "");
		}else{
			if(logger.isInfoEnabled()){
				logger.info("未知的预定义类型：" + type);
			}
			return null;
		}
	}

	/**
	 * 取得所有定义的分组。
	 * @return 分组List
	 */
	public List<PredefinedGroup> getAllPredefinedGroup() {
		// Returns the field itself, so changes made by a caller affect later lookups.
		return predefinedGroups;
	}

	/**
	 * 本地预定义配置信息。
	 * @param type 分组标识
	 * @param id 定义配置标识
	 * @return 定义配置实例
	 */
	public PredefinedEntity getPredefined(String type, String id) {
		// Linear scan over groups, then items; returns the first match, or null when either id is
		// unknown.
		for(PredefinedGroup group : predefinedGroups){
			if(!group.getId().equals(type)){
				continue;
			}
			for (PredefinedEntity entity : group.getPredefineds()){
				if (entity.getId().equals(id)) {
					return entity;
				}
			}
		}
		return null;
	}
	
	/**
	 * 获取预定义的实现类。
	 * @param type 分组标识
	 * @param id 定义配置标识
	 * @return 预定义的实现类
	 */
	public Predefined getPredefinedImpl(String type, String id){
		// Null for unknown types or ids and for items whose class failed to load.
		if(predefineds.containsKey(type) && predefineds.get(type).containsKey(id)){
			return predefineds.get(type).get(id);
		}else{
			return null;
		}
	}
	
	/**
	 * 本地分组配置信息。
	 * @param type 分组标识
	 * @return 分组配置实例
	 */
	public PredefinedGroup getPredefinedGroup(String type) {
		for(PredefinedGroup group : predefinedGroups){
			if (group.getId().equals(type)) {
				return group;
			}
		}
		return null;
	}

	/**
	 * 设置默认的组件渲染类型。
	 * @param config 类型字符串，该类型字符串将在modelItemView调用
	 */
	public void setDefaultComponentPerdefined(String config) {
		// Memory is updated first and keeps the new value even if writing fails; the element is
		// created when predefined.xml had none.
		defaultComponentPredefined = config;
		Element e = predefined_doc.getRootElement().element("defaultComponentPredefined");
		if(e == null){
			e = predefined_doc.getRootElement().addElement("defaultComponentPredefined");
		}
		e.setText(config);
		OutputFormat format = OutputFormat.createPrettyPrint();
		try {
			// The entire main document, groups included, is rewritten from the copy loaded at
			// init.
			XMLWriter writer = new XMLWriter(new FileOutputStream(
					PREDEFINED_BASE_PATH + PREDEFINED_FILE_PATH), format);
			try {
				writer.write(predefined_doc);
			} finally {
				writer.close();
			}
		} catch (FileNotFoundException e1) {
			// 不存在文件，可能是读取的时候没有创建。
			if(logger.isWarnEnabled()){
				logger.warn("保存预定义信息进配置文件失败，文件不存在。文件路径：" + PREDEFINED_BASE_PATH + PREDEFINED_FILE_PATH);
			}
			if(logger.isDebugEnabled()){
				logger.debug("", e1);
			}
		} catch (IOException e1) {
			if(logger.isWarnEnabled()){
				logger.warn("保存预定义信息进配置文件失败，出现IO异常。文件路径：" + PREDEFINED_BASE_PATH + PREDEFINED_FILE_PATH);
			}
			if(logger.isDebugEnabled()){
				logger.debug("", e1);
			}
		}
	}

	/**
	 * 取得默认的组件渲染类型。
	 * @return 默认的类型字符串
	 */
	public String getDefaultComponentPerdefined() {
		return defaultComponentPredefined;
	}
}
