/*
 * Only setters exist, so nothing in this class reads the code or the name back.
 */
package com.solmeza.healthe100.familydoctor;

/**
 * 家庭指定医疗机构: the code and name of the family's service organisation.
 */
public class ServiceOrgRecord {
	private String serviceOrgCode;
	private String serviceOrgName;

	public void setServiceOrgCode(String serviceOrgCode) {
		this.serviceOrgCode = serviceOrgCode;
	}

	public void setServiceOrgName(String serviceOrgName) {
		this.serviceOrgName = serviceOrgName;
	}
}
