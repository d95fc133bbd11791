/*
 * Stand-in for the CMDB server's model service: in-memory stores of templates (by code) and
 * relationship types.
 */
package com.callaria.cmdb.api.service;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.callaria.cmdb.api.model.RelationshipType;
import com.callaria.cmdb.api.model.Template;

public class CMDBModelService {
	private final Map<String, Template> templates = new ConcurrentHashMap<String, Template>();
	private final List<RelationshipType> relationshipTypes = new CopyOnWriteArrayList<RelationshipType>();

	public void addTemplate(Template template) {
		templates.put(template.getCode(), template);
	}

	public void addRelationshipType(RelationshipType relationshipType) {
		relationshipTypes.add(relationshipType);
	}

	/** null when the code is unknown. */
	public Template getTemplateByCode(String code) {
		return code == null ? null : templates.get(code);
	}

	public List<RelationshipType> getRelationshipTypes() {
		return relationshipTypes;
	}
}
