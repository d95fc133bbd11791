/*
 * Keeps an in-memory registry of data sources and data sets loaded from one XML config file, and
 * writes every add, update and delete back to that file. createDataSource parses each DataSource
 * element, its properties and its nested DataSet elements (properties plus field structures) into
 * two insertion-ordered maps keyed by id. Each mutating method re-reads the file, edits the DOM,
 * saves it through saveDataSourceConfDoc, and only then changes the matching map. Elements are
 * located with selectElementById, which matches on the id attribute. The shared static instance is
 * built when the class initializes and loads the file in its constructor.
 */
package com.callaria.live.datasource;

import com.callaria.common.xml.helper.XmlProcessHelper;
import com.callaria.live.data.enginer.model.DataField;
import com.callaria.live.data.enginer.model.DataSet;
import com.callaria.live.data.enginer.model.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.XPath;
import org.dom4j.tree.BaseElement;
import org.jaxen.SimpleVariableContext;

public class DataSourceManager {
	private static final Log logger = LogFactory
			.getLog(DataSourceManager.class);
	// an unset work.dir yields an empty path
	private static File dataSourceConfigFile = new File(
			System.getProperty("work.dir") == null ? "" : System
					.getProperty("work.dir") + "/conf/modelbuilder/conf/datasource-config.xml");
	/**
	 * Created during class initialization, so the config file is first read when the class is
	 * first used; a load failure here is only logged.
	 */
	private static DataSourceManager instance = new DataSourceManager();
	/**
	 * LinkedHashMap keeps document order for the getAll lists; a repeated id replaces the value
	 * but keeps the position of its first occurrence.
	 */
	private Map<String, DataSource> allDataSource = new LinkedHashMap<String, DataSource>();
	private Map<String, DataSet> allDataSet = new LinkedHashMap<String, DataSet>();

	/**
	 * The constructor is public, so any other instance does its own load and holds its own maps,
	 * separate from this one.
	 */
	public static DataSourceManager getDataSourceManager() {
		return instance;
	}

	/**
	 * Exceptions from createDataSource are swallowed and logged, so the manager keeps whatever
	 * entries were put before the failure.
	 */
	public DataSourceManager() {
		try {
			this.createDataSource();
		} catch (Exception e) {
			logger.error("加载数据源出错。");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}
	}

	/**
	 * Rebuilds both maps from the file, clearing first so entries no longer in the file disappear;
	 * a null document leaves both maps empty. Every DataSource element needs a properties child,
	 * and every DataSet needs both properties and structures children, or element(...) returns
	 * null and the call throws.
	 */
	public void createDataSource() throws Exception {
		allDataSource.clear();
		allDataSet.clear();
		Document doc = this.getDataSourceConfDoc();
		if(doc==null)return;
		List els = doc.getRootElement().elements("DataSource");
		Iterator it = els.iterator();
		while (it.hasNext()) {
			Element dataSourceEl = (Element) it.next();
			String sourceType = dataSourceEl.attributeValue("type");
			String sourceID = dataSourceEl.attributeValue("id");
			String sourceName = dataSourceEl.attributeValue("name");
			DataSource dataSource = new DataSource(sourceType, sourceID,
					sourceName);
			// Registered before its children are parsed, so if a later step throws, this source
			// stays in the map without all of its sets.
			allDataSource.put(sourceID, dataSource);
			Properties properties = dataSource.getProperties();
			List propertyEls = dataSourceEl.element("properties").elements(
					"property");
			for (Iterator pit = propertyEls.iterator(); pit.hasNext();) {
				Element propEl = (Element) pit.next();
				// Values are trimmed; a key repeated in the file keeps its last value.
				properties.put(propEl.attributeValue("key"), propEl
						.getTextTrim());
			}
			// A data source may have no DataSets element at all.
			if (dataSourceEl.element("DataSets") != null) {
				List dataSetEls = dataSourceEl.element("DataSets").elements(
						"DataSet");
				Iterator setIt = dataSetEls.iterator();
				while (setIt.hasNext()) {
					Element dataSetEl = (Element) setIt.next();
					String dataSetId = dataSetEl.attributeValue("id");
					String render = dataSetEl.attributeValue("render");
					// Each set keeps a reference to its parent DataSource object; deleteDataSource
					// relies on its id to find the sets to drop.
					DataSet dataSet = new DataSet(dataSetId, dataSetEl
							.attributeValue("name"), dataSource);
					dataSet.setRender(render);
					Properties setProperties = dataSet.getProperties();
					List setPropertyEls = dataSetEl.element("properties")
							.elements("property");
					for (Iterator p = setPropertyEls.iterator(); p.hasNext();) {
						Element propEl = (Element) p.next();
						setProperties.put(propEl.attributeValue("key"), propEl
								.getTextTrim());
					}
					List structureEls = dataSetEl.element("structures")
							.elements("structure");
					Iterator setStruIt = structureEls.iterator();
					while (setStruIt.hasNext()) {
						Element strucEl = (Element) setStruIt.next();
						// Any of the four values not present in the structure stays as an empty
						// string.
						String key = "";
						String index = "";
						String name = "";
						String type = "";
						List<Element> propElList = strucEl.elements("property");
						for (Iterator p = propElList.iterator(); p.hasNext();) {
							Element propEl = (Element) p.next();
							// Every structure property needs a name attribute; names other than
							// the four checked here are ignored, and text is read untrimmed,
							// unlike the trimmed properties above.
							if (propEl.attributeValue("name").equals(
									"columnName")) {
								key = propEl.getText();
							} else if (propEl.attributeValue("name").equals(
									"columnIndex")) {
								index = propEl.getText();
							} else if (propEl.attributeValue("name").equals(
									"displayName")) {
								name = propEl.getText();
							} else if (propEl.attributeValue("name").equals(
									"dataType")) {
								type = propEl.getText();
							}
						}
						DataField field = new DataField(index, key, name, type);
						dataSet.addDataField(field.getColumnIndex(), field);
					}
					// Set ids share one map across all data sources, so the same set id under two
					// sources leaves only the later one.
					allDataSet.put(dataSetId, dataSet);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	public List<DataSource> getAllDataSource(){
		// A new list holding the current values, so adding to or removing from it does not touch
		// the map; the DataSource objects themselves are shared.
		List<DataSource> dataSourceList = new LinkedList<DataSource>();
		dataSourceList.addAll(allDataSource.values());
		return dataSourceList;
	}

	@SuppressWarnings("unchecked")
	public List<DataSet> getAllDataSet(){
		List<DataSet> dataSetList = new ArrayList<DataSet>();
		dataSetList.addAll(allDataSet.values());
		return dataSetList;
	}
	
	public DataSource getDataSourceById(String id) {
		// Null and empty ids both return null without a map lookup.
		if ("".equals(null2Blank(id))) {
			return null;
		}
		return allDataSource.get(id);
	}

	public DataSet getDataSetById(String id) {
		if ("".equals(null2Blank(id))) {
			return null;
		}
		return allDataSet.get(id);
	}

	/**
	 * Appends a new DataSource element at the end of the root with id, type and name attributes
	 * and one property element per key, then saves and registers the item. A null item, or a file
	 * that could not be read, throws IllegalArgumentException.
	 */
	public void addDataSource(DataSource addItem) {
		Document doc = getDataSourceConfDoc();
		// 如果doc为空或者新增数据源为空，则不能进行新增
		if (doc == null || addItem == null) {
			throw new java.lang.IllegalArgumentException(
					"非法的参数：doc 和新增数据源都不能为null！");
		}

		Element dataSourceEl = new BaseElement("DataSource");
		dataSourceEl.addAttribute("id", addItem.getId()).addAttribute("type",
				addItem.getType()).addAttribute("name", addItem.getName());
		Element propertiesEl = dataSourceEl.addElement("properties");
		// 新增数据源属性
		Properties properties = addItem.getProperties();
		for (Iterator propIter = properties.keySet().iterator(); propIter
				.hasNext();) {
			String propKey = (String) propIter.next();
			// Properties.getProperty returns the default for non-String values, so such entries
			// are written as empty text.
			propertiesEl.addElement("property")
					.addAttribute("key", propKey)
					.addText(properties.getProperty(propKey, ""));
		}

		doc.getRootElement().add(dataSourceEl);
		// 将新增数据源保存至配置文件，并将新增数据源保存至数据源管理工具类
		saveDataSourceConfDoc(doc);
		// Runs even when the save failed, because saveDataSourceConfDoc only logs write errors.
		allDataSource.put(addItem.getId(), addItem);
	}

	@SuppressWarnings("unchecked")
	public void addDataSet(DataSet addItem) {
		Document doc = getDataSourceConfDoc();
		// 如果doc为空或者新增数据集为空，则不能进行新增
		if (doc == null || addItem == null) {
			throw new java.lang.IllegalArgumentException(
					"非法的参数：doc，新增数据集都不能为null！");
		}

		// 查找新增数据集的数据源节点
		Element dataSourceEl = selectElementById(doc,
				"/DataSources/DataSource", addItem.getDataSource().getId());
		// If the parent data source is not in the file, nothing is written and the map is left
		// unchanged, with no error.
		if (dataSourceEl != null) {
			Element dataSetsEl;
			// The DataSets container is created with the first set of a source.
			if (dataSourceEl.element("DataSets") != null) {
				dataSetsEl = dataSourceEl.element("DataSets");
			} else {
				dataSetsEl = dataSourceEl.addElement("DataSets");
			}

			Element dataSetEl = dataSetsEl.addElement("DataSet").addAttribute(
					"id", addItem.getId())
					.addAttribute("name", addItem.getName())
					.addAttribute("render", addItem.getRender());
			Element propertiesEl = dataSetEl.addElement("properties");
			Properties properties = addItem.getProperties();
			for (Iterator propIter = properties.keySet().iterator(); propIter
					.hasNext();) {
				String propKey = (String) propIter.next();
				propertiesEl.addElement("property").addAttribute("key", propKey)
						.addText(properties.getProperty(propKey, ""));
			}

			// Each structure is written with all four property elements, using empty text where
			// the field value is null or empty, so createDataSource later reads them back as empty
			// strings.
			Element structuresEl = dataSetEl.addElement("structures");
			Map<String, DataField> structures = addItem.getDataField();
			for (Iterator strucIter = structures.keySet().iterator(); strucIter
					.hasNext();) {
				String struKey = (String) strucIter.next();
				DataField field = structures.get(struKey);
				Element strucEl = structuresEl.addElement("structure");
				if (!"".equals(null2Blank(field.getColumnIndex()))) {
					strucEl.addElement("property").addAttribute("name",
							"columnIndex").addText(field.getColumnIndex());
				} else {
					strucEl.addElement("property").addAttribute("name",
							"columnIndex").addText("");
				}
				if (!"".equals(null2Blank(field.getColumnName()))) {
					strucEl.addElement("property").addAttribute("name",
							"columnName").addText(field.getColumnName());
				} else {
					strucEl.addElement("property").addAttribute("name",
							"columnName").addText("");
				}
				if (!"".equals(null2Blank(field.getDisplayName()))) {
					strucEl.addElement("property").addAttribute("name",
							"displayName").addText(field.getDisplayName());
				} else {
					strucEl.addElement("property").addAttribute("name",
							"displayName").addText("");
				}
				if (!"".equals(null2Blank(field.getDataType()))) {
					strucEl.addElement("property").addAttribute("name",
							"dataType").addText(field.getDataType());
				} else {
					strucEl.addElement("property").addAttribute("name",
							"dataType").addText("");
				}
			}

			// 将新增数据集保存至配置文件, 并保存到数据集管理工具类
			saveDataSourceConfDoc(doc);
			allDataSet.put(addItem.getId(), addItem);
		}
	}

	/**
	 * The id is required; name and type are overwritten only when non-empty, while properties are
	 * always replaced as a whole. An id absent from the file leaves file and map untouched.
	 */
	public void updateDataSource(DataSource updateItem) {
		Document doc = this.getDataSourceConfDoc();
		if (doc == null || updateItem == null
				|| "".equals(null2Blank(updateItem.getId()))) {
			throw new java.lang.IllegalArgumentException(
					"非法的参数：doc 和更新数据源都不能为null！");
		}

		Element dataSourceEl = selectElementById(doc,
				"/DataSources/DataSource", updateItem.getId());
		if (dataSourceEl != null) {

			if (!"".equals(null2Blank(updateItem.getName()))) {
				dataSourceEl.setAttributeValue("name", updateItem.getName());
			}
			if (!"".equals(null2Blank(updateItem.getType()))) {
				dataSourceEl.setAttributeValue("type", updateItem.getType());
			}

			// Removing and rebuilding the properties element drops any key that is missing from
			// updateItem.
			dataSourceEl.remove(dataSourceEl.element("properties"));
			Element propertiesEl = dataSourceEl.addElement("properties");
			Properties properties = updateItem.getProperties();
			for (Iterator propIter = properties.keySet().iterator(); propIter
					.hasNext();) {
				String propKey = (String) propIter.next();
				propertiesEl.addElement("property").addAttribute("key", propKey)
						.addText(properties.getProperty(propKey, ""));
			}
			saveDataSourceConfDoc(doc);
			// The map now holds the passed object, while data sets loaded earlier still reference
			// the DataSource object they were built with.
			allDataSource.put(updateItem.getId(), updateItem);
		}
	}

	/**
	 * Only name, properties and structures are rewritten; the render attribute in the file keeps
	 * its value.
	 */
	public void updateDataSet(DataSet updateItem) {
		Document doc = getDataSourceConfDoc();
		if (doc == null || updateItem == null
				|| "".equals(null2Blank(updateItem.getId()))) {
			throw new java.lang.IllegalArgumentException(
					"非法的参数：doc 和更新数据集都不能为null！");
		}

		// The path spans every data source, and selectSingleNode takes the first DataSet with this
		// id in document order.
		Element dataSetEl = selectElementById(doc,
				"/DataSources/DataSource/DataSets/DataSet", updateItem.getId());
		if (dataSetEl != null) {
			if (!"".equals(null2Blank(updateItem.getName()))) {
				dataSetEl.setAttributeValue("name", updateItem.getName());
			}
			dataSetEl.remove(dataSetEl.element("properties"));
			Element propertiesEl = dataSetEl.addElement("properties");
			Properties properties = updateItem.getProperties();
			for (Iterator propIter = properties.keySet().iterator(); propIter
					.hasNext();) {
				String propKey = (String) propIter.next();
				propertiesEl.addElement("property").addAttribute("key", propKey)
						.addText(properties.getProperty(propKey, ""));
			}

			dataSetEl.remove(dataSetEl.element("structures"));
			Element structuresEl = dataSetEl.addElement("structures");
			Map<String, DataField> structures = updateItem.getDataField();
			for (Iterator strucIter = structures.keySet().iterator(); strucIter
					.hasNext();) {
				String struKey = (String) strucIter.next();
				DataField field = structures.get(struKey);
				Element strucEl = structuresEl.addElement("structure");
				if (!"".equals(null2Blank(field.getColumnIndex()))) {
					strucEl.addElement("property").addAttribute("name",
							"columnIndex").addText(field.getColumnIndex());
				} else {
					strucEl.addElement("property").addAttribute("name",
							"columnIndex").addText("");
				}
				if (!"".equals(null2Blank(field.getColumnName()))) {
					strucEl.addElement("property").addAttribute("name",
							"columnName").addText(field.getColumnName());
				} else {
					strucEl.addElement("property").addAttribute("name",
							"columnName").addText("");
				}
				if (!"".equals(null2Blank(field.getDisplayName()))) {
					strucEl.addElement("property").addAttribute("name",
							"displayName").addText(field.getDisplayName());
				} else {
					strucEl.addElement("property").addAttribute("name",
							"displayName").addText("");
				}
				if (!"".equals(null2Blank(field.getDataType()))) {
					strucEl.addElement("property").addAttribute("name",
							"dataType").addText(field.getDataType());
				} else {
					strucEl.addElement("property").addAttribute("name",
							"dataType").addText("");
				}
			}

			saveDataSourceConfDoc(doc);
			allDataSet.put(updateItem.getId(), updateItem);
		}
	}

	/**
	 * Removes the element and its nested DataSets from the file, saves, then drops the source and
	 * every cached set whose parent source has the same id.
	 */
	public void deleteDataSource(String id) {
		Document doc = getDataSourceConfDoc();
		if (doc == null || "".equals(null2Blank(id))) {
			throw new java.lang.IllegalArgumentException(
					"非法的参数：doc 和删除的数据源ID都不能为空！");
		}

		// 删除数据源节点
		Element dataSourceEl = selectElementById(doc,
				"/DataSources/DataSource", id);
		doc.getRootElement().remove(dataSourceEl);

		saveDataSourceConfDoc(doc);
		allDataSource.remove(id);
		// 删除该数据源下的所有数据集
		for (Iterator setIter = allDataSet.keySet().iterator(); setIter
				.hasNext();) {
			String setKey = (String) setIter.next();
			DataSet set = allDataSet.get(setKey);
			// Sets are matched through their parent's id, not by looking at the XML.
			if (id.equals(set.getDataSource().getId())) {
				setIter.remove();
				allDataSet.remove(setKey);
			}
		}
	}

	/**
	 * A set's element is removed from its DataSets parent, which stays in the file even when it
	 * becomes empty.
	 */
	public void deleteDataSet(String id) {
		Document doc = getDataSourceConfDoc();
		if (doc == null || "".equals(null2Blank(id))) {
			throw new java.lang.IllegalArgumentException(
					"非法的参数：doc 和删除的数据集ID都不能为空！");
		}

		// 删除数据集节点
		Element dataSetEl = selectElementById(doc,
				"/DataSources/DataSource/DataSets/DataSet", id);

		dataSetEl.getParent().remove(dataSetEl);

		saveDataSourceConfDoc(doc);
		allDataSet.remove(id);
	}

	// binds the id as an XPath variable instead of concatenating it
	private static Element selectElementById(Document doc, String path, String id) {
		// For example, path "/DataSources/DataSource" with id "ds1" gives
		// "/DataSources/DataSource[@id=$id]", and $id is bound to "ds1" when the expression is
		// evaluated.
		XPath xpath = doc.createXPath(path + "[@id=$id]");
		SimpleVariableContext variables = new SimpleVariableContext();
		variables.setVariableValue("id", id);
		xpath.setVariableContext(variables);
		return (Element) xpath.selectSingleNode(doc);
	}

	/**
	 * Reads the file fresh on every call, so each mutation edits the current file content rather
	 * than a cached DOM. A missing file, an IO error and a parse failure all end in a null return,
	 * which the mutating methods turn into IllegalArgumentException.
	 */
	private Document getDataSourceConfDoc() {
		Document dataSourceConfDoc = null;
		try {
			dataSourceConfDoc = XmlProcessHelper.read(dataSourceConfigFile,
					false);
		} catch (IOException e) {
			logger.error("读取文件（" + dataSourceConfigFile.getPath() + "）出现IO异常。");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		} catch (DocumentException e) {
			// A missing file shows up as a DocumentException whose cause is FileNotFoundException;
			// it is logged as an error, other parse failures only as a warning.
			if (e.getCause() instanceof java.io.FileNotFoundException) {
				logger.error("读取文件（" + dataSourceConfigFile.getPath()
						+ "）失败，该文件不存在。");
				if (logger.isDebugEnabled()) {
					logger.debug("", e);
				}
				return null;
			} else {
				logger.warn("解析文件（" + dataSourceConfigFile.getPath()
						+ "）失败，文件可能已经被破坏！");
				if (logger.isDebugEnabled()) {
					logger.debug("", e);
				}
			}
		}
		return dataSourceConfDoc;
	}

	/**
	 * Write failures are logged and not rethrown, so callers continue and update their maps either
	 * way.
	 */
	private void saveDataSourceConfDoc(Document saveDoc) {
		try {
			XmlProcessHelper.write(dataSourceConfigFile, saveDoc);
		} catch (FileNotFoundException e) {
			if (logger.isWarnEnabled()) {
				logger.warn("保存数据源配置文件失败。文件不存在："
						+ dataSourceConfigFile.getAbsolutePath());
			}
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		} catch (IOException e) {
			if (logger.isWarnEnabled()) {
				logger.warn("保存数据源配置文件失败，出现IO异常。文件路径："
						+ dataSourceConfigFile.getAbsolutePath());
			}
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}
	}

	/**
	 * Lets the "".equals checks treat null and empty strings alike.
	 */
	private static String null2Blank(String value) {
		return value == null ? "" : value;
	}
}
