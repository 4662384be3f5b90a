/*
 * Builds fixed-layout command frames for a blood-oxygen device, writes them over Bluetooth through
 * X100HEBluetoothManager, and turns incoming frames into Android broadcasts of saturation and
 * pulse. Both connect variants pick an action type and pass it to queryNowData, which assembles
 * the bytes, sets status to 2 and writes them. Incoming bytes enter through paraseX100Receiver and
 * are checked byte by byte in sendReceiveBuffer. Valid readings leave as an Intent.
 */
package com.solmeza.healthe100.product.core;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solmeza.bluetooh.core.ReceiveBuffer;
import com.solmeza.bluetooh.core.X100HEBluetoothManager;
import com.solmeza.common.RecvObj;

public class X100BloodOxygenCommunicate implements X100Communicate {
	private String TAG = X100BloodOxygenCommunicate.class.getSimpleName();
	/**
	 * Holds the latest outgoing frame; queryNowData replaces it on every call.
	 */
	private byte[] BOCmdData;

	public static final byte CMD_X100_HEAD = (byte) 0xAA;
	public static final byte CMD_X100_PROTOCAL_VERSION = ((byte) 1);
	public static final byte CMD_X100_DATA_TO_SLAVE = ((byte) 0);
	public static final byte CMD_X100_DATA_TO_HOST = ((byte) 1);
	// action type
	public static final byte CMD_X100_ACTION_TYPE_NOWDATA = ((byte) 1);
	public static final byte CMD_X100_ACTION_TYPE_EXISTDATA = ((byte) 2);
	public static final byte CMD_X100_ACTION_TYPE_SETTIME = ((byte) 3);
	public static final byte CMD_X100_ACTION_TYPE_STOPDATA = ((byte) 4);
	// End
	public static final byte CMD_X100_PACKAGE_STOP = ((byte) -1);
	/**
	 * Added to paramsLength in queryNowData: with the default of 2 a frame is 7 bytes, six header
	 * bytes plus the stop byte at index 6.
	 */
	public static final int CMD_X100_TOTAL_LENGTH = 5;
	public static final int CMD_X100_HEAD_LENGTH = 1;
	public static final int CMD_X100_PROTOCAL_VERSION_LENGTH = 1;
	public static final int CMD_X100_DATA_DIRECTION_LENGTH = 1;
	public static final int CMD_X100_ACTION_TYPE_LENGTH = 1;
	public static final int CMD_X100_DATA_LENGTH_LENGTH = 2;

	public static final int CMD_X100_PACKAGE_STOP_FLAG = 1;
	/**
	 * Shorter frames are dropped before any byte is read; the parser reads up to index 7.
	 */
	private static final int RETURN_MIN_LENGTH = 9;
	/**
	 * Only 0 and 2 are set here; 2 means queryNowData has written a frame.
	 */
	private int status;
	public X100BloodOxygenCommunicate() {
		setStatus(0);
	}

	@Override
	public void init() {
		setStatus(0);
	}

	@Override
	public void connect() {
		setStatus(2);
		if (X100HEBluetoothManager.IsBluetoothConnected()) {
			Log.e(TAG, "connect() 发送：搜索设备");
		}
	    queryNowData(CMD_X100_ACTION_TYPE_NOWDATA);
	}

	/**
	 * 请求实时数据 or 发送停止命令
	 * @param status
	 */
	@Override
	public void connect(boolean status) {
		if (status) {
			setStatus(2);
			if (X100HEBluetoothManager.IsBluetoothConnected()) {
				Log.e(TAG, "connect() 发送：搜索设备");
			}
			queryNowData(CMD_X100_ACTION_TYPE_NOWDATA);
		} else {
			// queryNowData sets status back to 2 when it writes this stop frame.
			setStatus(0);
			if (X100HEBluetoothManager.IsBluetoothConnected()) {
				Log.e(TAG, "connect() 发送：停止发送实时数据...");
			}
			queryNowData(CMD_X100_ACTION_TYPE_STOPDATA);
		}
	}

	@Override
	public void send(byte[] data) {

	}

	@Override
	public void recv(RecvObj recvObj) {

	}

	@Override
	public boolean praseRecvData(ReceiveBuffer receiveBuffer) {
		return false;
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
	public void setDataPro(Object dataPro) {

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

	public String getDeviceName() {
		return "PC-60NW-1";
	}

	/**
	 * 蓝牙数据解析
	 * @param context
	 * @param ReceiveBuffer
	 */
	@Override
	public void paraseX100Receiver(Context context, byte[] ReceiveBuffer) {
		sendReceiveBuffer(context, ReceiveBuffer);
	}

	private void sendReceiveBuffer(Context context, byte[] buffer) {
		//*******对data的各种合法性进行判断*****************
		if (buffer.length < RETURN_MIN_LENGTH) {
			Log.e(TAG,"当前数据无效");
			return;
		}
		// Expected values are compared as hex strings, e.g. 0xAA gives "AA" on both sides;
		// direction skips uppercasing, but its value 1 gives "1" either way.
		String tempHead = Integer.toHexString((CMD_X100_HEAD & 0xff)).toUpperCase();
		String tempPVersion = Integer.toHexString((CMD_X100_PROTOCAL_VERSION & 0xff)).toUpperCase();
		String tempDDirection = Integer.toHexString((CMD_X100_DATA_TO_HOST & 0xff));

		String head = Integer.toHexString(buffer[0] & 0xff).toUpperCase();
		Log.e(TAG, "最终解析数据 包头标志:" + head);
		if (head.equals(tempHead)) {
			String protocalVersion = Integer.toHexString((buffer[1] & 0xff)).toUpperCase();
			Log.e(TAG, "最终解析数据 协议版本号:" + protocalVersion);
			if (protocalVersion.equals(tempPVersion)) {

				String dataDireciton = Integer.toHexString((buffer[2] & 0xff));
				Log.e(TAG, "最终解析数据 业务方向:" + dataDireciton);
				if (dataDireciton.equals(tempDDirection)) {
					String dataType = Integer.toHexString((buffer[3] & 0xff));
					Log.e(TAG, "最终解析数据 业务类型:" + dataType);
					if (dataDireciton.equals(tempDDirection)) {

					} else {
						Log.e(TAG, "最终解析数据 业务类型无效:" + dataType);
						return;
					}
				} else {
					Log.e(TAG, "最终解析数据 业务方向无效" + dataDireciton);
					return;
				}
			} else {
				Log.e(TAG, "最终解析数据 协议版本号 无效");
				return;
			}
		} else {
			Log.e(TAG, "最终解析数据 包头标志无效");
			return;
		}

		//********血氧和脉率数据处理*****************
		int intBOData = getIntFromSingleByte(buffer[6]);
		int intPlusData = getIntFromSingleByte(buffer[7]);
		// A saturation above 100 is logged and nothing is broadcast.
		if (intBOData > 100) {
			Log.e(TAG, "intBOData无效数据：" + intBOData);
			return;
		}
		// A pulse of zero carries no reading and is dropped.
		if (intPlusData <= 0) {
			Log.e(TAG, "intPlusData无效数据：" + intPlusData);
			return;
		}
		Log.e(TAG, "最终解析数据 intBOData:" + intBOData + "  intPlusData:" + intPlusData);
		// Receivers for this action read the two ints under the keys "bloodOxygen" and "plusData".
		Intent bloodIntent = new Intent("egret.current.blood.oxygen.receive");
		bloodIntent.putExtra("bloodOxygen", intBOData);
		bloodIntent.putExtra("plusData",intPlusData);
		context.sendBroadcast(bloodIntent);
	}

	/**
	 * Formats b as unsigned hex and parses it back, e.g. (byte) 0xC8 gives "c8" then 200; the
	 * result equals b & 0xff.
	 */
	private int getIntFromSingleByte(byte b) {
		return Integer.parseInt(Integer.toHexString((b & 0xff)), 16);
	}

	/**
	 * 按查询类型组装并发送命令
	 * @param queryType
	 */
	private void queryNowData(int queryType) {
		Log.e(TAG, "quaryNowData() 查询X_100血氧相关数据");
		int paramsLength = CMD_X100_DATA_LENGTH_LENGTH;
		// Sized for the default case; the SETTIME branch replaces this array with a longer one.
		BOCmdData = new byte[CMD_X100_TOTAL_LENGTH + paramsLength];
		int index = 0;
		BOCmdData[index++] = CMD_X100_HEAD;
		BOCmdData[index++] = CMD_X100_PROTOCAL_VERSION;
		BOCmdData[index++] = CMD_X100_DATA_TO_SLAVE;
		// Byte 3 is the action type; 1 also equals CMD_X100_ACTION_TYPE_NOWDATA, so a now-data
		// query falls to default unchanged.
		BOCmdData[index++] = CMD_X100_DATA_TO_HOST;
		BOCmdData[index++] = 0;
		BOCmdData[index++] = 0;
		switch (queryType) {
			case CMD_X100_ACTION_TYPE_EXISTDATA :
				BOCmdData[3] = CMD_X100_ACTION_TYPE_EXISTDATA;
				break;
			case CMD_X100_ACTION_TYPE_STOPDATA :
				BOCmdData[3] = CMD_X100_ACTION_TYPE_STOPDATA;
				break;
			case CMD_X100_ACTION_TYPE_SETTIME :
				// Seven fixed parameter bytes follow the length field 0, 7, so the array grows to
				// 5 + 9 = 14 bytes.
				paramsLength = 9;
				BOCmdData = new byte[CMD_X100_TOTAL_LENGTH + paramsLength];
				index = 0;
				BOCmdData[index++] = CMD_X100_HEAD;
				BOCmdData[index++] = CMD_X100_PROTOCAL_VERSION;
				BOCmdData[index++] = CMD_X100_DATA_TO_SLAVE;
				BOCmdData[index++] = CMD_X100_ACTION_TYPE_SETTIME;

				BOCmdData[index++] = 0;
				BOCmdData[index++] = 7;
				BOCmdData[index++] = (byte) 0x07;
				BOCmdData[index++] = (byte) 0xDE;
				BOCmdData[index++] = 0x0C;
				BOCmdData[index++] = 0x0F;
				BOCmdData[index++] = 0x0F;
				BOCmdData[index++] = 0x0C;
				BOCmdData[index++] = 0x06;

				break;
			default :
				break;
		}

		// stop flag
		BOCmdData[index] = CMD_X100_PACKAGE_STOP;
		for (int i = 0; i < BOCmdData.length; i++) {
			Log.e(TAG, "当前发送命令历史数据命令 参数 第：" + i + "位：" + BOCmdData[i]);
		}
		setStatus(2);
		X100HEBluetoothManager.WriteToBluetoothDevice(BOCmdData);
		Log.e(TAG, "quaryNowData IsBluetoothConnected:" + X100HEBluetoothManager.IsBluetoothConnected());
		X100HEBluetoothManager.IsBluetoothConnected();
	}
}
