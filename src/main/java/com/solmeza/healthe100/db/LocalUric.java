/*
 * A plain mutable record for one uric-acid reading, with its service number, user sequence, send
 * method, status and review text. Nothing in the class validates or links its fields.
 * LocalUricTable copies each field to and from one database row. Its id is the key that the
 * table's updates and deletes use.
 */
package com.solmeza.healthe100.db;

/**
 * UseCase: 本地尿酸信息
 * Class
 */
public class LocalUric {
	private String serviceNo;
	private int userSeq;
	private String sendWay;
	private String uric;
	/**
	 * Holds the LOCALMYID value. readLocalDateUric URL-decodes it and parses it as a "yyyy-MM-dd
	 * HH:mm:ss" timestamp.
	 */
	private String id;
	private byte sendStatus;
	/**
	 * These are two predefined values for sendStatus, but setSendStatus accepts any byte.
	 */
	public final static byte STATE_SEND_SUGAR = 1;
	public final static byte STATE_SEND_NO_SUGAR = 2;
	private String ifException;
	private String diagnosis;
	public String propose;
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
	public String getUric() {
		return uric;
	}
	public void setUric(String uric) {
		this.uric = uric;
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
	public void setIfException(String string) {
		this.ifException = string;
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
	public byte getSendStatus() {
		return sendStatus;
	}
	public void setSendStatus(byte sendStatus) {
		this.sendStatus = sendStatus;
	}
	
}
