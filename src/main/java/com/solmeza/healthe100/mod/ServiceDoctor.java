/*
 * Serializable doctor record made of Strings. Most fields have getter and setter pairs, but
 * deptId, evaluate and evaluateRate can only be set, so the department can be read back only by
 * name and the ratings not at all. RegionObject keeps lists of these per organisation.
 */
package com.solmeza.healthe100.mod;

import java.io.Serializable;

/**
 * A doctor (family doctor or service doctor) as listed by the server.
 */
public class ServiceDoctor implements Serializable {

	/**
	 * Fixed serialization id, so older serialized copies still load after field changes, with
	 * missing fields left at their defaults.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String realName;
	private String deptId;
	private String deptName;
	/**
	 * The id and the name of the organisation are stored separately, and nothing keeps them
	 * consistent with each other or with the RegionObject key they are listed under.
	 */
	private String orgId;
	private String orgName;
	private String phone;
	/**
	 * year is a String, as in FamilyUserFriend, not an int as in AppUserRegistInfo.
	 */
	private String year;
	private String sex;
	private String rank;
	private String evaluate;
	/**
	 * The rating is text with no getter, so it is neither parsed nor readable through this class.
	 */
	private String evaluateRate;
	private String reDesc;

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

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public void setEvaluate(String evaluate) {
		this.evaluate = evaluate;
	}

	public void setEvaluateRate(String evaluateRate) {
		this.evaluateRate = evaluateRate;
	}

	public String getReDesc() {
		return reDesc;
	}

	public void setReDesc(String reDesc) {
		this.reDesc = reDesc;
	}
}
