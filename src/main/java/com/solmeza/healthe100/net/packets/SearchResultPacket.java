package com.solmeza.healthe100.net.packets;

/**
 * The reply of QUERY_BINDCARD, read with fastjson (the field names are the JSON keys): errorCode
 * "1" on success; result "0" no such card, "1" card free, "2" card already bound, "3" wrong
 * password; and the card number.
 */
public class SearchResultPacket {
	public String errorCode;
	public String result;
	public String cardNo;

	public String getErrorCode() {
		return errorCode;
	}

	public String getResult() {
		return result;
	}

	public String getCardNo() {
		return cardNo;
	}
}
