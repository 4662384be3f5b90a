/*
 * Serializable friend record in which every field except phone has a getter; phone can only be
 * set.
 */
package com.solmeza.healthe100.mod;

import java.io.Serializable;

/**
 * A friend of the user (the "userFriend" rows of the server).
 */
public class FamilyUserFriend implements Serializable {

	/**
	 * Fixed serialization id, so older serialized copies still load after field changes, with
	 * missing fields left at their defaults.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String realName;
	private String image;
	private String sex;
	/**
	 * year is a String here, unlike the int year of AppUserRegistInfo, so comparing or computing
	 * with it needs parsing first.
	 */
	private String year;
	private String phone;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
