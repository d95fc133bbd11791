/*
 * Keeps the style-template XML file in memory as a dom4j document and edits it in place. load
 * reads the file and caches four group elements (shape, edge, font and panel); the public get, add
 * and delete methods then read or change only those cached groups, and each add or delete writes
 * the whole document back to the same file. load must run before any add or delete, because those
 * use the document and the cached groups. If the file cannot be read, load stops early, the groups
 * stay null and the get methods return empty strings.
 */
package com.callaria.live.config.impl;

import com.callaria.common.xml.helper.XmlProcessHelper;
import com.callaria.live.config.AbstractConfiger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 
 * 样式模板文件解析
 *
 */
public class StyleTemplateConfiger extends AbstractConfiger {
	/**
	 * The path is built from the work.dir system property; when that property is unset, the path
	 * is empty.
	 */
	private static File styleTemplateFile = new File(System.getProperty("work.dir") == null ? ""
			: System.getProperty("work.dir") + "/conf/modelbuilder/conf/style-template.xml");
	private static final Log logger = LogFactory.getLog(StyleTemplateConfiger.class);
	/**
	 * Stays null until a read succeeds; every add and delete works on this one shared document.
	 */
	private Document styleTemplateDoc;
	/**
	 * The four group elements are looked up once in initStyleTemplate and reused by every later
	 * get, add and delete call.
	 */
	private Element shapeElement;
	private Element edgeElement;
	private Element fontElement;
	private Element panelElement;

	@Override
	public String getConfigFile() {
		return styleTemplateFile.getAbsolutePath();
	}

	@Override
	public String getType() {
		return "styletemplate";
	}

	@Override
	public void load() {
		// The group lookups are skipped when reading failed, so they run only on a parsed
		// document.
		initStyleTemplateDoc();
		if (styleTemplateDoc == null) {
			return;
		}

		initStyleTemplate();
	}

	public String getAllShape() {
		return getStyleTemplateStr(shapeElement);
	}

	public void addShape(String id, String styleTemplateXml) {
		addStyleTemplate(styleTemplateXml, id, "node", shapeElement);
	}

	/**
	 * Finds the template by its id attribute inside the shape group and removes it from the cached
	 * group element, which then rewrites the file.
	 */
	public void deleteShape(String id) {
		Element deleteElement = (Element) styleTemplateDoc
				.selectSingleNode("/StyleTemplateGroups/StyleTemplateGroup[@id='ShapeStyleTemplate']/StyleTemplate[@id='"
						+ id + "']");
		deleteStyleElement(shapeElement, deleteElement);
	}

	public String getAllEdge() {
		return getStyleTemplateStr(edgeElement);
	}

	public void addEdge(String id, String styleTemplateXml) {
		addStyleTemplate(styleTemplateXml, id, "edge", edgeElement);
	}

	public void deleteEdge(String id) {
		Element deleteElement = (Element) styleTemplateDoc
				.selectSingleNode("/StyleTemplateGroups/StyleTemplateGroup[@id='EdgeStyleTemplate']/StyleTemplate[@id='"
						+ id + "']");
		deleteStyleElement(edgeElement, deleteElement);
	}

	public String getAllFont() {
		return getStyleTemplateStr(fontElement);
	}

	public void addFont(String id, String styleTemplateXml) {
		addStyleTemplate(styleTemplateXml, id, null, fontElement);
	}

	public void deleteFont(String id) {
		Element deleteElement = (Element) styleTemplateDoc
				.selectSingleNode("/StyleTemplateGroups/StyleTemplateGroup[@id='FontStyleTemplate']/StyleTemplate[@id='"
						+ id + "']");
		deleteStyleElement(fontElement, deleteElement);
	}

	public String getAllPanel() {
		return getStyleTemplateStr(panelElement);
	}

	public void addPanel(String id, String styleTemplateXml) {
		addStyleTemplate(styleTemplateXml, id, null, panelElement);
	}

	/**
	 * The panel group and its children use different element names from the other three groups,
	 * matching the lookup in initStyleTemplate.
	 */
	public void deletePanel(String id) {
		Element deleteElement = (Element) styleTemplateDoc
				.selectSingleNode("/StyleTemplateGroups/PanelStyleTemplateGrounp[@id='PanelStyleTemplate']/PanelStyleTemplate[@id='"
						+ id + "']");
		deleteStyleElement(panelElement, deleteElement);
	}

	/**
	 * 初始化样式模板文件
	 */
	private void initStyleTemplateDoc() {
		try {
			styleTemplateDoc = XmlProcessHelper.read(styleTemplateFile,false);
		} catch (IOException e) {
			if (logger.isWarnEnabled())
				logger.warn("读取样式模板配置文件（" + styleTemplateFile.getPath() + "）出现IO异常。");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		} catch (DocumentException e) {
			// A missing file arrives as a DocumentException whose cause is FileNotFoundException;
			// it gets its own message so it is not reported as a corrupted file.
			if (e.getCause() instanceof FileNotFoundException) {
				if (logger.isWarnEnabled())
					logger.warn("读取样式模板配置文件（" + styleTemplateFile.getPath() + "）失败，该文件不存在。");
				if (logger.isDebugEnabled())
					logger.debug("", e);
				return;
			}
			if (logger.isWarnEnabled())
				logger.warn("解析样式模板配置文件（" + styleTemplateFile.getPath() + "）失败，文件可能已经被破坏！");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}
	}

	/**
	 * 初始化样式模板
	 */
	private void initStyleTemplate() {
		shapeElement = (Element) styleTemplateDoc.selectSingleNode("/StyleTemplateGroups/StyleTemplateGroup[@id='ShapeStyleTemplate']");
		edgeElement = (Element) styleTemplateDoc.selectSingleNode("/StyleTemplateGroups/StyleTemplateGroup[@id='EdgeStyleTemplate']");
		fontElement = (Element) styleTemplateDoc.selectSingleNode("/StyleTemplateGroups/StyleTemplateGroup[@id='FontStyleTemplate']");
		// The panel group is matched by its own element name rather than StyleTemplateGroup, so a
		// file that lacks that exact element leaves panelElement null.
		panelElement = (Element) styleTemplateDoc.selectSingleNode("/StyleTemplateGroups/PanelStyleTemplateGrounp[@id='PanelStyleTemplate']");
	}

	/**
	 * Returns the group with all its templates serialized as XML, or an empty string when the
	 * group was not found.
	 */
	private String getStyleTemplateStr(Element styleElement) {
		if (styleElement != null)
			return styleElement.asXML();
		return "";
	}

	/**
	 * Parses the snippet, tags its root with the id and an optional type ("node" for shapes,
	 * "edge" for edges, none for fonts and panels), appends it to the group and saves the file.
	 * Null or empty text is ignored.
	 */
	private void addStyleTemplate(String styleTemplateXml, String id, String type, Element styleElement) {
		if (styleTemplateXml == null || styleTemplateXml.equals(""))
			return;

		try {
			Element templateElement = parseXmlText(styleTemplateXml).getRootElement();
			// dom4j's addAttribute replaces an id that is already in the snippet, so the caller's
			// id always wins.
			templateElement.addAttribute("id", id);
			if (type != null && !"".equals(type))
				templateElement.addAttribute("type", type);
			// The parsed root is appended as it is, so its whole subtree becomes part of the
			// cached document.
			styleElement.add(templateElement);
			saveStyleTemplateDoc();
		} catch (DocumentException e) {
			if (logger.isWarnEnabled())
				logger.warn("字符串:\n" + styleTemplateXml + "\n转化XML时出现异常");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}
	}

	/**
	 * 解析XML字符串，不允许DOCTYPE声明（防止外部实体）
	 */
	private static Document parseXmlText(String text) throws DocumentException {
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (SAXException e) {
			throw new DocumentException(e);
		}
		return reader.read(new StringReader(text));
	}

	private void deleteStyleElement(Element styleElement, Element deleteElement) {
		styleElement.remove(deleteElement);
		saveStyleTemplateDoc();
	}

	private void saveStyleTemplateDoc() {
		try {
			// Serializes the entire in-memory document over the file. Write failures are only
			// logged, so the in-memory change is kept even when the file write fails.
			XmlProcessHelper.write(styleTemplateFile,  styleTemplateDoc);
		} catch (FileNotFoundException e) {
			if (logger.isWarnEnabled())
				logger.warn("保存样式模板配置文件失败。文件未找到：" + styleTemplateFile.getAbsolutePath());
			if (logger.isDebugEnabled())
				logger.debug("", e);
		} catch (IOException e) {
			logger.warn("保存样式模板配置文件失败。出现IO异常。文件路径：" + styleTemplateFile.getAbsolutePath());
			if (logger.isDebugEnabled())
				logger.debug("", e);
		} finally {
			// Runs in finally, so the inherited flag is cleared after every save attempt, whether
			// or not the write worked.
			manualModify = false;
		}
	}
}
