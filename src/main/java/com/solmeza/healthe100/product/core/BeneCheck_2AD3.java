/*
 * Talks to a meter that stores glucose, uric acid and cholesterol records, using a binary framed
 * protocol over HEBluetoothManager. packageSendCMD builds each outgoing command: a "$PCL" header,
 * then 16-bit command id, parameter and length fields, then an optional body and a one-byte
 * additive check code. send writes the command and, when a link is up, starts the manager's
 * timeout; connect uses this path to send the echo command as an online check. Incoming bytes go
 * to praseRecvData, which finds frames in the shared ReceiveBuffer and keeps a trailing partial
 * frame for the next call. It hands each frame to praseBusinessData, which turns it into JSON and
 * queues a response message.
 */
package com.solmeza.healthe100.product.core;

import android.util.Log;

import com.google.gson.Gson;
import com.solmeza.bluetooh.core.BtGlucUaChol;
import com.solmeza.bluetooh.core.BtReceiveRspMsg;
import com.solmeza.bluetooh.core.GlucUaCholData;
import com.solmeza.bluetooh.core.HEBluetoothManager;
import com.solmeza.bluetooh.core.ReceiveBuffer;
import com.solmeza.common.DataUtil;
import com.solmeza.common.RecvObj;
import com.solmeza.healthe100.utils.StringHelper;

import java.math.BigDecimal;

public class BeneCheck_2AD3  implements Communicate{
	private static final String TAG = "BeneCheck_2AD3"; 
	/**
	 * Byte-order flag handed to DataUtil.short2ByteArray for every 16-bit field written into an
	 * outgoing command.
	 */
	public static final boolean ENDIAN = false; 	//小端

	public static final int FUNCTION_CODE_OFFSET 	= 0;
	/**
	 * Bit flags: the parameter of a function-code reply is masked against each one, so several can
	 * be set at once.
	 */
	public static final short FUNCTION_CODE_GLU = 1;				//血糖
	public static final short FUNCTION_CODE_UA 	= 2;					//尿酸
	public static final short FUNCTION_CODE_CHOL= 4;			//胆固醇
	
	public static final int NUM_OF_RECORD_OFFSET 	= 0;
	public static final int NUM_OF_RECORD_LENGTH 	= 2;
	public static final int RECORD_INDEX_INDEX_LENGTH 	= 2;
	public static final int RECORD_VALUE_INDEX_LENGTH 	= 2;
	
	public static final int DATE_TIME_OFFSET 	= 0;
	public static final byte DATE_TIME_YEAR 	= 0;
	public static final byte DATE_TIME_MONTH 	= 1;
	public static final byte DATE_TIME_DAY 		= 2;
	public static final byte DATE_TIME_HOUR 	= 3;
	public static final byte DATE_TIME_MINUTE 	= 4;
	public static final byte DATE_TIME_SECOND 	= 5;
	public static final byte ATE_TIME_LENGTH 	= 6;
	
	public static final int RECORD_START_INDEX_OFFSET = 0;
	public static final int NUM_OF_RECORD_START_INDEX_LENGTH = 2;
	
	public static final int RECORD_END_INDEX_OFFSET = 2;
	public static final int NUM_OF_RECORD_END_INDEX_LENGTH = 2;
	
	public static final int NUM_OF_RECORD_INDEX_LENGTH = 4;
	public static final int RECORD_INDEX_INDEX	= 0;
	
	/**
	 * Byte positions within one 9-byte record body: the index takes bytes 0-1, then one byte each
	 * for year, month, day, hour and minute, then the 16-bit value at bytes 7-8.
	 */
	public static final int RECORD_YEAR_INDEX 	= 2;
	public static final int RECORD_MONTH_INDEX 	= 3;
	public static final int RECORD_DAY_INDEX 	= 4;
	public static final int RECORD_HOUR_INDEX 	= 5;
	public static final int RECORD_MINUTE_INDEX = 6;
	public static final int RECORD_VALUE_INDEX 	= 7;
	
	public static final String CMD_HEAD	= "$PCL";
	/**
	 * Byte values of the "$PCL" header; the receive scan compares against the same literals.
	 */
	public static final byte CMD_HEAD_1	= 0x24;
	public static final byte CMD_HEAD_2	= 0x50;
	public static final byte CMD_HEAD_3	= 0x43;
	public static final byte CMD_HEAD_4	= 0x4C;
	public static final int CMD_HEAD_LENGTH	= 4;
	public static final int CMD_ID_LENGTH= 2;
	public static final int CMD_PARAM_LENGTH = 2;
	public static final int CMD_DATA_LENGTH = 2;
	public static final int CMD_CHECK_CODE_LENGTH = 1;
	/**
	 * Size of a frame with an empty body, 4+2+2+2+1 = 11 bytes; a frame is parsed only if this
	 * many bytes follow its header.
	 */
	public static final int CMD_BODY_LENGTH	= CMD_HEAD_LENGTH + CMD_ID_LENGTH + CMD_PARAM_LENGTH + CMD_DATA_LENGTH + CMD_CHECK_CODE_LENGTH;
	
	//下标(2) + 年月日时分(5) + 数值(2)
	public static final int RECORD_LENGHT = 9;
	
	//发送命令ID
	public static final short CMD_ID_ECHO = 0x0001;					//检测在线
	public static final short CMD_ID_GET_FUNCTION_CODE = 0x0030;  	//获取设备功能码
	public static final short CMD_ID_GET_MODEL_NAME = 0x0031; 		//获取设备的型号名
	public static final short CMD_ID_PULL_OUT_PAPER = 0x000D; 		//设备推出试纸
	public static final short CMD_ID_SET_BAUD_RATE = 0x0010;  		//设置设备波特率
	public static final short CMD_ID_SET_TIME = 0x0011; 			//设置设备时间
	
	public static final short CMD_ID_GET_GLU_RECORD_NUM 	= 0x0040;//血糖获取-数据库中数据总数
	public static final short CMD_ID_GET_GLU_RECORD 		= 0x0041;//血糖获取-获得数指定下标的数据
	
	public static final short CMD_ID_GET_UA_RECORD_NUM 		= 0x0050;//尿酸获取-数据库中数据总数
	public static final short CMD_ID_GET_UA_RECORD 			= 0x0051;//尿酸获取-获得数指定下标的数据
	
	public static final short CMD_ID_GET_CHOL_RECORD_NUM 	= 0x0060;//胆固醇获取-数据库中数据总数
	public static final short CMD_ID_GET_CHOL_RECORD 		= 0x0061;//胆固醇获取-获得数指定下标的数据
	
	//回包指令ID
	public static final short CMD_ID_MEASURE_FINISH = 0x0100;
	
	//波特率
	public static final short BAUD_RATE_9600 	= 0x0010;
	public static final short BAUD_RATE_14400 	= 0x0011;
	public static final short BAUD_RATE_19200 	= 0x0012;
	public static final short BAUD_RATE_28800 	= 0x0013;
	public static final short BAUD_RATE_38400 	= 0x0014;
	public static final short BAUD_RATE_57600 	= 0x0015;
	public static final short BAUD_RATE_115200 	= 0x0016;

	@Override
	public String getDeviceName() {
		return "BeneCheck-" ;
	}

	public BeneCheck_2AD3()
	{
		
	}
	
	@Override
	public void init() {
		setStatus(0);
	}

	@Override
	public void connect() {
		setStatus(2);
		// The note (code 0) is queued and Empty_Buffer is called only while a link is up; the echo
		// is sent either way.
		if (HEBluetoothManager.IsBluetoothConnected())
		{
			HEBluetoothManager.AddTextToReceiveList("发送：搜索设备",0,null);		
			HEBluetoothManager.Empty_Buffer();
		}
		sendOnlineCheck();
	}

	@Override
	public void finish() {
		setStatus(0);
	}
	@Override
	public void recv(RecvObj obj) {
		
	}

	@Override
	public void send(byte[] pParam) {
		setStatus(2);
		// The write happens first, and the reply timeout is started only when a link is up.
		HEBluetoothManager.WriteToBluetoothDevice(pParam);
		if (HEBluetoothManager.IsBluetoothConnected())
		{
			HEBluetoothManager.Start_Timer_Out();
		}
		
	}

	@Override
	public void disconnect() {
		setStatus(0);
	}
	
	
	/**
	 * Turns one decoded frame into a BtReceiveRspMsg with data type 4. Its payload is the JSON of
	 * a BtGlucUaChol that carries cmd and param, plus any decoded text or record JSON in strInfo,
	 * and it is queued with code 5. Echo, function-code, record-count and record replies return
	 * true and set response id 1. A model-name reply counts only with a non-empty body. Baud-rate,
	 * time and unknown commands give false and id 0, which the caller maps to status 5 instead of
	 * 6.
	 */
	@SuppressWarnings("unused")
	private boolean praseBusinessData(short cmd, short param, byte[] data)
	{
		boolean bRet = false;
		String strObj = null;
		String response = "";
		Gson gson = new Gson();
		BtGlucUaChol guc = new BtGlucUaChol();
		
		guc.setCmd(cmd);
		guc.setValue(param);
		
		BtReceiveRspMsg msg = new BtReceiveRspMsg();
		msg.setDataType(4);
		msg.setCmdType(cmd); 
		msg.setBtDeviceType(getDeviceName());
		// strObj is still null here, so a command that falls to default keeps a null payload.
		msg.setMsgOjb(strObj);
		
		switch(cmd)
		{
			case CMD_ID_ECHO :
				strObj = gson.toJson(guc, BtGlucUaChol.class);
				msg.setMsgOjb(strObj);
				bRet = true;
				break;
			case CMD_ID_SET_BAUD_RATE :
				strObj = gson.toJson(guc, BtGlucUaChol.class);
				msg.setMsgOjb(strObj);
				break;
			case CMD_ID_SET_TIME :
				strObj = gson.toJson(guc, BtGlucUaChol.class);
				msg.setMsgOjb(strObj);
				break;
			case CMD_ID_GET_FUNCTION_CODE:
			{
				StringBuffer sb = new StringBuffer();
				sb.append("");
				// Example: param 0x0005 passes the 0x01 and 0x04 tests, giving the glucose and
				// cholesterol labels; param 0 leaves strInfo as an empty string.
				if (0x01 == (FUNCTION_CODE_GLU&param))
				{
					sb.append(" 血糖");
				}
				if (0x02 == (FUNCTION_CODE_UA&param))
				{
					sb.append(" 尿酸");
				}
				if (0x04 == (FUNCTION_CODE_CHOL&param))
				{
					sb.append(" 胆固醇");
				}
				
				String strPara = sb.toString();
				guc.setStrInfo(strPara);
				strObj = gson.toJson(guc, BtGlucUaChol.class);
				msg.setMsgOjb(strObj);
				bRet = true;
			}
				break;
			case CMD_ID_GET_MODEL_NAME:
				if (null != data && 0 != data.length)
				{
					String strModeName = DataUtil.byteArrary2Str(data);
					guc.setStrInfo(strModeName);
					bRet = true;
				}
				strObj = gson.toJson(guc,BtGlucUaChol.class);
				msg.setMsgOjb(strObj);
				break;
			case CMD_ID_GET_GLU_RECORD_NUM :
			case CMD_ID_GET_UA_RECORD_NUM :
			case CMD_ID_GET_CHOL_RECORD_NUM :
				// The count stays 0 unless the body is exactly two bytes, yet the reply is still
				// reported as handled.
				guc.setValue(0);
				if (null != data && NUM_OF_RECORD_LENGTH == data.length)
				{
					// Read little-endian like the frame fields: body bytes 0x2C 0x01 give 0x012C =
					// 300 records.
					int num = DataUtil.getU16Value(data[1], data[0]);
					guc.setValue(num);
				}
				strObj = gson.toJson(guc, BtGlucUaChol.class);
				msg.setMsgOjb(strObj);
				
				bRet = true;
				break;
			case CMD_ID_GET_GLU_RECORD :
				// A body of any length other than 9 leaves strInfo unset, but the reply still
				// returns true.
				if (null != data && RECORD_LENGHT  == data.length)
				{
					GlucUaCholData mGlucUaCholData = new GlucUaCholData();
					if (null != mGlucUaCholData )
					{
						mGlucUaCholData.setDataType((short) 1);
						int index = DataUtil.getU16Value(data[1], data[0]);				
						mGlucUaCholData.setIndex(index);
						// The year byte is an offset from 2000, so a byte n gives year 2000+n.
						mGlucUaCholData.setYear(data[RECORD_YEAR_INDEX] + 2000);
						mGlucUaCholData.setMonth(data[RECORD_MONTH_INDEX]);
						mGlucUaCholData.setDay(data[RECORD_DAY_INDEX]);
						mGlucUaCholData.setHour(data[RECORD_HOUR_INDEX]);
						mGlucUaCholData.setMinute(data[RECORD_MINUTE_INDEX]);
						
						int iValue = DataUtil.getU16Value(data[RECORD_VALUE_INDEX + 1], data[RECORD_VALUE_INDEX + 0]);
						// Example: raw 100 gives 100/18.0 = 5.555..., rounded half-up to one place
						// as 5.6. The raw reading goes to value and the rounded figure, as text,
						// to strValue.
						float f  = (float)(iValue/18.0);  	//mmol/L = mg/dl ÷ 18.0
						// BigDecimal is built from the float's exact binary value, so the rounding
						// works on that value rather than on a decimal literal.
						BigDecimal b = new BigDecimal(f);
						float value = b.setScale(1,BigDecimal.ROUND_HALF_UP).floatValue(); //保留一位小数 四舍五入
						
						mGlucUaCholData.setValue(iValue);
						mGlucUaCholData.setStrValue(String.valueOf(value));
						
						String strGUC = gson.toJson(mGlucUaCholData, GlucUaCholData.class);
						guc.setStrInfo(strGUC);
					}
				}
				strObj = gson.toJson(guc, BtGlucUaChol.class);
				msg.setMsgOjb(strObj);
				
				bRet = true;
				break;
			case CMD_ID_GET_UA_RECORD :
				if (null != data && RECORD_LENGHT  == data.length)
				{
					GlucUaCholData mGlucUaCholData = new GlucUaCholData();
					if (null != mGlucUaCholData )
					{
						mGlucUaCholData.setDataType((short) 2);
						int index = DataUtil.getU16Value(data[1], data[0]);				
						mGlucUaCholData.setIndex(index);
						mGlucUaCholData.setYear(data[RECORD_YEAR_INDEX] + 2000);
						mGlucUaCholData.setMonth(data[RECORD_MONTH_INDEX]);
						mGlucUaCholData.setDay(data[RECORD_DAY_INDEX]);
						mGlucUaCholData.setHour(data[RECORD_HOUR_INDEX]);
						mGlucUaCholData.setMinute(data[RECORD_MINUTE_INDEX]);
						
						int iValue = DataUtil.getU16Value(data[RECORD_VALUE_INDEX + 1], data[RECORD_VALUE_INDEX + 0]);
						// Example: raw 500 gives 500/16.81/10 = 2.974..., rounded half-up to 2.97.
						float f  = (float)(iValue/16.81/10);	//mmol/L = mg/dl ÷ 16.81 
						BigDecimal   b   =   new   BigDecimal(f);
						float value = b.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue(); //保留两位小数 四舍五入
						
						mGlucUaCholData.setValue(iValue);
						mGlucUaCholData.setStrValue(String.valueOf(value));
						
						String strGUC = gson.toJson(mGlucUaCholData, GlucUaCholData.class);
						guc.setStrInfo(strGUC);
					}
				}
				strObj = gson.toJson(guc, BtGlucUaChol.class);
				msg.setMsgOjb(strObj);
				
				bRet = true;
				break;
			case CMD_ID_GET_CHOL_RECORD :
				if (null != data && RECORD_LENGHT  == data.length)
				{
					GlucUaCholData mGlucUaCholData = new GlucUaCholData();
					if (null != mGlucUaCholData )
					{
						mGlucUaCholData.setDataType((short) 4);
						int index = DataUtil.getU16Value(data[1], data[0]);				
						mGlucUaCholData.setIndex(index);
						mGlucUaCholData.setYear(data[RECORD_YEAR_INDEX] + 2000);
						mGlucUaCholData.setMonth(data[RECORD_MONTH_INDEX]);
						mGlucUaCholData.setDay(data[RECORD_DAY_INDEX]);
						mGlucUaCholData.setHour(data[RECORD_HOUR_INDEX]);
						mGlucUaCholData.setMinute(data[RECORD_MINUTE_INDEX]);
						
						int iValue = DataUtil.getU16Value(data[RECORD_VALUE_INDEX + 1], data[RECORD_VALUE_INDEX + 0]);
						// Example: raw 200 gives 200/38.66 = 5.173..., rounded half-up to 5.17.
						float f  = (float)(iValue/38.66);	//mmol/L = mg/dl ÷ 38.66 
						BigDecimal   b   =   new   BigDecimal(f);
						float value = b.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue(); //保留两位小数 四舍五入
						
						mGlucUaCholData.setValue(iValue);
						mGlucUaCholData.setStrValue(String.valueOf(value));
						
						String strGUC = gson.toJson(mGlucUaCholData, GlucUaCholData.class);
						guc.setStrInfo(strGUC);
					}
				}
				strObj = gson.toJson(guc, BtGlucUaChol.class);
				msg.setMsgOjb(strObj);
				
				bRet = true;
				break;
			default :
				break;
		}
		
		if (bRet)
		{
			msg.setRspMsgId(1);
			
		}
		else
		{
			msg.setRspMsgId(0);
		}
		
		//入队列，发消息
		HEBluetoothManager.AddTextToReceiveList(response,5,msg);
		return bRet;
	}
	
	
	/**
	 * Parses each complete frame in bufferRX.buffer[0..Num) and compacts the buffer so that only
	 * the unparsed tail remains. Returns the result of the last frame passed to praseBusinessData,
	 * or false if no frame was. Nothing is done when the buffer is null, Num is 0, or the array is
	 * shorter than one empty-body frame.
	 */
	@Override
	public boolean praseRecvData(ReceiveBuffer bufferRX) {

		boolean bRet = false;
		byte[] data = null;
		if (null != bufferRX && 0 != bufferRX.Num && null != bufferRX.buffer)
		{
			String str = StringHelper.bytesToHexDisplayString(bufferRX.buffer);
			Log.i(TAG, str);  
			
			if (0 == bufferRX.buffer.length)
			{
				return bRet;
			}
			
			int frame_len = CMD_BODY_LENGTH;
			if (frame_len <= bufferRX.buffer.length)
			{
				// Works on a copy of the first Num bytes, so the shared array can be overwritten
				// with the retained tail at the end.
				byte[] btData = new byte[bufferRX.Num];
				if (null == btData)
				{
					return bRet; 
				}
				else
				{
					System.arraycopy(bufferRX.buffer, 0, btData, 0, bufferRX.Num); //只复制缓存中未处理的数据		
				}
				int btDtaLength = bufferRX.Num; 
				
				int offset = 0;	
				// keep marks where the retained bytes start. It stays at the end, which means
				// everything was consumed, unless a frame runs past the data.
				int keep = btDtaLength;
				// The header scan stops at a match or when four bytes are left. Example: 20 bytes
				// with no header stop the scan at offset 16; 16+11 exceeds 20, so keep becomes 16
				// and those last 4 bytes are moved to the front for the next call.
				while (offset + CMD_HEAD_LENGTH <= btDtaLength)
				{
					//$PCL
					while(offset + CMD_HEAD_LENGTH < btDtaLength &&
							(0x24 != btData[offset + 0]||
							0x50 != btData[offset + 1]||
							0x43 != btData[offset + 2]||
							0x4C != btData[offset + 3]))
					{
						offset ++;
					}
					
					if (offset == btDtaLength)
					{
						Log.e(TAG,"if(offset == btDtaLength)");
						break;
					}
					else if(offset + frame_len > btDtaLength)
					{
						// A partial frame at the end stops parsing; its bytes are kept below for
						// the next call.
						keep = offset;
						break;
					}
					else
					{
						int index = offset;							
						offset += CMD_HEAD_LENGTH;
						
						//short ID（小端）
						short cmd =(short)DataUtil.getU16Value(btData[offset + 1], btData[offset + 0]);
						offset += CMD_ID_LENGTH;

						//Param值
						short param = (short)DataUtil.getU16Value(btData[offset + 1], btData[offset + 0]);
						offset += CMD_PARAM_LENGTH;
						
						//body 的长度
						short bodyLenth = (short)DataUtil.getU16Value(btData[offset + 1], btData[offset + 0]);
						offset += CMD_DATA_LENGTH;
						
						if (bodyLenth  > 0)
						{
							// A body that runs past the received data puts the whole frame, from
							// its header, into the retained tail.
							if (offset + bodyLenth > btDtaLength)
							{
								keep = index;
								break;
							}
							data = new byte[bodyLenth];
							System.arraycopy(btData, offset, data, 0, bodyLenth);			
						}
						
						//校验码（计算后未参与比较）
						byte[] checkCodeData = new byte[offset - index];
						System.arraycopy(btData, index, checkCodeData, 0, offset - index);
						getCheckCode(checkCodeData, offset-index); //offset 实际上是校验位的下标，数据总共协议总长度
						
						// Moves one byte on before the frame is handed over; the next header
						// search starts from this offset.
						offset ++;
						{
							bRet = praseBusinessData(cmd,param,data);
							if (bRet)
							{
								// Each frame overwrites the status: 6 when handled, 5 otherwise.
								setStatus(6);
							}
							else
							{
								setStatus(5);
							}
							if (offset < btDtaLength)
							{
								continue;
							}	
						}
						
						if (offset >= btDtaLength)
						{
							break;
						}
					}
				}
				//清空已处理数据
				bufferRX.Num = btDtaLength - keep;
				// Moves the retained tail to the start of the shared buffer; with keep at the end,
				// Num becomes 0 and nothing is copied.
				System.arraycopy(btData, keep, bufferRX.buffer, 0, bufferRX.Num);
				
			}
		}
		return bRet;
	}

	@Override
	public int getStatus() {
		// Always returns 0; setStatus keeps no value.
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

	public byte[] getCmdHead()
	{
		return DataUtil.str2ByteArrary(CMD_HEAD);
	}
	
	public byte[] getShortByteArray(short index)
	{
		return DataUtil.short2ByteArray(index,ENDIAN);
	}
	
	//计算校验码，数组每一位累计和
	public byte getCheckCode(byte[]data, int length)
	{
		// Sums bytes 1 to length-1, skipping the first header byte, into a byte that wraps mod
		// 256. Returns 0 for null data, a zero length or a length beyond the array. Example: the
		// echo frame 24 50 43 4C 01 00 00 00 00 00 sums 0x50+0x43+0x4C+0x01 = 0xE0.
		byte checkCode = 0x00;
		if (null != data && 0 != length && data.length >= length)
		{
			for (int i = 1; i < length; i++) //不包括第一个字节
			{
				checkCode += data[i];
			}
		}
		return checkCode;
	}

	/**
	 * Allocates the 11 fixed bytes plus the body length. It writes the header and command id, then
	 * the parameter and data-length fields both as zero, then the body. The check code of
	 * everything after the first byte goes in the last slot, because offset by then equals the
	 * length minus one.
	 */
	public byte[] packageSendCMD(short cmd, byte[] data)
	{
		byte[] command = null;
		int offset = 0;
		int length = CMD_HEAD_LENGTH + CMD_ID_LENGTH + CMD_PARAM_LENGTH + CMD_DATA_LENGTH + CMD_CHECK_CODE_LENGTH; //长度 = 帧头 + ID+ 参数 + 长度值 + 校验码;
		
		if (null != data)
		{
			length += data.length; 
		}
		
		if (0 < length)
		{
			command = new byte[length];
			if (null != command)
			{
				byte[] header = getCmdHead();
				if (null != header)
				{
					System.arraycopy(header, 0, command, offset, header.length);
					offset += header.length;
					
					byte[] value = getShortByteArray(cmd);
					if (null != value)
					{
						System.arraycopy(value, 0, command, offset, value.length);
						offset += value.length;
						
						//short参数值
						value = getShortByteArray((short)0);
						if (null != value)
						{
							System.arraycopy(value, 0, command, offset, value.length);
							offset += value.length;
							
							
							//short数据区长度
							value = getShortByteArray((short)0);
							if (null != value)
							{
								System.arraycopy(value, 0, command, offset, value.length);
								offset += value.length;
								
								if (null != data)
								{
									System.arraycopy(data, 0, command, offset, data.length);
									offset += data.length;
								}			
								
								byte checkCode = getCheckCode(command, offset);
								command[offset] = checkCode; 
							}
						}
					}
				}
			}
		}
		
		return command;
	}
	
	public void sendOnlineCheck()
	{
		// With no body the echo command is the 11-byte frame whose check code is 0xE0.
		byte[] command = packageSendCMD(CMD_ID_ECHO, null);
		if (null != command)
		{
			send(command);
		}
	}
}
