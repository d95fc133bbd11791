/*
 * Stores views as nested view elements inside the project XML kept by ProjectProcessHelper and
 * saves the document after each change. When a view is deleted, its own XML file is also removed
 * from the configuration directory. Queries select elements by XPath, with values quoted through
 * xpathLiteral, and convert them with parse2View. Unlike the project logic, none of these methods
 * take a lock. Queries return null, not an empty list, when nothing matches.
 */
package com.callaria.live.project.logic.impl;

import com.callaria.live.project.entity.ProjectFileConstant;
import com.callaria.live.project.entity.View;
import com.callaria.live.project.logic.ViewLogic;
import com.callaria.live.project.manager.ProjectProcessHelper;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;

public class XmlViewLogic implements ViewLogic {
    private static final Log logger = LogFactory.getLog(XmlViewLogic.class);
    private static final File dir = ProjectFileConstant.FILE_CONF_DIR;

    public String createView(final View view) {
        // Generated ids of template views end in _template, for example a random UUID followed by
        // _template; a supplied id is kept unchanged.
        String suffix = view.getIsTemplate() ? "_template" : "";
        if (view.getId() == null || "".equals(view.getId())) {
            view.setId(UUID.randomUUID().toString() + suffix);
        }
        // A view with no project id inherits its parent's id as project id.
        if (view.getProjectId() == null && view.getParent() != null) {
            view.setProjectId(view.getParent().getId());
        }

        // When the helper refuses the node, nothing is saved and null is returned instead of an
        // id.
        if (ProjectProcessHelper.addViewNode(view, view.getIsTemplate())) {
            save(view.getIsTemplate());
            return view.getId();
        } else {
            return null;
        }
    }

    public void deleteView(String id, boolean template) {
        ProjectProcessHelper.deleteViewNode(id, template);
        save(template);
        // The file is removed after the document is saved, so the view node is gone from the tree
        // even if no file matches.
        deleteViewFile(id);

    }

    public List<View> getChildren(String parentViewId, boolean template) {
        Document doc = getProjectDoc(template);
        if (doc == null) return null;
        Element el = (Element) doc.selectSingleNode("/projects/project//view[@id=" + xpathLiteral(parentViewId) + "]");
        if (el == null) return null;
        // Only direct view children are listed, and each is given a View parsed from the parent
        // element as its parent.
        List viewElList = el.elements("view");
        if (viewElList == null || viewElList.isEmpty()) return null;
        List<View> views = new ArrayList<View>();
        for (Iterator it = viewElList.iterator(); it.hasNext();) {
            Element e = (Element) it.next();
            View view = ProjectProcessHelper.parse2View(e);
            view.setParent(ProjectProcessHelper.parse2View(el));
            views.add(view);
        }
        return views;
    }

    public View loadView(String id, boolean template) {
        View view = ProjectProcessHelper.getViewNode(id, true, template);
        return view;
    }

    public List<View> selectViews(View view, boolean template) {
        Document doc = getProjectDoc(template);
        if (doc == null) return null;
        List elList = null;
        // Filter precedence is id, then name, then graphId; a non-null filter with none of them
        // set selects nothing and yields null.
        if (view == null) {
            elList = doc.selectNodes("/projects/project//view");
        } else if (!isEmpty(view.getId())) {
            elList = doc.selectNodes("/projects/project//view[@id=" + xpathLiteral(view.getId()) + "]");
        } else if (!isEmpty(view.getName())) {
            elList = doc.selectNodes("/projects/project//view[@name=" + xpathLiteral(view.getName()) + "]");
        } else if (!isEmpty(view.getGraphId())) {
            elList = doc.selectNodes("/projects/project//view[@graphId=" + xpathLiteral(view.getGraphId()) + "]");
        }

        if (elList == null || elList.isEmpty()) return null;
        List<View> viewList = new ArrayList<View>(elList.size());

        for (Iterator it = elList.iterator(); it.hasNext();) {
            Element el = (Element) it.next();
            viewList.add(ProjectProcessHelper.parse2View(el));
        }

        return viewList;
    }

    private boolean isEmpty(String str) {
        return str == null || "".equals(str);
    }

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

    public void updateView(View view) {
        Document doc = getProjectDoc(view.isTemplate());
        if (doc == null) return;
        ProjectProcessHelper.updateViewNode(view);
        save(view.getIsTemplate());
    }

    /**
     * 更新视图的Id
     *
     * @param oldId
     * @param newId
     * @param template
     */
    public void updateViewNodeId(String oldId, String newId, boolean template) {
        Document doc = getProjectDoc(template);
        if (doc == null) return;
        ProjectProcessHelper.updateViewNodeId(oldId, newId, template);
        save(template);
    }

    /**
     * Returns false when the view is not found, when neither project nor parent differs from the
     * stored view, or when no document exists. Otherwise it saves and returns the helper's result,
     * saving even when that result is false.
     */
    public boolean changeParent(View view) {
        View old = this.loadView(view.getId(), view.getIsTemplate());
        if (old == null) return false;
        boolean changeProject = !old.getProjectId().equals(view.getProjectId());
        // A parent counts as changed when it goes from none to some, or when the stored parent is
        // not equal to the new one; two null parents count as unchanged.
        boolean changeParent = (old.getParent() == null && view.getParent() != null) || (old.getParent() != null && !old.getParent().equals(view.getParent()));
        if (changeProject || changeParent) {

            Document doc = getProjectDoc(view.getIsTemplate());
            if (doc == null) return false;
            boolean result = ProjectProcessHelper.changeViewParent(view, old);
            save(view.getIsTemplate());
            return result;
        } else {
            return false;
        }
    }

    private Document getProjectDoc(boolean template) {
        return ProjectProcessHelper.getProjectDoc(template);
    }

    private File[] getFilterFiles(String id) {
        File[] xmlFiles = dir.listFiles(new FileFilter() {

            public boolean accept(File pathname) {
                // Matches file names ignoring case, so id abc matches ABC.xml as well as abc.xml.
                if (pathname.getName().equalsIgnoreCase(id + ".xml")) {
                    return true;
                }
                return false;
            }

        });

        return xmlFiles;
    }

    private void deleteViewFile(String id) {
        File[] xmlFiles = getFilterFiles(id);
        File idxml = null;

        if (xmlFiles.length == 0) return;
        // Only the first matching file is deleted.
        idxml = xmlFiles[0];

        idxml.delete();

    }

    private void save(boolean template) {
        ProjectProcessHelper.saveProjectDoc(template);
    }
}
