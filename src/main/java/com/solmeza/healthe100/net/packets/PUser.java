package com.solmeza.healthe100.net.packets;

/**
 * The account a user logged in or registered with: the card or phone number and its password.
 */
public class PUser {
	private String userID;
	private String userCode;

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}
}
