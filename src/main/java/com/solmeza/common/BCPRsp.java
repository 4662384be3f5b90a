/*
 * Holds a response as a short code, an int message length and the message bytes.
 */
package com.solmeza.common;

public class BCPRsp {
	public short rspCode;
	public int rspMsgLength;
	public byte[] rspMsg;
}
