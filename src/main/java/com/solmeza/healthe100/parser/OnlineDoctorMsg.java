/*
 * Holds one doctor-to-user online consultation message as eight string properties, each with a
 * plain getter and setter. Nothing is validated, converted or defaulted, so every property is null
 * until set.
 */
package com.solmeza.healthe100.parser;

/**
 * 在线咨询:医生发消息给用户
 */
public class OnlineDoctorMsg {

	/**
	 * id and the two date properties are strings too; any numeric or date handling is left to the
	 * callers that read them.
	 */
	private String id;
	private String iphone;
	private String msgCreateDate;
	private String msgDate;
	private String msgDetail;
	private String msgOnlineType;
	private String msgReceivePeople;
	private String msgStatus;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMsgCreateDate() {
		return msgCreateDate;
	}

	public void setMsgCreateDate(String msgCreateDate) {
		this.msgCreateDate = msgCreateDate;
	}

	public String getIphone() {
		return iphone;
	}

	public void setIphone(String iphone) {
		this.iphone = iphone;
	}

	public String getMsgDetail() {
		return msgDetail;
	}

	public void setMsgDetail(String msgDetail) {
		this.msgDetail = msgDetail;
	}

	public String getMsgStatus() {
		return msgStatus;
	}

	public void setMsgStatus(String msgStatus) {
		this.msgStatus = msgStatus;
	}

	public String getMsgDate() {
		return msgDate;
	}

	public void setMsgDate(String msgDate) {
		this.msgDate = msgDate;
	}

	public String getMsgReceivePeople() {
		return msgReceivePeople;
	}

	public void setMsgReceivePeople(String msgReceivePeople) {
		this.msgReceivePeople = msgReceivePeople;
	}

	public String getMsgOnlineType() {
		return msgOnlineType;
	}

	public void setMsgOnlineType(String msgOnlineType) {
		this.msgOnlineType = msgOnlineType;
	}

}
