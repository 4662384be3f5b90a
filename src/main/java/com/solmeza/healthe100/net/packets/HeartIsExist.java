package com.solmeza.healthe100.net.packets;

/**
 * The reply of GET_DATASERVICE, read with fastjson (the field names are the JSON keys): errorCode
 * "1" on success, isEixst "1" when the server holds the ECG recording, its dataId, and
 * ifTranslation "0" while no doctor has been asked to read it.
 */
public class HeartIsExist {
	public String errorCode;
	public String dataId;
	public String isEixst;
	public String ifTranslation;

	public String getErrorCode() {
		return errorCode;
	}

	public String getDataId() {
		return dataId;
	}

	public String getIsEixst() {
		return isEixst;
	}

	public String getIfTranslation() {
		return ifTranslation;
	}
}
