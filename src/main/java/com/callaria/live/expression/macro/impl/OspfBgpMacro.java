/*
 * Checks whether a performance value for a component's resource is close to 1. exec queries rows
 * with searchDataSet and groups the performance models by reference path. It reads the first model
 * of the first group and returns a Boolean that is true only when that value lies strictly between
 * 0.9 and 1.1.
 */
package com.callaria.live.expression.macro.impl;

import com.callaria.live.data.enginer.ResultSetIterator;
import com.callaria.live.data.rdb.CoreDBConstant;
import com.callaria.live.datasource.DataSourceResultParser;
import com.callaria.live.datasource.entity.PerformanceModel;
import com.callaria.live.expression.macro.AbstractMacro;
import com.callaria.live.expression.macro.MacroConstant;
import com.callaria.live.graph.entity.ModelItemData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.datatools.connectivity.oda.OdaException;

public class OspfBgpMacro extends AbstractMacro {
	public final static String MARCO_ID = "OspfBgp";

	private final static Log logger = LogFactory.getLog(OspfBgpMacro.class);
	
	@Override
	protected void initCompAttrConstraints() {
		attributes.add(MacroConstant.COREDB_RES_ID);
	}

	public Object exec(ModelItemData data, String[] args) {
		// Returns null for empty data but a Boolean otherwise, so callers must handle both.
		Boolean result = false;
		
		if (data == null || data.baseSize() == 0)
			return null;
		
		ResultSetIterator results = searchDataSet(data, null);
		Map<String, List<PerformanceModel>> pathModelMap = new HashMap<String, List<PerformanceModel>>();
		try {
			while (results.next()) {
				PerformanceModel model = DataSourceResultParser.toPerformanceModel(results);
				String codePath = DataSourceResultParser.getResultSetValue(results,
						CoreDBConstant.COREDB_Ressource_REFERENCE_PATH);
				if (!pathModelMap.containsKey(codePath)) {
					List<PerformanceModel> modelList = new ArrayList<PerformanceModel>();
					pathModelMap.put(codePath, modelList);
				}
				pathModelMap.get(codePath).add(model);
			}
		} catch (OdaException e) {
			// On a connection error, the rows read before it are still used.
			logger.warn("查询数据源资源出现连接异常");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}
		double value = 0;
		if (!pathModelMap.isEmpty()) {
			Iterator upIter = pathModelMap.keySet().iterator();
			// Only one group is read: whichever path HashMap iteration yields first, which need
			// not be the first path returned by the query.
			if (upIter.hasNext()) {
				List<PerformanceModel> upList = pathModelMap.get(upIter.next());
				if(!upList.isEmpty()){
					// Only the first model of that group counts; with no rows, value stays 0 and
					// the result is false.
					value = upList.get(0).getValue();	
				}
			}
		}
		// 值约等于1时视为正常
		if(value > 0.9 && value < 1.1){
			result = true;
		}
		return result;
	}

	public String getId() {
		return MARCO_ID;
	}

	public String getDesc() {
		return "该预警宏需要CoreDB数据源中获取资源ID数据，适用于定义了res_id(资源ID)属性的组件。";
	}

}
