/*
 * Holds one displayed message: the sender's id and name, the time, the text and a picture path,
 * all Strings with getter and setter pairs. Nothing links the text to the picture path, and any
 * field left unset is null.
 */
package com.solmeza.healthe100.mod;

/**
 * One chat message shown in a chat window.
 */
public class ToChatObject {

	private String sendId;
	private String sendName;
	private String sendTime;
	private String context;
	private String picturePath;

	public String getSendId() {
		return sendId;
	}

	public void setSendId(String sendId) {
		this.sendId = sendId;
	}

	public String getSendName() {
		return sendName;
	}

	public void setSendName(String sendName) {
		this.sendName = sendName;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getPicturePath() {
		return picturePath;
	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}
}
