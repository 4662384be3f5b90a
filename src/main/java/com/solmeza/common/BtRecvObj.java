/*
 * Pairs a received byte buffer with a length count that is kept separate from the array's own
 * length.
 */
package com.solmeza.common;

public class BtRecvObj {
	public byte[] mData;
	public int mDataLength;
}
