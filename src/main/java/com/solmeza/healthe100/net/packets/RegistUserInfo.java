/*
 * One family member's profile as the server sends it, mostly kept as strings. It is Serializable,
 * so a member can be passed whole where Java serialization is used. All fields are public; getters
 * and setters exist for only some of them.
 */
package com.solmeza.healthe100.net.packets;

import java.io.Serializable;

/**
 * One family member of an account, as the server sends it (the field names are the JSON keys).
 */
public class RegistUserInfo implements Serializable {
	/**
	 * Fixed at 1, so serialized data stays readable by this class as long as its fields change
	 * compatibly.
	 */
	private static final long serialVersionUID = 1L;

	public String id;
	public String userName;
	public String sex;
	public String birthDate;
	/**
	 * year and userSeq are the only numeric fields; every other value is kept as text.
	 */
	public int year;
	public String userServiceNo;
	public int userSeq;
	public String status;
	public String height;
	public String weight;
	public String waist;
	/**
	 * The setter for this field is named setMobileNumber, not after the field.
	 */
	public String mobiePhone;
	public String telephone;
	public String idCard;
	public String isCheck;
	public String picturePath;
	public String address;
	public String nation;
	public String marriage;
	public String smoking;
	public String wine;
	public String famillyTerm;
	public String memo;
	public String item3;
	/**
	 * The four have-fields have setters but no getters here; they can be read only through the
	 * public fields.
	 */
	public String haveBloodPress;
	public String haveBloodSugar;
	public String haveHeart;
	public String haveCore;

	public String getId() { return id; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getSex() { return sex; }
	public void setSex(String sex) { this.sex = sex; }
	public String getBirthDate() { return birthDate; }
	public void setBirthDate(String birthDate) { this.birthDate = birthDate; }
	public int getYear() { return year; }
	public void setYear(int year) { this.year = year; }
	public String getUserServiceNo() { return userServiceNo; }
	public int getUserSeq() { return userSeq; }
	public String getHeight() { return height; }
	public void setHeight(String height) { this.height = height; }
	public String getWeight() { return weight; }
	public void setWeight(String weight) { this.weight = weight; }
	public String getWaist() { return waist; }
	public String getMobiePhone() { return mobiePhone; }
	public void setMobileNumber(String mobiePhone) { this.mobiePhone = mobiePhone; }
	public String getTelephone() { return telephone; }
	public String getIdCard() { return idCard; }
	public void setIdCard(String idCard) { this.idCard = idCard; }
	public String getIsCheck() { return isCheck; }
	public String getPicturePath() { return picturePath; }
	public String getAddress() { return address; }
	public String getNation() { return nation; }
	public String getMarriage() { return marriage; }
	public String getSmoking() { return smoking; }
	public String getWine() { return wine; }
	public String getItem3() { return item3; }
	public void setHaveBloodPress(String haveBloodPress) { this.haveBloodPress = haveBloodPress; }
	public void setHaveBloodSugar(String haveBloodSugar) { this.haveBloodSugar = haveBloodSugar; }
	public void setHaveHeart(String haveHeart) { this.haveHeart = haveHeart; }
	public void setHaveCore(String haveCore) { this.haveCore = haveCore; }

	@Override
	public String toString() {
		// Returns empty text rather than "null" for a member without a name.
		return userName == null ? "" : userName;
	}
}
