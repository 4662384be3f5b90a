/*
 * Holds the decoded header fields of a frame in the same order as the offset constants in
 * B100ProtocolContext, plus a business type. Each field is public and also has a getter and
 * setter, so both routes read and change the same state. The number length and the number array
 * are set separately, and the setters do not keep them in step.
 */
package com.solmeza.common;

public class BCPHead {
	public byte packageHead;
	public byte mainVer;
	public byte subVer;
	public short deviceType;
	/**
	 * This is a signed byte, so a length above 127 reads as negative unless it is widened first,
	 * for example with DataUtil.getU8Value.
	 */
	public byte eqmtNoLength;
	public byte[] eqmtNo;

	public short businessType;
	public byte getPackageHead() {
		return packageHead;
	}
	public void setPackageHead(byte packageHead) {
		this.packageHead = packageHead;
	}
	public byte getMainVer() {
		return mainVer;
	}
	public void setMainVer(byte mainVer) {
		this.mainVer = mainVer;
	}
	public byte getSubVer() {
		return subVer;
	}
	public void setSubVer(byte subVer) {
		this.subVer = subVer;
	}
	public short getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(short deviceType) {
		this.deviceType = deviceType;
	}
	public byte getEqmtNoLength() {
		return eqmtNoLength;
	}
	public void setEqmtNoLength(byte eqmtNoLength) {
		this.eqmtNoLength = eqmtNoLength;
	}
	public byte[] getEqmtNo() {
		return eqmtNo;
	}
	/**
	 * This stores the reference it is given, so later changes to the caller's array show here.
	 */
	public void setEqmtNo(byte[] eqmtNo) {
		this.eqmtNo = eqmtNo;
	}
	public short getBusinessType() {
		return businessType;
	}
	public void setBusinessType(short businessType) {
		this.businessType = businessType;
	}
}
