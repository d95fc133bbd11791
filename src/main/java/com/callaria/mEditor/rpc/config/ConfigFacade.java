/*
 * Reads and edits the model builder's project configuration XML under the work.dir directory, and
 * stores uploaded stencil and view files beside it. Getters read the file fresh on every call and
 * return one section as XML text, or null when the section is missing or reading fails. Each
 * editing method runs the same cycle: read the whole document, change the dom4j tree in memory,
 * then write the whole document back through XmlProcessHelper. The file on disk is therefore the
 * only state shared between calls. Style template calls skip the file and go to the configurer
 * obtained from ConfigManager.
 */
package com.callaria.mEditor.rpc.config;

import com.callaria.common.xml.helper.XmlProcessHelper;
import com.callaria.live.config.ConfigManager;
import com.callaria.live.config.entity.Behavior;
import com.callaria.live.config.entity.BehaviorParam;
import com.callaria.live.config.impl.StyleTemplateConfiger;
import com.callaria.live.expression.entity.BSHExpression;
import com.callaria.mEditor.rpc.config.entity.Filter;
import com.callaria.mEditor.rpc.config.entity.Param;
import com.callaria.mEditor.rpc.config.entity.Style;
import com.callaria.mEditor.rpc.config.entity.UserInterfaceRule;
import com.callaria.mEditor.rpc.stencil.entity.Stencil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.XPath;
import org.dom4j.tree.BaseElement;
import org.jaxen.SimpleVariableContext;

public class ConfigFacade {
	private static final Log logger = LogFactory.getLog(ConfigFacade.class);

	/**
	 * Both paths are built once, at class load, from the work.dir system property, so setting that
	 * property later does not move them.
	 */
	private static File configFile = new File(System.getProperty("work.dir") == null ? ""
			: System.getProperty("work.dir") + "/conf/modelbuilder/project/config.xml");
	private static final File PROJECT_DIR = new File(System.getProperty("work.dir") == null ? ""
			: System.getProperty("work.dir") + "/conf/modelbuilder");

    /**
     * Taken from the ConfigManager singleton when an instance is created; only the instance
     * methods for style templates use it.
     */
    private StyleTemplateConfiger styleTemplateConfiger = ConfigManager.getInstance().getStyleTemplateConfiger();

	/**
	 * Returns the first node-state element anywhere in the document as XML text. A missing element
	 * and a read failure both give null, so callers cannot tell them apart.
	 */
	public static String getNodeStateConfig() {
		try {
			Document doc = XmlProcessHelper.read(configFile, false);
			List list = doc.selectNodes("//node-state");
			// The loop body returns on its first pass, so only the first match in document order
			// is ever used.
			for (Iterator iter = list.iterator(); iter.hasNext();) {
				Element ele = (Element) iter.next();
				return ele.asXML();
			}
		} catch (Exception e) {
			logger.warn("读取配置文件（" + configFile.getAbsolutePath() + "）异常。");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}
		return null;
	}

	public static String getPerfConfig() {
		try {
			Document doc = XmlProcessHelper.read(configFile, false);
			List list = doc.selectNodes("//perf");
			for (Iterator iter = list.iterator(); iter.hasNext();) {
				Element ele = (Element) iter.next();
				return ele.asXML();
			}
		} catch (Exception e) {
			logger.warn("读取配置文件（" + configFile.getAbsolutePath() + "）异常。");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}
		return null;
	}

	/**
	 * Returns the properties section as XML text, which addProp, editProperty and deleteProperty
	 * then change.
	 */
	public static String getProperties() {
		try {
			Document doc = XmlProcessHelper.read(configFile, false);
			List list = doc.selectNodes("//properties");
			for (Iterator iter = list.iterator(); iter.hasNext();) {
				Element ele = (Element) iter.next();
				return ele.asXML();
			}
		} catch (Exception e) {
			logger.warn("读取配置文件（" + configFile.getAbsolutePath() + "）异常。");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}
		return null;
	}

	/**
	 * Returns 0 when a property with the same key already exists, 1 after the file is written, and
	 * -1 when any exception is caught and logged.
	 */
	public static int addProp(String key, String name, List<String> list) {
		try {
			Document doc = XmlProcessHelper.read(configFile, false);
			Element property = new BaseElement("property");
			property.addAttribute("key", key);
			property.addAttribute("name", name);
			Element root = doc.getRootElement();
			Iterator<Element> iter = root.elementIterator();
			Element values = new BaseElement("values");
			while (iter.hasNext()) {
				Element el = iter.next();
				if (el.getName().equals("properties")) {
					Iterator<Element> iter2 = el.elementIterator();
					String keyvalue = "";
					while (iter2.hasNext()) {
						Element el2 = iter2.next();
						// Every child of properties must carry a key attribute; a child without
						// one throws here, and the call returns -1 without writing.
						keyvalue = el2.attribute("key").getValue();
						// The duplicate check is exact and case-sensitive, so "Color" and "color"
						// count as two different keys.
						if (keyvalue.equals(key)) {
							return 0;
						}
					}
					// Null and empty strings are skipped, so ["a", "", null] produces a single
					// value element with text "a".
					if (list != null && list.size() != 0) {
						for (String val : list) {
							if (val != null && !val.equals("")) {
								Element value = new BaseElement("value");
								value.addAttribute("text", val);
								values.add(value);
							}
						}
						if (values.attributes() != null)
							property.add(values);
					}
					// The property is appended even when it has no values element.
					el.add(property);
				}
			}
			// The file is rewritten and 1 is returned even when the root has no properties child,
			// in which case nothing was added.
			XmlProcessHelper.write(configFile, doc);
			return 1;
		} catch (Exception e) {
			logger.warn("增加属性[key : " + key + ", name : " + name + "]失败。");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
			return -1;
		}
	}

	// Binds the key as an XPath variable instead of concatenating it into the expression
	private static Node selectByKey(Element context, String expression, String key) {
		XPath xpath = DocumentHelper.createXPath(expression);
		SimpleVariableContext variables = new SimpleVariableContext();
		// String.valueOf turns a null key into the text "null"; the call returns the first
		// matching node in document order, or null.
		variables.setVariableValue("key", String.valueOf(key));
		xpath.setVariableContext(variables);
		return xpath.selectSingleNode(context);
	}

	/**
	 * Failures are only logged, so the caller gets no signal. Because the expression begins with
	 * //, the search covers the whole document, not only the properties element passed as context.
	 */
	public static void deleteProperty(String key) {
		try {
			Document doc = XmlProcessHelper.read(configFile, false);
			Element root = doc.getRootElement();
			Iterator<Element> iter = root.elementIterator();
			while (iter.hasNext()) {
				Element el = iter.next();
				if (el.getName().equals("properties")) {
					Element el2 = (Element) selectByKey(el, "//property[@key=$key]", key);
					el.remove(el2);
				}
			}
			XmlProcessHelper.write(configFile, doc);
		} catch (Exception e) {
			logger.warn("删除属性失败，key = " + key);
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}
	}

	/**
	 * Renames the property with the given key and replaces its whole values list; returns false
	 * when anything throws.
	 */
	public static boolean editProperty(String key, String name, List<String> list) {
		try {
			Document doc = XmlProcessHelper.read(configFile, false);
			Element property = new BaseElement("property");
			property.addAttribute("key", key);
			Element root = doc.getRootElement();
			Iterator<Element> iter = root.elementIterator();
			Element values = new BaseElement("values");
			while (iter.hasNext()) {
				Element el = iter.next();
				if (el.getName().equals("properties")) {
					Element el2 = (Element) selectByKey(el, "//property[@key=$key]", key);
					// The property must already exist and have a name attribute; otherwise this
					// throws, the file is left unwritten and false is returned.
					el2.attribute("name").setValue(name);
					Element el3 = (Element) selectByKey(el, "//property[@key=$key]//values", key);
					if (el3 != null) {
						el2.remove(el3);
					}
					// Unlike addProp, empty strings in the list are kept as value elements here.
					if (list != null && list.size() != 0) {
						for (String val : list) {
							Element value = new BaseElement("value");
							value.addAttribute("text", val);
							values.add(value);
						}
						if (values.attributes() != null)
							el2.add(values);
					}
				}
			}
			XmlProcessHelper.write(configFile, doc);
			return true;
		} catch (Exception e) {
			logger.warn("保存属性[key : " + key + ", name : " + name + "]失败");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
			return false;
		}
	}

	public static String getDataDecoratorConfig() {
		try {
			Document doc = XmlProcessHelper.read(configFile, false);
			List list = doc.selectNodes("//datadecorators");
			for (Iterator iter = list.iterator(); iter.hasNext();) {
				Element ele = (Element) iter.next();
				return ele.asXML();
			}
		} catch (Exception e) {
			logger.warn("获取//datadecorators节点失败。");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}
		return null;
	}

	public static String getInteractive() {
		try {
			Document doc = XmlProcessHelper.read(configFile, false);
			List list = doc.selectNodes("//userinterfaces");
			for (Iterator iter = list.iterator(); iter.hasNext();) {
				Element ele = (Element) iter.next();
				return ele.asXML();
			}
		} catch (Exception e) {
			logger.warn("获取//userinterfaces节点失败。");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}
		return null;
	}

	/**
	 * Joins each filter's string form with semicolons. Two filters printing as "a" and "b" give
	 * "a;b;", and the last character is then cut off to leave "a;b". A null or empty list gives
	 * null.
	 */
	private static String changeFilter(List<Filter> filter) {
		StringBuffer sb = new StringBuffer();
		if (filter != null && filter.size() != 0) {
			for (Filter fil : filter) {
				sb.append(fil + ";");
			}
			sb.deleteCharAt(sb.length() - 1);
			return sb.toString();
		}
		return null;
	}

	/**
	 * Builds a style element with id and name attributes, then a type child, then a params child
	 * holding one param (param-name, param-value) per entry. The params element is present even
	 * when the style has no params.
	 */
	private static Element addStyle(Style style) {
		if (style == null)
			return null;
		Element styleElement = new BaseElement("style");
		Element typeNode = new BaseElement("type");
		Element paramsElement = new BaseElement("params");

		typeNode.setText(style.getType());

		if (style.getParam() != null) {
			for (Param param : style.getParam()) {
				Element paramElement = new BaseElement("param");
				Element param_nameNode = new BaseElement("param-name");
				Element param_valueNode = new BaseElement("param-value");

				param_nameNode.addText(param.getName());
				param_valueNode.addText(param.getValue());

				paramElement.add(param_nameNode);
				paramElement.add(param_valueNode);

				paramsElement.add(paramElement);
			}
		}
		styleElement.addAttribute("id", style.getId());
		styleElement.addAttribute("name", style.getName());
		styleElement.add(typeNode);
		styleElement.add(paramsElement);
		return styleElement;
	}

	/**
	 * String concatenation turns a missing section into the literal text "null" inside the
	 * wrapper.
	 */
	public static String getProAndDecor() {
		return "<config>\n" + getProperties() + "\n" + getDataDecoratorConfig() + "\n" + "</config>";
	}

	public String getProAndUI() {
		return "<config>\n" + getProperties() + "\n" + getInteractive() + "\n" + "</config>";
	}

	/**
	 * The expression text goes into a CDATA section, so characters such as < and & are stored
	 * without escaping.
	 */
	private static Element addExp(BSHExpression exp) {
		if (exp == null)
			return null;
		Element expElement = new BaseElement("expression");
		expElement.addAttribute("id", exp.getId());
		expElement.addCDATA(exp.getExp());
		return expElement;
	}

	/**
	 * Builds a datadecorator element whose children come in this order: filter, expressions, then
	 * one style element per style.
	 */
	public static Boolean addDecorator(String id, String name, String desc, List<Filter> filter, List<Style> style, List<BSHExpression> expression) {
		try {
			Document doc = XmlProcessHelper.read(configFile, false);
			Element decorator = new BaseElement("datadecorator");
			// 创建表达式内部节点
			Element expsElement = new BaseElement("expressions");
			decorator.addAttribute("id", id);
			decorator.addAttribute("name", name);
			decorator.addAttribute("desc", desc);

			Element root = doc.getRootElement();
			Iterator<Element> iter = root.elementIterator();
			Element filt = new BaseElement("filter");
			Element sty = null;
			if (filter != null && filter.size() != 0) {
				filt.addText(changeFilter(filter));
			}
			// The filter child is always added and stays empty when no filters are given, because
			// editDecorator later expects to find it.
			decorator.add(filt);

			if (expression != null && expression.size() != 0) {
				for (BSHExpression expValue : expression) {
					expsElement.add(addExp(expValue));
				}
			}

			decorator.add(expsElement);
			if (style != null && style.size() != 0)
				for (Style styleValue : style) {
					sty = addStyle(styleValue);
					decorator.add(sty);
				}
			// The decorator is appended to each datadecorators child of the root; if there is
			// none, the unchanged file is still written and true is returned.
			while (iter.hasNext()) {
				Element el1 = iter.next();
				if (el1.getName().equals("datadecorators")) {
					el1.add(decorator);
				}
			}
			XmlProcessHelper.write(configFile, doc);
			return true;
		} catch (Exception e) {
			logger.warn("增加渲染规则[id : " + id + ", name : " + name + "]失败。");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
			return false;
		}
	}

	/**
	 * Finds the decorator with a matching id, then updates name and desc, rebuilds expressions and
	 * replaces every style. Returns false if any step throws.
	 */
	public static boolean editDecorator(String id, String name, String desc, List<Filter> filterList, List<Style> styleList,
			List<BSHExpression> expressionList) {
		try {
			Document doc = XmlProcessHelper.read(configFile, false);
			Element root = doc.getRootElement();
			Element datadecorators = root.element("datadecorators");
			Element expressions = new BaseElement("expressions");
			Element style = null;
			// Requires a datadecorators element under the root and an id attribute on each of its
			// children; otherwise the call throws and returns false.
			for (Iterator<Element> iter1 = datadecorators.elementIterator(); iter1.hasNext();) {
				Element datadecorator = iter1.next();
				if (datadecorator.attributeValue("id").equals(id)) {
					datadecorator.addAttribute("name", name);
					datadecorator.addAttribute("desc", desc);
					// 保存过滤器
					Element filter = datadecorator.element("filter");
					String filterValue = changeFilter(filterList);
					// A null or empty filter list leaves the existing filter text as it is; it
					// cannot be cleared this way.
					if (filterValue != null)
						filter.setText(filterValue);
					// 删除表达式
					datadecorator.remove(datadecorator.element("expressions"));
					// 添加表达式
					if (expressionList != null)
						for (BSHExpression exp : expressionList) {
							Element expression = new BaseElement("expression");
							expression.addAttribute("id", exp.getId());
							expression.addCDATA(exp.getExp());
							expressions.add(expression);
						}
					// The old expressions element was removed just above, so each decorator keeps
					// exactly one expressions child after the edit.
					datadecorator.add(expressions);
					// 删除样式
					while (datadecorator.element("style") != null)
						datadecorator.remove(datadecorator.element("style"));
					// 添加样式
					if (styleList != null)
						for (Style styleValue : styleList) {
							style = addStyle(styleValue);
							datadecorator.add(style);
						}
				}
			}
			XmlProcessHelper.write(configFile, doc);
			return true;
		} catch (Exception e) {
			logger.warn("保存渲染规则[id : " + id + ", name : " + name + "]失败。");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
			return false;
		}
	}

	/**
	 * Appends a userinterface element with triger, filter and an optional behaviors child to the
	 * userinterfaces section, which must already exist.
	 */
	public boolean addUIRule(UserInterfaceRule ui) {
		try {
			Document doc = XmlProcessHelper.read(configFile, false);
			Element root = doc.getRootElement();
			Element userinterfaces = root.element("userinterfaces");
			Element userinterface = new BaseElement("userinterface");
			userinterface.addAttribute("id", ui.getId());
			userinterface.addAttribute("name", ui.getName());
			userinterface.addAttribute("desc", ui.getDesc());
			Element triger = new BaseElement("triger");
			Element filter = new BaseElement("filter");
			triger.addText(ui.getTrigerEnglish());
			filter.addText(ui.getFilterFormat());
			userinterface.add(triger);
			userinterface.add(filter);
			Element behaviors = getBehavior(ui.getBehaviorList());
			if (behaviors != null)
				userinterface.add(behaviors);
			userinterfaces.add(userinterface);
			XmlProcessHelper.write(configFile, doc);
			return true;
		} catch (Exception e) {
			logger.warn("添加交互规则 " + ui.getName() + " 失败。");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
			return false;
		}
	}

	/**
	 * Updates the rule whose id matches. The behaviors child is removed and rebuilt from the new
	 * list, so passing a null list leaves the rule with none.
	 */
	public boolean editUIRule(UserInterfaceRule ui) {
		try {
			Document doc = XmlProcessHelper.read(configFile, false);
			Element root = doc.getRootElement();
			Element userinterfaces = root.element("userinterfaces");
			// 搜索对象集合对应于节点
			Element userinterface = null;
			for (Iterator<Element> iter1 = userinterfaces.elementIterator(); iter1.hasNext();) {
				userinterface = iter1.next();
				// Every userinterface child needs an id attribute; a missing one throws, and the
				// call returns false.
				if (userinterface.attributeValue("id").equals(ui.getId())) {
					userinterface.addAttribute("name", ui.getName());
					userinterface.addAttribute("desc", ui.getDesc());
					userinterface.element("triger").setText(ui.getTrigerEnglish());
					userinterface.element("filter").setText(ui.getFilterFormat());
					userinterface.remove(userinterface.element("behaviors"));
					Element behaviors = getBehavior(ui.getBehaviorList());
					if (behaviors != null)
						userinterface.add(behaviors);
				}
			}
			XmlProcessHelper.write(configFile, doc);
			return true;
		} catch (Exception e) {
			logger.warn("保存交互规则" + ui.getName() + "失败。");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
			return false;
		}
	}
	
	/**
	 * Throws when the canonical form of file does not lie under dir. Canonical paths resolve "..",
	 * so "stencil/../config.xml" resolves outside and is rejected.
	 */
	private static void checkInside(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		// The trailing separator stops a sibling such as /x/stencil2 from passing as inside
		// /x/stencil.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!target.startsWith(prefix))
			throw new IOException("Path is outside of " + base + ": " + target);
	}

	/**
	 * Writes each stencil's bytes under the stencil directory and overwrites any existing file.
	 * Returns false for a null or empty list, or on the first IO failure.
	 */
	public boolean uploadStencil(List<Stencil> stencils) {
		if (stencils == null || stencils.size() == 0)
			return false;
		for (Stencil stencil : stencils) {
			File file = new File(PROJECT_DIR + "/stencil/" + stencil.getFile());
			try {
				checkInside(new File(PROJECT_DIR + "/stencil/"), file);
				// Missing parent directories are created, so a stencil name may include
				// subfolders.
				if (!file.exists()) {
					if (file.getParentFile() != null)
						file.getParentFile().mkdirs();
					file.createNewFile();
				}
				FileOutputStream fos = new FileOutputStream(file);
				try {
					fos.write(stencil.getFileContent());
				} finally {
					fos.close();
				}
			} catch (IOException e) {
				logger.warn("文件上传出现IO异常，文件路径：" + file.getAbsolutePath());
				if (logger.isDebugEnabled()) {
					logger.debug("", e);
				}
				// Stencils written before the failing one stay on disk; the ones after it are not
				// attempted.
				return false;
			}
		}
		return true;
	}

	/**
	 * Decodes the bytes as text and stores them as UTF-8 under the project directory, overwriting
	 * any file with that name.
	 */
	public boolean uploadView(byte[] bytes, String fileName) {
		File file = new File(PROJECT_DIR + "/project/" + fileName);
		try {
			checkInside(new File(PROJECT_DIR + "/project/"), file);
			FileOutputStream fos = new FileOutputStream(file);
			try {
			String context = new String(bytes, "UTF-8");
			String context2 = new String(bytes, "GBK");
			// The shorter decoding wins. Two three-byte UTF-8 characters (6 bytes) give 2
			// characters as UTF-8 but about 3 as GBK, so UTF-8 is kept. Pure ASCII gives equal
			// lengths, and a tie also keeps UTF-8.
			if (context.length() > context2.length())
				context = context2;
			OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
			osw.write(context);
			osw.close();
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			logger.warn("文件上传出现IO异常。文件路径：" + file.getAbsolutePath());
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
			return false;
		}
		return true;
	}

	/**
	 * This and the following template methods only delegate to the configurer and never touch
	 * configFile.
	 */
	public String getShapeStyleTemplate() {
		return styleTemplateConfiger.getAllShape();
	}

	public String getEdgeStyleTemplate() {
		return styleTemplateConfiger.getAllEdge();
	}

	public String getFontStyleTemplate() {
		return styleTemplateConfiger.getAllFont();
	}

	public String getPanelStyleTemplate() {
		return styleTemplateConfiger.getAllPanel();
	}

	public void addShapeStyleTemplate(String id, String styleTemplateXml) {
		styleTemplateConfiger.addShape(id, styleTemplateXml);
	}

	public void addEdgeStyleTemplate(String id, String styleTemplateXml) {
		styleTemplateConfiger.addEdge(id, styleTemplateXml);
	}

	public void addFontStyleTemplate(String id, String styleTemplateXml) {
		styleTemplateConfiger.addFont(id, styleTemplateXml);
	}

	public void addPanelStyleTemplate(String id, String styleTemplateXml) {
		styleTemplateConfiger.addPanel(id, styleTemplateXml);
	}

	public void removeShapeStyleTemplateById(String id) {
		styleTemplateConfiger.deleteShape(id);
	}

	public void removeEdgeStyleTemplateById(String id) {
		styleTemplateConfiger.deleteEdge(id);
	}

	public void removeFontStyleTemplateById(String id) {
		styleTemplateConfiger.deleteFont(id);
	}

	public void removePanelStyleTemplateById(String id) {
		styleTemplateConfiger.deletePanel(id);
	}

	/**
	 * Builds a behaviors element with one behavior (behavior-type plus optional params) per entry.
	 * A null list returns null, so callers add nothing; an empty list returns an empty behaviors
	 * element.
	 */
	private Element getBehavior(List<Behavior> behaviorList) {
		Element behaviors = null;
		if (behaviorList != null) {
			behaviors = new BaseElement("behaviors");
			Element behavior = null;
			for (Behavior be : behaviorList) {
				behavior = new BaseElement("behavior");
				Element btype = new BaseElement("behavior-type");
				btype.addText(be.getType());
				behavior.add(btype);
				// The params element is omitted when a behavior has null params, but kept and
				// empty when the list is empty.
				if (be.getParams() != null) {
					Element bparams = new BaseElement("params");
					Element bparam = null;
					for (BehaviorParam bp : be.getParams()) {
						bparam = new BaseElement("param");
						Element bpname = new BaseElement("param-name");
						Element bpvalue = new BaseElement("param-value");
						bpname.addText(bp.getName());
						bpvalue.addText(bp.getValue());
						bparam.add(bpname);
						bparam.add(bpvalue);
						bparams.add(bparam);
					}
					behavior.add(bparams);
				}
				behaviors.add(behavior);
			}
		}
		return behaviors;
	}
}
