/*
 * Stand-in for the CMDB server's client API: a relationship type, the root of a branch of the
 * template tree whose templates describe relationships.
 */
package com.callaria.cmdb.api.model;

import java.io.Serializable;

import com.callaria.cmdb.api.service.CMDBServiceFactory;

public class RelationshipType implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String path;

	public RelationshipType(String path) {
		this.path = path;
	}

	/** True when the template path is a known relationship type's path or lies under it. */
	public static boolean isTypeOf(String templatePath) {
		if (templatePath == null)
			return false;
		for (RelationshipType type : CMDBServiceFactory.getDefault().getModelService().getRelationshipTypes()) {
			if (templatePath.equals(type.path) || templatePath.startsWith(type.path + "/"))
				return true;
		}
		return false;
	}
}
