/*
 * Grows a byte array by appending chunks, with Num counting the valid bytes.
 */
package com.solmeza.bluetooh.core;

public class ReceiveBuffer 
{
	public byte[] buffer=null;	// 接收到的数据存放在这里
	public int Num=0;			// 接收到的数据长度，注意，这是buffer中内容的长度

	/**
	 * Allocates Num+num bytes and copies the old bytes, then the new ones: with Num 4 and num 3
	 * the result has 7 bytes. A num of zero or less changes nothing.
	 */
	public void AddToHistory(byte[] GetBuffer,int num) 
	
	{
		if (num>0) 
		{
			byte[] tmpData=new byte[Num+num];

			if (Num>0) 
			{
				System.arraycopy(buffer, 0, tmpData, 0, Num);
			}
			
			int Offset=0+Num;
			if (Offset>=0 && num>0) 
			{
				for (int i=0;i<num;) 
				{
					tmpData[Offset++]=GetBuffer[i++];
				}
			}

			buffer=tmpData;
			Num=Offset;
		}
	}
}
