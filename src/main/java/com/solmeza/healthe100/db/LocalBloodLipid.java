/*
 * Holds one blood lipid reading and its family, user, device and send-state identifiers, all as
 * plain fields that LocalBloodLipidTable copies to and from one SQLite row. Instances order
 * themselves by their numeric time, newest first.
 */
package com.solmeza.healthe100.db;

import java.io.Serializable;

public class LocalBloodLipid implements Serializable,Comparable<LocalBloodLipid> {
	/**
	 * 发送中
	 */
	public static final byte STATE_SEND_PRESS = 1;
	/**
	 * 发送完成
	 */
	public static final byte STATE_SEND_NO_PRESS = 2;
	/**
	 * Measurement time as a decimal integer string. It is public with no accessor, so the table
	 * code reads and assigns it directly.
	 */
	public String time;
	public String reviewString;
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
public String dataId;
	public String getPropose() {
		return propose;
	}

	public void setPropose(String propose) {
		this.propose = propose;
	}
private String propose;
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

	private String ifException;
	private String diagnosis;

	
	
	
	public String getHdl() {
		return hdl;
	}

	public void setHdl(String hdl) {
		this.hdl = hdl;
	}

	public String getLdl() {
		return ldl;
	}

	public void setLdl(String ldl) {
		this.ldl = ldl;
	}

	public String getChol() {
		return chol;
	}

	public void setChol(String chol) {
		this.chol = chol;
	}

	public String getTrig() {
		return trig;
	}

	public void setTrig(String trig) {
		this.trig = trig;
	}

	private String hdl;
	private String ldl;
	private String chol;
	private String trig;
	

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	private String id;//设备ID


	public String getServiceNo() {
		return serviceNo;
	}

	public void setServiceNo(String serviceNo) {
		this.serviceNo = serviceNo;
	}

	private String serviceNo;//家庭ID
	/**
	 * Kept as int because the table's read methods compare it with == against the requested user.
	 */
	private int userSeq;//用户ID
	private String sendWay;//发送方式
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

	/**
	 * Stored through an int column and narrowed back with a (byte) cast when read.
	 */
	private byte sendStatus;//发送状态

	@Override
	public int compareTo(LocalBloodLipid another) {
		// time on both objects must parse as a long, or parseLong throws NumberFormatException.
		// Comparing b to a reverses the natural order. With times 200 and 100, the call on 200
		// gives 100.compareTo(200), which is negative, so a natural-order sort puts 200 first.
		Long a = Long.parseLong(time);
		Long b = Long.parseLong(another.time);
		return b.compareTo(a);
	}
}
