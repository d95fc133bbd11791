/*
 * Lazily creates one CMDB event client and one PMDB event client and returns the same instance on
 * every later call. The getters are synchronized so that two concurrent first calls cannot build
 * two clients.
 */
package com.callaria.live.data.rdb;

import com.callaria.cmdb.api.client.CMDBEventClient;
import com.callaria.pmdb.api.client.PMDBEventClient;

/**
 * CoreDB(CMDB/PMDB)变更事件客户端工厂，每种客户端只创建一个
 */
public class CoreDBEventClientFactory {

	private static CMDBEventClient cmdbEventClient;

	private static PMDBEventClient pmdbEventClient;

	public static synchronized CMDBEventClient getCMDBEventClient() {
		if (cmdbEventClient == null) {
			cmdbEventClient = new CMDBEventClient("Live-CoreDB-Cmdb");
		}
		return cmdbEventClient;
	}

	public static synchronized PMDBEventClient getPMDBEventClient() {
		if (pmdbEventClient == null) {
			pmdbEventClient = new PMDBEventClient("Live-CoreDB-Pmdb");
		}
		return pmdbEventClient;
	}
}
