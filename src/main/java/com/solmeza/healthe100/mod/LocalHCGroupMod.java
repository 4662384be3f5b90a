/*
 * Pairs a group id with a list of GroupMemberMod entries; the accessors store and return the same
 * list reference, and toString prints both fields.
 */
package com.solmeza.healthe100.mod;

import java.util.List;

public class LocalHCGroupMod {

	private String groupId;
	private List<GroupMemberMod> result;
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public List<GroupMemberMod> getResult() {
		return result;
	}
	public void setResult(List<GroupMemberMod> result) {
		this.result = result;
	}
	@Override
	public String toString() {
		return "LocalHCGroupMod [groupId=" + groupId + ", result=" + result
				+ "]";
	}
	
	
	
	
}
