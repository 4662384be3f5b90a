/*
 * Every per-measurement reading and help subclass inherits these fields and accessors unchanged,
 * so an edit here changes the shape of all of them at once.
 */
package com.solmeza.healthe100.db;

/**
 * One locally kept reading entry of a member: a type key and its text (arg0), keyed by id. Each
 * measurement keeps its own kind of entry in its own table.
 */
public abstract class LocalReadRecord {
	private String id;
	private String serviceNo;
	private int userSeq;
	/**
	 * This is a String key, whereas LocalBloodHistroyRecord uses an int type.
	 */
	private String type;
	/**
	 * No length or format is enforced on the text, and it is null until set.
	 */
	private String arg0;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getArg0() {
		return arg0;
	}

	public void setArg0(String arg0) {
		this.arg0 = arg0;
	}
}
