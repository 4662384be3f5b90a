/*
 * Serializable request filled in steps across screens. Only phoneNo and password have getters;
 * every other field can only be set and is just carried into the JSON. All values, including
 * height, weight and birthDate, are Strings, so no unit, range or date check happens here.
 */
package com.solmeza.healthe100.mod;

import java.io.Serializable;

/**
 * Request of USER_REGISTER, filled on the two registration screens: the account (phoneNo,
 * password), the main member's basic data, then the optional profile. The field names are the
 * JSON keys.
 */
public class RegisterMod implements Serializable {
	/**
	 * Fixed serialization id, so older serialized copies still load after field changes, with
	 * missing fields left at their defaults.
	 */
	private static final long serialVersionUID = 1L;

	private String phoneNo;
	/**
	 * The password is held as a plain String and goes into the serialized and JSON forms like any
	 * other field.
	 */
	private String password;
	private String memberName;
	private String birthDate;
	private String height;
	private String weight;
	private String sex;
	private String telephone;
	private String nation;
	private String address;
	private String idCard;
	private String marriage;
	private String waistline;
	private String smoking;
	private String drinking;
	private String picture;
	/**
	 * The disease information is one String, so any list of diseases must be joined by the caller.
	 */
	private String diseaseInfo;

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setNation(String nation) {
		this.nation = nation;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public void setMarriage(String marriage) {
		this.marriage = marriage;
	}

	public void setWaistline(String waistline) {
		this.waistline = waistline;
	}

	public void setSmoking(String smoking) {
		this.smoking = smoking;
	}

	public void setDrinking(String drinking) {
		this.drinking = drinking;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public void setDiseaseInfo(String diseaseInfo) {
		this.diseaseInfo = diseaseInfo;
	}
}
