/*
 * Serializable record of a family member. The id, service number, sequence, name, sex, year and
 * picture path have getter and setter pairs, while the remaining profile fields can only be set.
 * Because userName and year are also public, code can read or write them without the accessors,
 * and nothing here checks any value.
 */
package com.solmeza.healthe100.mod;

import java.io.Serializable;

/**
 * A family member of the account (the "appUser" rows of the server).
 */
public class AppUserRegistInfo implements Serializable {

	/**
	 * This fixed value governs Java serialization only. If fields change but it stays the same,
	 * older serialized copies still load, with fields they lack left at their defaults.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String userServiceNo;
	/**
	 * userSeq is an int here, but the request classes in this document (BindDoctorSearchMod,
	 * RedBagReqMod, RedBalanceMod) take userSeq as a String.
	 */
	private int userSeq;
	/**
	 * The public field and its getter and setter reach the same value, so a write through either
	 * is seen by the other.
	 */
	public String userName;
	private String sex;
	/**
	 * year is an int that defaults to 0 when never set, whereas FamilyUserFriend and ServiceDoctor
	 * keep year as a String.
	 */
	public int year;
	private String picturePath;
	private String famillyTerm;
	private String memo;
	private String height;
	private String weight;
	private String mobiePhone;
	private String birthDate;
	/**
	 * The have* flags are Strings reached only through setters; no getter in this class reads them
	 * back.
	 */
	private String haveBloodSugar;
	private String haveBloodPress;
	private String haveHeart;
	private String haveCore;
	private String status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserServiceNo() {
		return userServiceNo;
	}

	public void setUserServiceNo(String userServiceNo) {
		this.userServiceNo = userServiceNo;
	}

	public int getUserSeq() {
		return userSeq;
	}

	public void setUserSeq(int userSeq) {
		this.userSeq = userSeq;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public String getPicturePath() {
		return picturePath;
	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}

	public void setFamillyTerm(String famillyTerm) {
		this.famillyTerm = famillyTerm;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public void setMobiePhone(String mobiePhone) {
		this.mobiePhone = mobiePhone;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public void setHaveBloodSugar(String haveBloodSugar) {
		this.haveBloodSugar = haveBloodSugar;
	}

	public void setHaveBloodPress(String haveBloodPress) {
		this.haveBloodPress = haveBloodPress;
	}

	public void setHaveHeart(String haveHeart) {
		this.haveHeart = haveHeart;
	}

	public void setHaveCore(String haveCore) {
		this.haveCore = haveCore;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
