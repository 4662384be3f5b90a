/*
 * Holds one waist-to-hip ratio measurement, with every value stored as a string, and is
 * Serializable so that an activity can receive it as an intent extra. Records sort by
 * measurementTime, parsed as a long, in descending order.
 */
package com.solmeza.healthe100.whr;

import java.io.Serializable;

public class LocalWhrRecord implements Serializable,Comparable<LocalWhrRecord>{

	public String dataId;
	private String id;
	private String serviceNo;
	private String userSeq;
	/**
	 * Must hold a decimal long. Both compareTo and the result screen parse it, and the result
	 * screen formats it as a date-time.
	 */
	private String measurementTime;
	private String waist;
	private String hip;
	/**
	 * Must parse as a double, because the result screen reads it with Double.parseDouble before
	 * filling any view.
	 */
	private String whrValue;
	private String propose;
	private String isUpload;
	private String ifException;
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

	public String getWaist() {
		return waist;
	}

	public void setWaist(String waist) {
		this.waist = waist;
	}

	public String getHip() {
		return hip;
	}

	public void setHip(String hip) {
		this.hip = hip;
	}

	public String getWhrValue() {
		return whrValue;
	}

	public void setWhrValue(String whrValue) {
		this.whrValue = whrValue;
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

	/**
	 * Compares the other record's time against this one's, which reverses natural order: times 200
	 * and 100 sort as 200, then 100. A null or non-numeric time throws NumberFormatException, and
	 * that aborts the whole sort.
	 */
	@Override
	public int compareTo(LocalWhrRecord another) {
		Long thisOne = Long.parseLong(this.measurementTime);
		Long thatOne = Long.parseLong(another.getMeasurementTime());
		return thatOne.compareTo(thisOne);
	}
 
}
