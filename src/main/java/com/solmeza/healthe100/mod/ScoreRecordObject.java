/*
 * One ledger row in which every field except productDesc has a getter; productDesc can only be
 * set.
 */
package com.solmeza.healthe100.mod;

/**
 * One row of the user's points ledger.
 */
public class ScoreRecordObject {

	/**
	 * The type is an unchecked String.
	 */
	private String type;
	private String score;
	/**
	 * time and showTime are independent Strings, and nothing derives one from the other, so the
	 * caller must set both consistently.
	 */
	private String time;
	private String showTime;
	private String productName;
	private String productDesc;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getShowTime() {
		return showTime;
	}

	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}
}
