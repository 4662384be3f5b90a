/*
 * Holds four values through setters only, with no getters; userSeq is an int, while the rest, the
 * date included, are strings passed as given.
 */
package com.solmeza.healthe100.data;

/**
 * Request of GET_HISTORY_DATA: a member's readings of one type (dataType) from a date on.
 */
public class GetDataModel {
	private String serviceNo;
	private int userSeq;
	private String dataType;
	private String date;

	public void setServiceNo(String serviceNo) {
		this.serviceNo = serviceNo;
	}

	public void setUserSeq(int userSeq) {
		this.userSeq = userSeq;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
