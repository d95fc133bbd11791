/*
 * Holds an organization's name, IP and port, all stored as strings.
 */
package com.callaria.live.config.entity;

public class Organization {
	private String orgName;
	private String orgIp;
	/**
	 * Kept as a string, so no numeric check is done here.
	 */
	private String orgPort;
	
	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getOrgIp() {
		return orgIp;
	}

	public void setOrgIp(String orgIp) {
		this.orgIp = orgIp;
	}

	public String getOrgPort() {
		return orgPort;
	}

	public void setOrgPort(String orgPort) {
		this.orgPort = orgPort;
	}

	
	
}
