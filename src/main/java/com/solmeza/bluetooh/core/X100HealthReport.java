/*
 * Serializable value object holding one health report: the monitoring time, user name, and the
 * examination period, hospital, doctor and status, all as plain strings with a getter and setter
 * each and no validation.
 */
package com.solmeza.bluetooh.core;

import java.io.Serializable;

public class X100HealthReport implements Serializable{
	/**
	 * Kept as a string, so no date format is checked or enforced here.
	 */
	private String monitorDate;  //监测时间
	private String userName;
	private String physicalExamPeriod;	//体检周期
	private String physicalExamHospital;	//监测医院
	private String physicalExamDoctor;	//检测医师
	private String physicalExamStatus;    //监测状态
	/**
	 * A fixed serialVersionUID lets serialized reports be read back as long as the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = -809423407885670306L;
	
	public String getMonitorDate() {
		return monitorDate;
	}

	public void setMonitorDate(String monitorDate) {
		this.monitorDate = monitorDate;
	}


	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhysicalExamPeriod() {
		return physicalExamPeriod;
	}

	public void setPhysicalExamPeriod(String physicalExamPeriod) {
		this.physicalExamPeriod = physicalExamPeriod;
	}

	public String getPhysicalExamHospital() {
		return physicalExamHospital;
	}

	public void setPhysicalExamHospital(String physicalExamHospital) {
		this.physicalExamHospital = physicalExamHospital;
	}

	public String getPhysicalExamDoctor() {
		return physicalExamDoctor;
	}

	public void setPhysicalExamDoctor(String physicalExamDoctor) {
		this.physicalExamDoctor = physicalExamDoctor;
	}

	public String getPhysicalExamStatus() {
		return physicalExamStatus;
	}

	public void setPhysicalExamStatus(String physicalExamStatus) {
		this.physicalExamStatus = physicalExamStatus;
	}

	@Override
	public String toString() {
		// Lists every field in declaration order; null fields print as the word null.
		return "X100HealthReport [monitorDate=" + monitorDate
				+ ", userName=" + userName + ", physicalExamPeriod="
				+ physicalExamPeriod + ", physicalExamHospital="
				+ physicalExamHospital + ", physicalExamDoctor="
				+ physicalExamDoctor + ", physicalExamStatus="
				+ physicalExamStatus + "]";
	}

}
