/*
 * Keeps property definitions in an XML file found through the work.dir system property; each is a
 * property element with code, name, render and isglobal attributes. Every public method re-reads
 * the whole file through getPropertyDoc, so no document is held between calls, and a failed read
 * becomes IllegalArgumentException. Changes are made on that fresh document and written back at
 * once by savePropertyDoc. A failed save throws IllegalStateException, which the public methods'
 * own catch blocks log instead of passing on. Elements are found by code through an XPath query
 * and converted to and from Property beans by two helpers.
 */
package com.callaria.mEditor.rpc.config;

import com.callaria.common.xml.helper.XmlProcessHelper;
import com.callaria.mEditor.rpc.config.entity.Property;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.XPath;
import org.dom4j.tree.BaseElement;
import org.jaxen.SimpleVariableContext;

public class PropertyFacade {
	private static final Log logger = LogFactory.getLog(ConfigFacade.class);

	/**
	 * Resolved once when the class loads, so a work.dir set later is not seen.
	 */
	private static final File propertyFile = new File(System.getProperty("work.dir") == null ? ""
			: System.getProperty("work.dir") + "/conf/modelbuilder/conf/property-define.xml");

	/**
	 * Lists every property element directly under the root, in document order; if anything in the
	 * loop throws, the error is logged and null is returned instead of a partial list.
	 */
	public static List<Property> getProperties() {
		Document doc = getPropertyDoc();
		if (doc == null) {
			throw new IllegalArgumentException("非法的参数：读取Property-define.xml配置文件出错！");
		}
		try {
			List<Property> propeties = new ArrayList<Property>();
			List<?> els = doc.getRootElement().elements("property");
			Iterator<?> it = els.iterator();
			while (it.hasNext()) {
				Element propeEl = (Element) it.next();
				propeties.add(element2Property(propeEl));
			}
			return propeties;
		} catch (Exception e) {
			logger.warn("解析文件（" + propertyFile.getAbsolutePath() + "）失败。");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}
		return null;
	}

	/**
	 * Appends a new element and saves it; returns 1 on success and 0 when building or saving
	 * fails. No check is made for an existing code, so adding the same code twice leaves two
	 * elements, and lookups by code then find only the first.
	 */
	public static int addProperty(Property bean) {
		Document doc = getPropertyDoc();
		if (doc == null) {
			throw new IllegalArgumentException("非法的参数：读取Property-define.xml配置文件出错！");
		}
		if (!"".equals(null2Blank(bean.getCode())) && !"".equals(null2Blank(bean.getName()))) {
			try {
				Element root = doc.getRootElement();
				Element addPropertyEl = property2Element(bean);
				root.add(addPropertyEl);
				savePropertyDoc(doc);
				return 1;
			} catch (Exception e) {
				logger.warn("新增属性[code : " + bean.getCode() + ", name : " + bean.getName() + "]失败。");
				if (logger.isDebugEnabled())
					logger.debug("", e);
			}
			return 0;
		} else {
			throw new IllegalArgumentException("非法的参数：新增加的属性的code和Name都不能为空！");
		}
	}

	/**
	 * Removes the first element with this code and saves; failures are logged, not thrown, so the
	 * caller cannot tell whether anything was removed.
	 */
	public static void deleteProperty(String code) {
		Document doc = getPropertyDoc();
		if (doc == null) {
			throw new IllegalArgumentException("非法的参数：读取Property-define.xml配置文件出错！");
		}
		if ("".equals(null2Blank(code))) {
			throw new IllegalArgumentException("非法的参数：删除属性的code不能为空！");
		}
		try {
			Element root = doc.getRootElement();
			Element delEl = selectPropertyElement(root, code);
			root.remove(delEl);
			savePropertyDoc(doc);
		} catch (Exception e) {
			logger.warn("删除属性[code : " + code + "]失败。");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}
	}

	public static void editProperty(Property bean) {
		Document doc = getPropertyDoc();
		if (doc == null) {
			throw new IllegalArgumentException("非法的参数：读取Property-define.xml配置文件出错！");
		}
		if ("".equals(null2Blank(bean.getCode())) || "".equals(null2Blank(bean.getName()))) {
			throw new IllegalArgumentException("非法的参数：编辑属性的code和Name都不能为空！");
		}

		try {
			Element root = doc.getRootElement();
			// An unknown code gives null here, so the next line throws NullPointerException, which
			// the catch below logs, and the file is not written.
			Element editEl = selectPropertyElement(root, bean.getCode());
			// Only name, isglobal and render are rewritten; code is the lookup key and stays as it
			// is.
			editEl.addAttribute("name", bean.getName());
			editEl.addAttribute("isglobal", bean.getIsglobal() + "");
			editEl.addAttribute("render", bean.getRender());
			savePropertyDoc(doc);
		} catch (Exception e) {
			logger.warn("编辑属性[code : " + bean.getCode() + ", name : " + bean.getName() + "]失败。");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}
	}

	private static Element selectPropertyElement(Element root, String code) {
		// code 以变量方式传入，不拼接进 XPath 表达式
		XPath xpath = DocumentHelper.createXPath("//property[@code=$code]");
		SimpleVariableContext variables = new SimpleVariableContext();
		variables.setVariableValue("code", code);
		xpath.setVariableContext(variables);
		// Returns the first match anywhere below root, in document order, or null.
		return (Element) xpath.selectSingleNode(root);
	}

	private static Property element2Property(Element el) {
		String code = el.attributeValue("code");
		String name = el.attributeValue("name");
		String render = el.attributeValue("render");
		// Only the exact text true counts; a missing attribute, TRUE or any other text gives
		// false.
		boolean isglobal = "true".equals(el.attributeValue("isglobal"));
		Property bean = new Property(code, name, render, isglobal);
		return bean;
	}

	private static Element property2Element(Property bean) {
		Element propertyEl = new BaseElement("property");
		propertyEl.addAttribute("code", bean.getCode()).addAttribute("name", bean.getName());
		propertyEl.addAttribute("render", bean.getRender());
		propertyEl.addAttribute("isglobal", bean.getIsglobal() + "");
		return propertyEl;
	}

	private static Document getPropertyDoc() {
		Document propertyDoc = null;
		try {
			propertyDoc = XmlProcessHelper.read(propertyFile, false);
		} catch (IOException e) {
			logger.error("读取工程文件（" + propertyFile.getPath() + "）出现IO异常。");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		} catch (DocumentException e) {
			// A DocumentException caused by FileNotFoundException is reported as a missing file,
			// any other as a damaged one; both leave propertyDoc null.
			if (e.getCause() instanceof FileNotFoundException) {
				logger.error("读取工程文件（" + propertyFile.getPath() + "）失败，该文件不存在。");
				if (logger.isDebugEnabled()) {
					logger.debug("", e);
				}
			} else {
				logger.warn("解析工程文件（" + propertyFile.getPath() + "）失败，文件可能已经被破坏！");
				if (logger.isDebugEnabled())
					logger.debug("", e);
			}
		}

		return propertyDoc;
	}

	private static void savePropertyDoc(Document propertyDoc) {
		try {
			XmlProcessHelper.write(propertyFile, propertyDoc);
		} catch (FileNotFoundException e) {
			if (logger.isWarnEnabled()) {
				logger.warn("保存属性配置文件失败。文件不存在：" + propertyFile.getAbsolutePath());
			}
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
			// Rethrown unchecked so the public caller's catch sees the failure; addProperty then
			// returns 0.
			throw new IllegalStateException("保存属性配置文件失败：" + propertyFile.getAbsolutePath(), e);
		} catch (IOException e) {
			if (logger.isWarnEnabled()) {
				logger.warn("保存属性配置文件失败，出现IO异常。文件路径：" + propertyFile.getAbsolutePath());
			}
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
			throw new IllegalStateException("保存属性配置文件失败：" + propertyFile.getAbsolutePath(), e);
		}
	}

	private static String null2Blank(String str) {
		return str == null ? "" : str;
	}

}
