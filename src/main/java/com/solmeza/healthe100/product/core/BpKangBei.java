/*
 * Talks to a blood-pressure cuff over Bluetooth using frames laid out as command, one length byte,
 * that many data bytes and an additive checksum. The builder methods assemble these frames and
 * hand them to send, which writes them through HEBluetoothManager. praseRecvData waits until a
 * whole frame has arrived, then passes its command and data to praseBusinessData.
 * praseBusinessData turns the frame into a BtReceiveRspMsg and posts it to the manager's receive
 * list. The flags bConnect and bStartMeasure are set before a request goes out, and they decide
 * how the device's generic reply (command 0) is labelled when it comes back.
 */
package com.solmeza.healthe100.product.core;

import android.util.Log;

import com.google.gson.Gson;
import com.solmeza.bluetooh.core.BtBloodPress;
import com.solmeza.bluetooh.core.BtReceiveRspMsg;
import com.solmeza.bluetooh.core.HEBluetoothManager;
import com.solmeza.bluetooh.core.ReceiveBuffer;
import com.solmeza.common.DataUtil;
import com.solmeza.common.RecvObj;

public class BpKangBei implements Communicate{

	private static final String TAG = "BpKangBei";
	private static final int CMD_LENGTH = 1;
	private static final int CMD_DATA_LENDGTH_LENGTH = 1;
	private static final int CMD_CHECK_CODE_LENGTH = 1;
	/**
	 * Three bytes of framing overhead: command, length and checksum. A frame carrying n data bytes
	 * is n + 3 bytes long.
	 */
	private static final int CMD_TOTAL_LENGTH = CMD_LENGTH + CMD_DATA_LENDGTH_LENGTH + CMD_CHECK_CODE_LENGTH;
	private static final byte CMD_INDEX = 0;
	private static final byte CMD_DATA_LENGTH_INDEX = CMD_INDEX + CMD_LENGTH;
	/**
	 * Data begins at offset 2, directly after the command and length bytes.
	 */
	private static final byte CMD_DATA_INDEX = CMD_DATA_LENGTH_INDEX + CMD_DATA_LENDGTH_LENGTH;

	public static final byte BP_CMD_CUSTOM_DEVINED_MEASUREMENT_RSP = 126;	//用于测量命令发送后回的ok/fail，替代原CMD_INDEX的0
	public static final byte BP_CMD_CUSTOM_DEFINED_CONNECT = 127;	//用于连接命令发送后回的ok/fail，替代原CMD_INDEX的0

	//此处定义的是业务功能码，不变
	public static final byte BP_CMD_ASK = (byte)0;
	public static final byte BP_CMD_DEVICE_ID = (byte)1;
	public static final byte BP_CMD_ERROR = (byte)2;
	public static final byte BP_CMD_MEASUREMENT = (byte)3;
	public static final byte BP_CMD_RESULT = (byte)4;
	public static final byte BP_CMD_VOLTAGE = (byte)5;
	public static final byte BP_CMD_DEVICE_STATUS = (byte)6;
	public static final byte BP_CMD_RESPONSE = (byte)7;
	public static final byte BP_CMD_SYSTEM_TIME = (byte)8;

	private static final byte BP_CMD_CLASS_GET = (byte)1;
	private static final byte BP_CMD_CLASS_RESPONSE = (byte)2;
	private static final byte BP_CMD_CLASS_SET = (byte)0;
	private static final byte BP_CMD_CLASS_SET_TEST = (byte)0;
	private static final byte BP_CMD_CLASS_SET_CAL_MOD = (byte)1;
	private static final byte BP_CMD_CLASS_SET_EXA_MOD = (byte)2;

	private static final byte BP_CMD_CLASS_GET_DATA_LENGHT = (byte)1;
	private static final byte BP_CMD_CLASS_GET_DEVICE_ID = (byte)0;
	private static final byte BP_CMD_CLASS_GET_DEVICE_STATUS = (byte)1;
	private static final byte BP_CMD_CLASS_GET_CURR_VOLTAGE = (byte)2;
	private static final byte BP_CMD_CLASS_GET_SYSTEM_TIME = (byte)3;

	private static final byte BP_CMD_CLASS_RESPONSE_DATA_LENGHT = (byte)1;
	public static final byte BP_CMD_CLASS_RESPONSE_FAIL = (byte)0x00;
	public static final byte BP_CMD_CLASS_RESPONSE_OK = (byte)0x01;

	private static final short BP_CMD_ERROR_DATA_LENGTH = (byte)1;
	private static final byte ERROR_CODE_1  = (byte)1; //软件故障，系统尚未初始化
	private static final byte ERROR_CODE_2  = (byte)2; //干扰过大，无法测量
	private static final byte ERROR_CODE_3  = (byte)3; //测量错误，袖带有问题
	private static final byte ERROR_CODE_5  = (byte)5; //得到错误的测量值
	private static final byte ERROR_CODE_8  = (byte)8; //气路存在漏气

	private static final short BP_CMD_MEASUREMENT_DATA_LENGTH = (byte)3;
	private static final byte BP_CMD_MEASUREMENT_DATA1_INDEX = 0;
	private static final byte BP_CMD_MEASUREMENT_DATA2_INDEX = 1;
	private static final byte BP_CMD_MEASUREMENT_HR_INDEX = 2;

	private static final short BP_CMD_RESULT_DATA_LENGTH = 6;
	private static final byte BP_CMD_RESULT_HP = 0;
	private static final byte BP_CMD_RESULT_LP = 1;
	private static final byte BP_CMD_RESULT_HR = 2;
	private static final byte BP_CMD_RESULT_AFIB = 3;
	private static final byte BP_CMD_RESULT_NC1 = 4;
	private static final byte BP_CMD_RESULT_NC2 = 5;

	private static final short BP_CMD_VOLTAGE_DATA_LENGTH = 1;
	private static final byte BP_CMD_VOLTAGE_VALUE = 0;

	private static final byte BP_CMD_CLASS_SET_SYSTEM_TIME = (byte)4;
	private static final byte BP_CMD_CLASS_SET_SYSTEM_OFF = (byte)5;

	private static final byte BP_CMD_CLASS_SET_START_MEASURE = (byte)3;

	private static final byte BP_CMD_CLASS_SET_START_MEASURE_DATA_LENGHT = (byte)2;
	private static final byte BP_CMD_CLASS_SET_START_MEASURE_KEY_INDEX = 0;
	private static final byte BP_CMD_CLASS_SET_START_MEASURE_KEY_CODE_INDEX = 1;
	/**
	 * The key code goes in the second data byte of a start-measure frame, after sub-command 3.
	 */
	private static final byte BP_CMD_CLASS_SET_START_MEASURE_KEY_CODE_TIME = (byte)0x10;
	private static final byte BP_CMD_CLASS_SET_START_MEASURE_KEY_CODE_MEM = (byte)0x20;
	private static final byte BP_CMD_CLASS_SET_START_MEASURE_KEY_CODE_START = (byte)0x40;
	private static final byte BP_CMD_CLASS_SET_START_MEASURE_KEY_CODE_STOP = (byte)0x44;

	public static final byte BLUE_TOOTH_VER_3 = (byte)3;
	public static final byte BLUE_TOOTH_VER_4 = (byte)4;

	private static final byte DISCONNECT_DEVICE = (byte)0;
	private static final byte CONNECT_DEVICE = (byte)2;

	/**
	 * The value is 0 after construction, init, disconnect and finish, and 2 while a command is
	 * going out. After a complete frame it becomes 6 if the frame was handled, or 5 if it was not.
	 */
	private int status;
	/**
	 * This is set only through setbStartMeasure. While it is true, the next command-0 reply or
	 * error frame is taken as the measurement's answer, and that frame clears it.
	 */
	private boolean bStartMeasure = false;

	/**
	 * connect sets this, and the next command-0 frame clears it and is reported as the connect
	 * result.
	 */
	private boolean bConnect = false;
	private boolean bConnectResult = false;
	/**
	 * The value starts at 4, so the first connect toggles it and asks for version 3.
	 */
	private byte mConnectBtVer = BLUE_TOOTH_VER_4;

	public BpKangBei() {
		setStatus(0);
	}

	@Override
	public void init() {
		setStatus(0);
	}

	@Override
	public void connect() {
		setStatus(2);
		// The buffer is flushed only when the link is up, but the connect frame is sent either
		// way.
		if (HEBluetoothManager.IsBluetoothConnected()) {
			HEBluetoothManager.AddTextToReceiveList("发送：搜索设备", 0, null);
			HEBluetoothManager.Empty_Buffer();
		}

		// alternate between Bluetooth 3 and 4 on each connect attempt
		if (BLUE_TOOTH_VER_4 == mConnectBtVer) {
			mConnectBtVer = BLUE_TOOTH_VER_3;
		} else{
			mConnectBtVer = BLUE_TOOTH_VER_4;
		}
		// This must be set before the frame goes out so that the reply is routed to the connect
		// branch in praseBusinessData.
		bConnect = true;
		bConnectResult = false;
		connectCmd(mConnectBtVer);
	}

	@Override
	public void send(byte[] pParam) {
		setStatus(2);
		// The write always happens, but the timeout timer starts only on a live connection.
		HEBluetoothManager.WriteToBluetoothDevice(pParam);
		if (HEBluetoothManager.IsBluetoothConnected()) {
			HEBluetoothManager.Start_Timer_Out();
		}

	}

	@Override
	public void recv(RecvObj obj) {

	}

	/**
	 * Builds a message of data type 2, stamped with the device name, and always posts it together
	 * with the response text. The method returns true for commands 0, 2, 3 and 4, and false for
	 * every other command, which is still posted but carries a null message object.
	 */
	private boolean praseBusinessData(byte cmd, short length, byte[] data) {
		boolean bRet = false;
		String response = "";

		Gson gson = new Gson();
		String json = null;
		int value = 0;
		boolean bRspIdSet = false;
		BtBloodPress bp = new BtBloodPress();
		BtReceiveRspMsg isr = new BtReceiveRspMsg();
		isr.setDataType(2);
		isr.setCmdType(cmd);
		isr.setBtDeviceType(getDeviceName());
		// json is still null here, so unhandled commands are posted with no message object.
		isr.setMsgOjb(json);

		switch (cmd) {
			case BP_CMD_ASK:	//连蓝牙或断开结果回应
				// Connect wins over measurement. If both flags are set, only bConnect is cleared
				// by this reply.
				if (bConnect) {
					bConnect = false;
					isr.setCmdType(BP_CMD_CUSTOM_DEFINED_CONNECT);
					bRspIdSet = true;
					if (data != null) {
						// The device's first data byte is kept as the response id; by the
						// constants above, 1 means ok and 0 means fail.
						isr.setRspMsgId(data[0]);
					} else {
						isr.setRspMsgId(0);
					}

				} else if (bStartMeasure) {
					bStartMeasure = false;
					isr.setCmdType(BP_CMD_CUSTOM_DEVINED_MEASUREMENT_RSP);
					bRspIdSet = true;
					if (data != null) {
						isr.setRspMsgId(data[0]);
					} else {
						isr.setRspMsgId(0);
					}
				}
				bRet = true;
				break;
			case BP_CMD_DEVICE_ID:	//获取设备ID，返回设备信息

				break;
			case BP_CMD_DEVICE_STATUS:	//获取设备状态，返回设备信息

				break;
			case BP_CMD_RESPONSE:	//开始测量结果回应

				break;
			case BP_CMD_SYSTEM_TIME:	//获取设备时间，返回设备时间

				break;
			case BP_CMD_ERROR:	//测量错误原因
				// Outside a measurement, an error frame still returns true, but with empty text
				// and command type 2.
				if (bStartMeasure) {
					bStartMeasure = false;
					isr.setCmdType(BP_CMD_MEASUREMENT);
					if (data != null) {
						isr.setRspMsgId(data[0]);
						// Error code 1 and any unlisted code leave the text empty.
						switch(data[0]){
							case ERROR_CODE_2:
								response = "干扰过大！";
								break;
							case ERROR_CODE_3:
								response = "测量错误！";
								break;
							case ERROR_CODE_5:
								response = "错误测量值！";
								break;
							case ERROR_CODE_8:
								response = "压力过大！";
								break;
						}
					}
				}
				isr.setMsgOjb(response);
				bRet = true;
				break;
			case BP_CMD_MEASUREMENT:	//测量过程，提供一些定时信息
				// A frame of the wrong length still posts an empty BtBloodPress as JSON and
				// returns true.
				if (data != null && BP_CMD_MEASUREMENT_DATA_LENGTH == data.length) {
					// Pressure uses 9 bits: data[0] supplies the low byte, and the top bit of
					// data[1], shifted down to 0 or 1, is the high part. The other 7 bits of
					// data[1] are the voltage. For example, data[1] = 0x85 gives a high part of 1
					// and a voltage of 5.
					value = DataUtil.getU16Value((byte)((data[1] & 0x80) >> 7),  data[0]);
					bp.setBpValue(String.valueOf(value));
					bp.setPulse(String.valueOf(DataUtil.getU8Value(data[2])));
					bp.setVoltage(String.valueOf(DataUtil.getU8Value((byte)(data[1] & 0x7f))));
				}
				json = gson.toJson(bp, BtBloodPress.class);
				isr.setMsgOjb(json);
				bRet = true;
				break;
			case BP_CMD_RESULT:	//测量结果。获取设备测量结果
				// Each field is read unsigned, from 0 to 255, so a byte 0x96 becomes "150".
				if (data != null && BP_CMD_RESULT_DATA_LENGTH == data.length) {

					value = DataUtil.getU8Value(data[BP_CMD_RESULT_HP]);
					bp.setHigh(String.valueOf(value));

					value = DataUtil.getU8Value(data[BP_CMD_RESULT_LP]);
					bp.setLow(String.valueOf(value));

					value = DataUtil.getU8Value(data[BP_CMD_RESULT_HR]);
					bp.setPulse(String.valueOf(value));

					value = DataUtil.getU8Value(data[BP_CMD_RESULT_AFIB]);
					bp.setAFIB(String.valueOf(value));
				}
				json = gson.toJson(bp, BtBloodPress.class);
				isr.setMsgOjb(json);
				bRet = true;
				break;
			case BP_CMD_VOLTAGE:	//获取电池电量，返回电池电量

				break;
		}
		// Except for a connect or start-measure reply, this replaces any id set above: 1 whenever the command was handled, 0 otherwise.
		if (bRspIdSet) {
			// 保留设备回应的ok/fail
		} else if (bRet) {
			isr.setRspMsgId(1);
		} else {
			isr.setRspMsgId(0);
		}

		HEBluetoothManager.AddTextToReceiveList(response, 2, isr);
		//来自MCU数据解析之后的结果，只能是底层到DeviceData
		return bRet;
	}

	@Override
	public boolean praseRecvData(ReceiveBuffer bufferRX) {
		boolean bRet = false;
		// A missing or empty buffer is rejected before any indexing.
		if (bufferRX == null || 0 == bufferRX.Num || null == bufferRX.buffer
				|| 0 == bufferRX.buffer.length) {
			return bRet;
		}
		int frame_len =CMD_TOTAL_LENGTH;   //命令类型 + 长度 + 校验码
		int businessBodyLength = 0;
		byte cmd = (byte) 0;
		byte[]  data = null;

		// The buffer needs at least 3 bytes before the command and length bytes can be read.
		if(frame_len <= bufferRX.buffer.length){//cmd buffer is enough
			cmd = bufferRX.buffer[CMD_INDEX];
			// The mask keeps lengths above 127 from turning negative.
			businessBodyLength = bufferRX.buffer[CMD_DATA_LENGTH_INDEX] & 0xFF;

			// Zero-length frames are never dispatched. The capacity check keeps the arraycopy
			// within range.
			if(0 != businessBodyLength
					&& CMD_DATA_INDEX + businessBodyLength <= bufferRX.buffer.length) {
				data = new byte[businessBodyLength];
				if (null != data) {
					//将业务功能码之后的数据拷贝
					System.arraycopy(bufferRX.buffer, CMD_DATA_INDEX, data, 0, businessBodyLength);
					getSum(bufferRX.buffer, frame_len);

					frame_len += businessBodyLength;
					// The test uses Num, the count of bytes received, not the buffer's capacity.
					// If fewer than length + 3 bytes have arrived, the method returns false and
					// leaves Num alone, so it can be called again once more bytes come in. A
					// 6-byte result frame, for example, needs Num >= 9.
					if (frame_len <= bufferRX.Num) {    //data has received
						//校验暂不作
						bRet = praseBusinessData(cmd, (short) 0, data);
						// Num is reset only after a complete frame, which drops any bytes received
						// beyond it.
						bufferRX.Num = 0;
						Log.i(TAG, "bufferRX.Num = " + bufferRX.Num);
						if (bRet) {
							setStatus(6);
						} else {
							setStatus(5);
						}
					}
				}
			}
		}
		return bRet;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public void setStatus(int status) {
		this.status = status;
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
		setStatus(0);
	}

	@Override
	public void finish() {
		setStatus(0);
	}

	/**
	 * Adds the first length bytes in byte arithmetic, so the sum wraps modulo 256; a null array or
	 * zero length gives 0. For the start frame 0, 2, 3, 0x40 the sum is 0x45.
	 */
	private byte getSum(byte[] data, int length) {
		byte pIndexSum = (byte)0;

		if (null != data && 0 != length) {
			for (int i = 0; i < length; i++) {
				pIndexSum += data[i];
			}
		}
		return pIndexSum;
	}

	@Override
	public String getDeviceName() {
		// The trailing space is part of the name stamped on every posted message.
		return "BP128A ";
	}

	private void testCmd() {
		int index = 0;
		// The result is four bytes: 0, 1, 0 and a checksum of 1.
		byte[] cmdData = new byte[CMD_TOTAL_LENGTH + 1];

		if (null != cmdData) {
			cmdData[index++] = BP_CMD_ASK;
			cmdData[index++] = 1;
			cmdData[index++] = BP_CMD_CLASS_SET_TEST;
			cmdData[index] = getSum(cmdData, index);
			send(cmdData);
		}
	}

	/**
	 * Builds the 5-byte frame 3, 2, btVer, connect and checksum, sends it, and returns it. With
	 * btVer 3 and connect 2 the checksum is 3 + 2 + 3 + 2 = 10.
	 */
	private byte[] getConnectHandleCmd(byte btVer, byte connect){
		int index = 0;
		byte[] cmdData = new byte[CMD_TOTAL_LENGTH + CMD_LENGTH + CMD_DATA_LENDGTH_LENGTH];

		if (null != cmdData) {
			cmdData[index++] = 3;
			cmdData[index++] = 2;
			cmdData[index++] = btVer;
			cmdData[index++] = connect;
			cmdData[index] = getSum(cmdData, index);
			send(cmdData);
		}

		return cmdData;
	}

	/**
	 * The builder sends the frame, so calling this transmits it as well as returning it.
	 */
	public byte[] getConnectCmd(byte btVer) {
		return getConnectHandleCmd(btVer, CONNECT_DEVICE);
	}

	private void connectCmd(byte btVer) {
		send(getConnectCmd(btVer));
	}

	public byte[] getDisConnectCmd(byte btVer) {
		return getConnectHandleCmd(btVer, DISCONNECT_DEVICE);
	}

	private void disconnectCmd(byte btVer) {
		send(getDisConnectCmd(btVer));
	}

	/**
	 * Builds the frame 0, 2, 3, 0x40 with checksum 0x45, sends it and returns it. This does not
	 * set bStartMeasure; the caller must do that so the reply is routed as a measurement response.
	 */
	public byte[] getStartMeasureCmd() {
		int index = 0;
		byte[] cmdData = new byte[CMD_TOTAL_LENGTH + BP_CMD_CLASS_SET_START_MEASURE_DATA_LENGHT];

		if (null != cmdData) {
			cmdData[index++] = BP_CMD_ASK;
			cmdData[index++] = BP_CMD_CLASS_SET_START_MEASURE_DATA_LENGHT;
			cmdData[index++] = BP_CMD_CLASS_SET_START_MEASURE;
			cmdData[index++] = BP_CMD_CLASS_SET_START_MEASURE_KEY_CODE_START;
			cmdData[index] = getSum(cmdData, index);
			send(cmdData);
		}
		return cmdData;
	}

	/**
	 * Same as the start frame but with the STOP key 0x44, which makes the checksum 0x49.
	 */
	public byte[] getStopMeasureCmd() {
		int index = 0;
		byte[] cmdData = new byte[CMD_TOTAL_LENGTH + BP_CMD_CLASS_SET_START_MEASURE_DATA_LENGHT];

		if (null != cmdData) {
			cmdData[index++] = BP_CMD_ASK;
			cmdData[index++] = BP_CMD_CLASS_SET_START_MEASURE_DATA_LENGHT;
			cmdData[index++] = BP_CMD_CLASS_SET_START_MEASURE;
			cmdData[index++] = BP_CMD_CLASS_SET_START_MEASURE_KEY_CODE_STOP;
			cmdData[index] = getSum(cmdData, index);
			send(cmdData);
		}
		return cmdData;
	}

	public byte getmConnectBtVer() {
		return mConnectBtVer;
	}

	public void setmConnectBtVer(byte mConnectBtVer) {
		this.mConnectBtVer = mConnectBtVer;
	}

	public boolean isbStartMeasure() {
		return bStartMeasure;
	}
	/**
	 * Set this to true before starting a measurement; the next command-0 or error reply clears it.
	 */
	public void setbStartMeasure(boolean bStartMeasure) {
		this.bStartMeasure = bStartMeasure;
	}

}
