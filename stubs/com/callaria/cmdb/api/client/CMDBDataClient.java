/*
 * Stand-in for the CMDB server's client API: reads instance data (relationships) through the
 * data service.
 */
package com.callaria.cmdb.api.client;

import com.callaria.cmdb.api.data.Relationship;
import com.callaria.cmdb.api.service.CMDBDataService;
import com.callaria.cmdb.api.service.CMDBModelService;

public class CMDBDataClient {
	private final CMDBDataService dataService;

	public CMDBDataClient(CMDBDataService dataService, CMDBModelService modelService) {
		this.dataService = dataService;
	}

	/**
	 * The relationships of the given type from src to dst; null matches any. Never null: an empty
	 * array when nothing matches.
	 */
	public Relationship[] getRelationshipByField(String type, String src, String dst) {
		return dataService.findRelationships(type, src, dst);
	}
}
