/*
 * Base packet marked as request or result; it starts as REQUEST.
 */
package com.solmeza.healthe100.net;

/**
 * 数据包基类：标明包是请求包还是服务器返回的结果包。
 */
public class Packet {

	public enum Type {
		REQUEST, RESULT
	}

	protected Type mType = Type.REQUEST;

	public void setType(Type type) {
		mType = type;
	}
}
