/*
 * Plain holder that pairs a member (serviceNo plus userSeq) with one stored heart list string,
 * keyed by id. The accessors store and return values without checking them.
 */
package com.solmeza.healthe100.db;

/**
 * A member's locally kept heart record list, held as one string.
 */
public class LocalHeartList {
	private String id;
	private String serviceNo;
	private int userSeq;
	/**
	 * The list is kept as one String and stays null until setHeartList is called. Any format
	 * inside it is up to the callers.
	 */
	private String heartList;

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

	public String getHeartList() {
		return heartList;
	}

	public void setHeartList(String heartList) {
		this.heartList = heartList;
	}
}
