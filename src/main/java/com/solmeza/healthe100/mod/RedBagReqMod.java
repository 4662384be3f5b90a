/*
 * Set-only request in which type, page and pageSize are all Strings, so paging goes as text such
 * as page "1" and pageSize "20". Nothing checks the ranges or that type is "1" or "2".
 */
package com.solmeza.healthe100.mod;

/**
 * Request of USER_RED_RECORD: a page of the red bags a member received (type "1") or sent ("2").
 */
public class RedBagReqMod {
	private String serviceNo;
	private String userSeq;
	private String userId;
	private String type;
	private String page;
	private String pageSize;

	public void setServiceNo(String serviceNo) {
		this.serviceNo = serviceNo;
	}

	public void setUserSeq(String userSeq) {
		this.userSeq = userSeq;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}
}
