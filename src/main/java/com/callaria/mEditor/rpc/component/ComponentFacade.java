/*
 * Exposes component queries and changes for remote calls by passing each one straight to
 * ComponentManager's facade. Only file reading has its own logic: it resolves the path under
 * work.dir and refuses any path that leads outside it.
 */
package com.callaria.mEditor.rpc.component;

import com.callaria.common.file.FileReadHelper;
import com.callaria.live.component.ComponentManager;
import com.callaria.live.component.entity.Component;
import com.callaria.live.component.entity.ComponentGroup;
import com.callaria.live.component.entity.ComponentType;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ComponentFacade {
	public List<Component> getAll() {
		return ComponentManager.getComponentFacade().getAllComponent();
	}

	public List<ComponentGroup> getAllGroup() {
		return ComponentManager.getComponentFacade().getAllGroup();
	}

	public List<Component> getComponentByType(String groupId, String type) {
		return ComponentManager.getComponentFacade().getComponentByType(groupId, type);
	}

	public ComponentGroup getGroup(String groupId) {
		return ComponentManager.getComponentFacade().getGroup(groupId);
	}

	public byte[] getComponentContent(String filePath) {
		// With work.dir unset the base becomes "/", so filePath is resolved from the filesystem
		// root.
		String workDir = (System.getProperty("work.dir") == null ? "" : System.getProperty("work.dir"));
		// Gives null for a null path or one outside the base. With work.dir /opt/app, "../x"
		// resolves to /opt/x and is refused.
		if (filePath == null || !isInsideDir(workDir + "/", workDir + "/" + filePath)) {
			return null;
		}
		return FileReadHelper.getFileContext(workDir + "/" + filePath);
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the prefix test. The trailing
	 * separator keeps /opt/app2 from passing as inside /opt/app.
	 */
	private boolean isInsideDir(String baseDir, String path) {
		try {
			String basePath = new File(baseDir).getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			String targetPath = new File(path).getCanonicalPath();
			return targetPath.startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	public void addComponentTemplate(List<Component> components) {
		// Templates always go into the fixed group and type "template".
		ComponentManager.getComponentFacade().addComponents("template", "template", components);
	}

	public void addComponentType(String groupId, ComponentType type) {
		ComponentManager.getComponentFacade().addComponentType(groupId, type);
	}

	public void addComponents(String groupId, String typeId, List<Component> components) {
		ComponentManager.getComponentFacade().addComponents(groupId, typeId, components);
	}

	public void delComponentById(String componentId, String componentType) {
		ComponentManager.getComponentFacade().delComponentById(componentId, componentType);
	}

	public void delComponentType(String groupId, String componentType) {
		ComponentManager.getComponentFacade().delComponentType(groupId, componentType);
	}
}
