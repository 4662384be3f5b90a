/*
 * Holds the fields of a pushed chat message as Strings. Every field except sendTime has a getter;
 * sendTime can only be set, so it is visible only through toString. Nothing here parses the time
 * or checks the chat type.
 */
package com.solmeza.healthe100.mod;

/**
 * A chat message that came by push (type 6): its text, chat type, sender (the group for a group
 * chat), receiver, group and time.
 */
public class JpushChatObject {
	private String content;
	/**
	 * The chat type is an unchecked String, so any value the push carries is kept as is.
	 */
	private String type;
	private String sendId;
	private String receiveId;
	private String groupId;
	private String sendTime;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSendId() {
		return sendId;
	}

	public void setSendId(String sendId) {
		this.sendId = sendId;
	}

	public String getReceiveId() {
		return receiveId;
	}

	public void setReceiveId(String receiveId) {
		this.receiveId = receiveId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	@Override
	public String toString() {
		// Every field is printed, including sendTime, and unset fields print as "null". For
		// example, content "hi" alone gives "JpushChatObject [content=hi, type=null, ...]".
		return "JpushChatObject [content=" + content + ", type=" + type + ", sendId=" + sendId
				+ ", receiveId=" + receiveId + ", groupId=" + groupId + ", sendTime=" + sendTime + "]";
	}
}
