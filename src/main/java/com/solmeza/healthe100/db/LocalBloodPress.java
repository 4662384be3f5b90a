/*
 * Plain data holder for one blood-pressure reading, keeping high, low and pulse as strings
 * alongside service number, user sequence, send status and review fields; it has only getters and
 * setters and no logic.
 */
package com.solmeza.healthe100.db;

public class LocalBloodPress {
	
	/**
	 * Byte values matching the type of sendStatus; nothing in this class checks that sendStatus
	 * holds one of them.
	 */
	public static final byte STATE_SEND_PRESS = 1;
	public static final byte STATE_SEND_NO_PRESS = 2;

	private String serviceNo;
	private String id;
	private int userSeq;
	private String sendWay;
	/**
	 * Readings are kept as free strings, so no numeric check happens when they are set.
	 */
	private String high;
	private String low;
	private String pulse;
	/**
	 * Defaults to 0 until set, which is neither of the two constants above.
	 */
	private byte sendStatus;
	private String ifException;//是否异常
	private String diagnosis;//诊断
	private String propose;//建议
	private String dataId;//数据id
	private String reviewString;//评价

	public String getReviewString() {
		return reviewString;
	}

	public void setReviewString(String reviewString) {
		this.reviewString = reviewString;
	}

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getPropose() {
		return propose;
	}

	public void setPropose(String propose) {
		this.propose = propose;
	}

	public String getIfException() {
		return ifException;
	}

	public void setIfException(String ifException) {
		this.ifException = ifException;
	}

	public String getDiagnosis() {
		return diagnosis;
	}

	public void setDiagnosis(String diagnosis) {
		this.diagnosis = diagnosis;
	}

	public String getHigh() {
		return high;
	}

	public void setHigh(String high) {
		this.high = high;
	}

	public String getLow() {
		return low;
	}

	public void setLow(String low) {
		this.low = low;
	}

	public String getPulse() {
		return pulse;
	}

	public void setPulse(String pulse) {
		this.pulse = pulse;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getSendWay() {
		return sendWay;
	}

	public void setSendWay(String sendWay) {
		this.sendWay = sendWay;
	}

	public byte getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(byte sendStatus) {
		this.sendStatus = sendStatus;
	}

	
}
