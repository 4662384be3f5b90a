/*
 * Holds one user's id together with lists of related people, measurement data and chat and group
 * records. Field names differ from accessor names: appUser is reached through getFamilyList,
 * userFriend through getFriendList, familyDoctor through getDoctorList, dataVO through
 * getRecentData, chatVO through getCommNoList, groupVO through getGroupList and groupChatVO
 * through getGroupChartList. No list is initialised, so each getter returns null until its setter
 * is called.
 */
package com.solmeza.healthe100.mod;

import java.util.List;

/**
 * 本地缓存类
 */
public class LocalHCMod {

	private String userId;  //本人id
	private List<AppUserRegistInfo> appUser;  //家庭成员
	private List<FamilyUserFriend> userFriend;  //好友
	private List<ServiceDoctor> familyDoctor;  //家庭医生
	private List<RecentMeasureData> dataVO;  //最近数据
	private List<ChatObject> chatVO; //个人未读消息
	private List<GroupMod> groupVO; //圈子未读信息
	private List<ChatObject> groupChatVO; //圈子消息id列表
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public List<AppUserRegistInfo> getFamilyList() {
		return appUser;
	}
	public void setFamilyList(List<AppUserRegistInfo> familyList) {
		this.appUser = familyList;
	}
	public List<FamilyUserFriend> getFriendList() {
		return userFriend;
	}
	public void setFriendList(List<FamilyUserFriend> friendList) {
		this.userFriend = friendList;
	}
	public List<ServiceDoctor> getDoctorList() {
		return familyDoctor;
	}
	public void setDoctorList(List<ServiceDoctor> familyDoctor) {
		this.familyDoctor = familyDoctor;
	}
	public List<RecentMeasureData> getRecentData() {
		return dataVO;
	}
	public void setRecentData(List<RecentMeasureData> dataVO) {
		this.dataVO = dataVO;
	}
	public List<ChatObject> getCommNoList() {
		return chatVO;
	}
	public void setCommNoList(List<ChatObject> chatVO) {
		this.chatVO = chatVO;
	}
	public List<GroupMod> getGroupList() {
		return groupVO;
	}
	public void setGroupList(List<GroupMod> groupVO) {
		this.groupVO = groupVO;
	}
	public List<ChatObject> getGroupChartList() {
		return groupChatVO;
	}
	public void setGroupChartList(List<ChatObject> groupChatVO) {
		this.groupChatVO = groupChatVO;
	}
	@Override
	public String toString() {
		// Labels appUser and userFriend as familyList and friendList, matching the accessor names
		// rather than the field names.
		return "LocalHCMod [userId=" + userId + ", familyList=" + appUser
				+ ", friendList=" + userFriend + ", familyDoctor="
				+ familyDoctor + ", dataVO=" + dataVO + ", chatVO=" + chatVO
				+ ", groupVO=" + groupVO + ", groupChatVO=" + groupChatVO + "]";
	}
	
	
	
	

	
}
