/*
 * Stand-in for the CMDB server's client API: the registry of data types by code, filled from the
 * CMDB settings file (see CMDBServiceFactory).
 */
package com.callaria.cmdb.api.datatype;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.callaria.cmdb.api.service.CMDBServiceFactory;

public class DataTypeFactory {
	private static final DataTypeFactory instance = new DataTypeFactory();

	private final Map<String, DataType> dataTypes = new ConcurrentHashMap<String, DataType>();

	public static DataTypeFactory getDefault() {
		// Makes sure the settings file has been read.
		CMDBServiceFactory.getDefault();
		return instance;
	}

	public void addDataType(DataType dataType) {
		dataTypes.put(dataType.getCode(), dataType);
	}

	/** null when the code is unknown. */
	public DataType getDataType(String code) {
		return code == null ? null : dataTypes.get(code);
	}
}
