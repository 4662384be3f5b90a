/*
 * Public-field data holder naming a group, a member and an operation type.
 */
package com.solmeza.healthe100.mod;

/**
 * 删除或添加圈子成员
 */
public class AddOrDeleteMemberMod {
	public String groupId;
	public String type;
	public String groupMemberId;
	public String userId;
	public String userType;
}
