/*
 * Plain data holder for one medication entry, with no logic beyond its accessors: each setter
 * stores its argument as given, and each getter returns it unchanged. All fields are strings
 * except userSeq, which is an int. Nothing is validated or converted, so frequency, measurement
 * and time data stay in whatever string form the caller supplies. A new instance starts with every
 * string field null and userSeq at 0, so readers should not assume a value is present until it has
 * been set.
 */
package com.solmeza.healthe100.db;

public class LocalAddUserMedication {
    /**
     * Held as a string, so callers compare it as text, not as a number.
     */
    private String id;
    private String serviceNo;
    /**
     * Primitive int, so unlike the other fields it cannot be null; an unset value reads as 0 and
     * cannot be told apart from a stored 0.
     */
    private int userSeq;
    private String medicationType;
    private String medicationName;
    private String medicationFrequency;
    private String medicationFrequencyType;
    private String medicationFrequencyData;
    private String medicationMeasurement;
    private String medicationTypeTime;
    private String medicationTypeData;
    private String usemedicationData;

    
    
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
	public int getUserSeq() {
		return userSeq;
	}
	public void setUserSeq(int userSeq) {
		this.userSeq = userSeq;
	}
	public String getMedicationType() {
		return medicationType;
	}
	public void setMedicationType(String medicationType) {
		this.medicationType = medicationType;
	}
	public String getMedicationName() {
		return medicationName;
	}
	public void setMedicationName(String medicationName) {
		this.medicationName = medicationName;
	}
	public String getMedicationFrequency() {
		return medicationFrequency;
	}
	public void setMedicationFrequency(String medicationFrequency) {
		this.medicationFrequency = medicationFrequency;
	}
	public String getMedicationFrequencyType() {
		return medicationFrequencyType;
	}
	public void setMedicationFrequencyType(String medicationFrequencyType) {
		this.medicationFrequencyType = medicationFrequencyType;
	}
	public String getMedicationFrequencyData() {
		return medicationFrequencyData;
	}
	public void setMedicationFrequencyData(String medicationFrequencyData) {
		this.medicationFrequencyData = medicationFrequencyData;
	}
	public String getMedicationMeasurement() {
		return medicationMeasurement;
	}
	public void setMedicationMeasurement(String medicationMeasurement) {
		this.medicationMeasurement = medicationMeasurement;
	}
	public String getMedicationTypeTime() {
		return medicationTypeTime;
	}
	public void setMedicationTypeTime(String medicationTypeTime) {
		this.medicationTypeTime = medicationTypeTime;
	}
	public String getMedicationTypeData() {
		return medicationTypeData;
	}
	public void setMedicationTypeData(String medicationTypeData) {
		this.medicationTypeData = medicationTypeData;
	}
	public String getUsemedicationData() {
		return usemedicationData;
	}
	public void setUsemedicationData(String usemedicationData) {
		this.usemedicationData = usemedicationData;
	}
   
}
