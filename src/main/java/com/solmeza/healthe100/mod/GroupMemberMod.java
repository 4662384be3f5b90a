/*
 * Member record in which id and userType can only be set, while realName, image and userId can
 * also be read back.
 */
package com.solmeza.healthe100.mod;

/**
 * A member of a chat group; also stored as JSON (Gson) in the preferences, so the field names are the JSON keys.
 */
public class GroupMemberMod {

	private String id;
	private String realName;
	private String image;
	private String userType;
	private String userId;
	/**
	 * These four public fields have no accessors. Gson writes public fields too, so isShow and
	 * isChecked (false unless set) are saved into the stored JSON along with the member.
	 */
	public String sex;
	public String year;
	public boolean isShow;
	public boolean isChecked;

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

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
