/*
 * Common reply fields; both request bases read errorCode and treat only "1" as success.
 */
package com.solmeza.healthe100.mymedication.mod;

/**
 * 服务器返回的数据的基类
 *
 */
public class BaseParser2 {
	public String service;
	public String sessionId;
	public String errorCode = "";
	public String errorMsg = "";

}
