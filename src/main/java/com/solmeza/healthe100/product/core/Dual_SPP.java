/*
 * Talks to a blood glucose meter over Bluetooth through the static HEBluetoothManager. connect()
 * empties the receive buffer and sends a one-byte online-check command, and send() writes raw
 * bytes and starts the manager's timeout timer. praseRecvData() scans a ReceiveBuffer for a 0xFE
 * header, checks the fixed header bytes, and picks out a command id and payload. It hands these to
 * praseBusinessData(), which serializes a BtBloodSugar to JSON and posts it to the manager's
 * receive list. The buffer count is reset only after a frame is decoded, so a short or partial
 * frame stays for the next call.
 */
package com.solmeza.healthe100.product.core;

import android.util.Log;

import com.google.gson.Gson;
import com.solmeza.bluetooh.core.BtBloodSugar;
import com.solmeza.bluetooh.core.BtReceiveRspMsg;
import com.solmeza.bluetooh.core.HEBluetoothManager;
import com.solmeza.bluetooh.core.ReceiveBuffer;
import com.solmeza.common.DataUtil;
import com.solmeza.common.RecvObj;
import com.solmeza.healthe100.utils.StringHelper;

import java.math.BigDecimal;

public class Dual_SPP implements Communicate{

	/**
	 * Of the response ids, only 0xAA and 0xBB reach praseBusinessData as sent; in a normal frame
	 * any other id byte, 0x00 included, becomes CMD_ID_MEASUREMENT_RSP.
	 */
	final public static byte CMD_ID_POWER_ON_RSP				= 0x00;		//回应机器是否开机
	final public static byte CMD_ID_CONNECT_RSP				= (byte) 0xAA;		//回应血糖仪三次配对确认
	final public static byte CMD_ID_BLOODING_RSP				= (byte) 0xBB;		//回应血糖仪加血
	final public static byte CMD_ID_MEASUREMENT_RSP			= 0x70;		//回应血糖仪测量数据到来包括等待和测量结果
	final private static byte MEASUREMENT_WAIT_LENGHT			= 1;
	final private static byte MEASUREMENT_OK_RESULT_LENGHT	= 2;
	final private static byte MEASUREMENT_ERROR_RESULT_LENGHT	= 1;
	final private static byte MEASUREMENT_RESULT_HIGH			= 0;
	final private static byte MEASUREMENT_RESULT_LOW			= 1;
	final public static byte CMD_ID_ONLINE_CHECK_RSP			= 0x71;		//回应血糖仪在线检测
	final public static byte CMD_ID_SAVE_CODE_CHECK_OK_RSP		= 0x72;		//回应血糖仪写入试纸上编码返回验证结果
	final public static byte CMD_ID_READ_CODE_RSP				= 0x73;		//回应血糖仪读试纸上编码的内容
	final public static byte CMD_ID_MODIFY_CODE_INVALID_PAPER_RSP	= 0x74;		//回应血糖仪写入试纸上编码的结果:试纸无效
	final public static byte CMD_ID_MODIFY_CODE_RSP			= 0x78;		//回应血糖仪写入试纸上编码的结果:修改成功
	final public static byte CMD_ID_QUARY_VERSION_RSP			= 0x79;		//回应查询血糖仪的版本号返回值
	/**
	 * The device does not send this value as an id byte; the parser assigns it when byte 6 of the
	 * frame is CMD_BLOOD_SUGAR_COMP.
	 */
	final public static byte CMD_ID_MEASUREMENT_OK_RESULT_RSP = 0x75;		//回应血糖仪测量结果正常
	final public static byte CMD_ID_MEASUREMENT_ERROR_RESULT_RSP = 0x76;	//回应血糖仪测量结果错误
	
	
	/**
	 * Request ids are sent alone as a one-byte payload, with no header or trailer.
	 */
	final public static byte CMD_ID_ONLINE_CHECK				= (byte) 0xC7;		//设置血糖仪在线检测
	final public static byte CMD_ID_READ_CODE					= (byte) 0xC2;		//设置血糖仪读试纸上编码的内容
	final public static byte CMD_ID_MODIFY_CODE				= (byte) 0xC1;		//设置血糖仪修改试纸上编码的内容
	final public static byte CMD_ID_QUARY_VERSION				= (byte) 0xC4;		//设置血糖仪查询血糖仪的版本号
	
	
	//其他参数
	public static final int CMD_TOTAL_LENGTH 				= 8;
	/**
	 * This is the minimum byte count before the header search starts; the normal-frame path needs
	 * one byte more because its data byte sits at index 7.
	 */
	public static final int CMD_TOTAL_NORMAL_LENGTH 				= 7;
	/**
	 * Frame layout read by the parser: FE 6A 75 5A at indexes 0-3, then either two result bytes
	 * and 0x88 at index 6, or 0x55 at index 4, an id at index 5 and, for ids other than 0xAA and
	 * 0xBB, a data byte at index 7.
	 */
	public static final byte CMD_HEAD 							= (byte) 0xFE;
	public static final byte CMD_PROTOCOL_TYPE				= (byte) 0x6A;
	public static final byte CMD_DEVICE_TYPE					= (byte) 0x75;
	public static final byte CMD_UPLOAD_TYPE					= (byte) 0x5A;	//上传类型
	
	public static final byte CMD_BLOOD_SUGAR_COMP				= (byte) 0x88;
	public static final byte CMD_NORMAL_COMP					= (byte) 0x55;
	
	public static final byte CMD_END_1						= (byte) 0xAA;
	public static final byte CMD_END_2						= (byte) 0xBB;
	public static final byte CMD_END_3						= (byte) 0xCC;
	
	//长度
	public static final int CMD_PROTOCOL_TYPE_LENGTH 		= 1;
	public static final int CMD_DEVICE_TYPE_LENGTH 			= 1;
	public static final int CMD_CMD_TYPE_LENGTH 				= 1;
	public static final int CMD_DATA_LENGTH 					= 3;
	public static final int CMD_CHECK_CODE_LENGTH 			= 1;
	public static final int CMD_HEAD_LENGTH 					= 1;
	private static final byte CMD_ID_LENGTH					= 1;
	
	//Index
	private static final int CMD_INDEX_HEAD					= 0;
	private static final int CMD_INDEX_PROTOCOL_TYPE 			= CMD_INDEX_HEAD+1;
	private static final int CMD_INDEX_DEVICE_TYPE			= CMD_INDEX_PROTOCOL_TYPE+1;
	private static final int CMD_INDEX_CMD_TYPE 				= CMD_INDEX_DEVICE_TYPE+1;
	private static final int CMD_INDEX_BS_DATA_HEIGH 			= CMD_INDEX_CMD_TYPE+1;
	private static final int CMD_INDEX_BS_DATA_LOW 			= CMD_INDEX_BS_DATA_HEIGH+1;
	private static final int CMD_INDEX_BLOOD_SUGAR_COMP		= CMD_INDEX_BS_DATA_LOW+1;
	
	/**
	 * This shares index 4 with CMD_INDEX_BS_DATA_HEIGH, so the two frame kinds are told apart by
	 * index 6 before index 4 is read.
	 */
	private static final int CMD_INDEX_NORMAL_COMP 			= CMD_INDEX_CMD_TYPE+1;
	private static final int CMD_INDEX_TIME_1 				= CMD_INDEX_NORMAL_COMP+1;
	private static final int CMD_INDEX_TIME_2 				= CMD_INDEX_TIME_1+2;
	
	@Override
	public void init() {
		this.setStatus(0);
	}
	
	@Override
	public void connect() {
		
		this.setStatus(2);
		// Bytes left from earlier are dropped only when a link exists, but the online-check
		// command is sent either way.
		if(HEBluetoothManager.IsBluetoothConnected())	{
			HEBluetoothManager.AddTextToReceiveList("发送："+"搜索设备", 0, null);
			HEBluetoothManager.Empty_Buffer();
		}
		this.onlineCheckCmd();
	}

	@Override
	public void send(byte[] pParam) {
		this.setStatus(2);
		// The write is attempted whatever the link state, but the timeout timer starts only when
		// connected.
		HEBluetoothManager.WriteToBluetoothDevice(pParam);
		if(HEBluetoothManager.IsBluetoothConnected())	{
			HEBluetoothManager.Start_Timer_Out();
		}
	}

	@Override
	public void recv(RecvObj obj) {
	
	}
	
	/**
	 * 将血糖仪应答转换为消息并加入接收列表
	 * @param cmd
	 * @param data
	 * @return 解析成功返回 true
	 */
	private boolean praseBusinessData(	byte cmd, byte[] data) {
		boolean bRet = false;
		String response = "";
		Object object = null;
		
		Gson gson=new Gson();
		BtBloodSugar bs = new BtBloodSugar();
		bs.setCmd(cmd);
		BtReceiveRspMsg msg = new BtReceiveRspMsg();
		// Every message carries data type 4, the command id and the fixed device name, and it is
		// posted below with the same type 4.
		msg.setDataType(4);
		msg.setCmdType(cmd);
		msg.setBtDeviceType(this.getDeviceName());
		msg.setMsgOjb(object);
		
		String strObj = null;
		float value = 0;
		// Each known case serializes bs to JSON; an unknown id leaves the message object null and
		// bRet false.
		switch (cmd)	{
		case CMD_ID_CONNECT_RSP :
			strObj = gson.toJson(bs, BtBloodSugar.class);
			msg.setMsgOjb(strObj);
			bRet = true;
			break;
			
		case CMD_ID_BLOODING_RSP :		
			strObj = gson.toJson(bs, BtBloodSugar.class);
			msg.setMsgOjb(strObj);
			bRet = true;
			break;
			
		case CMD_ID_POWER_ON_RSP :	
			strObj = gson.toJson(bs, BtBloodSugar.class);
			msg.setMsgOjb(strObj);
			bRet = true;
			break;
			
		case CMD_ID_MEASUREMENT_RSP :	
			
			// Without data the value stays unset, and the JSON is still posted, but with rspMsgId
			// 0.
			if(data != null && data.length != 0)	{
				bs.setValue(DataUtil.getU8Value(data[0]));
				bRet = true;
			}
			strObj = gson.toJson(bs, BtBloodSugar.class);
			msg.setMsgOjb(strObj);
			break;
		
		case CMD_ID_ONLINE_CHECK_RSP :	
			strObj = gson.toJson(bs, BtBloodSugar.class);
			msg.setMsgOjb(strObj);
			bRet = true;
			break;
			
		case CMD_ID_SAVE_CODE_CHECK_OK_RSP :	
			strObj = gson.toJson(bs, BtBloodSugar.class);
			msg.setMsgOjb(strObj);
			bRet = true;
			break;
			
		case CMD_ID_READ_CODE_RSP :	
			if(data != null && data.length != 0)	{
				bs.setStrInfo(DataUtil.byteArrary2Str(data));
				bRet = true;
			}
			strObj = gson.toJson(bs, BtBloodSugar.class);
			msg.setMsgOjb(strObj);
			break;
			
			
		// Neither of these two cases sets bRet, so the message goes out with rspMsgId 0.
		case CMD_ID_MODIFY_CODE_INVALID_PAPER_RSP:	
			strObj = gson.toJson(bs, BtBloodSugar.class);
			msg.setMsgOjb(strObj);
			break;
			
		case CMD_ID_MODIFY_CODE_RSP :	
			strObj = gson.toJson(bs, BtBloodSugar.class);
			msg.setMsgOjb(strObj);
			break;
			
		case CMD_ID_QUARY_VERSION_RSP :	
			if(data != null && data.length != 0)	{
				bs.setStrInfo(DataUtil.byteArrary2Str(data));
				bRet = true;
			}
			strObj = gson.toJson(bs, BtBloodSugar.class);
			msg.setMsgOjb(strObj);
			break;
			
		case CMD_ID_MEASUREMENT_OK_RESULT_RSP :	
			if(data != null && data.length != 0)	{ 
				// The parser copies these two bytes from frame indexes 4 and 5, high byte first.
				int i16Data = DataUtil.getU16Value(data[0], data[1]);
				// Example: a 16-bit value of 90 gives 90/18.0 = 5.0, and 256 gives about 14.222,
				// which the rounding below turns into 14.2.
				value = (float) ((float)(i16Data)/18.0);
				// new BigDecimal(float) takes the float's exact binary value, so the half-up
				// rounding to one decimal works on that value and not on its printed form.
				BigDecimal   bg_fvalue_c   =   new   BigDecimal(value);  
				value  =   bg_fvalue_c.setScale(1,   BigDecimal.ROUND_HALF_UP).floatValue();
				// The rounded result travels as text in strInfo, not in value.
				bs.setStrInfo(String.valueOf(value));
				bRet = true;
			}
			strObj = gson.toJson(bs, BtBloodSugar.class);
			msg.setMsgOjb(strObj);
			break;
			
		case CMD_ID_MEASUREMENT_ERROR_RESULT_RSP :	
			if(data != null && data.length != 0)	{
				bs.setValue(DataUtil.getU8Value(data[0]));
				bRet = true;
			}
			strObj = gson.toJson(bs, BtBloodSugar.class);
			msg.setMsgOjb(strObj);
			break;
		default :	break;
		}
		
		if(bRet)
			msg.setRspMsgId(1);
		else
			msg.setRspMsgId(0);
		// A message is posted on every call, success or not, with an empty text string.
		HEBluetoothManager.AddTextToReceiveList(response, 4, msg);
		return bRet;
	}
	
	@Override
	public boolean praseRecvData(ReceiveBuffer bufferRX) {
		boolean bRet = false;
		int offset = 0;
		byte cmd = 0;
		byte[] data = null;
		// At least seven received bytes are required before any search is tried.
		int frame_len = CMD_TOTAL_NORMAL_LENGTH;
		
		
		do 	{
			if(bufferRX == null ||  bufferRX.Num  ==   0  ||  bufferRX.buffer   ==   null)
				break;
			
			String str=StringHelper.bytesToHexDisplayString(bufferRX.buffer);
			Log.i(TAG,str);
			if(bufferRX.buffer.length == 0 || (frame_len > bufferRX.Num ))	
				break;

			//查找帧头
			for(; offset < (bufferRX.Num - 1); offset++)	{
				if(CMD_HEAD == bufferRX.buffer[offset+CMD_INDEX_HEAD])
					break;
			}
			if(offset == bufferRX.Num)	{
				Log.i(TAG, "if(offset == bufferRX.Num)");
				break;
			}
			// If the seven frame bytes would run past the received count, the buffer is left
			// untouched for a later call.
			if(offset + frame_len > bufferRX.Num)
				break;
				
			// Each header check reads and then advances offset, so after all four checks offset
			// points at index 4 of the frame.
			if(CMD_HEAD != bufferRX.buffer[offset++])	{
				Log.i(TAG, "if(CMD_HEAD != bufferRX.buffer[offset++])"); 
				break;
			}
			if(CMD_PROTOCOL_TYPE != bufferRX.buffer[offset++])	{
				Log.i(TAG, "if(CMD_PROTOCOL_TYPE != bufferRX.buffer[offset++])"); 
				break;
			}
			if(CMD_DEVICE_TYPE != bufferRX.buffer[offset++])	{
				Log.i(TAG, "if(CMD_DEVICE_TYPE != bufferRX.buffer[offset++])"); 
				break;
			}
			if(CMD_UPLOAD_TYPE != bufferRX.buffer[offset++])	{
				Log.i(TAG, "if(CMD_UPLOAD_TYPE != bufferRX.buffer[offset++])"); 
				break;
			}
			// This peeks at index 6 without moving offset; 0x88 there marks a result frame whose
			// value bytes are at indexes 4 and 5.
			if(CMD_BLOOD_SUGAR_COMP == bufferRX.buffer[offset+2])	{
				Log.i(TAG, "if(CMD_BLOOD_SUGAR_COMP == bufferRX.buffer[offset++])"); 
				//血糖值共两字节，高位在前
				cmd = CMD_ID_MEASUREMENT_OK_RESULT_RSP;
				data = new byte[2];
				System.arraycopy(bufferRX.buffer, offset, data, 0, 2);
			}	else {
				if(CMD_NORMAL_COMP != bufferRX.buffer[offset++]) {
					Log.i(TAG, "if(CMD_NORMAL_COMP != bufferRX.buffer[offset++])"); 
					break;
				}
				// The id byte at index 5 is read here; 0xAA and 0xBB pass on with no data.
				cmd = bufferRX.buffer[offset++];
				if(CMD_END_1 == cmd || CMD_END_2 == cmd)	{
					//保留原命令，不带数据
				}	else	{//取出正常的返回数据
					// offset now points at index 6 and the data byte is at index 7, so eight bytes
					// from the header are needed; with the header at 0 and Num 7, 7 >= 7 breaks.
					if(offset + 1 >= bufferRX.Num)
						break;
					cmd = CMD_ID_MEASUREMENT_RSP;
					data = new byte[MEASUREMENT_WAIT_LENGHT];
					data[0] = bufferRX.buffer[offset+1];
				}
				Log.i(TAG, "cmd = "+cmd);
			}	
				
			bRet = praseBusinessData(cmd, data);
			// Status 6 follows a successful parse and status 5 a failed one.
			if(bRet)
				this.setStatus(6);
			else
				this.setStatus(5);
			// The whole count is cleared, dropping any bytes after this frame as well as any
			// before its header.
			bufferRX.Num	=	0;
		}	
		while(false);
		return bRet;
	}

	@Override
	public int getStatus() {
		return 0;
	}

	@Override
	public void setStatus(int status) {
	}

	@Override
	public int getDeviceType() {
		return 0;
	}

	@Override
	public void setDataPro(Object obj) {
		
	}

	@Override
	public Object getDataPro() {
		return null;
	}

	@Override
	public void disconnect() {
		this.setStatus(0);
	}
	@Override
	public void finish() {
		this.setStatus(0);
	}

	@Override
	public String getDeviceName() {
		// praseBusinessData stores this name as the device type on each message.
		return "Dual-SPP";
	}
	
	private String TAG = "Dual_SPP";
	
	/**
	 * Sends CMD_ID_ONLINE_CHECK as a lone byte through send(); connect() opens the exchange this
	 * way.
	 */
	private void onlineCheckCmd()	{
		byte[] data = new byte[CMD_ID_LENGTH];
		if(data != null)	{
			data[0] = CMD_ID_ONLINE_CHECK;
			send(data);
		}
	}
	
	private void quaryPaperCode()	{
		byte[] data = new byte[CMD_ID_LENGTH];
		if(data != null)	{
			data[0] = CMD_ID_READ_CODE;
			send(data);
		}
	}
	
	
}
