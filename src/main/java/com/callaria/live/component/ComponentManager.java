/*
 * Keeps a registry of component groups, each with types and components, read from dom4j XML files
 * under one base directory, and serves lookups and edits against it. A single instance is built
 * when the class initialises; its init reads componentGroup.xml into groups and types, then reads
 * each group's component_<groupId>.xml for components, attributes and data constraints. Lookups
 * scan the in-memory componentGroups list. Edits change both the in-memory model and a dom4j
 * document, then write that document back to its file. IO and parse failures are logged at warn
 * level and not rethrown, so callers get no error signal.
 */
package com.callaria.live.component;

import com.callaria.common.xml.helper.XmlProcessHelper;
import com.callaria.live.component.entity.Component;
import com.callaria.live.component.entity.ComponentAttribute;
import com.callaria.live.component.entity.ComponentGroup;
import com.callaria.live.component.entity.ComponentType;
import com.callaria.live.component.entity.DataConstraint;
import com.callaria.live.graph.entity.ModelItemData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class ComponentManager implements ComponentFacade {

	private static final Log logger = LogFactory.getLog(ComponentManager.class);

	/**
	 * Created eagerly, so the config files are read the first time the class is used;
	 * getComponentFacade hands out this same object.
	 */
	private static ComponentManager instance = new ComponentManager();
	// 定制分组列表
	private List<ComponentGroup> componentGroups;

	// 配置文件基本路径
	private static String configBasePath;
	// 配置文件路径
	private File groupConfigPath;
	// 分组配置信息
	private Document componentDoc;

	private ComponentManager() {
		init();
	}

	/**
	 * Builds a new instance only when the field is null; otherwise it does nothing.
	 */
	public static void initComponentManager() {
		if (instance == null)
			instance = new ComponentManager();
	}

	@SuppressWarnings("unchecked")
	private void init() {
		componentGroups = new ArrayList<ComponentGroup>();
		// The ternary covers only the concatenation: when work.dir is unset the base is empty and
		// the group file resolves to "/componentGroup.xml", while work.dir "/app" gives
		// "/app/conf/modelbuilder/component". The path is static, so every instance shares it.
		configBasePath = System.getProperty("work.dir") == null ? "" : System.getProperty("work.dir")
				+ "/conf/modelbuilder/component";
		groupConfigPath = new File(configBasePath + "/componentGroup.xml");

		// On a read or parse failure the error is logged, componentDoc stays null and the early
		// return below leaves componentGroups empty.
		try {
			componentDoc = XmlProcessHelper.read(groupConfigPath, false);
		} catch (IOException e) {
			if (logger.isWarnEnabled())
				logger.warn("解析配置文件：" + groupConfigPath.getAbsolutePath() + "出现IO异常。");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		} catch (DocumentException e) {
			if (logger.isWarnEnabled())
				logger.warn("解析配置文件：" + groupConfigPath.getAbsolutePath() + "出错，可能是文件被破坏。");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}

		if (componentDoc == null)
			return;
		for (Iterator iter = componentDoc.selectNodes("/groups/group").iterator(); iter.hasNext();) {
			Element ele = (Element) iter.next();
			// Each /groups/group element becomes a group from its id, name and desc attributes,
			// with its type children registered before any components load.
			ComponentGroup group = new ComponentGroup(ele.attributeValue("id"), ele.attributeValue("name"),
					ele.attributeValue("desc"));
			// 初始化分组类型
			for (Iterator typeIter = ele.elements("type").iterator(); typeIter.hasNext();) {
				Element typeE = (Element) typeIter.next();
				group.addType(typeE.attributeValue("id"), typeE.attributeValue("name"), typeE.attributeValue("desc"));
			}
			// 初始化分组组件
			try {
				createComponent(group);
			} catch (IOException e) {
				if (logger.isWarnEnabled())
					logger.warn("初始化分组的组件[ID : " + group.getId() + ", 名称 : " + group.getName() + "]出现IO异常。");
				if (logger.isDebugEnabled())
					logger.debug("", e);
			} catch (DocumentException e) {
				if (logger.isWarnEnabled())
					logger.warn("初始化分组的组件[ID : " + group.getId() + ", 名称 : " + group.getName()
							+ "]出现DocumentException异常。可能是文件被破坏。");
				if (logger.isDebugEnabled())
					logger.debug("", e);
			}
			componentGroups.add(group);
		}
	}

	@SuppressWarnings("unchecked")
	private void createComponent(ComponentGroup group) throws IOException, DocumentException {
		// Each group's components live in a separate file, e.g. group id "chart" reads
		// component_chart.xml.
		File componentConf = new File(configBasePath + "/component_" + group.getId() + ".xml");
		Document doc = XmlProcessHelper.read(componentConf, false);
		for (Iterator iter = doc.selectNodes("/components/component").iterator(); iter.hasNext();) {
			Element e = (Element) iter.next();
			Component component = new Component(e.attributeValue("id"), e.attributeValue("name"),
					e.attributeValue("desc"), group.getId(), e.attributeValue("type"), e.attributeValue("icon"),
					e.attributeValue("url"));

			// Width and height are set only when present and non-empty. A non-numeric value throws
			// NumberFormatException, which neither this method nor init catches.
			String width = e.attributeValue("width");
			if (width != null && !"".equals(width)) {
				component.setWidth(Integer.parseInt(width));
			}
			String height = e.attributeValue("height");
			if (height != null && !"".equals(height)) {
				component.setHeight(Integer.parseInt(height));
			}
			for (Iterator cacIter = e.elements("componentAttribute").iterator(); cacIter.hasNext();) {
				Element compAttrE = (Element) cacIter.next();
				boolean visible = true;
				try {
					// A missing visible attribute means true. Boolean.valueOf gives true only for
					// "true" in any case, so "yes" or "1" gives false.
					visible = compAttrE.attributeValue("visible") == null ? true : Boolean.valueOf(compAttrE
							.attributeValue("visible"));
				} catch (Exception ex) {
				}
				ComponentAttribute compAttr = new ComponentAttribute(compAttrE.attributeValue("code"),
						compAttrE.attributeValue("name"), compAttrE.attributeValue("desc"),
						compAttrE.attributeValue("render"), visible);

				// Each constraint child becomes a DataConstraint built from its name, type, to,
				// datasource, dataset, dimension and measure attributes.
				for (Iterator dataConstraints = compAttrE.elements("constraint").iterator(); dataConstraints.hasNext();) {
					Element dataConstraintE = (Element) dataConstraints.next();
					DataConstraint dataConstraint = new DataConstraint(dataConstraintE.attributeValue("name"),
							dataConstraintE.attributeValue("type"), dataConstraintE.attributeValue("to"),
							dataConstraintE.attributeValue("datasource"), dataConstraintE.attributeValue("dataset"),
							dataConstraintE.attributeValue("dimension"), dataConstraintE.attributeValue("measure"));
					compAttr.addConstraint(dataConstraint);
				}
				component.addAttribute(compAttr);
			}

			if (e.selectSingleNode("parent") != null) {
				// Keeps the parent element's inner XML as text by stripping the literal tags, e.g.
				// "<parent><x/></parent>" becomes "<x/>".
				String parent = e.selectSingleNode("parent").asXML().replaceFirst("<parent>", "")
						.replace("</parent>", "");
				component.setParent(parent);
			}

			group.addComponent(component);
		}
	}

	public static ComponentFacade getComponentFacade() {
		return instance;
	}

	@Override
	public List<ComponentGroup> getAllGroup() {
		return componentGroups;
	}

	@Override
	public ComponentGroup getGroup(String groupId) {

		// Linear scan by id; returns null when no group matches.
		for (ComponentGroup group : componentGroups) {
			if (group.getId().equals(groupId))
				return group;
		}
		return null;
	}

	@Override
	public List<Component> getAllComponent() {
		// Builds a new list on each call from every type list in every group. The Component
		// objects themselves are shared with the registry.
		List<Component> allComponent = new ArrayList<Component>();
		for (ComponentGroup group : componentGroups) {
			for (List<Component> cl : group.getMemberMap().values()) {
				allComponent.addAll(cl);
			}
		}

		return allComponent;
	}

	@Override
	public Component getComponent(String id) {
		// Returns the first id match in group order, then in the member map's iteration order, or
		// null.
		for (Component c : getAllComponent()) {
			if (c.getId().equals(id))
				return c;
		}
		return null;
	}

	@Override
	public Component getComponent(String groupId, String type, String id) {
		// cs is null when the group does not exist or has no list for the type.
		List<Component> cs = getComponentByType(groupId, type);
		if (cs != null) {
			for (Component c : cs) {
				if (c.getId().equals(id)) {
					return c;
				}
			}
		}

		return null;
	}

	@Override
	public Component getComponent(String groupId, String id) {
		ComponentGroup group = getGroup(groupId);
		if (group == null) {
			return null;
		} else {
			for (String type : group.getMemberMap().keySet()) {
				List<Component> cs = group.getMember(type);
				// A type key whose member list is null ends the search with null, and the
				// remaining types are not checked.
				if (cs == null) {
					return null;
				}
				for (Component c : cs) {
					if (c.getId().equals(id)) {
						return c;
					}
				}
			}
		}
		return null;
	}

	@Override
	public boolean isExistComponentAttribute(ModelItemData data, ComponentAttribute cac) {
		// An attribute counts as present when the node holds a base data entry under the
		// attribute's code.
		if (data.getBaseDataEntry(cac.getCode()) == null)
			return false;
		return true;
	}

	@Override
	public boolean isExistComponentAttribute(ModelItemData data, List<ComponentAttribute> cacs) {
		// Every attribute must be present; an empty list gives true.
		for (ComponentAttribute cac : cacs) {
			if (!isExistComponentAttribute(data, cac))
				return false;
		}

		return true;
	}

	@Override
	public boolean isExistComponentAttribute(ModelItemData data, Component component) {
		return isExistComponentAttribute(data, component.getComponentAttributes());
	}

	@Override
	public boolean equalsComponentAttribute(ComponentAttribute cac1, ComponentAttribute cac2) {
		// Only the codes are compared; name, render, visibility and constraints are ignored.
		if (!cac1.getCode().equals(cac2.getCode()))
			return false;
		return true;
	}

	@Override
	public List<Component> getComponentByType(String groupId, String type) {
		ComponentGroup group = getGroup(groupId);
		return group == null ? null : group.getMember(type);
	}

	/**
	 * 添加组件类型
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void addComponentType(String groupId, ComponentType type) {
		// Precondition: groupId must name a group that exists both in componentDoc and in
		// componentGroups, because groupNode and componentGroup are dereferenced without null
		// checks.
		Element groupNode = (Element) componentDoc.selectSingleNode("/groups/group[@id='" + groupId + "']");

		Node node = groupNode.selectSingleNode("type[@id='" + type.getId() + "']");
		Element typeNode = node == null ? null : (Element) node;

		ComponentGroup componentGroup = getGroup(groupId);
		ComponentType componentType = componentGroup.getType(type.getId());

		// Upsert in the XML: an existing type element with this id is reused and its id, name and
		// desc are overwritten.
		if (typeNode == null) {
			typeNode = groupNode.addElement("type");
		}
		typeNode.addAttribute("id", type.getId());
		typeNode.addAttribute("name", type.getName());
		typeNode.addAttribute("desc", type.getDesc());

		// The in-memory type is upserted the same way. Both models change before the write, so a
		// failed write leaves memory ahead of the file.
		if (componentType == null) {
			componentType = new ComponentType();
			componentGroup.addType(componentType);
		}
		componentType.setId(type.getId());
		componentType.setName(type.getName());
		componentType.setDesc(type.getDesc());

		try {
			XmlProcessHelper.write(groupConfigPath, componentDoc);
		} catch (FileNotFoundException e) {
			if (logger.isWarnEnabled())
				logger.warn("保存组件分类[ID：" + type.getId() + ", 名称：" + type.getName() + "]到组件分组[分组ID：" + groupId
						+ "]失败。文件未找到：" + groupConfigPath.getAbsolutePath());
			if (logger.isDebugEnabled())
				logger.debug("", e);
		} catch (IOException e) {
			if (logger.isWarnEnabled())
				logger.warn("保存组件分类[ID：" + type.getId() + ", 名称：" + type.getName() + "]到组件分组[分组ID：" + groupId
						+ "]失败。出现IO异常。");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}
	}

	/**
	 * 添加组件
	 */
	@Override
	public void addComponents(String groupId, String type, List<Component> components) {
		// Nothing is read or written unless the group and the type both already exist in memory.
		List<Component> compList = getComponentByType(groupId, type);
		if (compList == null) {
			if (logger.isWarnEnabled())
				logger.warn("添加组件失败，根据组件分组ID：" + groupId + " 和 组件分类：" + type + " 未找到组件。");
			return;
		}

		// The group's component file is re-read from disk on each call rather than rebuilt from
		// memory.
		File componentConf = new File(configBasePath + "/component_" + groupId + ".xml");
		try {
			Document doc = XmlProcessHelper.read(componentConf, false);

			for (Component component : components) {
				// 随机生成ID
				if (component.getId() == null) {
					component.setId(type + "_" + UUID.randomUUID().toString());
				}

				// A component with the same id is removed and the new one is appended, so a
				// replaced component moves to the end of the list.
				for (int i = 0; i < compList.size(); i++) {
					if (component.getId().equals(compList.get(i).getId())) {
						compList.remove(i);
						break;
					}
				}
				compList.add(component);

				Element compsNode = (Element) doc.selectSingleNode("/components");
				// The XML element is matched by id and reused if found, otherwise created, so
				// repeated saves of one id keep a single element.
				Node node = compsNode.selectSingleNode("component[@id='" + component.getId() + "']");
				Element compElem = node == null ? null : (Element) node;

				if (compElem == null) {
					compElem = compsNode.addElement("component");
				}

				compElem.addAttribute("id", component.getId());
				compElem.addAttribute("name", component.getName());
				compElem.addAttribute("desc", component.getDesc());
				compElem.addAttribute("type", type);
				compElem.addAttribute("icon", component.getIcon());
				compElem.addAttribute("url", component.getUrl());
				compElem.addAttribute("width", component.getWidth() + "");
				compElem.addAttribute("height", component.getHeight() + "");
				// Iterating over a copy lets old parent and componentAttribute children be removed
				// safely. They are cleared so the rewrite below does not duplicate them.
				for (Object oldElem : new ArrayList<Object>(compElem.elements())) {
					String oldName = ((Element) oldElem).getName();
					if ("parent".equals(oldName) || "componentAttribute".equals(oldName)) {
						compElem.remove((Element) oldElem);
					}
				}
				if (component.getParent() != null) {
					Element parentElem = compElem.addElement("parent");
					// The stored parent text is parsed as its own document and its root is
					// appended. Text that is not well-formed throws DocumentException, which is
					// logged below and skips the file write for the whole batch, although earlier
					// in-memory changes stay.
					Document document = DocumentHelper.parseText(component.getParent());
					parentElem.add(document.getRootElement());
				}

				List<ComponentAttribute> attrList = component.getComponentAttributes();
				if (attrList != null && attrList.size() > 0) {
					for (ComponentAttribute attr : attrList) {
						Element attrElem = compElem.addElement("componentAttribute");
						attrElem.addAttribute("code", attr.getCode());
						attrElem.addAttribute("name", attr.getName());
						attrElem.addAttribute("desc", attr.getDesc());
						attrElem.addAttribute("render", attr.getRender());
						attrElem.addAttribute("visible", attr.getVisible() + "");
					}
				}
			}
			// One write covers all components in the batch, after every element has been updated.
			XmlProcessHelper.write(componentConf, doc);
		} catch (IOException e) {
			if (logger.isWarnEnabled())
				logger.warn("保存组件失败，保存文件：" + configBasePath + "/component_" + groupId + ".xml出现IO异常。");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		} catch (DocumentException e) {
			if (logger.isWarnEnabled())
				logger.warn("解析文件：" + configBasePath + "/component_" + groupId + ".xml出现DocumentException异常。");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void delComponentById(String componentId, String componentType) { // 删除在配置文件中的组件
		// 确定删除文件
		File file = new File(configBasePath + "/component_" + componentType + ".xml");
		if ("chart".equals(componentType)) {
			file = new File(configBasePath + "/component_" + componentType + ".xml");
		}
		if ("ui".equals(componentType)) {
			file = new File(configBasePath + "/component_" + componentType + ".xml");
		}
		if ("template".equals(componentType)) {
			file = new File(configBasePath + "/component_" + componentType + ".xml");
		}

		try {
			// 根据文件名称删除该文件中的组件，若存在该组件，则删除，否则不操作

			Document doc = XmlProcessHelper.read(file, false);
			// When no component has this id, neither the file nor memory is changed.
			Element ele = (Element) doc.selectSingleNode("/components/component[@id='" + componentId + "']");
			if (ele != null) {
				Element parent = (Element) doc.selectSingleNode("/components");
				parent.remove(ele);
				XmlProcessHelper.write(file, doc);
				// componentType must also name a loaded group, or the dereference below throws.
				ComponentGroup group = instance.getGroup(componentType);
				List<ComponentType> types = group.getTypes();
				// Removes the first member with this id from each type's list.
				for (int j = 0; j < types.size(); j++) {
					ComponentType type = types.get(j);
					List<Component> members = type.getMember();
					for (int k = 0; k < members.size(); k++) {
						Component member = members.get(k);
						if (member.getId().equals(componentId)) {
							members.remove(k);
							break;
						}
					}
				}
			}
		} catch (IOException e) {
			if (logger.isWarnEnabled())
				logger.warn("删除组件失败，删除文件：" + configBasePath + "/component_" + componentType + ".xml出现IO异常。");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		} catch (DocumentException e) {
			if (logger.isWarnEnabled())
				logger.warn("解析文件：" + configBasePath + "/component_" + componentType + ".xml出现DocumentException异常。");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}
	}

	public void delComponentType(String groupId, String componentType) { // 删除组件模板中的模具类型
		if (componentType != null) {
			// 根据分组id删除的模板类型相应的xml文件内容以及配置文件中的内容
			File file = null;
			// Only the "stencil" group is handled, and only for a non-null componentType; any
			// other call does nothing.
			if (groupId.equals("stencil")) {
				try {
					// 先清空配制文件中的内容
					Element parent = (Element) componentDoc.selectSingleNode("/groups/group[@id='" + groupId + "']");
					if (parent != null) {
						file = new File(configBasePath + "/component_" + groupId + ".xml");
						Document doc = XmlProcessHelper.read(file, false);
						Element ele = (Element) parent.selectSingleNode("type[@id='"
								+ componentType + "']");
						if (ele != null) {
							// The type element is removed from componentDoc and componentGroup.xml
							// is written before the component file is touched.
							parent.remove(ele);
						}
						// 写入到配制文件中
						XmlProcessHelper.write(groupConfigPath, componentDoc);
						// Selects every component whose type attribute equals the removed type.
						List<Element> eles = (List) doc.selectNodes("/components/component[@type='" + componentType + "']");
						Element parent2 = (Element) doc.selectSingleNode("/components");
						for (Element object : eles) { // 删除组件文件封面
							// The icon path depends only on the group and type, so the directory
							// is deleted on the first pass and later calls find nothing.
							String iconUrl = configBasePath + "/" + groupId + "/" + componentType;
							delComponentIcon(iconUrl);
							parent2.remove(object);
						}
						XmlProcessHelper.write(file, doc);// 写回文件中
						ComponentGroup group = getGroup(groupId);
						// The type is dropped from memory only after both files are written, so a
						// failed write leaves it registered.
						group.getTypes().remove(group.getType(componentType));
					}
				} catch (IOException e) {
					if (logger.isWarnEnabled())
						logger.warn("删除模具类型失败，删除文件：" + configBasePath + "/componentGroup.xml出现IO异常。");
					if (logger.isDebugEnabled())
						logger.debug("", e);
				} catch (DocumentException e) {
					// A parse failure of the component file goes to standard error rather than the
					// logger.
					e.printStackTrace();
				}
			}
		}

	}

	private void delComponentIcon(String iconUrl) {

		delDirectory(iconUrl);
	}

	private void delDirectory(String url) {
		File file = new File(url);
		// A missing path or a plain file is left alone. An empty directory is deleted at once;
		// otherwise subdirectories are emptied recursively, each entry is deleted, and then the
		// directory itself. Return values of delete are ignored.
		if (file.exists() && file.isDirectory()) {
			if (file.listFiles().length == 0) {
				file.delete();
			} else {
				File[] allFile = file.listFiles();
				for (int j = 0; j < allFile.length; j++) {
					if (allFile[j].isDirectory()) {
						delDirectory(allFile[j].getAbsolutePath());
					}
					allFile[j].delete();
				}
				file.delete();
			}
		}
	}

}
