/*
 * Handles one received Bluetooth frame. Transmit_Layer sorts it by the high nibble of byte 0 (0x4
 * request, 0x5 response, anything else dropped) and checks the last byte against
 * ORCheckout.GetORResult. It answers the connect frame itself and passes other frames that pass
 * the check to Command_Parse, which posts status text or ECG samples through
 * HEBluetoothManager.AddTextToReceiveList. All state is static: ID is captured from the latest
 * connect frame and copied into every reply, so until one arrives, replies carry zeros.
 */
package com.solmeza.bluetooh.core;

import com.solmeza.healthe100.HeartElecActivity;
import com.solmeza.healthe100.utils.StringHelper;

public class FT_RJ_Protocol {

	public static boolean finish_flag = false;
	public static byte[] ID = new byte[4];
	
	/**
	 * Set only by a connect frame whose byte 7 is 0xfc: true when byte 8 is 0x02, false otherwise.
	 */
	public static boolean mbContinueWorkMode = false;
	/**
	 * Body length of the last 0x02 frame; reset to 0 once its samples are copied or when the frame
	 * is rejected.
	 */
	private static int mRxDataLength;

	public static void Transmit_Layer(byte[]BT_Data)
	{  
		boolean response_flag;
		// Example: 0x43 & 0xF0 is 0x40, a request; 0x5F & 0xF0 is 0x50, a response.
		if( 0x40 == (BT_Data[0] & 0xf0) )//请求帧
		{
			response_flag = true;
		}
		else if( 0x50 == (BT_Data[0] & 0xf0) )//响应帧
		{
			response_flag = false;
		}
		else
		{
		    return;
		}
		byte ORC = ORCheckout.GetORResult(BT_Data);
		boolean checkRight = false;
		if (ORC == BT_Data[ BT_Data.length - 1 ])
			checkRight = true;
		else
			checkRight = false;
		
       // Tested before checkRight is used, so this branch runs whether or not the checksum
       // matched; the connect frame's high nibble is 5, so no acknowledgement follows below.
       if( 0x5F == BT_Data[0]   && 0x02 == BT_Data[4] )//收到跨层设备发回的"发起连接"命令
		{ 
 			if( (byte) 0xfc == BT_Data[7] )
 			{
 				if( 0x02 == BT_Data[8] )
 				{
 				   mbContinueWorkMode = true;
 				}
 				else
 				{
 				   mbContinueWorkMode = false;
 				}
 			}

			ID[0] = BT_Data[2];
			ID[1] = BT_Data[3];
			ID[2] = BT_Data[5];
			ID[3] = BT_Data[6];
			HEBluetoothManager.AddTextToReceiveList("{\"type\":\"xindian\",\"command\":\"search_exist\"}", 0, null);
			
			byte[] Tx_buffer = new byte[9];
			Tx_buffer[0] = (byte) 0x4F;
			Tx_buffer[1] = (byte) 0x02;
			Tx_buffer[2] = ID[0];
			Tx_buffer[3] = ID[1];
			Tx_buffer[4] = (byte) 0x03;
			Tx_buffer[5] = ID[2];
			Tx_buffer[6] = ID[3];
			Tx_buffer[7] = (byte) 0xfe;	
			// The check byte is computed over the whole buffer while its own slot is still zero.
			Tx_buffer[8] = ORCheckout.GetORResult(Tx_buffer);
			HeartElecActivity.SendCommandByBluetooth(Tx_buffer);
			HEBluetoothManager.AddTextToReceiveList("发送：发起连接", 0, null);
		}
        else if( checkRight )
		{
 	    	Command_Parse(BT_Data);
		}

		
		// Only requests whose low nibble is not F are answered, and the reply keeps that nibble:
		// 0x43 gets a reply starting with 0x53.
		if( response_flag && (0xF != (BT_Data[0] & 0x0F )) )
		{
			byte[] TxData;
			if( checkRight )
			{
		    	TxData = new byte[9];
		    	TxData[0] = (byte) (0x50 + ( BT_Data[0] & 0x0F ));
		    	TxData[1] = (byte) 0x02;
		    	TxData[2] = ID[0];
		    	TxData[3] = ID[1];
		    	TxData[4] = (byte) 0x03;
		    	TxData[5] = ID[2];
		    	TxData[6] = ID[3];
		    	TxData[7] = (byte) 0xfe;	
		    	TxData[8] = ORCheckout.GetORResult(TxData);
			}	
			else
			{
 				// A failed check is answered with 0xff 0x01, the same code Command_Parse reports
 				// as check_fail.
 				TxData = new byte[10];
		    	TxData[0] = (byte) (0x50 + ( BT_Data[0] & 0x0F ));
		    	TxData[1] = (byte) 0x02;
		    	TxData[2] = ID[0];
		    	TxData[3] = ID[1];
		    	TxData[4] = (byte) 0x04;
		    	TxData[5] = ID[2];
		    	TxData[6] = ID[3];
		    	TxData[7] = (byte) 0xff;
		    	TxData[8] = (byte) 0x01;
		    	TxData[9] = ORCheckout.GetORResult(TxData);
			}
			HEBluetoothManager.WriteToBluetoothDevice(TxData);
			HEBluetoothManager.AddTextToReceiveList("发送："+ StringHelper.bytesToHexString(TxData), 0, null);
		}
	}

	public static void Command_Parse(byte[] BT_Data)
	{
		String sInfo = "";
		boolean bDataEnabled = false;
		HeartDataType hd = null;
        int heartBeat = 0;
		// Commands other than 0xfe, 0xff and 0x02 leave sInfo empty, so nothing is posted.
		switch( BT_Data[7] )
		{
			case (byte)0xfe:
				sInfo = "{" + "\"type\":\"xindian\"" + "," + "\"command\":\"transmit_finish\"" + "}";
				finish_flag = true;
				break;
			case (byte)0xff:
				if( 0x01 == BT_Data[8] )
				{
					sInfo = "{" + "\"type\":\"xindian\"" + "," + "\"error\":\"check_fail\"" + "}";
				}
				else if( 0x02 == BT_Data[8] )
				{
					sInfo = "{" + "\"type\":\"xindian\"" + "," + "\"error\":\"transmit_fail\"" + "}";
				}
				else if( 0x03 == BT_Data[8] )
				{
					sInfo = "{" + "\"type\":\"xindian\"" + "," + "\"error\":\"unknow_command\"" + "}";
				}
				else if( 0x06 == BT_Data[8] )
				{
					sInfo = "{" + "\"type\":\"xindian\"" + "," + "\"error\":\"unknow_param\"" + "}";
				}
				else if( 0x07 == BT_Data[8] )
				{
					sInfo = "{" + "\"type\":\"xindian\"" + "," + "\"error\":\"invalid_addr\"" + "}";
				}
				else if( 0x09 == BT_Data[8] )
				{
					sInfo = "{" + "\"type\":\"xindian\"" + "," + "\"error\":\"busy\"" + "}";
				}
				break;
			case (byte) 0x02:{
				if (BT_Data.length < 10) {
					mRxDataLength = 0;
					break;
				}
				byte Req_ECGCount = BT_Data[8];
				// Masked so that a byte such as 0xC8 reads as 200, not -56.
				heartBeat = BT_Data[9] & 0xFF;
				// length byte is unsigned; the data body follows a 5-byte header
				if(BT_Data[4]>=0 ){
					if( 5<=BT_Data[4] ){
						mRxDataLength = BT_Data[4] - 5;				
				    }
					else{
				    	mRxDataLength = 0;
				    }
				}
				else{
			        // A negative byte is taken as unsigned: 0x96 is -106, giving 256 - 106 - 5 =
			        // 145.
			        mRxDataLength = 256 + BT_Data[4] - 5;
				}		
				// The body starts at index 10 and must fit in the frame; a 20-byte frame allows at
				// most 10 bytes.
				if (mRxDataLength > BT_Data.length - 10) {
					mRxDataLength = 0;
					break;
				}
				sInfo = "___心率___";
				bDataEnabled = true;
				break;
			}				
			default:	//json指令帧
				break;
		}

		if( sInfo.equals("") == false )	//send result to app
		{
			// With a zero-length body, the heart-rate marker is still posted, but without data.
			if( bDataEnabled && mRxDataLength>0)
			{
				hd= new HeartDataType(mRxDataLength);
				hd.heartBeat = heartBeat;
				for(int i = 0; i < hd.ECG_Byte.length; i++)
				{
					hd.ECG_Byte[i] = BT_Data[i + 10];
				}
				HEBluetoothManager.AddTextToReceiveList(sInfo, 1, hd);	
				mRxDataLength=0;
			}			
			else
				HEBluetoothManager.AddTextToReceiveList(sInfo, 0, null);
		}
		   
	}

}
