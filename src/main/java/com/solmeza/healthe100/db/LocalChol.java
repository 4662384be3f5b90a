/*
 * Plain holder for one cholesterol entry: identifiers, sending details, the value itself, and the
 * proposal, diagnosis, review and data id, with no validation or logic beyond getters and setters.
 */
package com.solmeza.healthe100.db;

public class LocalChol {
	/**
	 * Byte constants, the same type as sendStatus.
	 */
	public static final byte STATE_SEND_SUGAR = 1;
	
	public static final byte STATE_SEND_NO_SUGAR = 2;
	
	private String id;
	
	private String serviceNo;
	
	/**
	 * An int here, while the BMI table keeps user sequence as text.
	 */
	private int userSeq;
	
	private String sendWay;
	
	private String inputPeriod;
	
	/**
	 * Starts at 0 because byte fields default to zero, a value neither constant uses.
	 */
	private byte sendStatus;
	
	private String chol;
	
	private String propose;
	
	private String ifException;
	
	private String diagnosis;
	
	private String reviewString;
	
	private String dataId;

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

	public String getChol() {
		return chol;
	}

	public void setChol(String chol) {
		this.chol = chol;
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

	public String getInputPeriod() {
		return inputPeriod;
	}

	public void setInputPeriod(String inputPeriod) {
		this.inputPeriod = inputPeriod;
	}

	public byte getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(byte sendStatus) {
		this.sendStatus = sendStatus;
	}

	

	
	
}
