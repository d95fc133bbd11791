/*
 * Keeps projects and their nested views in an XML document held by ProjectProcessHelper, with one
 * document for templates and one for regular projects, and writes the document back after every
 * change. Queries build XPath expressions against the /projects/project tree, quote user values
 * through xpathLiteral and convert matching elements to Project or View objects. Methods that
 * change the tree lock on the class object, so two changes made through this class never
 * interleave, while the read methods take no lock. Queries return null rather than an empty list
 * when nothing matches.
 */
package com.callaria.live.project.logic.impl;

import com.callaria.live.project.entity.Project;
import com.callaria.live.project.entity.View;
import com.callaria.live.project.logic.ProjectLogic;
import com.callaria.live.project.manager.ProjectProcessHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;

public class XmlProjectLogic implements ProjectLogic {

    private static final Log logger = LogFactory.getLog(XmlProjectLogic.class);

    /**
     * An id that is null or empty is replaced by a random UUID before the node is added, and the
     * id actually used is returned to the caller.
     */
    public String createProject(Project bean) {
        synchronized (XmlProjectLogic.class) {
            if (bean.getId() == null || "".equals(bean.getId())) {
                bean.setId(UUID.randomUUID().toString());
            }
            ProjectProcessHelper.addProjectNode(bean);
            save(bean.getIsTemplate());
            return bean.getId();
        }
    }

    public void deleteProject(String id, boolean template) {
        synchronized (XmlProjectLogic.class) {
            ProjectProcessHelper.deleteProjectNode(id, template);
            save(template);
        }
    }

    /**
     * Moves a view or a whole project to a new position. With no parentId the id names a project
     * that is reordered among projects. Otherwise the view is detached and its new parent is
     * looked up, first as a project and then as the first view with that id. The view is inserted
     * right after the sibling upViewId, or first when upViewId is empty.
     */
    public void changeViewParent(String viewId, String viewName, String upViewId, String parentId, boolean template) {
        synchronized (XmlProjectLogic.class) {
            Document doc = getProjectDoc(template);
            if (doc == null) return;
            // 没有父节点时移动的是工程节点
            Boolean isProject = (parentId == null) || ("".equals(parentId));
            if (!isProject) {
                Element oldEl = (Element) doc.selectSingleNode("/projects/project//view[@id=" + xpathLiteral(viewId) + "]");
                Element oldParent = (oldEl == null) ? null : oldEl.getParent();
                // The old parent and index are captured before deletion so the node can be put
                // back if the move cannot complete.
                int oldIndex = (oldParent == null) ? -1 : oldParent.elements().indexOf(oldEl);
                Element viewEl = ProjectProcessHelper.deleteViewNode(viewId, template);
                if (viewEl == null) return;
                Element parentEl = null;
                Element p = (Element) doc.selectSingleNode("/projects/project[@id=" + xpathLiteral(parentId) + "]");
                if (p != null) {
                    parentEl = p;
                } else {
                    List nl = doc.selectNodes("/projects/project//view[@id=" + xpathLiteral(parentId) + "]");
                    if (nl.size() > 0) {
                        parentEl = (Element) (nl.get(0));
                    }
                }
                if (parentEl != null) {
                    // dom4j returns a live list here, so inserting into it changes the document
                    // directly.
                    List<Element> elemList = parentEl.elements();
                    if ((null == upViewId) || ("".equals(upViewId))) {
                        //移到最前
                        elemList.add(0, viewEl);
                        save(template);
                        return;
                    } else {
                        // Example: children [A, B, C] with upViewId B match at i = 1, giving [A,
                        // B, X, C].
                        for (int i = 0; i < elemList.size(); i++) {
                            Element element = elemList.get(i);
                            if (element.attributeValue("id").equals(upViewId)) {
                                elemList.add(i + 1, viewEl);
                                save(template);
                                return;
                            }
                        }
                    }
                }
                // The node goes back to its old position when the parent or the preceding sibling is not found.
                if (oldParent != null && oldIndex >= 0) oldParent.elements().add(oldIndex, viewEl);
                return;
            } else {
                Element projectEl = ProjectProcessHelper.deleteProjectNode(viewId, template);
                if (projectEl == null) return;
                Element root = doc.getRootElement();
                int index = 0;
                if (upViewId != null && !"".equals(upViewId)) {
                    Element up = (Element) doc.selectSingleNode("/projects/project[@id=" + xpathLiteral(upViewId) + "]");
                    // An upViewId that matches no project gives indexOf -1, so index becomes 0 and
                    // the project moves to the front.
                    index = root.elements().indexOf(up) + 1;
                }
                root.elements().add(index, projectEl);
            }

            save(template);

        }
    }

    public Project loadProject(String id, boolean template) {
        Document doc = getProjectDoc(template);
        if (doc == null) return null;
        return ProjectProcessHelper.getProjectNode(id, true, template);
    }

    public List<Project> selectProjects(Project p) {
        // A null filter reads the regular document and returns every project; otherwise id takes
        // precedence over name, and a filter with neither set yields null.
        Document doc = getProjectDoc(p != null && p.getIsTemplate());
        if (doc == null) return null;
        List elList = null;
        if (p == null) {
            elList = doc.selectNodes("/projects/project");
        } else if (p.getId() != null && !"".equals(p.getId())) {
            elList = doc.selectNodes("/projects/project[@id=" + xpathLiteral(p.getId()) + "]");
        } else if (p.getName() != null && !"".equals(p.getName())) {
            elList = doc.selectNodes("/projects/project[@name=" + xpathLiteral(p.getName()) + "]");
        }
        if (elList == null || elList.isEmpty()) return null;
        List<Project> projects = new ArrayList<Project>(elList.size());

        for (Iterator it = elList.iterator(); it.hasNext();) {
            Element el = (Element) it.next();
            projects.add(ProjectProcessHelper.parse2Project(el));
        }
        return projects;
    }

    public void updateProject(Project bean) {
        synchronized (XmlProjectLogic.class) {
            ProjectProcessHelper.updateProjectNode(bean);
            save(bean.getIsTemplate());
        }
    }

    /**
     * Same filtering as selectProjects, but the document comes from the template argument, and
     * each project also gets views parsed from its direct view child elements.
     */
    public List<Project> getProjectTree(Project p, boolean template) {
        Document doc = getProjectDoc(template);
        if (doc == null) return null;
        List list = new ArrayList();
        if (p == null) {
            list = doc.selectNodes("/projects/project");
        } else if (p.getId() != null && !"".equals(p.getId())) {
            list = doc.selectNodes("/projects/project[@id=" + xpathLiteral(p.getId()) + "]");
        } else if (p.getName() != null && !"".equals(p.getName())) {
            list = doc.selectNodes("/projects/project[@name=" + xpathLiteral(p.getName()) + "]");
        }
        if (list.isEmpty()) return null;
        List<Project> projects = new ArrayList<Project>(list.size());

        for (Iterator it = list.iterator(); it.hasNext();) {
            Element el = (Element) it.next();
            Project pro = ProjectProcessHelper.parse2Project(el);
            pro.setViewList(ProjectProcessHelper.parse2Views(pro.getId(), null, el.elements("view")));
            projects.add(pro);
        }

        return projects;
    }

    public List<View> getAllViews(String projectId, boolean template) {
        Document doc = getProjectDoc(template);
        if (doc == null) return null;
        // The // step collects views at any depth under the project, so nested views appear in the
        // flat result too.
        List list = doc.getRootElement().selectNodes("/projects/project[@id=" + xpathLiteral(projectId) + "]//view");
        if (list.isEmpty()) return null;
        List<View> views = new ArrayList<View>(list.size());

        for (Iterator it = list.iterator(); it.hasNext();) {
            Element el = (Element) it.next();
            views.add(ProjectProcessHelper.parse2View(el));
        }

        return views;
    }

    private Document getProjectDoc(boolean template) {
        return ProjectProcessHelper.getProjectDoc(template);
    }

    /**
     * Builds an XPath string literal for any quote characters: 'a' for a, "it's" for it's, and for
     * a'b"c, which holds both quotes, concat('a', "'", 'b"c'). A null value becomes the literal
     * 'null'.
     */
    private static String xpathLiteral(String value) {
        String s = String.valueOf(value);
        if (s.indexOf('\'') < 0) return "'" + s + "'";
        if (s.indexOf('"') < 0) return "\"" + s + "\"";
        StringBuilder sb = new StringBuilder("concat(");
        String[] parts = s.split("'", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) sb.append(", \"'\", ");
            sb.append('\'').append(parts[i]).append('\'');
        }
        return sb.append(')').toString();
    }

    private void save(boolean template) {
        ProjectProcessHelper.saveProjectDoc(template);
    }
}
