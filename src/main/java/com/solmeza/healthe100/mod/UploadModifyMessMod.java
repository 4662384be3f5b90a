/*
 * Set-only request of Strings. Callers set only the fields they change, or just userId for
 * GET_DISEASE_HISTORY, and the rest stay null. Whether null fields are sent or left out depends on
 * the serializer, not on this class.
 */
package com.solmeza.healthe100.mod;

/**
 * Request of USER_ALTER (and GET_DISEASE_HISTORY, with only userId): the member's profile fields
 * to change.
 */
public class UploadModifyMessMod {
	/**
	 * Names whose profile is read or changed; nothing here checks that it is set.
	 */
	private String userId;
	private String telephone;
	private String nation;
	private String address;
	private String marriage;
	private String waistline;
	private String smoking;
	private String drinking;
	private String sex;
	private String picture;
	/**
	 * One String whose format is the caller's job, as with diseaseInfo in RegisterMod.
	 */
	private String diseaseInfo;
	private String idCard;

	public void setUserId(String userId) {
		this.userId = userId;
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

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public void setDiseaseInfo(String diseaseInfo) {
		this.diseaseInfo = diseaseInfo;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}
}
