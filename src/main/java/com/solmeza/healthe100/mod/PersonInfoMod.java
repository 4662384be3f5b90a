/*
 * Serializable profile of one person: identity and contact strings, three lists of history
 * strings, and lists of related users, friends, doctors and recent measurement data. Every list
 * field starts as an empty ArrayList, so a getter returns a non-null list until a setter replaces
 * it, and the setters accept null. Getters return the stored list itself, so callers that add to
 * it change this object.
 */
package com.solmeza.healthe100.mod;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PersonInfoMod implements Serializable {

	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = -42734536192977048L;
	private String id;
	private String realName;
	private String image;
	private String sex; // 性别
	private String year; // 出生年
	private String phone;
	private String item3;
	/**
	 * Declared as ArrayList, so setAnamnesis, setAllergic and setFamilyhistory accept only an
	 * ArrayList and not other List types.
	 */
	private ArrayList<String> anamnesis = new ArrayList<String>();
	private ArrayList<String> allergic = new ArrayList<String>();
	private ArrayList<String> familyhistory = new ArrayList<String>();
	/**
	 * Declared as List, so serializing this object succeeds only if the list placed here and its
	 * AppUserRegistInfo elements are Serializable.
	 */
	private List<AppUserRegistInfo> appUser = new ArrayList<AppUserRegistInfo>();
	private List<FamilyUserFriend> useFriend = new ArrayList<FamilyUserFriend>();
	private List<ServiceDoctor> familyFoctor = new ArrayList<ServiceDoctor>();
	private List<RecentMeasureData> recentData = new ArrayList<RecentMeasureData>();
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getItem3() {
		return item3;
	}
	public void setItem3(String item3) {
		this.item3 = item3;
	}
	public ArrayList<String> getAnamnesis() {
		return anamnesis;
	}
	public void setAnamnesis(ArrayList<String> anamnesis) {
		this.anamnesis = anamnesis;
	}
	public ArrayList<String> getAllergic() {
		return allergic;
	}
	public void setAllergic(ArrayList<String> allergic) {
		this.allergic = allergic;
	}
	public ArrayList<String> getFamilyhistory() {
		return familyhistory;
	}
	public void setFamilyhistory(ArrayList<String> familyhistory) {
		this.familyhistory = familyhistory;
	}
	public List<AppUserRegistInfo> getAppUser() {
		return appUser;
	}
	public void setAppUser(List<AppUserRegistInfo> appUser) {
		this.appUser = appUser;
	}
	public List<FamilyUserFriend> getUseFriend() {
		return useFriend;
	}
	public void setUseFriend(List<FamilyUserFriend> useFriend) {
		this.useFriend = useFriend;
	}
	public List<ServiceDoctor> getFamilyFoctor() {
		return familyFoctor;
	}
	public void setFamilyFoctor(List<ServiceDoctor> familyFoctor) {
		this.familyFoctor = familyFoctor;
	}
	public List<RecentMeasureData> getRecentData() {
		return recentData;
	}
	public void setRecentData(List<RecentMeasureData> recentData) {
		this.recentData = recentData;
	}
	
	/**
	 * Prints every field, including the full lists, so the output grows with the length of each
	 * list.
	 */
	@Override
	public String toString() {
		return "PersonInfoMod [id=" + id + ", realName=" + realName + ", image=" + image + ", sex=" + sex + ", year="
				+ year + ", phone=" + phone + ", item3=" + item3 + ", anamnesis=" + anamnesis + ", allergic="
				+ allergic + ", familyhistory=" + familyhistory + ", appUser=" + appUser + ", useFriend=" + useFriend
				+ ", familyFoctor=" + familyFoctor + ", recentData=" + recentData + "]";
	}
	
	
}
