/*
 * Keeps the effect templates from effect-template.xml in memory and in step with that file, in the
 * same way as the effect list: load parses effecttemplate elements into EffectTemplate beans, and
 * add, update and delete change the document, save it, adjust the cache and fire an event. The
 * template with one fixed id is held in alertLevelTemplate instead of the main list, so getAll
 * leaves it out while getById still finds it. Templates carry a description, a CDATA expression, a
 * type, a modifyType flag, a comma-separated use-macro list and properties with code, name,
 * format, group, desc and render attributes.
 */
package com.callaria.live.config.impl;

import com.callaria.common.xml.helper.XmlProcessHelper;
import com.callaria.live.config.AbstractConfiger;
import com.callaria.live.config.entity.EffectProperty;
import com.callaria.live.config.entity.EffectTemplate;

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
 * 渲染模板配置
 */
public class EffectTemplateConfiger extends AbstractConfiger {
	/**
	 * Resolved once at class initialisation; with work.dir unset the path is empty instead of a
	 * file under conf.
	 */
	private static File effectTemplateFile = new File(System.getProperty("work.dir") == null ? ""
			: System.getProperty("work.dir")
			+ "/conf/modelbuilder/conf/effect-template.xml");

	private static final Log logger = LogFactory.getLog(EffectTemplateConfiger.class);

	private Document effectTemplateDoc;
	private List<EffectTemplate> effectTemplateList;
	/**
	 * Set only by load. Deleting that id removes its element from the document and returns this
	 * object from getById, but the field itself keeps it until the next load.
	 */
	private EffectTemplate alertLevelTemplate;

	@Override
	public String getConfigFile() {
		return effectTemplateFile.getAbsolutePath();
	}

	@Override
	public String getType() {
		return "effectTemplate";
	}

	@Override
	public void load() {
		effectTemplateDoc = getEffectTemplateDoc();

		if (effectTemplateDoc == null)
			return;
		effectTemplateList = new ArrayList<EffectTemplate>();
		// Only direct children of the root named effecttemplate are read.
		List els = effectTemplateDoc.getRootElement().elements("effecttemplate");
		for (Iterator it = els.iterator(); it.hasNext();) {
			Element effeTempEl = (Element) it.next();
			EffectTemplate effectTemplate = element2EffectTemplate(effeTempEl);
			// the alert level template is kept apart from the regular list
			if (effectTemplate.getId().equals("1008bebc-1587-47f8-89cb-c1c0d104936a")) {
				alertLevelTemplate = effectTemplate;
			} else
				effectTemplateList.add(element2EffectTemplate(effeTempEl));
		}
	}

	public EffectTemplate getAlertLevelTemplate() {
		return this.alertLevelTemplate;
	}
	
	public List<EffectTemplate> getAll() {
		if (effectTemplateList == null) {
			load();
		}
		return effectTemplateList;
	}

	public EffectTemplate getById(String id) {

		// The separately held template is checked first, so its id is found although it is not in
		// the list.
		if (alertLevelTemplate != null && alertLevelTemplate.getId().equals(id))
			return alertLevelTemplate;
		for (EffectTemplate template : effectTemplateList) {
			if (template.getId().equals(id)) {
				return template;
			}
		}
		return null;
	}

	public String add(EffectTemplate template) {
		if (effectTemplateDoc == null || template == null) {
			throw new IllegalArgumentException("非法的参数：doc 和 EffectTemplate 都不能为null！");
		}
		// A null or empty id is replaced by a random UUID before the element is built, so the file
		// and the cache share it.
		if (template.getId() == null || "".equals(template.getId())) {
			template.setId(UUID.randomUUID().toString());
		}
		effectTemplateDoc.getRootElement().add(effectTemplate2Element(template));
		saveEffectTemplateDoc();
		effectTemplateList.add(template);
		dispatcherEvent(template.getId(), "create");
		return template.getId();
	}

	public void update(EffectTemplate template) {
		if (effectTemplateDoc == null || template == null) {
			throw new IllegalArgumentException("非法的参数：doc 和 EffectTemplate 都不能为null！");
		}
		// Only name, description and expression are updated; a blank value leaves the existing
		// one, and type, modifyType, macros and properties stay as stored, in the file and in the
		// cache.
		Element effeTempEl = (Element) effectTemplateDoc
				.selectSingleNode("//effecttemplate[@id='" + template.getId() + "']");
		if (effeTempEl != null) {
			if (!"".equals(null2Blank(template.getName()))) {
				effeTempEl.addAttribute("name", template.getName());
			}
			if (!"".equals(null2Blank(template.getDesc()))) {
				// The description element is created when absent, since templates in the file may
				// have none.
				Element descElem = effeTempEl.element("description");
				if (descElem == null) {
					descElem = effeTempEl.addElement("description");
				}
				descElem.setText(template.getDesc());
			}
			if (!"".equals(null2Blank(template.getExpression()))) {
				// The content is cleared before the new CDATA is added, so the expression is
				// replaced rather than appended to.
				effeTempEl.element("expression").clearContent();
				effeTempEl.element("expression").addCDATA(template.getExpression());
			}
		}
		saveEffectTemplateDoc();
		EffectTemplate cacheTemplate = getById(template.getId());
		if (cacheTemplate != null) {
			if (!"".equals(null2Blank(template.getName())))
				cacheTemplate.setName(template.getName());
			if (!"".equals(null2Blank(template.getDesc())))
				cacheTemplate.setDesc(template.getDesc());
			if (!"".equals(null2Blank(template.getExpression())))
				cacheTemplate.setExpression(template.getExpression());
		}
		dispatcherEvent(template.getId(), "update");
	}

	/**
	 * 删除渲染模板
	 */
	@SuppressWarnings("unchecked")
	public void delete(String id) {
		if (effectTemplateDoc == null || id == null || "".equals(id)) {
			throw new IllegalArgumentException("非法的参数：doc 和 id 的值必须指定！");
		}
		List els = effectTemplateDoc.getRootElement().elements("effecttemplate");
		for (Iterator it = els.iterator(); it.hasNext();) {
			Element effeTempEl = (Element) it.next();
			if (id.equals(effeTempEl.attributeValue("id"))) {
				effectTemplateDoc.getRootElement().remove(effeTempEl);
				break;
			}
		}
		saveEffectTemplateDoc();
		EffectTemplate cacheTemplate = getById(id);
		effectTemplateList.remove(cacheTemplate);
		dispatcherEvent(id, "delete");
	}

	/**
	 * Returns null after logging on any read or parse failure; a missing file and an IO error are
	 * logged as errors, a damaged file as a warning.
	 */
	private Document getEffectTemplateDoc() {
		Document effectDoc = null;
		try {
			effectDoc = XmlProcessHelper.read(effectTemplateFile, false);
		} catch (IOException e) {
			if (logger.isErrorEnabled()) {
				logger.error("读取渲染模板配置文件（" + effectTemplateFile.getPath() + "）出现IO异常。");
			}
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		} catch (DocumentException e) {
			if (e.getCause() instanceof FileNotFoundException) {
				if (logger.isErrorEnabled()) {
					logger.error("读取渲染模板配置文件（" + effectTemplateFile.getPath() + "）失败，该文件不存在。");
				}
				if (logger.isDebugEnabled()) {
					logger.debug("", e);
				}
			} else {
				if (logger.isWarnEnabled()) {
					logger.warn("解析渲染模板配置文件（" + effectTemplateFile.getPath() + "）失败，文件可能已经被破坏！");
				}
				if (logger.isDebugEnabled()) {
					logger.debug("", e);
				}
			}
		}
		return effectDoc;
	}

	@SuppressWarnings("unchecked")
	private EffectTemplate element2EffectTemplate(Element el) {
		EffectTemplate bean = new EffectTemplate();
		bean.setId(el.attributeValue("id"));
		bean.setName(el.attributeValue("name"));
		// The description keeps its text untrimmed, while the expression is trimmed; the
		// expression element must be present.
		if (el.element("description") != null)
			bean.setDesc(el.element("description").getText());
		bean.setExpression(el.element("expression").getTextTrim());
		bean.setType(el.elementText("type"));
		if (el.element("modifyType") != null) {
			// Boolean.valueOf yields true only for "true" in any letter case; any other text, or a
			// missing element, gives false.
			bean.setModifyType(Boolean.valueOf(el.element("modifyType").getTextTrim()));
		} else {
			bean.setModifyType(false);
		}

		if (el.element("use-macro") != null) {
			// Empty pieces are dropped but kept pieces are not trimmed: "a,, b" gives "a" and "
			// b".
			String[] maroStrs = el.element("use-macro").getTextTrim().split(",");
			for (String maro : maroStrs) {
				if (!"".equals(maro.trim())) {
					bean.addMaro(maro);
				}
			}
		}

		List<EffectProperty> propertyList = new ArrayList<EffectProperty>();
		Element propertiesElem = el.element("properties");
		if (propertiesElem != null) {
			List<Element> propertyElemList = propertiesElem.elements("property");
			for (Element element : propertyElemList) {
				propertyList.add(element2Property(element));
			}
		}
		// The property list is always set, empty when there is no properties element.
		bean.setPropertyList(propertyList);
		return bean;
	}

	private Element effectTemplate2Element(EffectTemplate bean) {
		Element effeTempEl = new BaseElement("effecttemplate");
		effeTempEl.addAttribute("id", bean.getId()).addAttribute("name", bean.getName());
		String maros = "";
		// Joins the macros with commas between them, so ["a", "b"] becomes "a,b" and an empty list
		// writes an empty use-macro element.
		for (int i = 0; i < bean.getMaros().size(); i++) {
			maros += bean.getMaros().get(i);
			if (i < bean.getMaros().size() - 1)
				maros += ",";
		}
		effeTempEl.addElement("use-macro").addText(maros);
		effeTempEl.addElement("type").addText(bean.getType());
		// getModifyType must not be null here, as toString is called on it.
		effeTempEl.addElement("modifyType").addText(bean.getModifyType().toString());

		// Description and expression are always written, empty when blank, so a later update or
		// element2EffectTemplate finds an expression element.
		if (!"".equals(null2Blank(bean.getDesc()))) {
			effeTempEl.addElement("description").addText(bean.getDesc());
		} else {
			effeTempEl.addElement("description").addText("");
		}
		Element protitesEl = effeTempEl.addElement("properties");
		for (EffectProperty property : bean.getPropertyList()) {
			Element propElem = property2Element(property);
			protitesEl.add(propElem);
		}
		if (!"".equals(null2Blank(bean.getExpression()))) {
			effeTempEl.addElement("expression").addCDATA(bean.getExpression());
		} else {
			effeTempEl.addElement("expression").addCDATA("");
		}
		return effeTempEl;
	}

	/**
	 * Writes the same six attributes that element2Property reads back; unlike effect.xml, no value
	 * or displayValue is stored here.
	 */
	private Element property2Element(EffectProperty bean) {
		Element effeTempEl = new BaseElement("property");
		effeTempEl.addAttribute("code", bean.getCode()).addAttribute("name", bean.getName())
				.addAttribute("format", bean.getFormat()).addAttribute("group", bean.getGroup())
				.addAttribute("desc", bean.getDesc()).addAttribute("render", bean.getRender());
		return effeTempEl;
	}

	private EffectProperty element2Property(Element element) {
		EffectProperty property = new EffectProperty();
		property.setCode(element.attributeValue("code"));
		property.setName(element.attributeValue("name"));
		property.setDesc(element.attributeValue("desc"));
		property.setRender(element.attributeValue("render"));
		property.setFormat(element.attributeValue("format"));
		property.setGroup(element.attributeValue("group"));
		return property;
	}

	/**
	 * Failures are logged, not thrown, so callers still update the cache and send events;
	 * manualModify is cleared after every attempt.
	 */
	private void saveEffectTemplateDoc() {
		try {
			XmlProcessHelper.write(effectTemplateFile, effectTemplateDoc);
		} catch (FileNotFoundException e) {
			if (logger.isWarnEnabled()) {
				logger.warn("保存渲染模板配置信息失败。文件未找到：" + effectTemplateFile.getAbsolutePath());
			}
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		} catch (IOException e) {
			logger.warn("保存渲染模板配置信息失败。出现IO异常。文件路径：" + effectTemplateFile.getAbsolutePath());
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

}
