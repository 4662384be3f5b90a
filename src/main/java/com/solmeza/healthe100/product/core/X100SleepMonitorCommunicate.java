/*
 * Builds command frames for a sleep monitor sent over Bluetooth, and decodes its stored-data reply
 * frames into oxygen and pulse series that are broadcast to the app. connect() sends the
 * stored-data request through queryNowData, which writes through X100HEBluetoothManager. Incoming
 * bytes enter through paraseX100Receiver, which hands them to sendSleepReceiveBuffer. That method
 * checks the header bytes, decodes the start and end times and the sample pairs, and then either
 * sends one of two broadcasts or returns after only logging. Per instance it keeps only a status
 * value and the last built command frame: status is 2 after a command is sent and 0 after
 * construction, init, disconnect or finish.
 */
package com.solmeza.healthe100.product.core;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solmeza.bluetooh.core.ReceiveBuffer;
import com.solmeza.bluetooh.core.X100HEBluetoothManager;
import com.solmeza.common.RecvObj;
import com.solmeza.healthe100.utils.StringHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Several interface methods here only reset the status or return fixed values; the real work is in
 * queryNowData and sendSleepReceiveBuffer.
 */
public class X100SleepMonitorCommunicate implements X100Communicate {
	private String TAG="X100SleepMonitorCommunicate";
	/**
	 * Only the values 0 and 2 are ever assigned here.
	 */
	private int status;
	/**
	 * Holds the most recently built outgoing frame; each queryNowData call replaces it.
	 */
	private byte[] BOCmdData;
	// 协议常量
	public static final byte CMD_X100_HEAD = (byte) 0xAA;
	// 包头
	public static final byte CMD_X100_PROTOCAL_VERSION = (byte) 0x01;
	// 协议版本号
	public static final byte CMD_X100_DATA_TO_HOST = (byte) 0x01;
	// 流向主机
	public static final byte CMD_X100_DATA_TO_SLAVE = (byte) 0x00;
	// 流向从机
	public static final int CMD_X100_TOTAL_LENGTH = 5;
	// 整个协议的总长度
	public static final int CMD_X100_HEAD_LENGTH = 1;
	// 包头长度
	public static final int CMD_X100_PACKAGE_STOP_FLAG = 1;
	// 结束标志长度
	public static final int CMD_X100_PROTOCAL_VERSION_LENGTH = 1;
	// 协议版本号长度
	public static final int CMD_X100_DATA_LENGTH_LENGTH = 2;
	// 数据长度大小
	public static final int CMD_X100_DATA_DIRECTION_LENGTH = 1;
	// 数据方向长度
	@SuppressWarnings("unused")
	public static final int CMD_X100_ACTION_TYPE_LENGTH = 1;
	// 动作类型大小
	public static final byte CMD_X100_PACKAGE_STOP = (byte) 0xFF;
	// 结束标志
	private static final int RETURN_SLEEP_MIN_LENGTH = 10 + 12 + 0;
	//协议正确的返回的最短长度
	private static final int DEMO_LEAST_NUMBER = 480/2;
	//有效数据的最低数量 达到后才可以进行后序处理
	
	private static final int PARSE_ORDER_SIXTEEN = 16;
	// 记录编号解析时是16进制
	
	public static final SimpleDateFormat SQL_DATA_TIME_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	
	// ===========================协议通信--动作类型--定义========================================
	public final static byte CMD_X100_ACTION_TYPE_EXISTDATA = 0x02;
	// 需要存储的数据-首字节0x02
	public final static byte CMD_X100_ACTION_TYPE_NOWDATA = 0x01;
	// 实时数据-首字节0x01
	public final static byte CMD_X100_ACTION_TYPE_SETTIME = 0x03;
	// 校时-首字节0x03
	public final static byte CMD_X100_ACTION_TYPE_STOPDATA = 0x04;
	// 停止数据返回-首字节0x04

	public X100SleepMonitorCommunicate() {
		super();
		setStatus(0);
	}

	private void queryNowData(int actionType) {
		//查询当前命令段
		Log.e(TAG,"quaryNowData() 查询X_100睡眠相关数据");
		// Write cursor: the closing 0xFF goes wherever i stops, so each branch must leave i
		// pointing at the last slot of the current array.
		int i = 0;
		int dataLength = 2;
		// 发送历史数据命令 数据长度为 2 即 data 有 2项
		BOCmdData = new byte[CMD_X100_TOTAL_LENGTH + dataLength];
		// With dataLength 2 the frame is 7 bytes; on the stored-data path it ends up as AA 01 00
		// 02 00 00 FF.
		BOCmdData[i++] = CMD_X100_HEAD;
		// 0xAA
		BOCmdData[i++] = CMD_X100_PROTOCAL_VERSION;
		// 0x01
		BOCmdData[i++] = CMD_X100_DATA_TO_SLAVE;
		// 0x00
		BOCmdData[i++] = CMD_X100_DATA_TO_HOST;
		// 0x01
		BOCmdData[i++] = (byte) (dataLength >> 8 & 0xFF);
		BOCmdData[i++] = (byte) 0x00;

		// Index 3 carries the action type. It was prefilled with 0x01, so an action type that
		// matches no case is sent with 0x01 there.
		switch (actionType) {
		case CMD_X100_ACTION_TYPE_EXISTDATA:
			BOCmdData[3] = CMD_X100_ACTION_TYPE_EXISTDATA;
			// 历史数据 0x02
			break;
		// The time frame is 14 bytes (5 framing plus 9 payload), so the buffer is rebuilt from
		// scratch and the cursor reset instead of patching the 7-byte frame.
		case CMD_X100_ACTION_TYPE_SETTIME:
			// 封装校时协议
			dataLength = 9;
			// 校时命令 数据长度为 9
			BOCmdData = new byte[CMD_X100_TOTAL_LENGTH + dataLength];
			i = 0;

			BOCmdData[i++] = CMD_X100_HEAD;
			// 0xAA
			BOCmdData[i++] = CMD_X100_PROTOCAL_VERSION;
			// 0x01
			BOCmdData[i++] = CMD_X100_DATA_TO_SLAVE;
			// 0x00
			BOCmdData[i++] = CMD_X100_ACTION_TYPE_SETTIME;
			// 动作类型--校时--0x03
			BOCmdData[i++] = (byte) (dataLength << 8 & 0xFF);
			BOCmdData[i++] = (byte) 0x07;
			// 年(2字节) 月 日 时 分 秒
			BOCmdData[i++] = (byte) 0x07;
			BOCmdData[i++] = (byte) 0xDF;
			BOCmdData[i++] = (byte) 0x04;
			BOCmdData[i++] = (byte) 0x10;
			BOCmdData[i++] = (byte) 0x0B;
			BOCmdData[i++] = (byte) 0x30;
			BOCmdData[i++] = (byte) 0x06;
			// The eight payload bytes leave i at 13, so the stop byte lands in the last slot of
			// the 14-byte array.
			break;
		case CMD_X100_ACTION_TYPE_STOPDATA:
			BOCmdData[3] = CMD_X100_ACTION_TYPE_STOPDATA;
			// 停止 0x04
			break;
		default:
			break;
		}

		// The stop flag lands at index 6 for the 7-byte frames and at index 13 for the time frame.
		BOCmdData[i++] = (byte) 0xFF;

		for (int j = 0; j < BOCmdData.length; j++) {
			Log.e(TAG, "当前发送命令历史数据命令 参数 第：" + (j) + "位："
					+ BOCmdData[j]);
		}
		// Status is set before the write, whether or not a device is connected.
		setStatus(2);
		X100HEBluetoothManager.WriteToBluetoothDevice(BOCmdData);
		Log.e(TAG,"quaryNowData IsBluetoothConnected:"+X100HEBluetoothManager.IsBluetoothConnected());
		// The write is attempted in every case, but the timeout timer starts only when a
		// connection is reported.
		if(X100HEBluetoothManager.IsBluetoothConnected()){
			X100HEBluetoothManager.Start_Timer_Out();
		}
	}

	/**
	 * 初始化状态
	 */
	public void init() {
		setStatus(0);
	}

	public void connect() {
		// queryNowData sets status 2 again, so this assignment only matters for the log check in
		// between.
		setStatus(2);
		if (X100HEBluetoothManager.IsBluetoothConnected()) {
			Log.e(TAG, "connect() 发送：搜索设备");
		}
		queryNowData(CMD_X100_ACTION_TYPE_EXISTDATA);
	}

	public void connect(boolean next) {
		
	}
	
	public void send(byte[] data) {

	}

	public void recv(RecvObj recvObj) {
	}

	public boolean praseRecvData(ReceiveBuffer receiveBuffer) {
		// Always reports that nothing was parsed; reply frames are decoded in
		// sendSleepReceiveBuffer instead.
		return false;
	}

	public int getStatus() {
		return this.status;
	}

	/**
	 * 设置状态
	 * 
	 * @param status
	 */
	public void setStatus(int status) {
		this.status = status;

	}

	public int getDeviceType() {
		return 0;
	}

	public void setDataPro(Object dataPro) {

	}

	public Object getDataPro() {
		return null;
	}

	public void disconnect() {
		setStatus(0);

	}

	public void finish() {
		setStatus(0);
	}

	public String getDeviceName() {
		return "HW-X100";
	}

	public void paraseX100Receiver(Context context, byte[] buffer) {
		// Passes straight through; the context is needed because the results go out as broadcasts.
		sendSleepReceiveBuffer(context,buffer);
	}

	/**
	 * 将解析的数据传递到主界面 以供使用 =====> 核心及重要的传递数据到主界面
	 * 
	 * @param context
	 * @param buffer
	 */
	public void sendSleepReceiveBuffer(Context context,
			byte[] buffer) {

		// The fixed fields fill indices 0 to 20: 6 framing bytes, then the interval byte and two
		// 7-byte timestamps. So 22 bytes is the smallest frame that also holds one sample byte.
		if (buffer.length < RETURN_SLEEP_MIN_LENGTH) {
			Log.e(TAG, "包数据总长度不够 当前数据无效");
		} else {
			// Masking with 0xFF keeps bytes of 0x80 and above positive, so 0xAA becomes "AA"
			// rather than a sign-extended value.
			String redispose = Integer.toHexString(buffer[0] & 0xFF)
					.toUpperCase();
			Log.e(TAG, "最终解析数据 包头标志:" + redispose);
			if (redispose.equals("AA")) {
				String protocalVersion = Integer.toHexString(buffer[1] & 0xFF);
				Log.e(TAG, "最终解析数据 协议版本号:" + protocalVersion);
				// toHexString drops leading zeros, so 0x01 yields "1" and that is what is
				// compared.
				if (protocalVersion.equals("1")) {
					// 此字段用于标示对应的业务方向
					String dataDirection = Integer
							.toHexString(buffer[2] & 0xFF);
					Log.e(TAG, "最终解析数据 业务方向:" + dataDirection);
					if (dataDirection.equals("1")) {
						// 此字段用于标示对应的业务类型
						String dataType = Integer.toHexString(buffer[3] & 0xFF);
						Log.e(TAG, "最终解析数据 业务类型:" + dataType);
						// Only the stored-data type 0x02 is decoded; every other type is logged
						// and dropped.
						if (dataType.equals("2")) {
							// 数据长度
							int dataLength = getIntFromTwoByte(buffer[4],
									buffer[5]);
							Log.e(TAG, "最终解析数据 数据长度:"
									+ (dataLength ));
							// dataLength counts bytes from index 6: 15 fixed bytes, then sample
							// pairs. For example, 495 needs a buffer of at least 501 bytes and
							// leaves 480 sample bytes.
							if (dataLength > 15 && dataLength + 6 <= buffer.length) {
								String allByte = "";
								for (int i = 0; i < dataLength + 6; i++) {
									String tempByte = Integer.toHexString(
											buffer[i] & 0xFF).toUpperCase();
									allByte = allByte + tempByte + ";";
								}
								Log.e(TAG, "当前全部数据:" + allByte);
								
								int timeGap = this.getIntFromSingleByte(buffer[6]);//采集间隔时间
								Log.e(TAG, "最终解析数据 时间间隔:" + timeGap);

								// Each timestamp is 7 bytes: a two-byte big-endian year, then
								// month, day, hour, minute and second, one byte each.
								int startYear = getIntFromTwoByte(buffer[7],buffer[8]);
								Log.e(TAG, "最终解析数据 具体开始年份:" + startYear);

								int startMonth = getIntFromSingleByte(buffer[9]);
								Log.e(TAG, "最终解析数据 具体开始月份:" + startMonth);

								int startDay = getIntFromSingleByte(buffer[10]);
								Log.e(TAG, "最终解析数据 具体开始日期:" + startDay);

								int startHour = getIntFromSingleByte(buffer[11]);
								Log.e(TAG, "最终解析数据 具体开始小时:" + startHour);

								int startMinute = getIntFromSingleByte(buffer[12]);
								Log.e(TAG, "最终解析数据 具体开始分钟:" + startMinute);

								int startSecond = getIntFromSingleByte(buffer[13]);
								Log.e(TAG, "最终解析数据 具体开始秒数:" + startSecond);
								
								int endYear = getIntFromTwoByte(buffer[14],buffer[15]);
								Log.e(TAG, "最终解析数据 具体结束年份:" + endYear);

								int endMonth = getIntFromSingleByte(buffer[16]);
								Log.e(TAG, "最终解析数据 具体结束月份:" + endMonth);

								int endDay = getIntFromSingleByte(buffer[17]);
								Log.e(TAG, "最终解析数据 具体结束日期:" + endDay);

								int endHour = getIntFromSingleByte(buffer[18]);
								Log.e(TAG, "最终解析数据 具体结束小时:" + endHour);

								int endMinute = getIntFromSingleByte(buffer[19]);
								Log.e(TAG, "最终解析数据 具体结束分钟:" + endMinute);

								int endSecond = getIntFromSingleByte(buffer[20]);
								Log.e(TAG, "最终解析数据 具体结束秒数:" + endSecond);
								
								// Single digits are padded so the text fits the yyyy-MM-dd
								// HH:mm:ss pattern of SQL_DATA_TIME_FORMAT.
								String startTime = startYear+"-"+formatShowTime(startMonth)+"-"+formatShowTime(startDay)+" "+formatShowTime(startHour)+":"+formatShowTime(startMinute)+":"+formatShowTime(startSecond);
								
								String endTime = endYear+"-"+formatShowTime(endMonth)+"-"+formatShowTime(endDay)+" "+formatShowTime(endHour)+":"+formatShowTime(endMinute)+":"+formatShowTime(endSecond);
								
								Log.e(TAG, "组合后 startTime:"+startTime+" endTime:"+endTime);
								
								// Returns epoch milliseconds as text, or an empty string on a
								// parse failure. SimpleDateFormat is lenient by default, so
								// out-of-range fields such as month 13 roll over instead of
								// failing.
								String  startTimeStr= formatDateHasHour(startTime);
								if(!StringHelper.isText(startTimeStr)){
									Log.e(TAG, "起始时间异常:"+startTimeStr+"  无有效数据");
									return;
								}else{
									// A negative value means a time before 1970.
									if(Long.valueOf(startTimeStr)<0){
										Log.e(TAG, "起始时间异常:"+startTimeStr+"  无有效数据");
										return;
									}
									Log.e(TAG, "起始时间:"+startTime+" 距离的秒数:"+ Long.valueOf(startTimeStr));
								}
								
								String  endTimeStr= formatDateHasHour(endTime);
								if(!StringHelper.isText(endTimeStr)){
									Log.e(TAG, "终止时间异常:"+endTimeStr+"  无有效数据");
									return;
								}else{
									if(Long.valueOf(endTimeStr)<0){
										Log.e(TAG, "终止时间异常:"+endTimeStr+"  无有效数据");
										return;
									}
									Log.e(TAG, "终止时间:"+endTime+" 距离的秒数:"+ Long.valueOf(endTimeStr));
								}
								
								// Each time is cut to whole seconds before subtracting; for
								// example, 1500 ms and 3999 ms give 3 - 1 = 2 seconds.
								int tempSleepDuration = Integer.parseInt((Long.valueOf(endTimeStr)/1000-Long.valueOf(startTimeStr)/1000)+"");
								Log.e(TAG, "持续时间处理后 为:"+tempSleepDuration);
								if(tempSleepDuration<=0){
									Log.e(TAG, "持续时间异常:"+tempSleepDuration+"  无有效数据");
									return;
								}
								
								String boSeries = "";
								String plusSeries = "";
								int invaliedNum = 0;
								// With the extra i++ below, i moves two per pass: oxygen is read
								// at 21+i and pulse at 22+i. The second bound stops before a pulse
								// byte would fall past the buffer end.
								for (int i = 0; i < (dataLength - 15) && i + 22 < buffer.length; i++) {
									String BOData = (getIntFromSingleByte(buffer[i+21]) )+ "";
									String PlusData = (getIntFromSingleByte(buffer[i+21+1]) )+ "";
									
									Log.e(TAG, "当前第："+(i)+"个血氧数据:"+BOData+"  脉率数据:"+PlusData);
									i++;// 每组数据占两个字节
									int intBOData = Integer.valueOf(BOData);
									// A pair is dropped when oxygen is above 100. The pulse
									// byte of that pair is then not checked at all.
									if(intBOData>100){
										invaliedNum++;
										continue;
									}
									
									int intPlusData = Integer.valueOf(PlusData);
									// A pair is dropped when its pulse is zero. Neither
									// value of a dropped pair goes into either series, so the two
									// series stay the same length.
									if(intPlusData<=0){
										invaliedNum++;
										continue;
									}
									
									boSeries = boSeries + BOData + "/";
									plusSeries = plusSeries + PlusData + "/";
									
								}
								
								// The valid count is in bytes: sample bytes minus two per dropped
								// pair, compared against 240. With 480 sample bytes, 121 dropped
								// pairs leave 238 and trigger the too-few broadcast, while 120
								// dropped pairs leave exactly 240 and pass.
								if((dataLength-15-invaliedNum*2)<DEMO_LEAST_NUMBER){
									Log.e(TAG, "无效数据："+(invaliedNum*2)+"有效数据："+(dataLength-15-invaliedNum*2)+"当前采集数据不足以进行 睡眠质量分享...");
									Intent intent = new Intent(
											"egret.sleep.monitor.receive.tooless");
									context.sendBroadcast(intent);
									return;
								}
								
								// 去掉最后一个"/" 左闭右开 即 [0,n-1]
								boSeries = boSeries.substring(0,
										boSeries.length() - 1);
								
								// Trimming runs only after the threshold check, when each series
								// has had entries appended.
								plusSeries = plusSeries.substring(0,
										plusSeries.length() - 1);


								Log.e(TAG, "间隔时间:"+timeGap+"\n开始时间:"+startTime+"\n结束时间:"+endTime+"\n最终解析数据 boSeries:"+boSeries+"  \n plusSeries:"+plusSeries);

								// 将数据广播出去
								Intent intent = new Intent(
										"egret.sleep.monitor.receive");
								intent.putExtra("sleepBloodOxygen", boSeries);
								intent.putExtra("sleepPlusData", plusSeries);
								intent.putExtra("sleepStartTime", startTime);
								intent.putExtra("sleepEndTime", endTime);
								// The duration is in seconds and the valid count is in bytes, both
								// sent as strings; the time label is not zero-padded, for example
								// "7/5".
								intent.putExtra("sleepDuraTime", tempSleepDuration+"");
								intent.putExtra("sleepValiedNum",(dataLength-15-invaliedNum*2)+"");
								intent.putExtra("sleepTimeLabel",endHour+"/"+endMinute);

								context.sendBroadcast(intent);
								
							} else {
								Log.e(TAG, "最终解析数据 数据长度:" + dataLength
										+ "  无有效数据");
								return;
							}
						} else {
							Log.e(TAG, "最终解析数据 业务类型无效:"+ dataType);
						}
					} else {
						Log.e(TAG, "最终解析数据 业务方向无效");
						
					}
				} else {
					Log.e(TAG, "最终解析数据 协议版本号 无效");
				}
			} else {
				Log.e(TAG, "最终解析数据 包头标志无效");
			}
		}
	}
	
	
	/**
	 * 将时间字符串转换为毫秒数 解析失败时返回空字符串
	 * 
	 * @param date
	 * @return
	 */
	public String formatDateHasHour(String date) {
		// An empty string signals failure; the caller checks it with StringHelper.isText before
		// calling Long.valueOf.
		String tempSecond = "";
		try {
			// The formatter is static and shared by all instances; it parses in the device's
			// default time zone.
			Date setTime = SQL_DATA_TIME_FORMAT.parse(date);
			tempSecond = setTime.getTime()+"";
		} catch (ParseException e) {
			e.printStackTrace();
			Log.e(TAG, "解析时间异常:"+date+"  无有效数据");
		}
		return tempSecond;
	}
	
	
	
	/**
	 * 配合传入的时间段  将时间格式化
	 */
	private String formatShowTime(int time){
		String showTimeStr = "";
		// Pads by digit count: 5 becomes "05" and 12 stays "12". Byte inputs are 0 to 255, so a
		// three-digit value is left as it is.
		if(String.valueOf(time).length()<2){
			showTimeStr = "0"+time;
		}else{
			showTimeStr = ""+time;
		}
		return showTimeStr;
	}
	
	private int getIntFromSingleByte(byte mByte){
		// The hex round trip equals mByte & 0xFF; for example, 0xC8 gives "c8", which gives 200.
		String tempByte = Integer.toHexString(mByte & 0xFF);
		return Integer.parseInt(tempByte,PARSE_ORDER_SIXTEEN);
	}
	
	/**
	 * 从 2 个byte 数组中获取到对应的int值  (short)记录高低两个字节
	 * 
	 * @param mBeforeByte 高
	 * @param mAfterByte 低
	 * @return
	 */
	private int getIntFromTwoByte(byte mBeforeByte, byte mAfterByte) {
		// The high byte needs no padding because it supplies the leading digits.
		String beforeHalfYear = Integer.toHexString(mBeforeByte & 0xFF);
		String afterHalfYear = Integer.toHexString(mAfterByte & 0xFF);
		// 低字节补足两位
		if (afterHalfYear.length() < 2) {
			afterHalfYear = "0" + afterHalfYear;
		}
		// Yields high*256 + low; for example, 0x01 and 0xEF give "1ef" = 495. Without the padding
		// step, 0x01 and 0x05 would give "15" = 21 instead of 261.
		return Integer
				.parseInt(beforeHalfYear + afterHalfYear, PARSE_ORDER_SIXTEEN);
	}


}
