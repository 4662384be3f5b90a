/*
 * A plain holder with public fields. The two setters only assign, so callers may also set any
 * field directly.
 */
package com.solmeza.healthe100;

/**
 * A family member as the member lists keep it: who it is, its account and its phone. The screens
 * that edit a member also save its name and age locally with AToolDb.
 */
public class UsersModel {
	public int userSeq;
	public String userName;
	public String serviceNo;
	public String mobiePhone;
	public String age;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setAge(String age) {
		this.age = age;
	}
}
