/*
 * Holds one BMI measurement as strings, including the raw review JSON and the server record id. It
 * is Serializable, and compareTo orders records by measurement time.
 */
package com.solmeza.healthe100.bmi;

import java.io.Serializable;

public class LocalBmiRecord implements Serializable, Comparable<LocalBmiRecord> {
	private String ifException;

	/**
	 * Holds the decoded JSON array of comments, each with context, name, userId and replyId
	 * fields.
	 */
	public String reviewString;

	public String dataId;

	private String id;
	
	private String serviceNo;
	
	private String userSeq;
	
	/**
	 * compareTo parses this as a number and the adapter formats it as a millisecond date, so it
	 * must hold digits only.
	 */
	private String measurementTime;
	
	private String height;
	
	private String weight;
	
	private String bmiValue;
	
	private String propose;
	private String isUpload;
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

	public String getIfException() {
		return ifException;
	}

	public void setIfException(String ifException) {
		this.ifException = ifException;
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

	public String getUserSeq() {
		return userSeq;
	}

	public void setUserSeq(String userSeq) {
		this.userSeq = userSeq;
	}

	public String getMeasurementTime() {
		return measurementTime;
	}

	public void setMeasurementTime(String measurementTime) {
		this.measurementTime = measurementTime;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getBmiValue() {
		return bmiValue;
	}

	public void setBmiValue(String bmiValue) {
		this.bmiValue = bmiValue;
	}

	public String getPropose() {
		return propose;
	}

	public void setPropose(String propose) {
		this.propose = propose;
	}

	public String getIsUpload() {
		return isUpload;
	}

	public void setIsUpload(String isUpload) {
		this.isUpload = isUpload;
	}

	// newest measurement first
	@Override
	public int compareTo(LocalBmiRecord another) {
		
		// Times are parsed as longs and compared in reverse. With times 2000 and 1000, the 2000
		// record sorts first. A null or non-numeric time throws.
		Long one = Long.parseLong(this.measurementTime);
		Long two = Long.parseLong(another.getMeasurementTime());
		return two.compareTo(one);
	}

}
