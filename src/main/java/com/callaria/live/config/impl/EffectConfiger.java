/*
 * Keeps the effect list from effect.xml under the work.dir conf path in memory and in step with
 * that file. load parses the file once into effectDoc and turns each Effect element into an Effect
 * bean, with its properties, through element2Effect. add, update and delete each change the
 * document first, then write it back with saveEffectDoc, then adjust the cached list, and last
 * fire dispatcherEvent with "create", "update" or "delete". All three need a successful load
 * beforehand, since they check effectDoc and work on effectList.
 */
package com.callaria.live.config.impl;

import com.callaria.common.xml.helper.XmlProcessHelper;
import com.callaria.live.config.AbstractConfiger;
import com.callaria.live.config.entity.Effect;
import com.callaria.live.config.entity.EffectProperty;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.tree.BaseElement;

/**
 * 渲染配置
 */
public class EffectConfiger extends AbstractConfiger {
	/**
	 * Resolved once when the class is initialised; with work.dir unset the path is empty, so
	 * getConfigFile returns the absolute form of an empty path rather than a file under conf.
	 */
	private static File effectFile = new File(System.getProperty("work.dir") == null ? "" : System
			.getProperty("work.dir") + "/conf/modelbuilder/conf/effect.xml");

	private static final Log logger = LogFactory.getLog(EffectConfiger.class);

	/**
	 * Both stay null until a load reads the file; a failed read leaves them as they were.
	 */
	private Document effectDoc;
	private List<Effect> effectList;

	/**
	 * Attribute names for property elements; the property mapping here reads and writes only code,
	 * value, displayValue and group.
	 */
	public static final String PROPERTY = "property";
	public static final String ATTR_CODE = "code";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_DESC = "desc";
	public static final String ATTR_VALUE = "value";
	public static final String ATTR_DISPLAYVALUE = "displayValue";
	public static final String ATTR_RENDER = "render";
	public static final String ATTR_FORMAT = "format";
	public static final String ATTR_GROUP = "group";

	@Override
	public String getConfigFile() {
		return effectFile.getAbsolutePath();
	}

	@Override
	public String getType() {
		return "effect";
	}

	@Override
	public void load() {
		effectDoc = getEffectDoc();

		// Returning before effectList is assigned keeps it null, so the next getAll calls load
		// again and retries the read.
		if (effectDoc == null)
			return;
		effectList = new ArrayList<Effect>();
		// Only direct children of the root named Effect are read; deeper elements are ignored.
		List els = effectDoc.getRootElement().elements("Effect");
		for (Iterator it = els.iterator(); it.hasNext();) {
			Element effeTempEl = (Element) it.next();
			effectList.add(element2Effect(effeTempEl));
		}
	}

	public List<Effect> getAll() {
		if (effectList == null) {
			load();
		}
		return effectList;
	}

	public Effect getById(String id) {
		for (Effect template : effectList) {
			if (template.getId().equals(id)) {
				return template;
			}
		}
		return null;
	}

	public String add(Effect template) {
		if (effectDoc == null || template == null) {
			throw new IllegalArgumentException("非法的参数：doc 和 Effect 都不能为null！");
		}
		// An id that is null or empty gets a random UUID, which is also the returned value.
		if (template.getId() == null || "".equals(template.getId())) {
			template.setId(UUID.randomUUID().toString());
		}
		effectDoc.getRootElement().add(effect2Element(template));
		saveEffectDoc();
		effectList.add(template);
		dispatcherEvent(template.getId(), "create");
		return template.getId();
	}

	public void update(Effect template) {
		if (effectDoc == null || template == null) {
			throw new IllegalArgumentException("非法的参数：doc 和 Effect 都不能为null！");
		}
		// The XPath matches an Effect element with this id at any depth; only the first match is
		// changed.
		Element effeTempEl = (Element) effectDoc.selectSingleNode("//Effect[@id='"
				+ template.getId() + "']");

		if (effeTempEl != null) {
			// addElemAttribute skips null or empty values, so a blank field keeps the attribute
			// already in the file.
			addElemAttribute(effeTempEl, "templateId", template.getTemplateId());
			addElemAttribute(effeTempEl, "name", template.getName());
			addElemAttribute(effeTempEl, "type", template.getType());

			// Properties are replaced as a whole: the old element is dropped and a new one
			// rebuilt, which is empty when the bean's list is null.
			Element propertiesElem = effeTempEl.element("properties");
			if(propertiesElem != null){
				effeTempEl.remove(propertiesElem);
			}
			propertiesElem = effeTempEl.addElement("properties");
			setElementProperty(propertiesElem, template);
			
		}
		saveEffectDoc();
		// The cache follows the same rule for blank fields, but its property list is replaced
		// outright, even with null.
		Effect cacheTemplate = getById(template.getId());
		if (cacheTemplate != null) {
			if (!"".equals(null2Blank(template.getName())))
				cacheTemplate.setName(template.getName());
			if (!"".equals(null2Blank(template.getTemplateId())))
				cacheTemplate.setTemplateId(template.getTemplateId());
			if (!"".equals(null2Blank(template.getType())))
				cacheTemplate.setType(template.getType());
			cacheTemplate.setPropertyList(template.getPropertyList());
		}
		dispatcherEvent(template.getId(), "update");
	}

	/**
	 * 删除功效
	 */
	@SuppressWarnings("unchecked")
	public void delete(String id) {
		if (effectDoc == null || id == null || "".equals(id)) {
			throw new IllegalArgumentException("非法的参数：doc 和 id 的值必须指定！");
		}
		List els = effectDoc.getRootElement().elements("Effect");
		for (Iterator it = els.iterator(); it.hasNext();) {
			Element effeTempEl = (Element) it.next();
			// The document match is exact, as the cache lookup below. Only the first matching element is removed.
			if (id.equals(effeTempEl.attributeValue("id"))) {
				effectDoc.getRootElement().remove(effeTempEl);
				break;
			}
		}
		saveEffectDoc();
		// getById returns null when the id is not cached; removing null then leaves the list
		// unchanged, and the delete event is still sent.
		Effect cacheTemplate = getById(id);
		effectList.remove(cacheTemplate);
		dispatcherEvent(id, "delete");
	}

	private Document getEffectDoc() {
		Document effectDoc = null;
		try {
			effectDoc = XmlProcessHelper.read(effectFile, false);
		} catch (IOException e) {
			if (logger.isWarnEnabled()) {
				logger.warn("读取渲染配置文件（" + effectFile.getPath() + "）出现IO异常。");
			}
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		} catch (DocumentException e) {
			// A missing file shows up as a DocumentException whose cause is FileNotFoundException;
			// any other cause is logged as a damaged file.
			if (e.getCause() instanceof FileNotFoundException) {
				if (logger.isWarnEnabled()) {
					logger.warn("读取渲染配置文件（" + effectFile.getPath() + "）失败，该文件不存在。");
				}
				if (logger.isDebugEnabled()) {
					logger.debug("", e);
				}
			} else {
				if (logger.isWarnEnabled()) {
					logger.warn("解析渲染配置文件（" + effectFile.getPath() + "）失败，文件可能已经被破坏！");
				}
				if (logger.isDebugEnabled()) {
					logger.debug("", e);
				}
			}
		}
		return effectDoc;
	}

	@SuppressWarnings("unchecked")
	private Effect element2Effect(Element el) {
		Effect bean = new Effect();
		bean.setId(el.attributeValue("id"));
		bean.setTemplateId(el.attributeValue("templateId"));
		bean.setName(el.attributeValue("name"));
		bean.setType(el.attributeValue("type"));

		// setPropertyList is called only when a properties element exists; otherwise the bean
		// keeps whatever list Effect starts with.
		Element propertiesElem = el.element("properties");
		List<EffectProperty> propList = new ArrayList<EffectProperty>();
		if (propertiesElem != null) {
			List<Element> tempPropList = propertiesElem.elements(PROPERTY);
			for (Element propElem : tempPropList) {
				EffectProperty property = new EffectProperty();
				propList.add(element2Property(propElem, property));
			}
			bean.setPropertyList(propList);
		}
		return bean;
	}

	@SuppressWarnings("unchecked")
	private Element effect2Element(Effect bean) {
		Element effeTempEl = new BaseElement("Effect");
		effeTempEl.addAttribute("id", bean.getId()).addAttribute("templateId", bean.getTemplateId())
				.addAttribute("name", bean.getName()).addAttribute("type", bean.getType());
		Element propertiesElem = effeTempEl.addElement("properties");
		setElementProperty(propertiesElem, bean);
		return effeTempEl;
	}

	private void setElementProperty(Element propertiesElem, Effect effect) {
		List<EffectProperty> templatePropList = effect.getPropertyList();
		if (templatePropList != null) {
			for (EffectProperty property : templatePropList) {
				Element propElem = propertiesElem.addElement(PROPERTY);
				property2Element(propElem, property);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private Element property2Element(Element element, EffectProperty property) {
		element.addAttribute(ATTR_CODE, property.getCode()).addAttribute(ATTR_VALUE,
				property.getValue()).addAttribute(ATTR_DISPLAYVALUE, property.getDisplayValue())
				.addAttribute(ATTR_GROUP, property.getGroup());
		return element;
	}

	private EffectProperty element2Property(Element element, EffectProperty property) {
		property.setCode(getElemAttribute(element, ATTR_CODE));
		property.setValue(getElemAttribute(element, ATTR_VALUE));
		property.setDisplayValue(getElemAttribute(element, ATTR_DISPLAYVALUE));
		property.setGroup(getElemAttribute(element, ATTR_GROUP));
		return property;
	}

	/**
	 * Write failures are logged, not thrown, so callers go on to update the cache and send events
	 * either way; the finally block clears the inherited manualModify flag after every attempt.
	 */
	private void saveEffectDoc() {
		try {
			XmlProcessHelper.write(effectFile, effectDoc);
		} catch (FileNotFoundException e) {
			if (logger.isWarnEnabled()) {
				logger.warn("保存渲染配置信息失败。文件未找到：" + effectFile.getAbsolutePath());
			}
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		} catch (IOException e) {
			if (logger.isWarnEnabled()) {
				logger.warn("保存渲染配置信息失败。出现IO异常。文件路径：" + effectFile.getAbsolutePath());
			}
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		} finally {
			manualModify = false;
		}
	}

	private static String null2Blank(String str) {
		return str == null ? "" : str;
	}

	private void addElemAttribute(Element elem, String attrName, String value) {
		if (!"".equals(null2Blank(value))) {
			elem.addAttribute(attrName, value);
		}
	}

	/**
	 * Turns a missing attribute into an empty string, so properties read from the file never hold
	 * null in these four fields.
	 */
	private String getElemAttribute(Element elem, String attrName) {
		String value = elem.attributeValue(attrName);
		if (value != null)
			return elem.attributeValue(attrName);
		else
			return "";
	}
}
