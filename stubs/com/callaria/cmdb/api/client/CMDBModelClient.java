/*
 * Stand-in for the CMDB server's client API: reads the model (templates) through the model
 * service.
 */
package com.callaria.cmdb.api.client;

import com.callaria.cmdb.api.model.Template;
import com.callaria.cmdb.api.service.CMDBModelService;

public class CMDBModelClient {
	private final CMDBModelService modelService;

	public CMDBModelClient(CMDBModelService modelService) {
		this.modelService = modelService;
	}

	/** null when no template has this code. */
	public Template getTemplateByCode(String code) {
		return modelService.getTemplateByCode(code);
	}
}
