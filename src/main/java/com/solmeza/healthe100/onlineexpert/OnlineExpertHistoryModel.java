package com.solmeza.healthe100.onlineexpert;

/**
 * Request of ONLINE_ADVISORY_HISTORY: a member's consultations since a time.
 */
public class OnlineExpertHistoryModel {
	private String serviceNo;
	private int userSeq;
	private String beginDateTime;

	public void setServiceNo(String serviceNo) {
		this.serviceNo = serviceNo;
	}

	public void setUserSeq(int userSeq) {
		this.userSeq = userSeq;
	}

	public void setBeginDateTime(String beginDateTime) {
		this.beginDateTime = beginDateTime;
	}
}
