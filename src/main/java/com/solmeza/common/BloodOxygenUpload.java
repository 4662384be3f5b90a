/*
 * Holds one blood-oxygen record as a BaseRequest subclass: the readings and the measurement time
 * as strings, an exception flag, diagnosis text and an int send way. The fields are public and are
 * also reachable through getters and setters.
 */
package com.solmeza.common;

import android.content.Context;

import com.solmeza.healthe100.request.BaseRequest;

public class BloodOxygenUpload extends BaseRequest {

	public String ifException;
	public String diagnosis;
	public String measurementTime;
	public String spo2;
	public String pr;
	public int sendWay;

	/**
	 * The Context goes straight to the BaseRequest constructor; nothing else is set, so the String
	 * fields start as null and sendWay starts as 0.
	 */
	public BloodOxygenUpload(Context context) {
		super(context);
	}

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

	public String getMeasurementTime() {
		return measurementTime;
	}

	public void setMeasurementTime(String measurementTime) {
		this.measurementTime = measurementTime;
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

	public int getSendWay() {
		return sendWay;
	}

	public void setSendWay(int sendWay) {
		this.sendWay = sendWay;
	}

}
