/*
 * Mutable holder for a service number, user sequence number, phone number and question
 * description, each read and written through a getter and setter.
 */
package com.solmeza.healthe100.parser;

public class OnLineDoc {
	public OnLineDoc(){
		
	}
	private String serviceNo;
	/**
	 * Defaults to 0, while the String fields start as null.
	 */
	private int userSeq;
	private String mobiePhone; 
	private String questionDesc;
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
	public String getMobiePhone() {
		return mobiePhone;
	}
	public void setMobiePhone(String mobiePhone) {
		this.mobiePhone = mobiePhone;
	}
	public String getQuestionDesc() {
		return questionDesc;
	}
	public void setQuestionDesc(String questionDesc) {
		this.questionDesc = questionDesc;
	}
	
}
