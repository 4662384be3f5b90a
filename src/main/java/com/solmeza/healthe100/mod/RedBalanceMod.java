/*
 * Set-only request of Strings shared by several services. Each caller fills only the fields its
 * service uses, and the rest stay null.
 */
package com.solmeza.healthe100.mod;

/**
 * Request of the red bag services USER_RED_INFO, USER_RED_SEND, USER_RED_OPEN and
 * USER_RED_SCORE: whose balance (serviceNo, userSeq, userId) and, depending on the service, the
 * bag to open (id), the money, message and receivers (reviceInfo) of a bag to send, or the points
 * to exchange (score).
 */
public class RedBalanceMod {
	private String serviceNo;
	private String userSeq;
	private String userId;
	private String id;
	/**
	 * The money and the score are text such as "10" or "100", and no format or sign check is made
	 * here.
	 */
	private String money;
	private String context;
	/**
	 * All receivers go in this one String, formatted by the caller.
	 */
	private String reviceInfo;
	private String score;

	public void setServiceNo(String serviceNo) {
		this.serviceNo = serviceNo;
	}

	public void setUserSeq(String userSeq) {
		this.userSeq = userSeq;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public void setReviceInfo(String reviceInfo) {
		this.reviceInfo = reviceInfo;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
