/*
 * Holds the service number and user sequence that requests carry. Both constructors start userSeq
 * at 0, so callers set it afterwards when it matters.
 */
package com.solmeza.healthe100.request;

import android.content.Context;

import com.solmeza.healthe100.HomeActivity;

public class BaseRequest {
	/**
	 * 套餐号
	 */
	public String serviceNo;
	/**
	 * 用户唯一码
	 */
	public int userSeq;
	
	public int getUserSeq() {
		return userSeq;
	}
	
	public void setUserSeq(int userSeq) {
		this.userSeq = userSeq;
	}

	public String getServiceNo() {
		return serviceNo;
	}

	public void setServiceNo(String serviceNo) {
		this.serviceNo = serviceNo;
	}

	public BaseRequest(String serviceNo) {
		super();
		this.serviceNo = serviceNo;
		this.userSeq = 0;
	}
	
	/**
	 * Reads the service number for the given context from HomeActivity.
	 */
	public BaseRequest(Context ctx) {
		super();
		this.serviceNo = HomeActivity.getServiceNo(ctx);
		this.userSeq = 0;
	}
	
}
