/*
 * Holds the stencil predefinition file as a dom4j document, plus a cached list of StencilDefine
 * beans built from its stencilDefine elements, and keeps the two in step on add, update and
 * delete. Each change edits the document, writes the whole file, updates the cached list, and then
 * calls dispatcherEvent with the dataId and "create", "update" or "delete". load must run and find
 * the file before any change or getById, because those rely on the document and list it sets up.
 * Style content is kept as the serialized style child and parsed back from text with DOCTYPE
 * declarations refused.
 */
package com.callaria.live.config.impl;

import com.callaria.common.xml.helper.XmlProcessHelper;
import com.callaria.live.config.AbstractConfiger;
import com.callaria.live.config.entity.StencilDefine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.XPath;
import org.dom4j.io.SAXReader;
import org.dom4j.tree.BaseElement;
import org.jaxen.SimpleVariableContext;
import org.xml.sax.SAXException;

/**
 * 模具预定义属性配置信息读取类。
 */
public class StencilDefineConfiger extends AbstractConfiger {
	private static final Log logger = LogFactory.getLog(StencilDefineConfiger.class);
	/**
	 * Static, unlike the per-instance files in GlobalConfiger, so every instance reads and writes
	 * the same path; with work.dir unset, it resolves to the working directory.
	 */
	private static File stencilDefineFile = new File(System.getProperty("work.dir") == null ? "" : (System.getProperty("work.dir") + "/conf/modelbuilder/conf/stencildefine-config.xml"));

	private Document stencilDefineDoc;
	private List<StencilDefine> stencilDefineList;

	@Override
	public String getConfigFile() {
		return stencilDefineFile.getAbsolutePath();
	}

	@Override
	public String getType() {
		return "stencildefine";
	}

	@Override
	public void load() {
		// Re-reading replaces both the document and the list, so beans handed out earlier are no
		// longer the cached ones.
		stencilDefineDoc = getStencilDefineDoc();
		// A missing or unreadable file returns here and leaves stencilDefineList at its prior
		// value, which is null on the first load.
		if (stencilDefineDoc == null)
			return;
		stencilDefineList = new ArrayList<StencilDefine>();
		// Only direct stencilDefine children of the root become beans, in document order.
		List<Element> elemList = stencilDefineDoc.getRootElement().elements("stencilDefine");
		for (Element element : elemList) {
			stencilDefineList.add(element2StencilDefine(element));
		}
	}

	/**
	 * 查询全部图元的预定义信息，未加载时先加载配置文件。
	 * 
	 * @return List<StencilDefine>
	 */
	public List<StencilDefine> getAll() {
		if (stencilDefineList == null)
			load();
			
		return stencilDefineList;
	}

	public StencilDefine getById(String id) {
		// A linear scan with equals on dataId; the first match in list order wins, and null means
		// no match.
		for (StencilDefine define : stencilDefineList) {
			if (define.getDataId().equals(id))
				return define;
		}
		return null;
	}

	public void add(StencilDefine define) {
		if (stencilDefineDoc == null || define == null)
			throw new IllegalArgumentException("非法的参数：doc 和 StencilDefine 都不能为null！");

		// The document is changed and written before the list and listeners are updated; because a
		// failed write is only logged, memory is updated anyway.
		addElement(define);
		saveStencilDefineDoc();
		stencilDefineList.add(define);
		dispatcherEvent(define.getDataId(), "create");
	}

	/**
	 * 更新指定的图元预定义信息。
	 * 
	 * @param define
	 */
	public void update(StencilDefine define) {
		if (stencilDefineDoc == null || define == null)
			throw new IllegalArgumentException("非法的参数：doc 和 StencilDefine 都不能为null！");
		
		// When no element has this dataId, saveElement appends a new one, and saveCache then adds
		// the bean to the list and fires "create" instead of "update".
		saveElement(define);
		saveStencilDefineDoc();
		saveCache(define);
	}

	/**
	 * 更新图元预定义的属性定义信息列表
	 * 
	 * @param defineList
	 */
	public void saveDefineList(List<StencilDefine> defineList) {
		if (stencilDefineDoc == null || defineList == null)
			throw new IllegalArgumentException("非法的参数：doc 和 StencilDefine 都不能为null！");

		// All elements are edited first and the file is written once; then each bean is merged
		// into the cache and fires its own event.
		for (StencilDefine define : defineList) {
			saveElement(define);
		}
			
		saveStencilDefineDoc();
		for (StencilDefine define : defineList) {
			saveCache(define);
		}
	}

	public void delete(String id) {
		if (stencilDefineDoc == null || id == null || "".equals(id))
			throw new IllegalArgumentException("非法的参数：doc 和 id 的值必须指定！");
		Element element = findStencilDefineElement(id);
		stencilDefineDoc.getRootElement().remove(element);
		saveStencilDefineDoc();
		// The cached bean is looked up after the file write and removed from the list by object
		// identity.
		StencilDefine cacheDefine = getById(id);
		stencilDefineList.remove(cacheDefine);
		dispatcherEvent(id, "delete");
	}

	/**
	 * 读取stencildefine-config.xml配置文件
	 * 
	 * @return
	 */
	private Document getStencilDefineDoc() {
		Document doc = null;
		try {
			doc = XmlProcessHelper.read(stencilDefineFile, false);
		} catch (IOException e) {
			if (logger.isWarnEnabled())
				logger.warn("读取模具预定义配置文件（" + stencilDefineFile.getPath() + "）出现IO异常。");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		} catch (DocumentException e) {
			if (e.getCause() instanceof FileNotFoundException) {
				if (logger.isWarnEnabled())
					logger.warn("读取模具预定义配置文件（" + stencilDefineFile.getPath() + "）失败，该文件不存在。");
				if (logger.isDebugEnabled())
					logger.debug("", e);
				return null;
			} else {
				if (logger.isWarnEnabled())
					logger.warn("解析模具预定义配置文件（" + stencilDefineFile.getPath() + "）失败，文件可能已经被破坏！");
				if (logger.isDebugEnabled())
					logger.debug("", e);
			}
		}
		return doc;
	}

	/**
	 * 按dataId查找stencilDefine节点，dataId作为XPath变量传入，不拼接到表达式中。
	 */
	private Element findStencilDefineElement(String dataId) {
		// Binding $dataId as a variable means quotes or brackets in the id are compared as plain
		// text; only the first match in document order is returned.
		XPath xpath = stencilDefineDoc.createXPath("//stencilDefine[@dataId=$dataId]");
		SimpleVariableContext variables = new SimpleVariableContext();
		variables.setVariableValue("dataId", String.valueOf(dataId));
		xpath.setVariableContext(variables);
		return (Element) xpath.selectSingleNode(stencilDefineDoc);
	}

	/**
	 * 解析样式字符串，禁止DOCTYPE声明以避免外部实体。
	 */
	private static Document parseStyle(String text) throws DocumentException {
		SAXReader reader = new SAXReader();
		try {
			// With this feature on, text containing a DOCTYPE fails to parse and surfaces as a
			// DocumentException, which the callers log.
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (SAXException e) {
			throw new DocumentException(e);
		}
		return reader.read(new StringReader(text));
	}

	private StencilDefine element2StencilDefine(Element el) {
		StencilDefine bean = new StencilDefine();
		bean.setDataId(el.attributeValue("dataId"));
		bean.setStencilId(el.attributeValue("stencilId"));
		Element styleElement = el.element("style");
		// Content is the style child serialized to XML text, or an empty string when there is no
		// style child.
		bean.setContent(styleElement == null ? "" : styleElement.asXML());

		return bean;
	}

	private Element stencilDefine2Element(StencilDefine define) {
		Element element = new BaseElement("stencilDefine");
		element.addAttribute("dataId", define.getDataId()).addAttribute("stencilId", define.getStencilId());

		String style = define.getContent();
		Element styleElement;
		try {
			// If the content does not parse, the element is still returned, carrying only its
			// dataId and stencilId attributes.
			styleElement = parseStyle(style).getRootElement();
			element.add(styleElement);
		} catch (DocumentException e) {
			if (logger.isWarnEnabled())
				logger.warn("字符串:\n" + style + "\n转化XML时出现异常");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}

		return element;
	}

	private void saveStencilDefineDoc() {
		try {
			XmlProcessHelper.write(stencilDefineFile, stencilDefineDoc);
		} catch (FileNotFoundException e) {
			if (logger.isWarnEnabled())
				logger.warn("保存模具预定义信息失败。文件未找到：" + stencilDefineFile.getAbsolutePath());
			if (logger.isDebugEnabled())
				logger.debug("", e);
		} catch (IOException e) {
			logger.warn("保存模具预定义信息失败。出现IO异常。文件路径：" + stencilDefineFile.getAbsolutePath());
			if (logger.isDebugEnabled())
				logger.debug("", e);
		} finally {
			// Clears the inherited manualModify flag whether or not the write succeeded.
			manualModify = false;
		}
	}

	private static String null2Blank(String str) {
		return (str == null) ? "" : str;
	}

	private void addElement(StencilDefine define) {
		stencilDefineDoc.getRootElement().add(stencilDefine2Element(define));
	}

	private void saveElement(StencilDefine define) {
		Element element = findStencilDefineElement(define.getDataId());
		if (element != null) {
			// A null or empty stencilId keeps the stored attribute, so an update can change the
			// style without restating the stencil.
			if (!"".equals(null2Blank(define.getStencilId())))
				element.addAttribute("stencilId", define.getStencilId());
			String style = define.getContent();
			Element styleElement;
			// The old style is removed only after the new text parses, so a parse failure keeps
			// the existing style.
			try {
				styleElement = parseStyle(style).getRootElement();
				element.remove(element.element("style"));
				element.add(styleElement);
			} catch (DocumentException e) {
				if (logger.isWarnEnabled())
					logger.warn("字符串:\n" + style + "\n转化XML时出现异常");
				if (logger.isDebugEnabled())
					logger.debug("", e);
			}
		} else {
			addElement(define);
		}
	}

	private void saveCache(StencilDefine define) {
		StencilDefine cacheDefine = getById(define.getDataId());
		// Fields are copied into the existing cached bean, so holders of that bean see the change;
		// unlike the document, a null stencilId is copied too.
		if (cacheDefine != null) {
			cacheDefine.setStencilId(define.getStencilId());
			cacheDefine.setContent(define.getContent());
			dispatcherEvent(define.getDataId(), "update");
		} else {
			// An unknown dataId appends the passed bean itself to the cache.
			stencilDefineList.add(define);
			dispatcherEvent(define.getDataId(), "create");
		}
	}
}
