/*
 * Loads the modeler's global configuration and version XML files into dom4j documents and answers
 * queries against them: UI and cache switches, organizations, version, about and rule text, and
 * view display flags. load reads both files, then derives the two boolean switches and the
 * organization list, but only if the global document parsed. Most query methods throw
 * IllegalArgumentException while the global document is null, so load must run first and succeed.
 * saveOrganization rewrites the organizations element in memory, writes the file, and rebuilds the
 * cached list from the document.
 */
package com.callaria.live.config.impl;

import com.callaria.common.xml.helper.XmlProcessHelper;
import com.callaria.live.config.AbstractConfiger;
import com.callaria.live.config.entity.Organization;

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
import org.dom4j.Node;

/**
 * 全局配置信息读取类。
 */
public class GlobalConfiger extends AbstractConfiger {
	/**
	 * When the work.dir system property is unset, this File is built from an empty path, and its
	 * absolute path is then the current working directory rather than a config file. Taken per
	 * instance: the upgrade reads the old version before ConfigManager's instance is made on the
	 * update tree.
	 */
	private File globalConfigFile = new File(System.getProperty("work.dir") == null ? "" : (System.getProperty("work.dir") + "/conf/modelbuilder/conf/global-config.xml"));
	/**
	 * Uses the same empty-path fallback as the global file; version.xml is optional, and when it
	 * is absent getVersion and getAboutInfo fall back to the system section of the global
	 * document.
	 */
	private File versionFile = new File(System.getProperty("work.dir") == null ? "" : (System.getProperty("work.dir") + "/conf/modelbuilder/conf/version.xml"));
	
	private static final Log logger = LogFactory.getLog(GlobalConfiger.class);

	/**
	 * Both documents stay null until load runs, and a null globalDoc makes the guarded queries
	 * throw.
	 */
	private Document globalDoc = null;
	private Document versionDoc = null;
	/**
	 * These defaults of true hold when the element or its enable attribute is missing, or the
	 * attribute is anything but "false" (case-insensitive); for example, enable="no" leaves the
	 * switch on. load only ever sets them to false, never back to true.
	 */
	private boolean isApplyUM = true;
	private boolean isModelGraph = true;
	/**
	 * Stays null until load reaches initOrganizations; loadOrganizations uses that null to trigger
	 * a lazy load.
	 */
	private List<Organization> organizationList;

	@Override
	public String getConfigFile() {
		return globalConfigFile.getAbsolutePath();
	}

	@Override
	public String getType() {
		return "global";
	}

	@Override
	public void load() {
		// Reads fresh documents on every call, replacing those held, so unsaved in-memory edits
		// are discarded.
		initGlobalDoc();
		// Returning here leaves the switches at their previous values and organizationList
		// untouched, so the list may still be null.
		if (globalDoc == null)
			return;
		initUIConfig();
		initModelCacheConfig();
		initOrganizations();
	}

	/**
	 * 查询全局性配置信息：是否应用UM(User Management)结构
	 */
	public Boolean getUMConfig() {
		return isApplyUM;
	}
	
	/**
	 * 查询全局性配置信息：是否启用构件缓存机制
	 */
	public Boolean getModelCacheConfig() {
		return isModelGraph;
	}

	/**
	 * 读取建模器的组织结构配置信息。
	 * 
	 * @return List<Organization>，每个Organization对象代表一个组织。
	 */
	public List<Organization> loadOrganizations() {
		// If the global file cannot be read, load returns early and this returns null.
		if (organizationList == null)
			load();
		return organizationList;
	}

	/**
	 * 保存Organizations到全局配置文件中。
	 * 
	 * @param saveOrgns
	 */
	public void saveOrganization(List<Organization> saveOrgns) {
		if (globalDoc == null)
			throw new IllegalArgumentException("非法的参数：doc不能为null！");

		// Any existing organizations element is removed before a fresh one is appended as the
		// root's last child, so the saved list replaces the old one rather than merging with it.
		if (globalDoc.getRootElement().element("organizations") != null)
			globalDoc.getRootElement().remove(globalDoc.getRootElement().element("organizations"));
		Element orgnsEl = globalDoc.getRootElement().addElement("organizations");
		// An empty list writes an empty organizations element.
		for (Organization organization : saveOrgns) {
			Element orgnEl = orgnsEl.addElement("organization");
			orgnEl.addAttribute("name", organization.getOrgName());
			orgnEl.addAttribute("ip", organization.getOrgIp());
			orgnEl.addAttribute("port", organization.getOrgPort());
		}
		// The cache is rebuilt from the in-memory document even when the write failed, because
		// saveGlobalConfigDoc only logs IO errors.
		saveGlobalConfigDoc();
		initOrganizations();
	}

	/**
	 * 查询建模器的版本信息，优先从version.xml中读取。
	 * 
	 * @return
	 */
	public String getVersion() {
		Node node = null;
		// version.xml wins when loaded, with system as its root; in the global file the same node
		// sits under /global-config/system. If neither document loaded, node stays null, and the
		// method logs and returns null.
		if (versionDoc != null)
			node = versionDoc.selectSingleNode("/system/version");
		else if (globalDoc != null)
			node = globalDoc.selectSingleNode("/global-config/system/version");
		if (node != null) {
			return node.getText();
		}
		logger.info("版本信息获取失败。");
		return null;
	}

	/**
	 * 查询建模器的关于提示信息。
	 * 
	 * @return
	 */
	public String getAboutInfo() {
		if (globalDoc == null)
			throw new IllegalArgumentException("非法的参数：doc不能为null！");

		// //system matches the first system element anywhere, so its whole subtree, including the
		// version, is returned as an XML string.
		Document aboutDoc = versionDoc != null ? versionDoc : globalDoc;
		Element systemElem = (Element) aboutDoc.selectSingleNode("//system");
		if (systemElem != null)
			return systemElem.asXML();

		logger.info("关于系统信息获取失败。");
		return null;
	}
	
	
	/**
	 * 查询建模器的规则配置信息。
	 * 
	 * @return
	 */
	public String getRuleConfig(){
		if (globalDoc == null)
			throw new IllegalArgumentException("非法的参数：doc不能为null！");

		// Returns the first rule-editor element anywhere in the document as serialized XML, or
		// null when there is none.
		Element ruleElem = (Element) globalDoc.selectSingleNode("//rule-editor");
		if (ruleElem != null)
			return ruleElem.asXML();

		logger.info("规则信息获取失败。");
		return null;
	}

	/**
	 * @return 在视图中是否显示控制工具条
	 */
	public boolean showViewToolBar() {
		if (globalDoc == null)
			throw new IllegalArgumentException("非法的参数：doc不能为null！");
		Element elem = (Element) globalDoc.selectSingleNode("//view//toolbar");
		if (elem != null) {
			String showStr = elem.attributeValue("isshow");
			// A missing toolbar element, or an isshow value other than "true", hides the toolbar,
			// so the default is off.
			return "true".equalsIgnoreCase(showStr);					
		}
		return false;
	}
	
	/**
	 * @return 在视图中是否显示性能失效告警工具提示信息
	 */
	public boolean showPerfInvalid() {
		if (globalDoc == null)
			throw new IllegalArgumentException("非法的参数：doc不能为null！");
		Element elem = (Element) globalDoc.selectSingleNode("//view//tooltip");
		if (elem != null) {
			String showStr = elem.attributeValue("showPerfInvalid");
			return "true".equalsIgnoreCase(showStr);					
		}
		// Unlike the toolbar, a missing tooltip element defaults to showing the warning; a present
		// element turns it off unless showPerfInvalid is "true".
		return true;
	}
	/**
	 * 读取全局配置文件与版本文件，将结果保存到globalDoc和versionDoc的成员变量中。
	 */
	private void initGlobalDoc() {
		// Each file is read on its own, so a missing version.xml leaves versionDoc null without
		// affecting globalDoc.
		globalDoc = initDoc(globalConfigFile);
		versionDoc = initDoc(versionFile);
	}  
		
	/**
	 * 通用的读取xml文件工具
	 * @param file 要读取的xml文件
	 * @return doc
	 */
	private Document initDoc(File file){
		Document doc = null;
		try {
			// IO and parse failures are caught and logged, and null is returned, so callers test
			// for null instead of handling exceptions.
			doc = XmlProcessHelper.read(file, false);
		} catch (IOException e) {
			if (logger.isWarnEnabled())
				logger.warn("读取配置文件（" + file.getPath() + "）出现IO异常。");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		} catch (DocumentException e) {
			// A missing file surfaces as a DocumentException whose cause is FileNotFoundException;
			// that case logs the not-found warning and then also the parse warning below.
			if (e.getCause() instanceof FileNotFoundException) {
				if (logger.isWarnEnabled())
					logger.warn("读取配置文件（" + file.getPath() + "）失败，该文件不存在。");
				if (logger.isDebugEnabled())
					logger.debug("", e);
			}
			if (logger.isWarnEnabled())
				logger.warn("解析配置文件（" + file.getPath() + "）失败，文件可能已经被破坏！");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}
		return doc;
	}
	
	/**
	 * 初始化用户界面配置信息：是否应用UM结构。
	 */
	private void initUIConfig() {
		if (globalDoc == null)
			throw new IllegalArgumentException("非法的参数：doc不能为null！");

		// Matches the plugin element whose bundle attribute is com.callaria.mEditor.um, anywhere
		// in the document.
		Element umConfEl = (Element) globalDoc.selectSingleNode("//plugin[@bundle='com.callaria.mEditor.um']");
		if (umConfEl != null) {
			String isApplyStr = umConfEl.attributeValue("enable");
			if (isApplyStr != null && "false".equalsIgnoreCase(isApplyStr))
				isApplyUM = false;
		}
	}

	/**
	 * 初始化缓存机制的配置信息：是否应用构件缓存机制。
	 */
	private void initModelCacheConfig() {
		if (globalDoc == null)
			throw new IllegalArgumentException("非法的参数：doc不能为null！");

		// Matches the config element with key modelCache anywhere in the document; only the first
		// match is consulted.
		Element modelCacheConfEl = (Element) globalDoc.selectSingleNode("//config[@key='modelCache']");
		if (modelCacheConfEl != null) {
			String isCacheStr = modelCacheConfEl.attributeValue("enable");
			if (isCacheStr != null && "false".equalsIgnoreCase(isCacheStr))
				isModelGraph = false;
		}
	}

	/**
	 * 读取全局配置文件里的组织结构，将结果保存到organizationList的成员变量中。
	 */
	private void initOrganizations() {
		// The list is replaced before the null check, so even a call that throws leaves an empty
		// list rather than the old one.
		organizationList = new ArrayList<Organization>();
		if (globalDoc == null)
			throw new IllegalArgumentException("非法的参数：doc不能为null！");

		if (globalDoc.getRootElement().element("organizations") != null) {
			// Only direct organization children are read; a missing name, ip or port attribute
			// becomes null in the bean.
			List els = globalDoc.getRootElement().element("organizations").elements("organization");
			for (Iterator it = els.iterator(); it.hasNext();) {
				Element orgEl = (Element) it.next();
				Organization bean = new Organization();
				bean.setOrgName(orgEl.attributeValue("name"));
				bean.setOrgIp(orgEl.attributeValue("ip"));
				bean.setOrgPort(orgEl.attributeValue("port"));
				organizationList.add(bean);
			}
		}
	}

	/**
	 * 保存修改后的组织结构配置信息。
	 */
	private void saveGlobalConfigDoc() {
		try {
			XmlProcessHelper.write(globalConfigFile, globalDoc);
		} catch (FileNotFoundException e) {
			if (logger.isWarnEnabled())
				logger.warn("保存组织结构配置信息失败。文件未找到：" + globalConfigFile.getAbsolutePath());
			if (logger.isDebugEnabled())
				logger.debug("", e);
		} catch (IOException e) {
			logger.warn("保存组织结构配置信息失败。出现IO异常。文件路径：" + globalConfigFile.getAbsolutePath());
			if (logger.isDebugEnabled())
				logger.debug("", e);
		} finally {
			// Clears the inherited manualModify flag whether the write succeeded or failed.
			manualModify = false;
		}
	}
	
	/**
	 * 当前全局配置信息的Document结构
	 * @return globalDoc
	 */
	public Document getGlobalDoc(){
		// Returns the live document, so changes a caller makes are seen by the queries and written
		// on the next save.
		return this.globalDoc;
	}
}
