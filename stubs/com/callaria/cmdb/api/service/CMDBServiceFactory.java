/*
 * Stand-in for the CMDB server's service locator: hands out the data and model services, filled
 * once from an optional settings file, the system property cmdb.config or else
 * ${work.dir}/conf/cmdb.xml:
 *
 *   <cmdb>
 *     <template id="CoreDB class id" code="Host" path="Object/Host"/>
 *     <relationshipType code="Relationship" path="Relationship"/>
 *     <dataType code="string" name="文本"/>
 *     <relationship type="contains" src="instance id" dst="instance id"/>
 *   </cmdb>
 *
 * With no file (or an unreadable one) the stores stay empty. getDefault() never throws.
 */
package com.callaria.cmdb.api.service;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import com.callaria.cmdb.api.data.Relationship;
import com.callaria.cmdb.api.datatype.DataType;
import com.callaria.cmdb.api.datatype.DataTypeFactory;
import com.callaria.cmdb.api.model.RelationshipType;
import com.callaria.cmdb.api.model.Template;

public class CMDBServiceFactory {
	private static final Log logger = LogFactory.getLog(CMDBServiceFactory.class);
	private static CMDBServiceFactory instance;

	private final CMDBDataService dataService = new CMDBDataService();
	private final CMDBModelService modelService = new CMDBModelService();

	public static synchronized CMDBServiceFactory getDefault() {
		if (instance == null) {
			instance = new CMDBServiceFactory();
			instance.load();
		}
		return instance;
	}

	public CMDBDataService getDataService() {
		return dataService;
	}

	public CMDBModelService getModelService() {
		return modelService;
	}

	private void load() {
		String path = System.getProperty("cmdb.config");
		if (path == null)
			path = System.getProperty("work.dir") + "/conf/cmdb.xml";
		File file = new File(path);
		if (!file.isFile())
			return;
		try {
			Element root = new SAXReader().read(file).getRootElement();
			for (Element e : root.elements("template"))
				modelService.addTemplate(new Template(e.attributeValue("id"), e.attributeValue("code"),
						e.attributeValue("path")));
			for (Element e : root.elements("relationshipType"))
				modelService.addRelationshipType(new RelationshipType(e.attributeValue("path")));
			for (Element e : root.elements("dataType"))
				DataTypeFactory.getDefault().addDataType(new DataType(e.attributeValue("code"),
						e.attributeValue("name")));
			for (Element e : root.elements("relationship"))
				dataService.addRelationship(new Relationship(e.attributeValue("type"), e.attributeValue("src"),
						e.attributeValue("dst")));
		} catch (Exception e) {
			logger.warn("CMDB settings " + file + " could not be read; the stores stay as far as filled.", e);
		}
	}
}
