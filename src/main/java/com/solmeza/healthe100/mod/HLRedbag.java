/*
 * Serializable red bag record made entirely of Strings, each with a getter and setter pair, plus a
 * toString that prints every field. Money, dates and statuses are kept as unparsed text, so any
 * arithmetic, ordering or status test has to parse the values in the caller.
 */
package com.solmeza.healthe100.mod;

import java.io.Serializable;

/**
 * A red bag (sent or received), as read from the server and kept in the local red bag table.
 */
public class HLRedbag implements Serializable {

	/**
	 * Fixed serialization id, so older serialized copies still load after field changes, with
	 * missing fields left at their defaults.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String userId;
	private String name;
	/**
	 * The money is text, so a value such as "5.00" stays a String. Summing amounts requires
	 * parsing, and null or blank values have to be handled before that.
	 */
	private String money;
	private String path;
	/**
	 * status and readStatus are separate Strings, and nothing here links them or limits their
	 * values.
	 */
	private String status;
	private String date;
	private String openDate;
	private String context;
	private String readStatus;
	private String ownerId;
	private String ownerName;
	private String bagType;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getOpenDate() {
		return openDate;
	}
	public void setOpenDate(String openDate) {
		this.openDate = openDate;
	}
	public String getContext() {
		return context;
	}
	public void setContext(String context) {
		this.context = context;
	}
	public String getReadStatus() {
		return readStatus;
	}
	public void setReadStatus(String readStatus) {
		this.readStatus = readStatus;
	}
	public String getOwnerId() {
		return ownerId;
	}
	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}
	public String getOwnerName() {
		return ownerName;
	}
	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}
	public String getBagType() {
		return bagType;
	}
	public void setBagType(String bagType) {
		this.bagType = bagType;
	}

	@Override
	public String toString() {
		// Null fields print as "null"; for example, a bag with only id "7" set prints "HLRedbag
		// [id=7, userId=null, name=null, ...]". A newly added field has to be added here by hand
		// to appear in the output.
		return "HLRedbag [id=" + id + ", userId=" + userId + ", name=" + name + ", money=" + money + ", path=" + path + ", status=" + status + ", date=" + date + ", openDate=" + openDate + ", context=" + context + ", readStatus=" + readStatus + ", ownerId=" + ownerId + ", ownerName=" + ownerName + ", bagType=" + bagType + "]";
	}
}
