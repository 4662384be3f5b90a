/*
 * Holds one health measurement record as plain strings: identity, height and weight, blood
 * pressure, blood oxygen, blood sugar, ECG, uric acid and cholesterol, blood lipids and body
 * shape, plus a list of DataReviewObject entries. Every field is public and also has a matching
 * getter and setter, so direct field access and the accessors read and write the same value.
 * Nothing is parsed or checked here, so a numeric field can hold any text or null. toString joins
 * every field into one line for logging.
 */
package com.solmeza.healthe100.mod;

import java.io.Serializable;
import java.util.List;

/**
 * 最近检测信息数据
 *
 */
public class RecentMeasureData implements Serializable {

	/**
	 * Java serialization compares this value with the one stored in the stream; changing it makes
	 * previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 5659383558918855352L;
	
	/**
	 * Stored exactly as given; an empty or non-numeric string is kept as is, and an unset field
	 * stays null.
	 */
	public String id;
	public String bmi;
	public String userId;
	public String height;
	public String weight;
	/**
	 * The setter stores the list reference it receives. Serializing this object succeeds only if
	 * the list and each of its elements are serializable.
	 */
	public List<DataReviewObject> reviewResult;// 数据待审核的列表
	public String dateType;// 数据类型
	public String ifException;// 异常情况
	// 血压
	public String high;// 高压
	public String low;// 低压
	/**
	 * Blood-pressure pulse; the oxygen group below has its own rate field, pr, so the two readings
	 * are kept apart.
	 */
	public String pulse;// 脉率
	// 血氧
	public String spo2;// 血氧
	public String pr;// 脉率
	// 血糖
	public String sugar;
	public String inputPeriod;
	public String heartRate;
	/**
	 * Whole curve as one string; it can be long and is also written out in full by toString.
	 */
	public String heartData;// 心电曲线数据
	public String deviceType;// 设备类型
	public String sendDateTime;// 创建时间

	/**
	 * Separate from totalCholesterol in the lipid group; setting one does not change the other.
	 */
	public String cholestero;// 胆固醇
	public String uric;
	public String measurementTime;// 测量时间
	public String ifTranslation;// 数据是否翻译
	public String diagnosis;// 建议
	
	// 血脂及体型数据
	public String triglycerides;// 甘油三酯
	public String totalCholesterol;// 总胆固醇
	public String highDensity;// 高密度脂蛋白
	public String lowDensity;// 低密度脂蛋白
	public String hips;// 臀围
	public String waist;// 腰围
	public String whr;// 腰臀比
	
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBmi() {
		return bmi;
	}

	public void setBmi(String bmi) {
		this.bmi = bmi;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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

	/**
	 * Returns the same list the object holds, so a caller that changes it changes this record.
	 */
	public List<DataReviewObject> getReviewResult() {
		return reviewResult;
	}

	public void setReviewResult(List<DataReviewObject> reviewResult) {
		this.reviewResult = reviewResult;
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

	public String getDiagnosis() {
		return diagnosis;
	}

	public void setDiagnosis(String diagnosis) {
		this.diagnosis = diagnosis;
	}

	public String getTriglycerides() {
		return triglycerides;
	}

	public void setTriglycerides(String triglycerides) {
		this.triglycerides = triglycerides;
	}

	public String getTotalCholesterol() {
		return totalCholesterol;
	}

	public void setTotalCholesterol(String totalCholesterol) {
		this.totalCholesterol = totalCholesterol;
	}

	public String getHighDensity() {
		return highDensity;
	}

	public void setHighDensity(String highDensity) {
		this.highDensity = highDensity;
	}

	public String getLowDensity() {
		return lowDensity;
	}

	public void setLowDensity(String lowDensity) {
		this.lowDensity = lowDensity;
	}

	public String getHips() {
		return hips;
	}

	public void setHips(String hips) {
		this.hips = hips;
	}

	public String getWaist() {
		return waist;
	}

	public void setWaist(String waist) {
		this.waist = waist;
	}

	public String getWhr() {
		return whr;
	}

	public void setWhr(String whr) {
		this.whr = whr;
	}

	@Override
	public String toString() {
		// Null fields print as "null", and reviewResult prints through the list's own toString, so
		// output depends on DataReviewObject.toString.
		return "RecentMeasureData [id=" + id + ", bmi=" + bmi + ", userId="
				+ userId + ", height=" + height + ", weight=" + weight
				+ ", reviewResult=" + reviewResult + ", dateType=" + dateType
				+ ", ifException=" + ifException + ", high=" + high + ", low="
				+ low + ", pulse=" + pulse + ", spo2=" + spo2 + ", pr=" + pr
				+ ", sugar=" + sugar + ", inputPeriod=" + inputPeriod
				+ ", heartRate=" + heartRate + ", heartData=" + heartData
				+ ", deviceType=" + deviceType + ", sendDateTime="
				+ sendDateTime + ", cholestero=" + cholestero + ", uric="
				+ uric + ", measurementTime=" + measurementTime
				+ ", ifTranslation=" + ifTranslation + ", diagnosis="
				+ diagnosis + ", triglycerides=" + triglycerides
				+ ", totalCholesterol=" + totalCholesterol + ", highDensity="
				+ highDensity + ", lowDensity=" + lowDensity + ", hips="
				+ hips + ", waist=" + waist + ", whr=" + whr + "]";
	}





}
