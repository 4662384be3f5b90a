/*
 * Plain holder for one member's stored history of one measurement type. Each field is only stored
 * and returned through its accessor pair, and nothing is checked or converted.
 */
package com.solmeza.healthe100.db;

/**
 * A member's locally kept history list of one measurement type, held as one string.
 */
public class LocalBloodHistroyRecord {
	private String id;
	private String serviceNo;
	private int userSeq;
	/**
	 * The type here is an int, while LocalReadRecord keeps its type as a String, so the two can't
	 * be compared without converting one of them.
	 */
	private int type;
	/**
	 * The whole history is a single String that stays null until it is set. Splitting or parsing
	 * it is left to callers.
	 */
	private String histroyList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getServiceNo() {
		return serviceNo;
	}

	public void setServiceNo(String serviceNo) {
		this.serviceNo = serviceNo;
	}

	public int getUserSeq() {
		return userSeq;
	}

	public void setUserSeq(int userSeq) {
		this.userSeq = userSeq;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getHistroyList() {
		return histroyList;
	}

	public void setHistroyList(String histroyList) {
		this.histroyList = histroyList;
	}
}
