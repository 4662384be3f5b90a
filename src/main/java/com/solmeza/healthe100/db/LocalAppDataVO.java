/*
 * Holds one set of readings and related details as plain fields, each paired with a getter and
 * setter and carrying no other logic. All fields are public, so other code can read or write them
 * directly as well as through the accessors.
 */
package com.solmeza.healthe100.db;

public class LocalAppDataVO {

	/**
	 * Every field except userSeq is a String, so numeric values are carried as text and any
	 * parsing is left to the code that uses them.
	 */
	public String id;
	public String dateType;
	public String ifException;
	public String high;
	public String low;
	public String pulse;
	public String spo2;
	public String pr;
	public String sugar;
	public String inputPeriod;
	public String heartRate;
	public String heartData;
	public String deviceType;
	public String sendDateTime;
	public String cholestero;
	public String uric;
	public String measurementTime;
	public String ifTranslation;
	public String serviceNo;
	/**
	 * The only primitive field: a new object has userSeq 0, while all String fields start as null.
	 */
	public int userSeq;
	public String diagnosis;// 诊断结果
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDateType() {
		return dateType;
	}

	public void setDateType(String dateType) {
		this.dateType = dateType;
	}

	public String getIfException() {
		return ifException;
	}

	public void setIfException(String ifException) {
		this.ifException = ifException;
	}

	public String getHigh() {
		return high;
	}

	public void setHigh(String high) {
		this.high = high;
	}

	public String getLow() {
		return low;
	}

	public void setLow(String low) {
		this.low = low;
	}

	public String getPulse() {
		return pulse;
	}

	public void setPulse(String pulse) {
		this.pulse = pulse;
	}

	public String getSpo2() {
		return spo2;
	}

	public void setSpo2(String spo2) {
		this.spo2 = spo2;
	}

	public String getPr() {
		return pr;
	}

	public void setPr(String pr) {
		this.pr = pr;
	}

	public String getSugar() {
		return sugar;
	}

	public void setSugar(String sugar) {
		this.sugar = sugar;
	}

	public String getInputPeriod() {
		return inputPeriod;
	}

	public void setInputPeriod(String inputPeriod) {
		this.inputPeriod = inputPeriod;
	}

	public String getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(String heartRate) {
		this.heartRate = heartRate;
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

	public String getSendDateTime() {
		return sendDateTime;
	}

	public void setSendDateTime(String sendDateTime) {
		this.sendDateTime = sendDateTime;
	}

	public String getCholestero() {
		return cholestero;
	}

	public void setCholestero(String cholestero) {
		this.cholestero = cholestero;
	}

	public String getUric() {
		return uric;
	}

	public void setUric(String uric) {
		this.uric = uric;
	}

	public String getMeasurementTime() {
		return measurementTime;
	}

	public void setMeasurementTime(String measurementTime) {
		this.measurementTime = measurementTime;
	}

	public String getIfTranslation() {
		return ifTranslation;
	}

	public void setIfTranslation(String ifTranslation) {
		this.ifTranslation = ifTranslation;
	}

	public String getServiceNo() {
		return serviceNo;
	}

	/**
	 * Plain assignment with no check, so null or empty values are stored exactly as given.
	 */
	public void setServiceNo(String serviceNo) {
		this.serviceNo = serviceNo;
	}

	/**
	 * Returns 0 when setUserSeq was never called, which cannot be told apart from a stored 0.
	 */
	public int getUserSeq() {
		return userSeq;
	}

	public void setUserSeq(int userSeq) {
		this.userSeq = userSeq;
	}

	public String getDiagnosis() {
		return diagnosis;
	}

	public void setDiagnosis(String diagnosis) {
		this.diagnosis = diagnosis;
	}

}
