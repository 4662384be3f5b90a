/*
 * Set-only request holder. The caller must already have joined groupMemberId into the id:userType
 * comma list, because this class stores it as one String without building or checking it.
 */
package com.solmeza.healthe100.mod;

/**
 * 创建圈子: the owner, the title, the type (GlobalConstant.ADD_GROUP) and the members as
 * "id:userType,id:userType,...".
 */
public class CreateGroupMod {
	private String userId;
	private String title;
	private String type;
	private String groupMemberId;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setGroupMemberId(String groupMemberId) {
		this.groupMemberId = groupMemberId;
	}
}
