/*
 * A plain holder filled field by field through its three setters; it declares no getters, so
 * nothing in it reads the values back.
 */
package com.solmeza.healthe100.btspo2;

/**
 * The oximeter's answer to the version query: software and hardware versions ("1.2") and the
 * device model.
 */
public class RuiKangQuaryVersion {
	private String softVer;
	private String hardVer;
	private String deivceNo;

	public void setSoftVer(String softVer) {
		this.softVer = softVer;
	}

	public void setHardVer(String hardVer) {
		this.hardVer = hardVer;
	}

	public void setDeivceNo(String deivceNo) {
		this.deivceNo = deivceNo;
	}
}
