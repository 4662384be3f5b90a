/*
 * Holds a login answer as plain strings, the way the JSON carries them, plus the account's family
 * members as RegistUserInfo entries. Every field is public and also has a getter and setter pair,
 * so the object can be filled through either.
 */
package com.solmeza.healthe100.net.packets;

import java.util.List;

/**
 * The server's answer to a login: the account and its family members (the field names are the
 * JSON keys).
 */
public class LoginPacket {
	public String errorCode;
	public String errorMsg;
	public String serviceNo;
	public String cardNo;
	public String isBindService;
	/**
	 * Each entry's toString gives the member's name, or empty text when there is none, so a list
	 * that shows items by toString shows the names.
	 */
	public List<RegistUserInfo> registUserInfos;

	public String getErrorCode() { return errorCode; }
	public void setErrorCode(String errorCode) { this.errorCode = errorCode; }
	public String getErrorMsg() { return errorMsg; }
	public void setErrorMsg(String errorMsg) { this.errorMsg = errorMsg; }
	public String getServiceNo() { return serviceNo; }
	public void setServiceNo(String serviceNo) { this.serviceNo = serviceNo; }
	public String getCardNo() { return cardNo; }
	public void setCardNo(String cardNo) { this.cardNo = cardNo; }
	public String getIsBindService() { return isBindService; }
	public void setIsBindService(String isBindService) { this.isBindService = isBindService; }
	public List<RegistUserInfo> getRegistUserInfos() { return registUserInfos; }
	public void setRegistUserInfos(List<RegistUserInfo> registUserInfos) { this.registUserInfos = registUserInfos; }
}
