/*
 * A bean of string fields plus an int type and a byte state, each reached through a getter and
 * setter. friendId and chatType are also public, so callers may bypass their accessors. compareTo
 * orders by time, newest first, so sorting a list of messages puts the latest on top.
 */
package com.solmeza.healthe100.db;

/**
 * A message kept in the message tables and passed between screens as JSON; the field names are
 * the JSON keys.
 */
public class HMessage implements Comparable<HMessage> {
	private String id;
	private String subject;
	private String body;
	private String time;
	private int type;
	/**
	 * Kept as a byte; setState takes a byte, so int values must be cast.
	 */
	private byte state;
	public String friendId;
	private String fromId;
	private String fromInfo;
	private String image;
	private String name;
	private String agressis;
	public String chatType;
	private String chatTime;
	private String groupId;
	private String itemId;
	private String messageType;
	private String userSeq;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public byte getState() {
		return state;
	}

	public void setState(byte state) {
		this.state = state;
	}

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getFromInfo() {
		return fromInfo;
	}

	public void setFromInfo(String fromInfo) {
		this.fromInfo = fromInfo;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAgressis() {
		return agressis;
	}

	public void setAgressis(String agressis) {
		this.agressis = agressis;
	}

	public String getChatType() {
		return chatType;
	}

	public void setChatType(String chatType) {
		this.chatType = chatType;
	}

	public String getChatTime() {
		return chatTime;
	}

	public void setChatTime(String chatTime) {
		this.chatTime = chatTime;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getUserSeq() {
		return userSeq;
	}

	public void setUserSeq(String userSeq) {
		this.userSeq = userSeq;
	}

	/** Newest first: the message times share one fixed-width format. */
	@Override
	public int compareTo(HMessage another) {
		// The operands are reversed to sort descending. For times "1200" and "0930",
		// "0930".compareTo("1200") is negative, so "1200" comes first. Equal times give 0, and a
		// null time on either side throws NullPointerException.
		return another.time.compareTo(this.time);
	}
}
