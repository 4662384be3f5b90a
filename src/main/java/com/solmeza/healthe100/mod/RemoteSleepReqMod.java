/*
 * Carries the parameters of a sleep-data sync request: service number, user sequence, data type,
 * chart type and a begin and end date-time, all as private strings with getters and setters.
 * toString prints every field for logging.
 */
package com.solmeza.healthe100.mod;

public class RemoteSleepReqMod {
	/**
	 * 睡眠数据同步请求
	 */

	private String serviceNo;
	private String userSeq;
	private String dataType;
	private String charType;
	/**
	 * The range bounds are plain strings; this class does not check their format or that begin
	 * comes before end.
	 */
	private String beginDateTime;
	private String endDateTime;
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
	public String getDataType() {
		return dataType;
	}
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	public String getCharType() {
		return charType;
	}
	public void setCharType(String charType) {
		this.charType = charType;
	}
	public String getBeginDateTime() {
		return beginDateTime;
	}
	public void setBeginDateTime(String beginDateTime) {
		this.beginDateTime = beginDateTime;
	}
	public String getEndDateTime() {
		return endDateTime;
	}
	public void setEndDateTime(String endDateTime) {
		this.endDateTime = endDateTime;
	}
	@Override
	public String toString() {
		return "RemoteSleepReqMod [serviceNo=" + serviceNo + ", userSeq="
				+ userSeq + ", dataType=" + dataType + ", charType="
				+ charType + ", beginDateTime=" + beginDateTime
				+ ", endDateTime=" + endDateTime + "]";
	}
	
	
	
}
