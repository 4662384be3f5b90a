/*
 * Holds one sleep monitoring record: identifiers, times and measurement values as strings, plus a
 * one-byte upload state. Each field has a getter and setter that store values as given, and
 * toString prints them all. Nothing here checks or converts a value.
 */
package com.solmeza.healthe100.db;

public class LocalSleepMonitor {
	//上传状态：失败0，成功1
	public static final byte STATE_SEND_SLEEP_FAILED = 0;//上传失败
	/**
	 * These two constants are the values meant for sendStatus.
	 */
	public static final byte STATE_SEND_SLEEP_SUCCESS = 1;//上传成功
	
    private String serviceNo;//服务编号
    private String userSeq;  //用户id
    private String timeID;   //时间ID
    /**
     * A new object starts at byte 0, which equals STATE_SEND_SLEEP_FAILED. It reads as not
     * uploaded until setSendStatus(STATE_SEND_SLEEP_SUCCESS) is called.
     */
    private byte sendStatus; //发送状态
    
    /**
     * Start and end times are kept as strings, and no format is enforced here.
     */
    private String startTime; //睡眠开始时间
    private String endTime;   //睡眠结束时间
    private String sleepDura;
    private String sleepValied;
    private String spo2Serious;
    private String prSerious;
    private String sleepTimeLabel;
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
	public String getTimeID() {
		return timeID;
	}
	public void setTimeID(String timeID) {
		this.timeID = timeID;
	}
	public byte getSendStatus() {
		return sendStatus;
	}
	public void setSendStatus(byte sendStatus) {
		this.sendStatus = sendStatus;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getSleepDura() {
		return sleepDura;
	}
	public void setSleepDura(String sleepDura) {
		this.sleepDura = sleepDura;
	}
	public String getSleepValied() {
		return sleepValied;
	}
	public void setSleepValied(String sleepValied) {
		this.sleepValied = sleepValied;
	}
	public String getSpo2Serious() {
		return spo2Serious;
	}
	public void setSpo2Serious(String spo2Serious) {
		this.spo2Serious = spo2Serious;
	}
	public String getPrSerious() {
		return prSerious;
	}
	public void setPrSerious(String prSerious) {
		this.prSerious = prSerious;
	}
	public String getSleepTimeLabel() {
		return sleepTimeLabel;
	}
	public void setSleepTimeLabel(String sleepTimeLabel) {
		this.sleepTimeLabel = sleepTimeLabel;
	}
	
	@Override
	public String toString() {
		// sendStatus prints as a number, for example 1 after a successful upload. Unset string
		// fields print as "null".
		return "LocalSleepMonitor [serviceNo=" + serviceNo + ", userSeq="
				+ userSeq + ", timeID=" + timeID + ", sendStatus="
				+ sendStatus + ", startTime=" + startTime + ", endTime="
				+ endTime + ", sleepDura=" + sleepDura + ", sleepValied="
				+ sleepValied + ", spo2Serious=" + spo2Serious
				+ ", prSerious=" + prSerious + ", sleepTimeLabel="
				+ sleepTimeLabel + "]";
	}
    
}
