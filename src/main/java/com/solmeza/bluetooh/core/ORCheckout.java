/*
 * Computes XOR checksums over byte arrays.
 */
package com.solmeza.bluetooh.core;

public class ORCheckout {
	/**
	 * Leaves out the last byte: {0x01, 0x02, 0x03} gives 0x01^0x02 = 0x03.
	 */
	public static byte GetORResult(byte[] Value) 
	{
		byte result = Value[0];
		
		for (int i=1;i<Value.length-1;i++)
		{
			result ^= Value[i];
		}

		return result;
	}
	
	/**
	 * Covers the first min(length, MaxLength) bytes.
	 */
	public static byte GetORResult(byte[] Value,int MaxLength) 
	{
		byte result = 0;
		
		int Len;

		if (Value.length>MaxLength)
		{
			Len=MaxLength;
		}
		else
		{
			Len=Value.length;
		}

		result=Value[0];

		for (int i=1;i<Len;i++)
		{
			result ^= Value[i];
		}

		return result;
	}	
}
