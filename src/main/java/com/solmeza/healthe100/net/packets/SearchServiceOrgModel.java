package com.solmeza.healthe100.net.packets;

/**
 * Request of QUERY_SERVICEORG: the service organisations with this code, all of them when it is
 * empty.
 */
public class SearchServiceOrgModel {
	private String orgCode;

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}
}
