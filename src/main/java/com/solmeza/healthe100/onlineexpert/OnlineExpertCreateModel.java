package com.solmeza.healthe100.onlineexpert;

/**
 * Request of ONLINE_ADVISORY: a member's question (context) to an expert; id is "" for a new
 * consultation.
 */
public class OnlineExpertCreateModel {
	private String serviceNo;
	private int userSeq;
	private String context;
	private String id;

	public void setServiceNo(String serviceNo) {
		this.serviceNo = serviceNo;
	}

	public void setUserSeq(int userSeq) {
		this.userSeq = userSeq;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public void setId(String id) {
		this.id = id;
	}
}
