/*
 * Keeps two dom4j documents in static fields, one read from the project configuration file and one
 * from the template file, and edits their project and view elements in memory. The no-argument
 * getters load a document on first use, while every node method picks one of the two through the
 * boolean overload of getProjectDoc, which does not load. Changes stay in memory until
 * saveProjectDoc writes the chosen tree back to its file. Elements are found by XPath on their id
 * attribute, with each id quoted by xpathLiteral, and parse2Project, parse2View and parse2Views
 * turn elements into entity objects.
 */
package com.callaria.live.project.manager;

import com.callaria.common.xml.helper.XmlProcessHelper;
import com.callaria.live.project.entity.Project;
import com.callaria.live.project.entity.ProjectFileConstant;
import com.callaria.live.project.entity.View;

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

public class ProjectProcessHelper {
	private static final File CONF_FILE = ProjectFileConstant.FILE_CONF_FILE;
	private static final File CONF_TEMPLATE_FILE = ProjectFileConstant.FILE_CONF_TEMPLATE_FILE;

	private static final Log logger = LogFactory.getLog(ProjectProcessHelper.class);;
	/**
	 * Assigned only when a read succeeds, so it stays null after a failed first read, and the
	 * no-argument getter tries again on each later call.
	 */
	private static Document projectDoc;
	private static Document projectTemplateDoc;

	/**
	 * Read errors are only logged, never thrown, so callers learn of a failure only through a null
	 * document.
	 */
	public static void initDocument() {
		try {
			projectDoc = XmlProcessHelper.read(CONF_FILE, false);
		} catch (IOException e) {
			if (logger.isWarnEnabled())
				logger.warn("读取工程文件（" + CONF_FILE.getPath() + "）出现IO异常。");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		} catch (DocumentException e) {
			if (e.getCause() instanceof FileNotFoundException) {
				if (logger.isWarnEnabled())
					logger.warn("读取工程文件（" + CONF_FILE.getPath() + "）失败，该文件不存在。");
				if (logger.isDebugEnabled())
					logger.debug("", e);
			}
			if (logger.isWarnEnabled())
				logger.warn("解析工程文件（" + CONF_FILE.getPath() + "）失败，文件可能已经被破坏！");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}
	}

	public static void initTemplateDocument() {
		try {
			projectTemplateDoc = XmlProcessHelper.read(CONF_TEMPLATE_FILE, false);
		} catch (IOException e) {
			if (logger.isWarnEnabled())
				logger.warn("读取工程文件（" + CONF_TEMPLATE_FILE.getPath() + "）出现IO异常。");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		} catch (DocumentException e) {
			if (e.getCause() instanceof FileNotFoundException) {
				if (logger.isWarnEnabled())
					logger.warn("读取工程文件（" + CONF_TEMPLATE_FILE.getPath() + "）失败，该文件不存在。");
				if (logger.isDebugEnabled())
					logger.debug("", e);
			}
			if (logger.isWarnEnabled())
				logger.warn("解析工程文件失败，文件可能已经被破坏！");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}
	}

	public static Document getProjectDoc() {
		if (projectDoc == null)
			initDocument();
		return projectDoc;
	}

	public static Document getTemplateProjectDoc() {
		if (projectTemplateDoc == null)
			initTemplateDocument();
		return projectTemplateDoc;
	}

	/**
	 * Returns the field as it is and never loads it, so the node methods below see null, and most
	 * of them throw IllegalArgumentException, unless a loading getter or initDocument ran first.
	 */
	public static Document getProjectDoc(boolean isTemplate) {
		if (isTemplate)
			return projectTemplateDoc;
		else
			return projectDoc;
	}

	/**
	 * Writes the whole in-memory tree; IO failures are logged and not reported to the caller.
	 */
	public static void saveProjectDoc() {
		try {
			XmlProcessHelper.write(CONF_FILE, projectDoc);
		} catch (FileNotFoundException e) {
			if (logger.isWarnEnabled())
				logger.warn("保存工程配置文件失败。文件不存在：" + CONF_FILE.getAbsolutePath());
			if (logger.isDebugEnabled())
				logger.debug("", e);
		} catch (IOException e) {
			if (logger.isWarnEnabled())
				logger.warn("保存工程配置文件失败，出现IO异常。文件路径：" + CONF_FILE.getAbsolutePath());
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}
	}

	public static void saveTemplateProjectDoc() {
		try {
			XmlProcessHelper.write(CONF_TEMPLATE_FILE, projectTemplateDoc);
		} catch (FileNotFoundException e) {
			if (logger.isWarnEnabled())
				logger.warn("保存模板工程配置文件失败。文件不存在：" + CONF_TEMPLATE_FILE.getAbsolutePath());
			if (logger.isDebugEnabled())
				logger.debug("", e);
		} catch (IOException e) {
			if (logger.isWarnEnabled())
				logger.warn("保存模板工程配置文件失败，出现IO异常。文件路径：" + CONF_TEMPLATE_FILE.getAbsolutePath());
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}
	}

	public static void saveProjectDoc(boolean isTemplate) {
		if (isTemplate)
			saveTemplateProjectDoc();
		else
			saveProjectDoc();
	}

	/**
	 * 更改视图父节点
	 * 
	 * @param newView
	 * @param oldView
	 */
	public static boolean changeViewParent(View newView, View oldView) {
		// Exceptions thrown inside the block, including one when no view has the given id, end in
		// a false result with no change made.
		try {
			Document doc = getProjectDoc(newView.getIsTemplate());
			Element el = (Element) doc.selectSingleNode("/projects/project//view[@id=" + xpathLiteral(newView.getId()) + "]");
			Element parentNode = null;
			// A view with no parent, or whose parent has a blank id, is moved directly under its
			// project element.
			if (newView.getParent() != null && !"".equals(null2Blank(newView.getParent().getId()))) {
				parentNode = (Element) doc.selectSingleNode("/projects/project//view[@id=" + xpathLiteral(newView.getParent().getId()) + "]");
			} else {
				parentNode = (Element) doc.selectSingleNode("/projects/project[@id=" + xpathLiteral(newView.getProjectId()) + "]");
			}
			if (parentNode == null)
				return false;
			// The element is detached from its old parent before being added, so it ends up in one
			// place in the tree.
			el.getParent().remove(el);
			parentNode.add(el);
			return true;
		} catch (Exception e) {
			logger.warn("更改视图父节点出现异常。");
			if (logger.isDebugEnabled())
				logger.debug("", e);
			return false;
		}
	}

	/**
	 * 添加工程节点
	 * 
	 * @param project
	 *            被添加的工程节点
	 */
	public static void addProjectNode(Project project) {
		Document doc = getProjectDoc(project.getIsTemplate());
		if (doc == null || project == null)
			throw new IllegalArgumentException("非法的参数：doc 和 project 都不能为null！");
		// Appended as the last child of the root; no check is made for an existing project with
		// the same id.
		Element el = doc.getRootElement().addElement("project");
		el.addAttribute("id", project.getId()).addAttribute("name", project.getName());
		el.addAttribute("visible", String.valueOf(project.isVisible()));
		el.addAttribute("template", String.valueOf(project.getIsTemplate()));
	}

	/**
	 * 获取工程节点
	 * 
	 * @param projectId
	 * @param includeViews
	 *            是否包括工程下的视图
	 */
	public static Project getProjectNode(String projectId, boolean includeViews, boolean isTemplate) {
		Document doc = getProjectDoc(isTemplate);
		if (doc == null || projectId == null || "".equals(projectId))
			throw new IllegalArgumentException("非法的参数：doc 和 projectId 都不能为null！");
		// Only project elements that are direct children of the projects root match.
		Element el = (Element) doc.selectSingleNode("/projects/project[@id=" + xpathLiteral(projectId) + "]");
		if (el == null)
			return null;
		Project project = parse2Project(el);
		if (includeViews) {
			// Views are parsed recursively, so the returned project carries the whole view tree
			// under it.
			project.setViewList(parse2Views(project.getId(), null, el.elements("view")));
		}
		return project;
	}

	/**
	 * 更新工程节点
	 * 
	 * @param project
	 */
	public static void updateProjectNode(Project project) {
		Document doc = getProjectDoc(project.getIsTemplate());
		if (doc == null || project == null)
			throw new IllegalArgumentException("非法的参数：doc 和 project 都不能为null！");
		Element el = (Element) doc.selectSingleNode("/projects/project[@id=" + xpathLiteral(project.getId()) + "]");
		// An unknown project id is ignored without any error.
		if (el == null)
			return;
		// Only name and visible are rewritten; the id and template attributes keep their stored
		// values.
		el.addAttribute("name", project.getName());
		el.addAttribute("visible", String.valueOf(project.isVisible()));
	}

	/**
	 * 删除工程节点
	 * 
	 * @param nodeId
	 * @return 被删除的节点
	 */
	public static Element deleteProjectNode(String nodeId, boolean isTemplate) {
		Document doc = getProjectDoc(isTemplate);
		if (doc == null || nodeId == null || "".equals(nodeId)) {
			throw new IllegalArgumentException("非法的参数：doc 和 nodeId 的值必须指定！");
		}
		Element el = (Element) doc.selectSingleNode("/projects/project[@id=" + xpathLiteral(nodeId) + "]");
		if (el != null) {
			el.getParent().remove(el);
			return el;
		} else {
			return null;
		}
	}

	/**
	 * 添加视图节点
	 * 
	 * @param view
	 *            被添加的视图
	 * @return 成功返回true，错误返回false
	 */
	public static boolean addViewNode(View view, boolean isTemplate) {
		Document doc = getProjectDoc(isTemplate);
		if (doc == null || view == null)
			throw new IllegalArgumentException("非法的参数：doc 和 view 都不能为null！");
		if (view.getProjectId() == null || "".equals(view.getProjectId()))
			throw new IllegalArgumentException("非法的参数：视图的所属工程ID必须指定！");
		Element projectNode = (Element) doc.selectSingleNode("/projects/project[@id=" + xpathLiteral(view.getProjectId()) + "]");
		if (projectNode == null)
			return false;
		Element parentNode = projectNode;
		if (view.getParent() != null) {
			// The path is absolute, so it searches every project in the document and not only
			// projectNode; the parent id must be unique across all of them.
			List nodes = projectNode.selectNodes("/projects/project//view[@id=" + xpathLiteral(view.getParent().getId()) + "]");
			// Zero or several matching parents both return false and add nothing.
			if (nodes.size() != 1)
				return false;
			parentNode = ((Element) nodes.get(0));
		}
		Element viewNode = parentNode.addElement("view");
		viewNode.addAttribute("id", view.getId()).addAttribute("name", view.getName());
		// A null graphId is stored as an empty attribute so that the attribute is always present.
		viewNode.addAttribute("graphId", null2Blank(view.getGraphId()));
		viewNode.addAttribute("template", String.valueOf(view.isTemplate()));
		viewNode.addAttribute("visible", String.valueOf(view.isVisible()));
		viewNode.addAttribute("icon", view.getIcon());
		return true;

	}

	/**
	 * 在文件树中获取指定视图
	 * 
	 * @param viewId
	 * @param includeChildren
	 *            是否包含子视图
	 */
	public static View getViewNode(String viewId, boolean includeChildren, boolean isTemplate) {
		Document doc = getProjectDoc(isTemplate);
		if (doc == null || viewId == null || "".equals(viewId)) {
			throw new IllegalArgumentException("非法的参数：doc 和 viewId 的值必须指定！");
		}
		List nodes = doc.selectNodes("/projects/project//view[@id=" + xpathLiteral(viewId) + "]");
		// The view is returned only when exactly one element has the id; duplicates give null,
		// just as a missing id does.
		if (nodes == null || nodes.size() != 1)
			return null;
		Element el = (Element) nodes.get(0);
		// The project id is read from the nearest enclosing project element, because views can be
		// nested at any depth.
		String projectId = getProjectNodeForView(el).attributeValue("id");
		View view = parse2View(el);
		view.setProjectId(projectId);
		if (includeChildren)
			view.setChildren(parse2Views(projectId, view, el.elements("view")));
		return view;
	}

	private static Element getProjectNodeForView(Element viewNode) {
		Element parent = viewNode.getParent();
		// Climbs one level per call through the parent view elements until it reaches an element
		// named project, compared without regard to case.
		if (!parent.getName().equalsIgnoreCase("project")) {
			parent = getProjectNodeForView(parent);
		}
		return parent;
	}

	/**
	 * 更新视图节点
	 * 
	 * @param view
	 */
	public static void updateViewNode(View view) {
		Document doc = getProjectDoc(view.getIsTemplate());
		if (doc == null || view == null) {
			throw new IllegalArgumentException("非法的参数：doc 和 view 的值必须指定！");
		}
		List nodes = doc.selectNodes("/projects/project//view[@id=" + xpathLiteral(view.getId()) + "]");
		// If the id matches zero or several elements, nothing is updated.
		if (nodes != null && nodes.size() == 1) {
			Element el = (Element) nodes.get(0);
			// A null or blank id, name, graphId or icon leaves that attribute unchanged; visible
			// and template are always overwritten.
			if (!"".equals(null2Blank(view.getId())))
				el.addAttribute("id", view.getId());
			if (!"".equals(null2Blank(view.getName())))
				el.addAttribute("name", view.getName());
			if (!"".equals(null2Blank(view.getGraphId())))
				el.addAttribute("graphId", view.getGraphId());
			if (!"".equals(null2Blank(view.getIcon())))
				el.addAttribute("icon", view.getIcon());
			el.addAttribute("visible", String.valueOf(view.isVisible()));
			el.addAttribute("template", String.valueOf(view.isTemplate()));
		}
	}

	/**
	 * 更新视图节点的ID
	 * 
	 * @param oldId
	 *            旧 ID
	 * @param newId
	 *            最新 ID
	 */
	public static void updateViewNodeId(String oldId, String newId, boolean isTemplate) {
		Document doc = getProjectDoc(isTemplate);
		if (doc == null || oldId == null || newId == null) {
			throw new IllegalArgumentException("非法的参数：doc 和 view 的值必须指定！");
		}
		List nodes = doc.selectNodes("/projects/project//view[@id=" + xpathLiteral(oldId) + "]");
		if (nodes != null && nodes.size() == 1) {
			Element el = (Element) nodes.get(0);
			// A blank new id leaves the element unchanged, as does an old id that does not match
			// exactly one element.
			if (!"".equals(null2Blank(newId)))
				el.addAttribute("id", newId);
		}
	}

	/**
	 * 删除视图节点
	 * 
	 * @param viewId
	 * @return 删除的视图，如果无删除，则返回null
	 */
	public static Element deleteViewNode(String viewId, boolean isTemplate) {
		Document doc = getProjectDoc(isTemplate);
		if (doc == null || viewId == null || "".equals(viewId)) {
			throw new IllegalArgumentException("非法的参数：doc 和 viewId 的值必须指定！");
		}
		List nodes = doc.selectNodes("/projects/project//view[@id=" + xpathLiteral(viewId) + "]");
		// With duplicate ids nothing is removed and null is returned; the removed element comes
		// back detached along with its nested views.
		if (nodes != null && nodes.size() == 1) {
			Element el = (Element) nodes.get(0);
			el.getParent().remove(el);
			return el;
		} else {
			return null;
		}
	}

	public static Project parse2Project(Element el) {
		Project project = new Project();
		project.setId(el.attributeValue("id"));
		project.setName(el.attributeValue("name"));
		String visible = el.attributeValue("visible");
		String template = el.attributeValue("template");
		// A missing or blank visible attribute counts as visible; any other value except exactly
		// "false" counts as visible too, so "False" gives true.
		project.setVisible(visible != null && !visible.trim().equals("") ? !visible.equals("false") : true);
		// Only the exact value "true" marks a template; a missing attribute gives false.
		project.setIsTemplate("true".equals(template));
		return project;
	}

	public static View parse2View(Element el) {
		View view = new View();
		view.setId(el.attributeValue("id"));
		view.setName(el.attributeValue("name"));
		view.setGraphId(el.attributeValue("graphId"));
		view.setParent(null);
		view.setProjectId(null);
		String template = el.attributeValue("template");
		view.setIsTemplate((template != null && !template.trim().equals("") ? template.equals("true") : false));
		String visible = el.attributeValue("visible");
		view.setVisible((visible != null && !visible.trim().equals("") ? !visible.equals("false") : true));
		String icon = el.attributeValue("icon");
		// A missing or blank icon falls back to "default".
		view.setIcon(icon != null && !icon.trim().equals("") ? icon : "default");
		return view;
	}

	/**
	 * 将视图元素列表转换为视图
	 * 
	 * @param projectId
	 * @param parentView
	 * @param viewElList
	 */
	public static List<View> parse2Views(String projectId, View parentView, List viewElList) {
		// An empty or null list gives null rather than an empty list, so leaf views end up with
		// null children.
		if (viewElList == null || viewElList.isEmpty())
			return null;
		List<View> views = new ArrayList<View>();
		for (Iterator it = viewElList.iterator(); it.hasNext();) {
			Element el = (Element) it.next();
			View view = parse2View(el);
			view.setParent(parentView);
			view.setProjectId(projectId);
			// Each child list gets this view as its parent, giving the whole subtree back-links to
			// its parents.
			view.setChildren(parse2Views(projectId, view, el.elements("view")));
			views.add(view);
		}
		return views;
	}

	private static String null2Blank(String str) {
		return str == null ? "" : str;
	}

	// 构造XPath字符串字面量，避免值中的引号破坏查询
	private static String xpathLiteral(String value) {
		// String.valueOf turns a null value into the text "null", so a null id is looked up as
		// that literal.
		String str = String.valueOf(value);
		if (str.indexOf('\'') < 0)
			return "'" + str + "'";
		if (str.indexOf('"') < 0)
			return "\"" + str + "\"";
		// With both quote kinds present, each single quote is split out as a double-quoted piece:
		// a'b"c becomes concat('a',"'",'b"c'); a value with only single quotes, such as ab'c, was
		// wrapped in double quotes above instead.
		return "concat('" + str.replace("'", "',\"'\",'") + "')";
	}
}
