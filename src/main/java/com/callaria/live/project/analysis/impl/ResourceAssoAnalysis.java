/*
 * Flags an item whose "resource" data value names an ID that DataSourceQuery cannot find. It
 * returns at most one error, and an item with no such value yields an empty list.
 */
package com.callaria.live.project.analysis.impl;

import com.callaria.live.datasource.DataSourceQuery;
import com.callaria.live.datasource.ModelItemDataHelper;
import com.callaria.live.datasource.entity.ResourceModel;
import com.callaria.live.graph.entity.ModelItemObject;
import com.callaria.live.project.analysis.ErrorInfo;
import com.callaria.live.project.analysis.ErrorType;
import com.callaria.live.project.analysis.ModelItemAnalysis;

import java.util.ArrayList;
import java.util.List;

/**
 * 关联资源分析
 * 
 */
public class ResourceAssoAnalysis implements ModelItemAnalysis {

	public List<ErrorInfo> analysis(ModelItemObject mio) {
		List<ErrorInfo> errors = new ArrayList<ErrorInfo>();
		ErrorInfo errorInfo = null;
		
		String resId = ModelItemDataHelper.getValueFromData(mio.getItemData(), "resource");
		// A missing or empty ID means no resource is linked, which is not an error.
		if(resId != null && !"".equals(resId)){
			// 通过资源ID查询资源
			ResourceModel model = DataSourceQuery.getInstance().getResourceById(resId);
			// Only a null lookup result counts as a broken link.
			if(model == null){
				errorInfo = new ErrorInfo(mio.getId(), mio.getLabel(), ErrorType.RESOURCE_FAILURE);
				errorInfo.setErrorDetail(String.format("图元%s中找不到关联ID为%s的资源", mio.getLabel(), resId));
				errors.add(errorInfo);
			}
		}
		
		return errors;
	}

}
