/*
 * Reads the edit rules in editRule.xml under the work.dir directory into a list of strings. load
 * parses the file and keeps the trimmed text of each item child of the root, skipping blank ones,
 * and getEditRules returns that list. Nothing here writes the file back.
 */
package com.callaria.live.config.impl;

import com.callaria.common.xml.helper.XmlProcessHelper;
import com.callaria.live.config.AbstractConfiger;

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
import org.dom4j.Element;

public class EditRuleConfiger extends AbstractConfiger {

	private static File editRuleFile = new File(
			(System.getProperty("work.dir") == null) ? ""
					: System.getProperty("work.dir") +
					"/conf/modelbuilder/conf/editRule.xml");

	private final static Log logger = LogFactory.getLog(BehaviorConfiger.class);

	private static final String EDIT_RULE = "editRule"; //编辑规则配置文件
	
	/**编辑规则配置文件映射成的文档
	 */
	private Document editRuleDoc;
	/**
	 * Starts empty, so getEditRules never returns null, even before load or after a failed read.
	 */
	private List<String> edits = new ArrayList<String>();
	
	@Override
	public String getConfigFile() {
		return editRuleFile.getAbsolutePath();
	}

	
	@Override
	public String getType() {
		return EDIT_RULE;
	}
	
	/**
	 * 获取编辑规则列表
	 */
	public List<String> getEditRules() {
		return edits;
	}
	
	@Override
	public void load() {
		editRuleDoc = getBehaviorTemplateDoc();
		// A missing or unreadable file returns early and keeps whatever list was there, which is
		// empty before the first successful load.
		if (editRuleDoc == null) {
			return;
		}
		// A new list is built on each load, so a list returned earlier by getEditRules stays
		// unchanged.
		edits = new ArrayList<String>();
		List els = editRuleDoc.getRootElement().elements("item");

		for (Iterator it = els.iterator(); it.hasNext();) {
			Element effeTempEl = (Element) it.next();
			String className = effeTempEl.getTextTrim();
			if (!"".equals(className))
				edits.add(className);
		}
	}

	/**
	 * 读取编辑规则配置文件
	 */
	private Document getBehaviorTemplateDoc() {
		// Every failure path yields null, which load treats as nothing to load.
		Document doc = null;
		try {
			doc = XmlProcessHelper.read(editRuleFile, false);
		} catch (IOException e) {
			if(logger.isWarnEnabled()) {
				logger.warn("读取配置文件（" + editRuleFile.getPath() + "）出现IO异常。");
			}
			if(logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		} catch (DocumentException e) {
			if (e.getCause() instanceof FileNotFoundException) {
				if(logger.isWarnEnabled()) {
					logger.warn("读取配置文件（" + editRuleFile.getPath() + "）失败，该文件不存在。");
				}
				if(logger.isDebugEnabled()) {
					logger.debug("", e);
				}
				return null;
			} else {
				if(logger.isWarnEnabled()) {
					logger.warn("解析配置文件（" + editRuleFile.getPath()
							+ "）失败，文件可能已经被破坏！");
				}
				if(logger.isDebugEnabled()) {
					logger.debug("", e);
				}
			}
			
		}
		return doc;
	}

}
