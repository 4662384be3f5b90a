/*
 * Serializable record of one physical examination: the doctor's name and icon, the hospital, the
 * exam time, a map of exam values keyed by string, and the exam result. The accessors hand the map
 * reference through unchanged, so edits to a returned map change this object.
 */
package com.solmeza.healthe100.mod;

import java.io.Serializable;
import java.util.HashMap;

public class MedicalArchivesMod implements Serializable {
	
	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable; changing it makes
	 * reading them fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 582176915635268213L;
	private String doctorName;
	private String doctorIcon;
	private String hospitalName;
	private String phyExamTime;
	/**
	 * Written out with the record; HashMap and String are both Serializable, so the whole field
	 * can be serialized.
	 */
	private HashMap<String, String> phyExamData;
	private String phyExamRes;
	public String getDoctorName() {
		return doctorName;
	}
	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}
	public String getDoctorIcon() {
		return doctorIcon;
	}
	public void setDoctorIcon(String doctorIcon) {
		this.doctorIcon = doctorIcon;
	}
	public String getHospitalName() {
		return hospitalName;
	}
	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}
	public String getPhyExamTime() {
		return phyExamTime;
	}
	public void setPhyExamTime(String phyExamTime) {
		this.phyExamTime = phyExamTime;
	}
	public HashMap<String, String> getPhyExamData() {
		return phyExamData;
	}
	public void setPhyExamData(HashMap<String, String> phyExamData) {
		this.phyExamData = phyExamData;
	}
	public String getPhyExamRes() {
		return phyExamRes;
	}
	public void setPhyExamRes(String phyExamRes) {
		this.phyExamRes = phyExamRes;
	}
	@Override
	public String toString() {
		return "MedicalArchivesMod [doctorName=" + doctorName + ", doctorIcon="
				+ doctorIcon + ", hospitalName=" + hospitalName
				+ ", phyExamTime=" + phyExamTime + ", phyExamData="
				+ phyExamData + ", phyExamRes=" + phyExamRes + "]";
	}
	
	
	
}
