/*
 * Response model for the user's services: the shared service, session and error fields, a
 * serviceNo, a summary, and a list of Product entries in userSProductRes. Every Product field,
 * including serviceItemTotal and serviceItemRemain, is kept as a String.
 */
package com.solmeza.healthe100.mod;

import java.util.List;

/**
 * @Descript : 我的服务
 */
public class MyServiceMod {

	/**
	 *@Description :服务名称
	 */
	public String service;
	/**
	 *@Description :会话ID
	 */
	public String sessionId;
	/**
	 *@Description :错误码
	 */
	public String errorCode;
	/**
	 *@Description :错误信息
	 */
	public String errorMsg;
	/**
	 *@Description :服务编号
	 */
	public String serviceNo;
	/**
	 *@Description :摘要
	 */
	public String summary;
	
	public List<Product> userSProductRes; //产品
	
	public class Product {
		public String custCode;
		public String contractNo;
		public String dataStatus;
		public String serviceUnit;
		public String id;
		public String serviceItemCode;
		public String showSysName;
		public String serviceItemTotal;
		public String userNo;
		public String serviceBrand;
		public String billLimit;
		public String serviceItemRemain;
		public String serviceFlagType;
		public String serviceProductCode;
		public String serviceNo;
		public String serviceItemName;
		public String userSProductId;
	}
	
}
