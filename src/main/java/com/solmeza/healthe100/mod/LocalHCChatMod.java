/*
 * Holds a chat session id, its last time and a list of ToChatObject entries. The list is stored in
 * a field named result but exposed through getToChatLists and setToChatLists, and toString prints
 * it under the name result.
 */
package com.solmeza.healthe100.mod;

import java.util.List;

public class LocalHCChatMod {

	private String chatSessionId;
	private String sessionLastTime;
	private List<ToChatObject> result;
	
	public String getChatSessionId() {
		return chatSessionId;
	}
	public void setChatSessionId(String chatSessionId) {
		this.chatSessionId = chatSessionId;
	}
	public String getSessionLastTime() {
		return sessionLastTime;
	}
	public void setSessionLastTime(String sessionLastTime) {
		this.sessionLastTime = sessionLastTime;
	}
	public List<ToChatObject> getToChatLists() {
		return result;
	}
	public void setToChatLists(List<ToChatObject> toChatLists) {
		this.result = toChatLists;
	}
	@Override
	public String toString() {
		return "LocalHCChatMod [chatSessionId=" + chatSessionId
				+ ", sessionLastTime=" + sessionLastTime + ", result=" + result
				+ "]";
	}
	
	
	
	
}
