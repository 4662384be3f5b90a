/*
 * Query object for fetching medication lists; BaseRequest.request serializes its private fields
 * with Gson, so the field names, not the getters, decide the JSON sent to the server.
 */
package com.solmeza.healthe100.mymedication.mod;

/**
 * 获取我的用药数据类
 */
public class MyMedication {
	private String serviceNo;
	private int userSeq;
	private String dataState;// 数据状态:0:正在使用；1：使用完成

	public String getServiceNo() {
		return serviceNo;
	}

	public void setServiceNo(String serviceNo) {
		this.serviceNo = serviceNo;
	}

	public int getUserSeq() {
		return userSeq;
	}

	public void setUserSeq(int userSeq) {
		this.userSeq = userSeq;
	}

	public String getDataState() {
		return dataState;
	}

	public void setDataState(String dataState) {
		this.dataState = dataState;
	}

}
