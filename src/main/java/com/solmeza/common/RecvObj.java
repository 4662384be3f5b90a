/*
 * Holds a byte buffer plus a separate length count, the same shape as BtRecvObj.
 */
package com.solmeza.common;

public class RecvObj {
	public byte[] mData;
	public int mDataLength;
}
