/*
 * Set-only request holder in which every value is a String, including userSeq. Which way of naming
 * the person gets filled is up to the caller, and nothing here checks that either form is
 * complete.
 */
package com.solmeza.healthe100.mod;

/**
 * Request of USER_FRIEND_INFO: the person to look up, by userId or by serviceNo and userSeq.
 */
public class BindDoctorSearchMod {
	private String serviceNo;
	private String userSeq;
	private String userId;
	private String userType;

	public void setServiceNo(String serviceNo) {
		this.serviceNo = serviceNo;
	}

	public void setUserSeq(String userSeq) {
		this.userSeq = userSeq;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}
}
