/*
 * Looks up the first state record for a component carrying a resource id, optionally narrowed by
 * one argument that is either a state item code or a reference path. exec stores its arguments in
 * the args field, which initQueryFilter then reads to build the filter. exec turns each result row
 * into a StateModel.
 */
package com.callaria.live.expression.macro.impl;

import com.callaria.live.data.enginer.OperatorUtil;
import com.callaria.live.data.enginer.QueryFilter;
import com.callaria.live.data.enginer.ResultSetIterator;
import com.callaria.live.data.rdb.CoreDBConstant;
import com.callaria.live.datasource.DataSourceResultParser;
import com.callaria.live.datasource.entity.StateModel;
import com.callaria.live.expression.macro.AbstractMacro;
import com.callaria.live.expression.macro.MacroConstant;
import com.callaria.live.graph.entity.ModelItemData;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * 
 * 该预警宏需要CoreDB数据源中获取资源ID数据，适用于定义了res_id(资源ID)属性的组件。
 */
public class StatusMacro extends AbstractMacro {
	public static final String MARCO_ID = "Status";

	private static final Log logger = LogFactory.getLog(StatusMacro.class);

	/**
	 * Set on every exec call and read by initQueryFilter, so it reflects the latest call on this
	 * instance and is null before the first one.
	 */
	private String[] args;

	public String getId() {
		return MARCO_ID;
	}

	protected void initCompAttrConstraints() {
		attributes.add(MacroConstant.COREDB_RES_ID);
	}

	@Override
	protected String getDefaultDataSet(ModelItemData data) {
		return "DEFAULT_RDB_STATUS";
	}

	protected List<QueryFilter> initQueryFilter() {
		List<QueryFilter> filters = new ArrayList<QueryFilter>();
		// With no arguments, or a null or empty first argument, no filter is added. A value
		// without "/" such as "A01" filters on the state item code column. "root/node" filters on
		// the reference path column.
		if (args.length > 0) {
			String codePath = args[0];
			if (codePath == null || "".equals(codePath))
				return filters;
			String pathName = null;
			if (codePath.indexOf("/") == -1) {
				pathName = CoreDBConstant.COREDB_Ressource_RES_STATE_ITEM_CODE;
			} else {
				pathName = CoreDBConstant.COREDB_Ressource_REFERENCE_PATH;
			}
			filters.add(new QueryFilter("row[\"" + pathName + "\"]",
					OperatorUtil.FILTER_OPERATOR_EQUAL, codePath));
		}
		return filters;
	}

	/**
	 * 
	 * @param args
	 *            第一个参数为状态项编码或引用路径，用于过滤查询结果。
	 * @return 返回查询到的第一条状态数据，没有数据时返回空的StateModel。
	 */
	public Object exec(ModelItemData data, String[] args) {
		// Returns before storing args, so no query runs for empty data.
		if (data == null || data.baseSize() == 0) {
			return new StateModel();
		}
		this.args = args;

		List<StateModel> modelList = new ArrayList<StateModel>();
		try {
			ResultSetIterator results = searchDataSet(data, null);

			while (results.next()) {
				modelList.add(DataSourceResultParser.toStateModel(results));
			}
		} catch (OdaException e) {
			logger.warn("获取数据源出现连接异常。");
			if (logger.isDebugEnabled())
				logger.debug("", e);
		}
		// Every row is parsed, but only the first is returned.
		return modelList.size() > 0 ? modelList.get(0) : new StateModel();
	}

	public String getDesc() {
		return "该预警宏需要CoreDB数据源中获取资源ID数据，适用于定义了res_id(资源ID)属性的组件。";
	}
}
