/*
 * Carries a service number, user sequence and score number for querying a doctor's advice and
 * score. The three string fields have getters and setters, and toString prints them for logging.
 */
package com.solmeza.healthe100.mod;

/**
 * 用于查询医生给出的建议及评分
 *
 */
public class ScoreInfoMod {
	
	private String serviceNo;
	private String userSeq;
	/**
	 * Kept as text; no range or number format is checked here.
	 */
	private String scoreNum;
	public String getServiceNo() {
		return serviceNo;
	}
	public void setServiceNo(String serviceNo) {
		this.serviceNo = serviceNo;
	}
	public String getUserSeq() {
		return userSeq;
	}
	public void setUserSeq(String userSeq) {
		this.userSeq = userSeq;
	}
	public String getScoreNum() {
		return scoreNum;
	}
	public void setScoreNum(String scoreNum) {
		this.scoreNum = scoreNum;
	}
	
	@Override
	public String toString() {
		return "ScoreInofMod [serviceNo=" + serviceNo + ", userSeq=" + userSeq
				+ ", scoreNum=" + scoreNum + "]";
	}
	
	
	
}
