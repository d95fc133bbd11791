/*
 * Keeps two in-memory trees of projects and their nested views, one for ordinary projects and one
 * for templates, loaded through the project logic layer and reloaded whenever a watched config
 * file changes. Query methods pick projects from these caches, optionally narrow them by domain
 * filter, visibility or view permission, and either return them or render them as nested node
 * markup. Mutating methods call the logic layer first, then patch the cached lists in place and
 * tell the permission handler. The counter manualModifyTime is shared between writers and the file
 * watcher: each write adds the number of file events it expects, and the watcher spends that count
 * instead of reloading. Change notices go out as ConfigEvent objects on the "view" channel.
 */
package com.callaria.live.project;

import com.callaria.live.util.StringEscapeUtil;
import com.callaria.common.file.LocalFileMonitor;
import com.callaria.common.listen.ConfigChangeManager;
import com.callaria.common.listen.event.ConfigEvent;
import com.callaria.live.component.ComponentManager;
import com.callaria.live.component.entity.Component;
import com.callaria.live.component.entity.ComponentAttribute;
import com.callaria.live.config.ConfigManager;
import com.callaria.live.config.entity.GraphTemplate;
import com.callaria.live.config.entity.GraphTemplateProperty;
import com.callaria.live.config.entity.Organization;
import com.callaria.live.graph.entity.GraphData;
import com.callaria.live.graph.entity.GraphObject;
import com.callaria.live.graph.entity.GraphParameterEntry;
import com.callaria.live.graph.impl.GraphFacadeImpl;
import com.callaria.live.graph.process.GraphProcessorHelper;
import com.callaria.live.project.entity.Project;
import com.callaria.live.project.entity.ProjectFileConstant;
import com.callaria.live.project.entity.View;
import com.callaria.live.project.impl.ViewFilterServiceImpl;
import com.callaria.live.project.logic.ProjectLogic;
import com.callaria.live.project.logic.ProjectLogicMgr;
import com.callaria.live.project.logic.ViewLogic;
import com.callaria.live.project.manager.ProjectProcessHelper;
import com.callaria.mEditor.service.ProjectServiceMrg;
import com.callaria.mRavis.model.IGraph;

import flex.messaging.FlexContext;
import flex.messaging.FlexSession;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.vfs.FileChangeEvent;
import org.apache.commons.vfs.FileListener;
import org.apache.commons.vfs.FileName;

/**
 * Eager singleton: building the static instance starts the file monitor and loads both caches, so
 * the first getInstance call does file I/O.
 */
public class ProjectManager {
	private static final Log logger = LogFactory.getLog(ProjectManager.class);
	/**
	 * The logger is declared above this field, so it is already set when the constructor runs
	 * during static initialization.
	 */
	private static ProjectManager instance = new ProjectManager();
	/**
	 * MessageFormat patterns where {0}, {1}, ... take the arguments in order and booleans print as
	 * true or false; the WITH_CHILD forms leave the node open, and the caller closes it with
	 * </node> after the children.
	 */
	private static final String PROJECT_WITH_CHILD = "<node id=\"{0}\" label=\"{1}\" visible=\"{2}\" isProject=\"true\">";
	private static final String PROJECT_WITHOUT_CHILD = "<node id=\"{0}\" label=\"{1}\" visible=\"{2}\" isProject=\"true\"/>";
	private static final String VIEW_WITH_CHILD = "<node id=\"{0}\" label=\"{1}\" projectId=\"{2}\" template=\"{3}\" visible=\"{4}\">";
	private static final String VIEW_WITHOUT_CHILD = "<node id=\"{0}\" label=\"{1}\" projectId=\"{2}\" template=\"{3}\" visible=\"{4}\"/>";
	/**
	 * With work.dir set to /opt/app this is "/opt/app/conf/modelbuilder/project/"; with it unset
	 * it is "", so paths built from it become relative, such as "v1.xml" in the process working
	 * directory.
	 */
	private static final String CONFDIR = System.getProperty("work.dir") == null ? "" : System.getProperty("work.dir") + "/conf/modelbuilder/project/";
	/**
	 * Cache of ordinary projects, rebuilt by init; after init it is never null, and many methods
	 * return or edit this exact list.
	 */
	private List<Project> projectList;
	/**
	 * Cache of template projects, same rules as projectList.
	 */
	private List<Project> templateProjectList;
    /**
     * Type keys that filterByResource accepts to search by resource name or by resource id.
     */
    private static final String SEARCH_RESOURCE_NAME="res_name";   
    private static final String SEARCH_RESOURCE_ID="res_id";   

	/**
	 * Number of upcoming watcher events that come from this class's own writes; fileChangedHandler
	 * takes one off per event instead of reloading, so the count must match the file events a
	 * write really causes.
	 */
	private int manualModifyTime = 0;
	private ConfigChangeManager configChangeManager = ConfigChangeManager.getInstance();

	/**
	 * Selector values for the method argument of getProjects; any other value yields an empty
	 * selection.
	 */
	public static final String PORJECT_ALL = "all";
	public static final String PORJECT_VISIBLE = "visible";
	public static final String PORJECT_NO_VISIBLE = "no_visible";
	public static final String PORJECT_TEMPLATE = "template";
	public static final String PORJECT_NO_TEMPLATE = "no_template";
	/**
	 * Parameter codes left out when template parameters become graph data. No initializer here on
	 * purpose: static fields run in order, so an initializer would run after the constructor and
	 * replace the list it filled.
	 */
	private static List<String> ignoreParameterCode;

	/**
	 * Order: the ignore list is filled first, then the watcher starts, then the caches load; an
	 * event arriving before init finishes also just calls init.
	 */
	private ProjectManager() {
		ignoreParameterCode = new ArrayList<String>();
		ignoreParameterCode.add("viewId");
		ignoreParameterCode.add("id");
		ignoreParameterCode.add("checkPermission");
		ignoreParameterCode.add("debug");
		monitorFile();
		init();
	}

	/**
	 * Watches ProjectFileConstant.PATH_CONF_DIR recursively; all three callbacks go to
	 * fileChangedHandler with the label that becomes the ConfigEvent type.
	 */
	private void monitorFile() {
		LocalFileMonitor monitor = new LocalFileMonitor(new FileListener() {

			public void fileChanged(FileChangeEvent event) throws Exception {
				fileChangedHandler(event, "update");
			}

			public void fileCreated(FileChangeEvent event) throws Exception {
				fileChangedHandler(event, "create");
			}

			public void fileDeleted(FileChangeEvent event) throws Exception {
				fileChangedHandler(event, "delete");
			}

		});
		monitor.setRecursive(true);
		monitor.addFile(ProjectFileConstant.PATH_CONF_DIR);
		monitor.start();
	}

	private void fileChangedHandler(final FileChangeEvent event, String type) {
		// A positive count means this event was caused by a write from this class, so it is
		// consumed without a reload or notice.
		if (manualModifyTime > 0) {
			manualModifyTime--;
		} else {
			// Any outside change reloads both whole caches, not just the file that changed.
			init();
			FileName file = event.getFile().getName();
			String fileName = file.getBaseName();
			// projects.xml is matched ignoring case and not dispatched; the ".xml" check is
			// case-sensitive. For example "abc.xml" created sends ("abc", "create"), while "A.XML"
			// sends nothing.
			if (!"projects.xml".equalsIgnoreCase(fileName) && fileName.endsWith(".xml")) {
				String name = fileName.substring(0, fileName.length() - ".xml".length());
				dispatcherEvent(name, type);
			}
		}
	}

	private void dispatcherEvent(String data, String eventType) {
		// Listeners on the "view" channel get the view id as data and create, update or delete as
		// the type.
		this.configChangeManager.dispatcherChange(new ConfigEvent(data, eventType), "view");
	}

	public static ProjectManager getInstance() {
		return instance;
	}

	public void init() {
		// The helper's document init runs before each tree read. Null results become empty lists
		// so callers can iterate without checks. The list references are replaced, so a list
		// handed out earlier keeps its old contents.
		ProjectProcessHelper.initDocument();
		this.projectList = getProjectLogic().getProjectTree(null, false);
		if (this.projectList == null) {
			this.projectList = new ArrayList<Project>();
		}
		ProjectProcessHelper.initTemplateDocument();
		this.templateProjectList = getProjectLogic().getProjectTree(null, true);
		if (templateProjectList == null) {
			this.templateProjectList = new ArrayList<Project>();
		}
	}

	/**
	 * Picks projects by selector, then applies the configured domain filter. The string "null"
	 * counts as no id for the NO_TEMPLATE selector but not for TEMPLATE.
	 */
	public List<Project> getProjects(String projectId, String method) {
		List<Project> workspaceList = new ArrayList<Project>();
		if (PORJECT_ALL.equals(method)) {
			workspaceList = getAllProjects(projectId);
		} else if (PORJECT_NO_VISIBLE.equals(method)) {
			workspaceList = getNoVisibleProjects(projectId);
		} else if (PORJECT_VISIBLE.equals(method)) {
			workspaceList = getVisibleProjects(projectId);
		} else if (PORJECT_TEMPLATE.equals(method)) {
			if (projectId == null || "".equals(projectId)) {
				workspaceList.addAll(templateProjectList);
			} else {
				Project pro = findInProjectList(templateProjectList,projectId);
				if (pro != null) {
					workspaceList.add(pro);
				}
			}
		} else if (PORJECT_NO_TEMPLATE.equals(method)) {
			if (projectId == null || "".equals(projectId) || "null".equals(projectId)) {
				workspaceList.addAll(projectList);
			} else {
				Project pro = findInProjectList(projectList,projectId);
				if (pro != null) {
					workspaceList.add(pro);
				}
			}
		}
		// The domain comes from the Flex session attribute "domainId" and stays null when there is
		// no Flex session, as on a non-Flex call.
		String domainId = null;
		FlexSession fs = FlexContext.getFlexSession();
		if (fs != null) {
			domainId = (String) fs.getAttribute("domainId");
		}
		// With a filter, templates are taken out first and skip filtering; the result lists them
		// ahead of the filtered ordinary projects. workspaceList is always a new list here, so the
		// removal does not touch the caches.
		ProjectFilter filter = ProjectFilterManager.getInstance().getProjectfilter();
		if (filter != null) {
			List<Project> templates = getTemplateProjectFromList(workspaceList);
			templates.addAll(filter.filter(workspaceList, domainId));
			return templates;
		} else {
			return workspaceList;
		}
	}

	/**
	 * Moves template projects out of the given list in place. i-- re-checks the slot that the next
	 * element shifts into: for [T1, P, T2], T1 is taken at i=0, i returns to 0 for P, then T2 is
	 * taken, leaving temps [T1, T2] and list [P].
	 */
	private List<Project> getTemplateProjectFromList(List<Project> list) {
		List<Project> temps = new ArrayList<Project>();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getIsTemplate()) {
				temps.add(list.get(i));
				list.remove(i);
				i--;
			}
		}
		return temps;
	}

	/**
	 * Returns copies in which views the user may not see are dropped; projectHasPermission always
	 * returns a copy, so every selected project stays, possibly with no views.
	 */
	public List<Project> getProjectsWithPermission(String projectId, String method) {
		List<Project> workspaceList = getProjects(projectId, method);
		List<Project> returnList = new ArrayList<Project>();
		for (Project project : workspaceList) {
			Project temp = projectHasPermission(project);
			if (temp != null) {
				returnList.add(temp);
			}
		}
		return returnList;
	}

	/**
	 * The copy starts with an empty view list, and only permitted view copies are added, in the
	 * original order.
	 */
	private Project projectHasPermission(Project project) {
		Project tempProject = cloneProject(project);
		if (project.getViewList() != null && project.getViewList().size() > 0) {
			for (View view : project.getViewList()) {
				View temp = viewHasPermission(view);
				if (temp != null) {
					tempProject.addView(temp);
				}
			}
		}
		return tempProject;
	}

	/**
	 * Checks run only when the UM config flag is on and a permission handler exists. A denied view
	 * returns null before its children are visited, so its whole subtree is dropped even if
	 * descendants are allowed.
	 */
	private View viewHasPermission(View view) {		
		boolean isApplyUM = ConfigManager.getInstance().getGlobalConfiger().getUMConfig();
		if (isApplyUM) {
			ProjectPermission permission = ProjectHandlerManager.getInstance().getProjectPermission();
			if (permission != null && !permission.checkViewPermission(view.getId())) {
				// 没有权限 返回空
				return null;
			}
		}
		// The copy keeps the original parent reference; children are rebuilt as permitted copies.
		View tempView = cloneView(view);
		if (view.getChildren() != null && view.getChildren().size() > 0) {
			for (View childView : view.getChildren()) {
				View tempChildView = viewHasPermission(childView);
				if (tempChildView != null) {
					tempView.addChildren(tempChildView);
				}
			}
		}
		return tempView;
		
	}
	
	/**
	 * A null projectId goes through the overload without the domain filter; any other id,
	 * including "" or "null", goes through getProjects and so is filtered.
	 */
	public String getProjectTree(String projectId, String serverIp) {
		List<Project> workspaceList = new ArrayList<Project>();
		if (projectId == null) {
			workspaceList = getProjects(projectId, PORJECT_NO_TEMPLATE, false);
		} else {
			workspaceList = getProjects(projectId, PORJECT_NO_TEMPLATE);
		}
		return assemble(workspaceList, serverIp);
	}

	/**
	 * Same selection as getProjects but with no domain filter and no template reordering. For ALL,
	 * TEMPLATE and NO_TEMPLATE the list holds the cached Project objects themselves, so edits to
	 * them change the caches.
	 */
	public List<Project> getProjects(String projectId, String method, boolean isfilter) {
		List<Project> workspaceList = new ArrayList<Project>();
		if (PORJECT_ALL.equals(method)) {
			workspaceList = getAllProjects(projectId);
		} else if (PORJECT_NO_VISIBLE.equals(method)) {
			workspaceList = getNoVisibleProjects(projectId);
		} else if (PORJECT_VISIBLE.equals(method)) {
			workspaceList = getVisibleProjects(projectId);
		} else if (PORJECT_TEMPLATE.equals(method)) {
			if (projectId == null || "".equals(projectId)) {
				workspaceList.addAll(templateProjectList);
			} else {
				Project pro = findInProjectList(templateProjectList, projectId);
				if (pro != null) {
					workspaceList.add(pro);
				}
			}
		} else if (PORJECT_NO_TEMPLATE.equals(method)) {
			if (projectId == null || "".equals(projectId) || "null".equals(projectId)) {
				workspaceList.addAll(projectList);
			} else {
				Project pro = findInProjectList(projectList, projectId);
				if (pro != null) {
					workspaceList.add(pro);
				}
			}
		}
		return workspaceList;
	}

	/**
	 * Unlike getProjectTree, an empty selection gives null rather than "".
	 */
	public String getProjectTreeWithPermission(String projectId) {
		List<Project> workspaceList = getProjects(projectId,PORJECT_NO_TEMPLATE);
		return assembleWidthPermission(workspaceList);
	}
	
	/**
	 * Joins the tree strings returned by the service manager in order, with no separator.
	 */
	public String getProjectTreesWithService() {
		StringBuffer rtStrBuf = new StringBuffer();
		List<String> serviceTreeStrList = ProjectServiceMrg.getInstacne().loadPojectTreeByServer(); 
		for(String treeStr:serviceTreeStrList){
			rtStrBuf.append(treeStr);
		}
		
		return rtStrBuf.toString();
	}
	
	/**
	 * Returns the remote tree string for the organization as a String.
	 */
	public String loadRemoteProjectTreeByOrga(Organization orag){
		StringBuffer rtStrBuf = new StringBuffer();
		String serviceTreeStr = ProjectServiceMrg.getInstacne().loadRemoteProjectTreeByOrga(orag);
		rtStrBuf.append(serviceTreeStr);
		
		return rtStrBuf.toString();
	}

	/**
	 * Template projects only, narrowed by the domain filter.
	 */
	public List<Project> getTemplateProjects(String projectId) {
		return getProjects(projectId, PORJECT_TEMPLATE);
	}

	/**
	 * Renders template projects with view ids prefixed by serverIp, as in parseView.
	 */
	public String getProjectTemplateTree(String projectId, String serverIp) {
		List<Project> workspaceList = getProjects(projectId, PORJECT_TEMPLATE);
		return assemble(workspaceList, serverIp);
	}

	/**
	 * Template tree rendered with view permission checks.
	 */
	public String getProjectTemplateTreeWithPermission(String projectId) {
		List<Project> workspaceList = getProjects(projectId, PORJECT_TEMPLATE);
		return assembleWidthPermission(workspaceList);
	}

	/**
	 * With no id, both caches are joined, ordinary first. With an id, the ordinary cache is
	 * searched before the template cache, and at most one project is returned.
	 */
	public List<Project> getAllProjects(String projectId) {
		List<Project> allProjectList = new ArrayList<Project>();
		if (projectId == null || projectId.equals("") || projectId.equals("null") ) {
			allProjectList.addAll(projectList);
			allProjectList.addAll(templateProjectList);
		} else {
			Project project = findInProjectList(projectList, projectId);
			if(project == null){
				project = findInProjectList(templateProjectList,projectId);
			}
			if (project != null) {
				allProjectList.add(project);
			}
		}
		return allProjectList;
	}

	/**
	 * Returns copies of visible projects holding only visible views; a view that is hidden hides
	 * its whole subtree. With an id, only projects with that id are kept, and an id found in both
	 * caches yields two copies.
	 */
	public List<Project> getVisibleProjects(String projectId) {
		List<Project> visibleProjects = new ArrayList<Project>();
		List<Project> allProjectList = getAllProjectList();
		for (Project p : allProjectList) {
			if (projectId == null || projectId.equals("") || projectId.equals("null")) {
				if (p.isVisible()) {
					Project temp = findProjectVisibleView(p, true);
					if (temp != null) {
						visibleProjects.add(temp);
					}
				}
			} else {
				if (p.getId().equals(projectId) && p.isVisible()) {
					Project temp = findProjectVisibleView(p, true);
					if (temp != null) {
						visibleProjects.add(temp);
					}
				}
			}
		}
		if (projectId == null || projectId.equals("") || projectId.equals("null")) {
			return visibleProjects;
		} else {
			List<Project>  retProjects = new ArrayList<Project>();
			for(Project p:visibleProjects){
				if(p.getId().equals(projectId)){
					retProjects.add(p);
				}
			}
			return retProjects;
		}
	}

	/**
	 * Mirror of getVisibleProjects: copies of hidden projects holding only hidden views, top level
	 * and below.
	 */
	public List<Project> getNoVisibleProjects(String projectId) {
		List<Project> noVisibleProjects = new ArrayList<Project>();
		List<Project> allProjectList = getAllProjectList();
		for (Project p : allProjectList) {
			if (projectId == null || projectId.equals("") || projectId.equals("null")){
				if (!p.isVisible()) {
					Project temp = findProjectVisibleView(p, false);
					if (temp != null) {
						noVisibleProjects.add(temp);
					}
				}
			} else {
				if (p.getId().equals(projectId) && !p.isVisible()) {
					Project temp = findProjectVisibleView(p, false);
					if (temp != null) {
						noVisibleProjects.add(temp);
					}
				}
			}
		}
		if (projectId == null || projectId.equals("") || projectId.equals("null")) {
			return noVisibleProjects;
		} else {
			List<Project> retProjects = new ArrayList<Project>();
			for(Project p:noVisibleProjects){
				if(p.getId().equals(projectId)){
					retProjects.add(p);
				}
			}
			return retProjects;
		}
	}

	/**
	 * Copies id, name and visible flag but not the template flag; a top-level view is kept only
	 * when its flag equals visible, and its children go through findVisible. The view list stays
	 * unset when nothing matched.
	 */
	private Project findProjectVisibleView(Project project, boolean visible) {
		Project tempProject = new Project();  
		tempProject.setId(project.getId());
		tempProject.setName(project.getName());
		tempProject.setVisible(project.isVisible());
		List<View> templateViewList = new ArrayList<View>();
		List<View> childViews = project.getViewList();
		if (childViews == null) {
			return tempProject;
		}
		for (View v : childViews) {
			if (v.isVisible() == visible) {
				List<View> views = findVisible(v, visible);
				View viewTemp = new View();
				viewTemp.setId(v.getId());
				viewTemp.setName(v.getName());
				viewTemp.setParent(v.getParent());
				viewTemp.setIcon(v.getIcon());
				viewTemp.setProjectId(v.getProjectId());
				viewTemp.setIsTemplate(v.isTemplate());
				viewTemp.setVisible(v.isVisible());
				viewTemp.setChildren(views);
				templateViewList.add(viewTemp);
			}
		}
		if (templateViewList.size() > 0) {
			tempProject.setViewList(templateViewList);
		}
		return tempProject;
	}

	// 递归查找
	private List<View> findVisible(View view, boolean visible) {
		// Copies matching children and recurses into them only; with visible=true, a visible child
		// whose child is hidden comes back with an empty children list. Copies keep the original
		// parent reference.
		List<View> reViewList = new ArrayList<View>();
		List<View> viewList = view.getChildren();
		if (viewList != null) {
			for (View v : viewList) {
				if (v.isVisible() == visible) {

					List<View> views = findVisible(v, visible);
					View viewTemp = new View();
					viewTemp.setId(v.getId());
					viewTemp.setName(v.getName());
					viewTemp.setParent(v.getParent());
					viewTemp.setProjectId(v.getProjectId());
					viewTemp.setIcon(v.getIcon());
					viewTemp.setIsTemplate(v.isTemplate());
					viewTemp.setVisible(v.isVisible());
					viewTemp.setChildren(views);
					reViewList.add(viewTemp);
				}
			}
		}
		return reViewList;
	}

	/**
	 * Unlike findVisible, this flattens: it collects the original matching views at every depth in
	 * pre-order and still searches below views that don't match. For A(B(C)) with only C a
	 * template, the result is [C].
	 */
	private List<View> findTemplate(View view, boolean template) {
		List<View> reViewList = new ArrayList<View>();
		List<View> viewList = view.getChildren();
		if (viewList != null) {
			for (View v : viewList) {
				if (v.isTemplate() == template) {
					reViewList.add(v);
				}
				reViewList.addAll(findTemplate(v, template));
			}
		}

		return reViewList;
	}

	/**
	 * Searches only the top level of one cache and returns the cached object itself.
	 */
	public Project getProjectById(String id, boolean template) {
		List<Project> proList = getProjectList(template);
		for (Project project : proList) {
			if (project.getId().equals(id)) {
				return project;
			}
		}
		return null;
	}

	/**
	 * Returns the id from the logic layer, or null on any exception. The project is registered for
	 * the session's domain, one file event is budgeted, and the caller's object joins the cache
	 * unless a reload has already added that id.
	 */
	public String createProject(Project project) {
		try {
			String projectId = getProjectLogic().createProject(project);
			ProjectPermission permission = ProjectHandlerManager.getInstance().getProjectPermission();
			if (permission != null) {
				FlexSession fs = FlexContext.getFlexSession();
				String domainId = null;
				if (fs != null) {
					domainId = (String) fs.getAttribute("domainId");
				}
				permission.registerProject(project, domainId);
			}
			this.manualModifyTime++;
			// The target cache is chosen by the project's template flag.
			List<Project> proList = getProjectList(project.getIsTemplate());
			for (Project p : proList) {
				if (projectId.equals(p.getId())) {
					return projectId;
				}
			}
			proList.add(project);
			return projectId;
		} catch (Exception e) {
			logger.warn("新增工程失败。");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
			return null;
		}
	}

	/**
	 * Only the name is copied into the cached project; a project not in the cache leaves the cache
	 * unchanged, though one file event is still budgeted.
	 */
	public void updateProject(Project project) {
		try {
			getProjectLogic().updateProject(project);
			ProjectPermission permission = ProjectHandlerManager.getInstance().getProjectPermission();
			if (permission != null) {
				permission.updateProject(project);
			}
			this.manualModifyTime++;
			List<Project> proList = getProjectList(project.getIsTemplate());
			for (Project p : proList) {
				if (p.getId().equals(project.getId())) {
					p.setName(project.getName());
					return;
				}
			}
		} catch (Exception e) {
			logger.warn("更新工程失败。");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}
	}

	/**
	 * Deletes every nested view first, budgeting one file event per view, then the project itself,
	 * which budgets none, then takes it out of the cache. getAllViews searches both caches
	 * whatever template says.
	 */
	public void deleteProject(String id, boolean template) {
		try {
			List<View> subViews = getAllViews(id);
			if (subViews != null && subViews.size() > 0) {
				for (View view : subViews) {
					this.manualModifyTime++;
					getViewLogic().deleteView(view.getId(), template);
				}
			}
			getProjectLogic().deleteProject(id, template);
			ProjectPermission permission = ProjectHandlerManager.getInstance().getProjectPermission();
			if (permission != null) {
				permission.deleteProject(id);
			}
			List<Project> proList = getProjectList(template);
			if (proList != null && proList.size() > 0) {
				Project project = findInProjectList(proList, id);
				if (project != null) {
					proList.remove(project);
				}
			}
		} catch (Exception e) {
			logger.warn("删除工程失败。工程ID：" + id);
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}
	}

	/**
	 * Flattens the project's view tree in pre-order into detached copies. Returns null for a
	 * missing id (null, "" or "null") and an empty list when no cache holds the project.
	 */
	public List<View> getAllViews(String projectId) {
		if (projectId == null || projectId.equals("") || projectId.equals("null")) {
			return null;
		}
		List<View> rsList = new ArrayList<View>();
		Project pro = findInProjectList(projectList, projectId);
		if (pro == null) {
			pro = findInProjectList(templateProjectList, projectId);
		}
		if (pro != null) {
			List<View> viewList = pro.getViewList();
			if (viewList != null) {
				for (View oneView : viewList) {
					rsList.add(generateNewView(oneView));
					if (oneView.hasChildren()) {
						addViews(oneView, rsList);
					}
				}
			}
		}
		return rsList;
	}

	/**
	 * Searches ordinary views first, so an id present in both caches resolves to the ordinary
	 * view.
	 */
	public View getViewById(String id) {
		View view = getViewById(id, false);
		if (view != null) {
			return view;
		}
		return getViewById(id, true);
	}

	/**
	 * Depth-first over each project's view trees; returns the cached View, so changes to it change
	 * the cache.
	 */
	public View getViewById(String id, boolean template) {
		List<Project> proList = getProjectList(template);
		for (Project p : proList) {
			List<View> viewList = p.getViewList();
			if (viewList != null) {
				for (View view : viewList) {
					View rsView = findViewById(view, id);
					if (rsView != null) {
						return rsView;
					}
				}
			}
		}
		return null;
	}

	/**
	 * The budget rises before the logic call. The caller's view object is then put into its
	 * parent's cached child list, or into the project's top-level list, unless a view with the
	 * returned id is already there.
	 */
	public String createView(View view) {
		try {
			this.manualModifyTime++;
			String viewId = getViewLogic().createView(view);
			List<View> viewList = getParentViewList(view);
			if (!findInList(viewList, viewId)) {
				viewList.add(view);
			}
			return viewId;
		} catch (Exception e) {
			logger.warn("新建视图失败。");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
			return null;
		}
	}
	
	/**
	 * Creates the view, then, for a given template, writes the XML built from the template graph
	 * under the new id; saveView budgets and notifies for that write itself.
	 */
	public String createViewFromTemplate(View view,GraphTemplate graphTemplate){
			String newViewId = createView(view);
			if(null != graphTemplate){
				saveView(newViewId,createViewFromGraphTemplate(graphTemplate));
			}
			return newViewId;
	}

	/**
	 * Copies the editable fields into the cached view found by id and template flag; its children
	 * and position in the tree stay as they were.
	 */
	public void updateView(View view) {
		try {
			this.manualModifyTime++;
			getViewLogic().updateView(view);
			View cacheView = getViewById(view.getId(), view.getIsTemplate());
			cacheView.setGraphId(view.getGraphId());
			cacheView.setName(view.getName());
			cacheView.setIsTemplate(view.isTemplate());
			cacheView.setIcon(view.getIcon());
			cacheView.setVisible(view.isVisible());
			cacheView.setParent(view.getParent());
			cacheView.setProjectId(view.getProjectId());
		} catch (Exception e) {
			logger.warn("更新视图失败。");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}
	}
	
	/**
	 * 修改视图ID
	 * @param oldId
	 * @param newId
	 * @param template
	 */
	public String modifiyViewId(String oldId, String newId, boolean template){
		// Returns newId on success and null when newId is already used, oldId is unknown, a path
		// falls outside CONFDIR, the rename fails, or an exception is thrown.
		try {
			View temp = getViewById(oldId, template);
			View temp2 = getViewById(newId, template);
			if(temp2 != null){
				return null;
			} else {
				if(temp != null){
					this.manualModifyTime++;
					// Order matters. Listeners hear "delete" for the old id once the file is
					// renamed. The cached view and the logic node are then re-keyed, and "create"
					// is sent for the new id, with one budgeted event for each file change.
					File newFile = new File(CONFDIR + newId + ".xml");
					File oldFile = new File(CONFDIR + oldId + ".xml");
					// Canonical containment rejects ids that resolve outside CONFDIR, such as
					// "../x"; the budget step taken just before is undone so later outside changes
					// still trigger reloads.
					if (!isInDirectory(new File(CONFDIR), newFile) || !isInDirectory(new File(CONFDIR), oldFile)) {
						this.manualModifyTime--;
						return null;
					}
					// A missing old file is not an error, and only the cache and logic node are
					// re-keyed. A failed rename undoes the budget and stops.
					if (oldFile.exists() && !oldFile.renameTo(newFile)) {
						this.manualModifyTime--;
						return null;
					}
					dispatcherEvent(oldId,"delete");
					temp.setId(newId);
					getViewLogic().updateViewNodeId(oldId, newId, template);
					this.manualModifyTime++;
					dispatcherEvent(newId,"create");
				} else {
					return null;
				}
			}
		} catch (Exception e) {
			logger.warn("修改视图ID出现异常。");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
			return null;
		}
		return newId;
	}

	/**
	 * An empty parentId means viewId names a top-level project to reorder. For [A, B, C] with A
	 * moved after C: A is removed (fromIndex 0), giving [B, C]. C's index is looked up after the
	 * removal, 1, plus 1 gives 2, so the result is [B, C, A]. With no upViewId it goes to index 0.
	 */
	public void changeViewParent(String viewId, String viewName, String upViewId, String parentId, boolean template) {
		try {
			this.manualModifyTime++;
			getProjectLogic().changeViewParent(viewId, viewName, upViewId, parentId, template);
			List<Project> proList = getProjectList(template);
			if (parentId == null || "".equals(parentId)) {
				int fromIndex = getProjectIndex(viewId, template);
				Project project = proList.remove(fromIndex);
				int toIndex = 0;
				if (upViewId != null && !"".equals(upViewId)) {
					toIndex = getProjectIndex(upViewId, template) + 1;
				}
				proList.add(toIndex, project);
				return;
			}
			// parentId is tried as a project id in either cache first; if no project matches, it
			// is taken as a view id.
			List<Project> projectList = getAllProjects(parentId);

			View view = getViewById(viewId, template);
			view.setName(viewName);
			// The view is removed from its old list before its parent and projectId change,
			// because getParentViewList finds the list from those current fields.
			List<View> oldViewList = getParentViewList(view);
			oldViewList.remove(view);

			List<View> viewList = null;
			if (projectList != null && projectList.size() > 0) {
				Project newParentPro = projectList.get(0);
				viewList = newParentPro.getViewList();
				if (viewList == null) {
					viewList = new ArrayList<View>();
					newParentPro.setViewList(viewList);
				}
				// Under a project the view becomes top level of that project; under a view it
				// takes the cached parent and inherits that parent's project id.
				view.setParent(null);
				view.setProjectId(parentId);
			} else {
				View newParentView = getViewById(parentId, template);
				viewList = newParentView.getChildren();
				if (viewList == null) {
					viewList = new ArrayList<View>();
					newParentView.setChildren(viewList);
				}
				view.setParent(newParentView);
				view.setProjectId(newParentView.getProjectId());
			}
			// The view goes in right after the sibling named upViewId, or first in the list when
			// upViewId is empty.
			if (upViewId != null && !"".equals(upViewId)) {
				for (int i = 0; i < viewList.size(); i++) {
					View currentView = viewList.get(i);
					if (currentView.getId().equals(upViewId)) {
						viewList.add(i + 1, view);
						return;
					}
				}
			} else {
				viewList.add(0, view);
			}
		} catch (Exception e) {
			logger.warn("更改视图的上级视图操作失败。");
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}
	}

	/**
	 * One event is budgeted for the deletion and one more when the view's XML file exists under
	 * CONFDIR. The cached view is taken from its parent list, a delete notice is sent, and then
	 * its non-template descendants are deleted one by one.
	 */
	public void deleteView(String id, boolean template) {
		try {
			this.manualModifyTime++;
			File xmlFile = new File(CONFDIR + id + ".xml");
			if (xmlFile.exists()) {
				this.manualModifyTime++;
			}
			getViewLogic().deleteView(id, template);
			View view = getViewById(id, template);
			if (view != null) {
				List<View> viewList = getParentViewList(view);
				viewList.remove(view);
			}
			dispatcherEvent(id, "delete");
			if (view != null && !view.isTemplate() && view.getChildren() != null) {
				for (View child : view.getChildren()) {
					deleteAllChildView(child);
				}
			}
		} catch (Exception e) {
			if (logger.isWarnEnabled()) {
				logger.warn("删除视图出现异常。" + "视图文件路径：" + CONFDIR + id + ".xml");
			}
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}
	}

	/**
	 * Template views are skipped along with their whole subtree. Each other view gets the same
	 * budget, logic delete and delete notice as deleteView, depth-first.
	 */
	private void deleteAllChildView(View view) {
		if(view.isTemplate())
			return;
		this.manualModifyTime++;
		File xmlFile = new File(CONFDIR + view.getId() + ".xml");
		if (xmlFile.exists()) {
			this.manualModifyTime++;
		}
		getViewLogic().deleteView(view.getId(), view.getIsTemplate());
		dispatcherEvent(view.getId(), "delete");
		List<View> childers = view.getChildren();
		if (childers != null && childers.size() > 0) {
			for (View temp : childers) {
				deleteAllChildView(temp);
			}
		}
	}

	/**
	 * Reuses an existing file whose name matches ignoring case, so id "abc" overwrites "ABC.xml";
	 * otherwise it makes id.xml in FILE_CONF_DIR. The file is replaced with UTF-8 text.
	 */
	public void saveView(String id, String xml) {
		File[] xmlFiles = getFilterFiles(id);
		File idxml = null;
		if (xmlFiles.length == 0) {
			idxml = new File(ProjectFileConstant.FILE_CONF_DIR, id + ".xml");
		} else {
			idxml = xmlFiles[0];
		}
		// Ids that resolve outside the config directory are logged and not written.
		if (!isInDirectory(ProjectFileConstant.FILE_CONF_DIR, idxml)) {
			if (logger.isWarnEnabled()) {
				logger.warn("保存视图失败。视图文件路径：" + idxml.getAbsolutePath());
			}
			return;
		}
		OutputStreamWriter osw = null;
		try {
			osw = new OutputStreamWriter(new FileOutputStream(idxml), "UTF-8");
			osw.write(xml);
			osw.flush();
			// Two watcher events are budgeted per successful write, and the update notice is sent
			// only after the write and flush succeed; on an IOException nothing is budgeted or
			// sent.
			this.manualModifyTime = this.manualModifyTime + 2;
			dispatcherEvent(id, "update");
		} catch (IOException e) {
			if (logger.isWarnEnabled()) {
				logger.warn("保存视图出现IO异常。视图文件路径：" + idxml.getAbsolutePath());
			}
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		} finally {
			IOUtils.closeQuietly(osw);
		}
	}

	/**
	 * Fetched from ProjectLogicMgr on every call, so whatever logic it holds at call time is used.
	 */
	private ProjectLogic getProjectLogic() {
		return ProjectLogicMgr.getInstance().getProjectLogic();
	}

	private ViewLogic getViewLogic() {
		return ProjectLogicMgr.getInstance().getViewLogic();
	}

	/**
	 * Builds sibling project nodes with no root element, "" when empty. For project P with one
	 * childless view V and serverIp "": <node id="P" label=... visible="true"
	 * isProject="true"><node id="V" ... projectId="P" template="false" visible="true"/></node>.
	 * The name goes through escapeAttr before it is placed in the label.
	 */
	private String assemble(List<Project> projectList, String serverIp) {
		if (projectList == null || projectList.isEmpty()) {
			return "";
		}
		StringBuffer buf = new StringBuffer();
		Iterator<Project> it = projectList.iterator();
		while (it.hasNext()) {
			Project proj = (Project) it.next();
			String formatStr = proj.hasViews() ? PROJECT_WITH_CHILD : PROJECT_WITHOUT_CHILD;
			buf.append(MessageFormat.format(formatStr, proj.getId(), StringEscapeUtil.escapeAttr(proj.getName()), proj.isVisible()));
			if (proj.hasViews()) {
				buf.append(parseView(proj.getId(), proj.getViewList(), serverIp));
				buf.append("</node>");
			}
		}
		return buf.toString();
	}

	/**
	 * Same layout as assemble but with permission-filtered views and no server prefix; an empty
	 * list gives null.
	 */
	private String assembleWidthPermission(List<Project> projectList) {
		if (projectList == null || projectList.isEmpty()) {
			return null;
		}
		StringBuffer buf = new StringBuffer();
		Iterator<Project> it = projectList.iterator();
		while (it.hasNext()) {
			Project proj = (Project) it.next();
			String formatStr = proj.hasViews() ? PROJECT_WITH_CHILD : PROJECT_WITHOUT_CHILD;
			buf.append(MessageFormat.format(formatStr, proj.getId(), StringEscapeUtil.escapeAttr(proj.getName()), proj.isVisible()));
			if (proj.hasViews()) {
				buf.append(parseViewWithPermission(proj.getId(), proj.getViewList()));
				buf.append("</node>");
			}
		}
		return buf.toString();
	}

	/**
	 * Each template property's code and value become a parameter, and the graph is built from the
	 * graph with the template's own id; a null template gives "".
	 */
	private String createViewFromGraphTemplate(GraphTemplate graphTemplate) {
		if (graphTemplate != null) {
			Map parameterMap = new HashMap();
			for (GraphTemplateProperty property : (List<GraphTemplateProperty>) graphTemplate.getAllProperty()) {
				parameterMap.put(property.getCode(), property.getValue());
			}
			return createTemplateGraphObject(graphTemplate.getId(), parameterMap);
		}
		return "";
	}

	/**
	 * Loads the graph, wraps it in a GraphObject and runs the processor with the parameters. If
	 * the processor returns null, the unprocessed graph is serialized instead. On any exception it
	 * logs, naming a view whose id equals graphId if one exists, and returns "".
	 */
	public String createTemplateGraphObject(String graphId, Map parameter) {

		IGraph graph;
		String xml = "";
		try {
			graph = GraphManager.getGraphFacade().loadGraph(graphId);
			GraphObject graphObject = GraphHelper.createGraphObject(graphId, graph);
			IGraph newGraph = GraphProcessorHelper.createProcessorGraph(graph, graphObject, resolveParameterMapToGraphData(parameter), false);
			if (newGraph != null) {
				xml = GraphHelper.parserIGraphToString(newGraph);
			} else {
				xml = GraphHelper.parserIGraphToString(graph);
			}
		} catch (Exception e) {
			View view = ProjectManager.getInstance().getViewById(graphId);
			if (view != null) {
				logger.warn("加载视图[名称：" + view.getName() + "，ID：" + graphId + "]业务对象失败");
			} else {
				logger.warn("加载视图[ID：" + graphId + "]业务对象失败");
			}
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		}
		return xml;
	}

	/**
	 * Reserved codes such as viewId or debug are skipped. Each other entry becomes a parameter
	 * with an empty name and its value as a string, or null. contains uses equals, so only String
	 * keys can match the ignore list.
	 */
	private GraphData resolveParameterMapToGraphData(Map parameter) {
		GraphData gData = new GraphData();
		if (parameter != null) {
			Set keySet = parameter.keySet();
			for (Object code : keySet) {
				if (ignoreParameterCode.contains(code)) {
					continue;
				}
				gData.addParameter(new GraphParameterEntry(code.toString(), "", (parameter.get(code) == null) ? null : parameter.get(code).toString()));
			}
		}
		return gData;
	}

	/**
	 * Looks for CONFDIR + "../conf/view-template/<id>.graphML". On success it returns an open
	 * stream that the caller must close; it returns null when the file is absent or cannot be
	 * opened.
	 */
	private InputStream readTemplateFile(String templateId) {

		String templateFilePath = CONFDIR + "../conf/view-template/" + templateId + ".graphML";
		InputStream is = null;
		InputStreamReader reader = null;
		try {
			File templateFile = new File(templateFilePath);
			if (!templateFile.exists()) {
				logger.warn("找不到视图模板文件，文件路径为" + templateFilePath);
				return null;
			} else {
				is = new FileInputStream(templateFile);
				return is;
			}
		} catch (FileNotFoundException e) {
			logger.warn("找不到视图模板文件，文件路径为" + templateFilePath);
			if (logger.isDebugEnabled()) {
				logger.debug("", e);
			}
		} catch (IOException ioE) {
			logger.warn("读取视图模板文件" + templateFilePath + "出现IO异常。");
			if (logger.isDebugEnabled()) {
				logger.debug("", ioE);
			}
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ex) {
					logger.warn("关闭流失败。");
					if (logger.isDebugEnabled()) {
						logger.debug("", ex);
					}
				}
			}
		}
		return null;
	}

	/**
	 * When serverIp is non-empty, each view id is written as "serverIp:id", for example "host:v1";
	 * the projectId attribute is not prefixed. Children recurse with the same prefix and are
	 * closed with </node>.
	 */
	private String parseView(String projectId, List<View> viewList, String serverIp) {
		if (viewList == null || viewList.isEmpty()) {
			return null;
		}
		StringBuffer buf = new StringBuffer();
		Iterator<View> it = viewList.iterator();
		while (it.hasNext()) {
			View view = (View) it.next();

			String formatStr = view.hasChildren() ? VIEW_WITH_CHILD : VIEW_WITHOUT_CHILD;
			String serverIpStr = ("".equals(serverIp) ? "" : serverIp + ":");
			getOrganizationByIp(serverIp);
			buf.append(MessageFormat.format(formatStr, (serverIpStr + view.getId()), StringEscapeUtil.escapeAttr(view.getName()), projectId, view.isTemplate(), view.isVisible()));

			if (view.hasChildren()) {
				buf.append(parseView(projectId, view.getChildren(), serverIp));
				buf.append("</node>");
			}
		}
		return buf.toString();
	}

	/**
	 * Linear search of the configured organizations by exact IP string; null when none match.
	 */
	private Organization getOrganizationByIp(String ip) {
		List<Organization> orgns = ConfigManager.getInstance().getGlobalConfiger().loadOrganizations();
		for (Organization orgn : orgns) {
			if (orgn.getOrgIp().equals(ip)) {
				return orgn;
			}
		}
		return null;
	}

	/**
	 * The UM flag is read again for each view; a denied view is skipped along with its whole
	 * subtree.
	 */
	private String parseViewWithPermission(String projectId, List<View> viewList) {
		if (viewList == null || viewList.isEmpty()) {
			return null;
		}
		StringBuffer buf = new StringBuffer();
		Iterator<View> it = viewList.iterator();
		while (it.hasNext()) {
			View view = (View) it.next();
			boolean isApplyUM = ConfigManager.getInstance().getGlobalConfiger().getUMConfig();
			if (isApplyUM) {
				ProjectPermission permission = ProjectHandlerManager.getInstance().getProjectPermission();
				if (permission != null && !permission.checkViewPermission(view.getId())) {
					// 没有权限 跳过
					continue;
				}
			}
			String formatStr = view.hasChildren() ? VIEW_WITH_CHILD : VIEW_WITHOUT_CHILD;
			buf.append(MessageFormat.format(formatStr, view.getId(), StringEscapeUtil.escapeAttr(view.getName()), projectId, view.isTemplate(), view.isVisible()));

			if (view.hasChildren()) {
				buf.append(parseViewWithPermission(projectId, view.getChildren()));
				buf.append("</node>");
			}
		}
		return buf.toString();
	}

	/**
	 * Pre-order depth-first search that returns the first view with the id, the root included.
	 */
	private View findViewById(View view, String id) {
		if (view.getId().equals(id)) {
			return view;
		}
		List<View> viewList = view.getChildren();
		if (viewList != null) {
			for (View childView : viewList) {
				View rsView = findViewById(childView, id);
				if (rsView != null) {
					return rsView;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the live cached list that holds the view, creating and attaching an empty list when
	 * there is none, so callers can add or remove directly. The parent is looked up again by id
	 * because the view's own parent field may point to a copy. A parent without a projectId counts
	 * as absent, and the project's top-level list is used.
	 */
	private List<View> getParentViewList(View view) {
		View parentView = view.getParent();
		if (parentView != null && parentView.getId() != null) {
			parentView = getViewById(view.getParent().getId(), view.getIsTemplate());
		}
		List<View> viewList = null;
		if (parentView != null && parentView.getProjectId() != null) {
			View cacheParentView = getViewById(parentView.getId(), view.getIsTemplate());
			viewList = cacheParentView.getChildren();
			if (viewList == null) {
				viewList = new ArrayList<View>();
				cacheParentView.setChildren(viewList);
			}
		} else {
			// Null when no cached project has the view's projectId.
			String projectId = view.getProjectId();
			List<Project> proList = getAllProjects(projectId);
			if (proList != null && proList.size() > 0) {
				viewList = proList.get(0).getViewList();
				if (viewList == null) {
					viewList = new ArrayList<View>();
					proList.get(0).setViewList(viewList);
				}
			}
		}
		return viewList;
	}

	/**
	 * Appends detached copies in pre-order: for A with children B(C) and D, called on A it appends
	 * B, C, D.
	 */
	private void addViews(View parentView, List<View> viewList) {
		for (View oneView : parentView.getChildren()) {
			viewList.add(generateNewView(oneView));
			if (oneView.hasChildren()) {
				addViews(oneView, viewList);
			}
		}
	}

	/**
	 * Detached copy: id, graph, name and template flag are kept, the icon is forced to "default",
	 * and project, children and parent are cleared.
	 */
	private View generateNewView(View view) {
		View rsView = new View();
		rsView.setId(view.getId());
		rsView.setGraphId(view.getGraphId());
		rsView.setName(view.getName());
		rsView.setIsTemplate(view.isTemplate());
		rsView.setIcon("default");
		rsView.setProjectId(null);
		rsView.setChildren(null);
		rsView.setParent(null);
		return rsView;
	}

	/**
	 * Matches id + ".xml" ignoring case among the direct entries of FILE_CONF_DIR.
	 */
	private File[] getFilterFiles(final String id) {
		File[] xmlFiles = ProjectFileConstant.FILE_CONF_DIR.listFiles(new FileFilter() {

			public boolean accept(File pathname) {
				if (pathname.getName().equalsIgnoreCase(id + ".xml")) {
					return true;
				}
				return false;
			}
		});
		return xmlFiles;
	}
	
	/**
	 * Maps a component id to its generated temp view id, so repeat calls for the same component
	 * reuse one view.
	 */
	private Map<String, String> tempView  = new HashMap<String, String>();
	
	/**
	 * A new id has the form "<random UUID>_temp". The component's parent string is parsed into a
	 * graph, and one hidden String parameter entry per attribute is stored as the graph's "data"
	 * user datum. Only a saved graph is remembered, so with no parent the id is returned but
	 * nothing is saved or cached. Errors give null.
	 */
	public String createTempViewFromComponent(String componentId) {
		try {
			if(tempView.containsKey(componentId)) {
				return tempView.get(componentId);
			}
			String viewId = UUID.randomUUID().toString() + "_temp";
			IGraph graph = null;
			Component component = ComponentManager.getComponentFacade().getComponent(componentId);
			String parent = component.getParent();
			if(parent != null) {
				graph = new GraphFacadeImpl().parserGraph(parent);
				StringBuffer graphParameterEntrys = new StringBuffer();
				for(ComponentAttribute attr : component.getComponentAttributes()) {
					graphParameterEntrys.append('<').append("graphParameterEntry").
						append(" code=\"").append(attr.getCode()).append('"').
						append(" name=\"").append(attr.getName()).append('"').
						append(" desc=\"").append(attr.getDesc()).append('"').
						append(" controlType=\"Hide\"").
						append(" dataType=\"String\"").
						append("/>");
				}
				graph.addUserDatum("data", graphParameterEntrys.toString());
			}
			if(graph != null) {
				GraphManager.getGraphFacade().saveGraph(viewId, graph);
				tempView.put(componentId, viewId);
			}
			return viewId;
		} catch(Exception e) {			
			logger.warn("创建临时视图失败。ComponentId = " + componentId);
			if(logger.isDebugEnabled()) {   
				logger.debug("", e);
			}
			return null;
		}
	}
	
	/**
	 * Empties the map and deletes each file in CONFDIR whose name ends in "_temp.xml".
	 */
	public void clearTempView() {
		tempView.clear();
		File tempFileFolder = new File(CONFDIR);
		if(tempFileFolder.isDirectory()) {
			File[] files = tempFileFolder.listFiles();
			if(files != null) {
				for(int i = 0;i < files.length;i++) {
					if(files[i].getName().endsWith("_temp.xml")) {
						logger.info("删除临时视图" + files[i].getName() + "。");
						files[i].delete();
					}
				}
			}
		}
	}
	
	/**
	 * Only ids that count as temp views are deleted. values().remove removes a single map entry
	 * whose value equals viewId.
	 */
	public void deleteTempView(String viewId) {
		if(isTempView(viewId)) {
			File file = new File(CONFDIR + "/" + viewId + ".xml");
			if (isInDirectory(new File(CONFDIR), file)) {
				file.delete();
				tempView.values().remove(viewId);
			}
		} 
	}

	/**
	 * Compares canonical paths, so ".." and links are resolved first. The separator is added so
	 * that for base "/a/project", "/a/projectX/f.xml" is rejected while "/a/project/f.xml" passes.
	 * Any IOException means not inside.
	 */
	private static boolean isInDirectory(File dir, File file) {
		try {
			String base = dir.getAbsoluteFile().getCanonicalPath();
			String path = file.getAbsoluteFile().getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * True when the map holds the id or it ends in "_temp", so a temp view stays temp after the
	 * map is cleared.
	 */
	public boolean isTempView(String viewId) {
		return tempView.containsValue(viewId) || viewId.endsWith("_temp");
	}

	/**
	 * 查找projectId 在projectlist中的位置
	 * 
	 * @param projectId
	 * @return
	 */
	private int getProjectIndex(String projectId, boolean template) {
		// Index of the project in the live cache list, or -1 when absent.
		List<Project> proList = getProjectList(template);
		for (int i = 0; i < proList.size(); i++) {
			if (projectId.equals(proList.get(i).getId())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Views with a null id are skipped; a match means the id is already present.
	 */
	private boolean findInList(List<View> viewList, String viewId) {
		for (View view : viewList) {
			if (view.getId() != null && view.getId().equals(viewId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first project with that id; entries with a null id never match.
	 */
	private Project findInProjectList(List<Project> projectList, String projectId) {
		for (Project project : projectList) {
			if (project.getId() != null && project.getId().equals(projectId)) {
				return project;
			}
		}
		return null;
	}

	/**
	 * A new list, ordinary projects first; the projects in it are the cached objects.
	 */
	private List<Project> getAllProjectList() {
		List<Project> allProjectList = new ArrayList<Project>();
		allProjectList.addAll(projectList);
		allProjectList.addAll(templateProjectList);
		return allProjectList;
	}

	/**
	 * Returns the live cache list itself, so adds and removes on it change the cache.
	 */
	private List<Project> getProjectList(boolean template) {
		return template ? templateProjectList : projectList;
	}

	/**
	 * A null input gives a blank Project. The copy always has a new empty view list, filled by the
	 * caller.
	 */
	private Project cloneProject(Project project) {
		Project projectTemp = new Project();
		if (project != null) {
			projectTemp.setId(project.getId());
			projectTemp.setIsTemplate(project.getIsTemplate());
			projectTemp.setName(project.getName());
			projectTemp.setVisible(project.isVisible());
			projectTemp.setViewList(new ArrayList<View>());
		}
		return projectTemp;
	}

	/**
	 * The copy starts with an empty children list and shares the original's parent reference.
	 */
	private View cloneView(View view) {
		View viewTemp = new View();
		if (view != null) {
			viewTemp.setChildren(new ArrayList<View>());
			viewTemp.setGraphId(view.getGraphId());
			viewTemp.setIcon(view.getIcon());
			viewTemp.setId(view.getId());
			viewTemp.setIsTemplate(view.getIsTemplate());
			viewTemp.setName(view.getName());
			viewTemp.setParent(view.getParent());
			viewTemp.setProjectId(view.getProjectId());
			viewTemp.setVisible(view.isVisible());
		}
		return viewTemp;
	}

	/**
	 * True whenever the id is not found among ordinary views, including ids that are in no cache
	 * at all.
	 */
	private boolean isTemplateView(String viewId) {
		return getViewById(viewId, false) == null;
	}
	
	/**
	 * res_name searches by name and res_id by id; any other type returns an empty list.
	 */
	public List<View> filterByResource(String type,String value){
		List<View> list = new ArrayList<View>();
		if(type.equals(SEARCH_RESOURCE_NAME))
			list = new ViewFilterServiceImpl().filterByResource(value,"", "");
		else
			if(type.equals(SEARCH_RESOURCE_ID))
				list = new ViewFilterServiceImpl().filterByResource("",value, "");
		return list;
	}
}
