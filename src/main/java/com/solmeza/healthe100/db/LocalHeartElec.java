/*
 * Holds one ECG record as a mutable bean: private fields with paired getters and setters and no
 * validation or other logic. Every field keeps its Java default (null for strings and the array, 0
 * for numbers) until its setter is called.
 */
package com.solmeza.healthe100.db;

/**
 * 心电图对象类
 */
public class LocalHeartElec{
	
	/**
	 * These byte constants match the type of send_statu. A fresh object holds 0 there, which
	 * equals neither constant until setSend_statu is called.
	 */
	public static final byte STATE_SEND = 1;
	public static final byte STATE_SEND_NO = 2;
	 private int dataTypes;

	 /**
	  * Holds the caller's array reference as given. Changes made to that array after
	  * setTempecgtotal, or through the array getTempecgtotal returns, show up in this object.
	  */
	 private byte[] tempecgtotal;
	 
	 private String propose ;
	 
	 private String recordId;
	 
	 private String ifTranslation;
	 
	 private String reviewString;

	public String getReviewString() {
		return reviewString;
	}

	public void setReviewString(String reviewString) {
		this.reviewString = reviewString;
	}

	public String getIfTranslation() {
		return ifTranslation;
	}

	public void setIfTranslation(String ifTranslation) {
		this.ifTranslation = ifTranslation;
	}


	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public String getPropose() {
		return propose;
	}

	public void setPropose(String propose) {
		this.propose = propose;
	}

	/**
	 * Returns the stored array itself, not a copy, and null if it was never set.
	 */
	public byte[] getTempecgtotal() {
		return tempecgtotal;
	}

	public void setTempecgtotal(byte[] tempecgtotal) {
		this.tempecgtotal = tempecgtotal;
	}

	public int getDataTypes() {
		return dataTypes;
	}

	public void setDataTypes(int dataTypes) {
		this.dataTypes = dataTypes;
	}


	private String id;
	/**
	 * Starts at 0, which is neither STATE_SEND nor STATE_SEND_NO.
	 */
	private byte send_statu ;
	 
	private String serviceNo;
	/**
	 * userSeq, heartRate and groupNo read as 0 until set, so 0 cannot be told apart from a missing
	 * value.
	 */
	private int userSeq;
	private int heartRate;
	private int groupNo;
	private String heartData;
	private String deviceType;
	private String diagnoseInfo;
	private String heartDrawPro;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public byte getSend_statu() {
		return send_statu;
	}
	public void setSend_statu(byte send_statu) {
		this.send_statu = send_statu;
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
	public int getHeartRate() {
		return heartRate;
	}
	public void setHeartRate(int heartRate) {
		this.heartRate = heartRate;
	}
	public int getGroupNo() {
		return groupNo;
	}
	public void setGroupNo(int groupNo) {
		this.groupNo = groupNo;
	}
	public String getHeartData() {
		return heartData;
	}
	public void setHeartData(String heartData) {
		this.heartData = heartData;
	}
	public String getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	public String getDiagnoseInfo() {
		return diagnoseInfo;
	}
	public void setDiagnoseInfo(String diagnoseInfo) {
		this.diagnoseInfo = diagnoseInfo;
	}
	public String getHeartDrawPro() {
		return heartDrawPro;
	}
	public void setHeartDrawPro(String heartDrawPro) {
		this.heartDrawPro = heartDrawPro;
	}
}
