/*
 * Wraps a single byte parameter with plain get and set access.
 */
package com.solmeza.healthe100.btspo2;

public class RuiKangOneParam {

	/**
	 * 主机自定编号
	 */
	private byte param;

	public byte getParam() {
		return param;
	}

	public void setParam(byte param) {
		this.param = param;
	}
}
