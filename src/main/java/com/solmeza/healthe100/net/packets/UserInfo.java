/*
 * Family member data sent to add, change or remove a member. The constructor passes the service
 * number to BaseRequest, and setters fill the rest. The sex accessors are named getSex and setSex
 * but work on the field userSex. The health flags, action, status and memo use Get and Set with
 * capital letters, so tools that find properties by the JavaBean get and set prefixes do not treat
 * them as accessors.
 */
package com.solmeza.healthe100.net.packets;

import com.solmeza.healthe100.request.BaseRequest;

/**
 * A family member sent with USERSIMPLE_SYNC to add ("2"), change ("3") or remove ("4") it. The
 * field names are the JSON keys; they follow FmSettingFragment.UserInfo, which the same service
 * takes.
 */
public class UserInfo extends BaseRequest {
	private String userName;
	/**
	 * Read and written through getSex and setSex; no accessor carries the field's own name.
	 */
	private String userSex;
	private int userYear;
	private String birthDate;
	private String height;
	private String weight;
	private String mobiePhone;
	/**
	 * cardId and serialNumber can only be set; no getters exist for them.
	 */
	private String cardId;
	private String serialNumber;
	/**
	 * The four have-fields are reached only through the capitalised Get and Set methods.
	 */
	private String haveBloodSugar;
	private String haveBloodPress;
	private String haveHeart;
	private String haveCore;
	/**
	 * action, status and memo can only be set, through SetAction, SetStatus and SetMemo.
	 */
	private String action;
	private String status;
	private String memo;

	/**
	 * The service number goes straight to BaseRequest; this class keeps no copy of it.
	 */
	public UserInfo(String serviceNo) {
		super(serviceNo);
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/** "0" male, "1" female. */
	public String getSex() {
		return userSex;
	}

	public void setSex(String sex) {
		this.userSex = sex;
	}

	/** The age in years. */
	public void setUserYear(int userYear) {
		this.userYear = userYear;
	}

	public String getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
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

	public String getMobiePhone() {
		return mobiePhone;
	}

	public void setMobiePhone(String mobiePhone) {
		this.mobiePhone = mobiePhone;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String GetHaveBloodSugar() {
		return haveBloodSugar;
	}

	public void SetHaveBloodSugar(String haveBloodSugar) {
		this.haveBloodSugar = haveBloodSugar;
	}

	public String GetHaveBloodPress() {
		return haveBloodPress;
	}

	public void SetHaveBloodPress(String haveBloodPress) {
		this.haveBloodPress = haveBloodPress;
	}

	public String GetHaveHeart() {
		return haveHeart;
	}

	public void SetHaveHeart(String haveHeart) {
		this.haveHeart = haveHeart;
	}

	public String GetHaveCore() {
		return haveCore;
	}

	public void SetHaveCore(String haveCore) {
		this.haveCore = haveCore;
	}

	public void SetAction(String action) {
		this.action = action;
	}

	public void SetStatus(String status) {
		this.status = status;
	}

	public void SetMemo(String memo) {
		this.memo = memo;
	}
}
