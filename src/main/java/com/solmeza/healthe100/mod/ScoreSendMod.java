/*
 * Carries a service number, user sequence, score text and target user id for sending a score and
 * advice. The fields are private with getters and setters, and toString prints them for logging.
 */
package com.solmeza.healthe100.mod;

/**
 * 发送给其医生的评分及建议
 *
 */
public class ScoreSendMod {
	
	private String serviceNo;
	/**
	 * Unlike ScoreInfoMod, userSeq is an int here, so an unset value reads as 0 rather than null.
	 */
	private int userSeq;
	private String score;
	private String toUserId;
	public String getServiceNo() {
		return serviceNo;
	}
	public void setServiceNo(String serviceNo) {
		this.serviceNo = serviceNo;
	}
	public int getUserSeq() {
		return userSeq;
	}
	public void setUserSeq(int userSeq) {
		this.userSeq = userSeq;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getToUserId() {
		return toUserId;
	}
	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}
	@Override
	public String toString() {
		return "ScoreSendMod [serviceNo=" + serviceNo + ", userSeq=" + userSeq
				+ ", score=" + score + ", toUserId=" + toUserId + "]";
	}
	
	
}
