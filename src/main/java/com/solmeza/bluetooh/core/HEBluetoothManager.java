/*
 * Keeps one RFCOMM serial link to a paired device in static state and turns received bytes into
 * app broadcasts and parser calls. Check_Bluetooth_Exist must run first: it sets adapter and
 * appContext and builds BT_Interface, which is needed to create the inner thread and handler
 * classes. Connect_To_Server starts ConnectThread, which retries socket.connect and then starts
 * ReceiveThread. That thread appends each read to bufferRX and posts text messages through
 * myHandler, which hands bufferRX to the Communicate object under the same lock. A thread stops
 * when its static reference no longer points to it or its flag is cleared, and
 * Close_Bluetooth_Server does both and closes the socket.
 */
package com.solmeza.bluetooh.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.HeartElecActivity2;
import com.solmeza.healthe100.product.core.Communicate;
import com.solmeza.healthe100.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class HEBluetoothManager
{
	/**
	 * 蓝牙设备类型MAP
	 */
	public static HashMap<String, String> BtDeviceNameClassList=null;
	public static String BtDeviceClassType;
	/**
	 * 蓝牙设备名字列表
	 */
	public static List<String> BtDeviceNameList=null;
	/**
	 * 蓝牙的接口
	 */
	public static HEBluetoothManager BT_Interface;

	private static final int REQUEST_CONNECT_DEVICE = 0;
	private static final int REQUEST_ENABLE_BT = 1;
	private static final String TAG = "HEBluetoothManager";
	// SPP 串口服务的 UUID
	private final static UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	// 用于保存已成功配对的设备的MAC地址
	public static String Server_BT_mac = null;
	// 本地上下文
	public static Context appContext = null;
	// 本地蓝牙适配
	public static BluetoothAdapter adapter;
	// 维护一个连接bluetoothsocket
	public static BluetoothSocket socket;
	// 服务端设备
	public static BluetoothDevice device;
	// 连接线程
	public static volatile ConnectThread connectThread = null;
	/**
	 * Also acts as a stop signal: a ReceiveThread keeps looping only while this field still points
	 * to it.
	 */
	private static volatile ReceiveThread receiveThread = null;
	/**
	 * Cleared before each ConnectThread is built, and set to true again by its constructor only if
	 * the socket was created, so run() does nothing when setup failed; run() clears it after a
	 * success or after giving up.
	 */
	public static boolean connectThreadFlag = true;
	/**
	 * Set by every ReceiveThread constructor, and cleared on a read error by the current thread or
	 * by Close_Bluetooth_Server.
	 */
	public static boolean receiveThreadFlag = false;

	/**
	 * Shared by ReceiveThread, which appends under this object's monitor, and the handler, which
	 * parses under the same monitor.
	 */
	public static ReceiveBuffer bufferRX = new ReceiveBuffer();
	// 消息处理,通过getData()方式获取数据
	public static myHandler messageHandler;
	// 发送数据
	public static OutputStream out;
	/**
	 * Holds the last array passed to WriteToBluetoothDevice(byte[]), even when nothing was
	 * written.
	 */
	public static byte[] sendBuffer;
	public static Timer timer = null;
	public static TimerTask task = null;
	public static int frame_len = 0;
	/**
	 * Start_Timer_Out uses this value as the first delay, as the period and as a sleep inside the
	 * task, so the first timeout check runs about 4000 ms after the call.
	 */
	public static int timer_out = 2000;		// 2s 超时
	/**
	 * Start_Timer_Out sets it to false and ReceiveThread sets it to true on each non-empty read.
	 */
	public static boolean receive_flag = false;	// true:正常接收,false:接收超时或无设备

	/**
	 * Parser for received data; it must be set through setCommunicateObject before the first chunk
	 * arrives, because the handler calls it directly.
	 */
	private static Communicate communicateFactory=null;
	public static void setCommunicateObject(Communicate obj)
	{
		communicateFactory=obj;
	}
	/**
	 * Creates the map on first use and afterwards empties the same map, so it also serves as lazy
	 * initialisation.
	 */
	public static void clearBtDeviceNameClass() {
		if (BtDeviceNameClassList == null)
			BtDeviceNameClassList = new HashMap<String, String>();
		BtDeviceNameClassList.clear();
	}
	public static void clearBtDeviceName() {
		if (BtDeviceNameList == null)
			BtDeviceNameList = new ArrayList<String>();
		BtDeviceNameList.clear();
	}

	/**
	 * An empty type is neither listed nor mapped; adding the same type twice lists it twice, while
	 * the map keeps only the newest class for it.
	 */
	public static void addBtDeviceName(String BtDeviceType,String BtDeviceClass) {
		if (BtDeviceNameList == null) {
			clearBtDeviceName();
		}
		if (!"".equals(BtDeviceType))
			BtDeviceNameList.add(BtDeviceType);

		if (BtDeviceNameClassList == null) {
			clearBtDeviceNameClass();
		}
		if (!"".equals(BtDeviceType) && !"".equals(BtDeviceType)) {
			BtDeviceNameClassList.put(BtDeviceType,BtDeviceClass);
		}
	}
	/**
	 * Dispatches by DataType: 1 appends a HeartDataType to HeartElecActivity2.listArray, 2 to 5
	 * each broadcast a "receive rsp" intent, and any other value, such as the 0 the handler
	 * passes, goes only to the finish check at the end.
	 */
	public static void AddTextToReceiveList(String msgObj,int DataType,Object SerializableObject)
	{
		boolean getBusinessData=true;
		switch (DataType) {
			default:
				getBusinessData=false;
				break;
			case 1:
				HeartElecActivity2.listArray.add((HeartDataType) SerializableObject);
				break;
			// Cases 2 to 5 share one shape: a null message gives command id 255, message id 0 and
			// a null body; a device type other than the case's fixed string gives 255, 0 and an
			// empty body and name; only a matching type forwards its own fields. For example,
			// DataType 3 from another device type still broadcasts, but with command id 255.
			case 2: {
				BtReceiveRspMsg bpMsg = (BtReceiveRspMsg) SerializableObject;
				Intent intent = new Intent("receive rsp");
				intent.putExtra("receive rsp data id", DataType);

				String tmpBtDeviceName = "";
				if (null == bpMsg) {
					intent.putExtra("receive rsp cmd id", 255);
					intent.putExtra("receive rsp msg id", 0);
					intent.putExtra("receive rsp msg body", (byte[])null);
					intent.putExtra("receive rsp device name", tmpBtDeviceName);
				} else {
					// The device type must be non-null here because equals is called on it.
					tmpBtDeviceName=bpMsg.getBtDeviceType();
					if (tmpBtDeviceName.equals("BP128A ")) {
						intent.putExtra("receive rsp cmd id", bpMsg.getCmdType());
						// getMsgOjb must hold a String, or this cast throws ClassCastException.
						intent.putExtra("receive rsp msg body", (String)bpMsg.getMsgOjb());
						intent.putExtra("receive rsp msg id", bpMsg.getRspMsgId());
						intent.putExtra("receive rsp device name", bpMsg.getBtDeviceType());
					} else {
						intent.putExtra("receive rsp cmd id", 255);
						intent.putExtra("receive rsp msg id", 0);
						intent.putExtra("receive rsp msg body", "");
						intent.putExtra("receive rsp device name", "");
					}
				}
				if (null!=intent) appContext.sendBroadcast(intent);
				break;
			}
			case 3: {
				BtReceiveRspMsg bpMsg = (BtReceiveRspMsg) SerializableObject;
				Intent intent = new Intent("receive rsp");
				intent.putExtra("receive rsp data id", DataType);

				String tmpBtDeviceName = "";
				if (null == bpMsg) {
					intent.putExtra("receive rsp cmd id", 255);
					intent.putExtra("receive rsp msg id", 0);
					intent.putExtra("receive rsp msg body", (byte[])null);
					intent.putExtra("receive rsp device name", tmpBtDeviceName);
				} else {
					tmpBtDeviceName=bpMsg.getBtDeviceType();
					if (tmpBtDeviceName.equals("PC-60NW-1")) {
						intent.putExtra("receive rsp cmd id", bpMsg.getCmdType());
						intent.putExtra("receive rsp msg body", (String)bpMsg.getMsgOjb());
						intent.putExtra("receive rsp msg id", bpMsg.getRspMsgId());
						intent.putExtra("receive rsp device name", bpMsg.getBtDeviceType());
					} else {
						intent.putExtra("receive rsp cmd id", 255);
						intent.putExtra("receive rsp msg id", 0);
						intent.putExtra("receive rsp msg body", "");
						intent.putExtra("receive rsp device name", "");
					}
				}
				if (null!=intent) appContext.sendBroadcast(intent);
				break;
			}
			case 4: {
				BtReceiveRspMsg msgSpo2 = (BtReceiveRspMsg) SerializableObject;
				Intent intent = new Intent("receive rsp");
				intent.putExtra("receive rsp data id", DataType);

				String tmpBtDeviceName = "";
				if (null == msgSpo2) {
					intent.putExtra("receive rsp cmd id", 255);
					intent.putExtra("receive rsp msg id", 0);
					intent.putExtra("receive rsp msg body", (byte[])null);
					intent.putExtra("receive rsp device name", tmpBtDeviceName);
				} else {
					tmpBtDeviceName=msgSpo2.getBtDeviceType();
					if (tmpBtDeviceName.equals("Dual-SPP")) {
						intent.putExtra("receive rsp cmd id", msgSpo2.getCmdType());
						intent.putExtra("receive rsp msg body", (String)msgSpo2.getMsgOjb());
						intent.putExtra("receive rsp msg id", msgSpo2.getRspMsgId());
						intent.putExtra("receive rsp device name", msgSpo2.getBtDeviceType());
					} else {
						intent.putExtra("receive rsp cmd id", 255);
						intent.putExtra("receive rsp msg id", 0);
						intent.putExtra("receive rsp msg body", "");
						intent.putExtra("receive rsp device name", "");
					}
				}
				if (null!=intent) appContext.sendBroadcast(intent);
				break;
			}
			case 5: {
				BtReceiveRspMsg msgGlucUaChol = (BtReceiveRspMsg) SerializableObject;
				Intent intent = new Intent("receive rsp");
				intent.putExtra("receive rsp data id", DataType);

				String tmpBtDeviceName = "";
				if (null == msgGlucUaChol) {
					intent.putExtra("receive rsp cmd id", 255);
					intent.putExtra("receive rsp msg id", 0);
					intent.putExtra("receive rsp msg body", (byte[])null);
					intent.putExtra("receive rsp device name", tmpBtDeviceName);
				} else {
					tmpBtDeviceName=msgGlucUaChol.getBtDeviceType();
					if (tmpBtDeviceName.equals("BeneCheck-")) {
						intent.putExtra("receive rsp cmd id", msgGlucUaChol.getCmdType());
						intent.putExtra("receive rsp msg body", (String)msgGlucUaChol.getMsgOjb());
						intent.putExtra("receive rsp msg id", msgGlucUaChol.getRspMsgId());
						intent.putExtra("receive rsp device name", msgGlucUaChol.getBtDeviceType());
					} else {
						intent.putExtra("receive rsp cmd id", 255);
						intent.putExtra("receive rsp msg id", 0);
						intent.putExtra("receive rsp msg body", "");
						intent.putExtra("receive rsp device name", "");
					}
				}
				if (null!=intent) appContext.sendBroadcast(intent);
				break;
			}
		}
		// When the Communicate object reports status 6, it is reset to 0 and a "receive finish"
		// broadcast is sent with the "receive data valid" message.
		if (!getBusinessData) {
			if (null!=communicateFactory && 6==communicateFactory.getStatus()) {
				communicateFactory.setStatus(0);

				Intent intent = new Intent("receive finish");
				intent.putExtra("receive_data_msg", "receive data valid");
				appContext.sendBroadcast(intent);
			}
		}
	}

	/**
	 * Must precede the other calls: it sets appContext and adapter, builds BT_Interface and clears
	 * out so the link reads as down. Returns 0 when an adapter exists and -1 when
	 * getDefaultAdapter returns null.
	 */
	public static int Check_Bluetooth_Exist(Context context)
	{
		int result_code = 0;

		BT_Interface = new HEBluetoothManager();

		appContext = context;

		out = null;

		// 判断是否存在蓝牙
		adapter = BluetoothAdapter.getDefaultAdapter();
		
		if (adapter == null) 
		{
			// 不存在
			result_code = -1;
		}

		return result_code;
	}

	/**
	 * Dereferences adapter, so it needs an earlier Check_Bluetooth_Exist that returned 0.
	 */
	public static boolean IsBluetoothOpen()
	{
		return adapter.isEnabled();
	}

	/**
	 * Returns -1 until Server_BT_mac is assigned and 0 after that; an empty address still counts
	 * as selected here and is caught only in the ConnectThread constructor.
	 */
	public static int Check_Device_Selected()
	{
		int result_code = 0;
		
		if (Server_BT_mac == null) 
		{
			result_code = -1;
		}

		return result_code;
	}

	/**
	 * The link counts as up exactly when out is set: ConnectThread sets it after a successful
	 * connect, and Check_Bluetooth_Exist and Close_Bluetooth_Server clear it.
	 */
	public static boolean IsBluetoothConnected()
	{
		boolean valid=false;

		if (out != null)
		{
			valid = true;
		}

		return valid;
	}
	/**
	 * When the link is down the bytes are dropped without an error, and an IOException is only
	 * printed, so callers get no signal of failure.
	 */
	public static void WriteToBluetoothDevice(byte[] send)
	{
		sendBuffer = send;
		if (IsBluetoothConnected())
		{
			try {
				out.write(sendBuffer);
				out.flush();

				Log.e(TAG, "CMD send write 0x" + 10);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Only the low eight bits are sent: 0x1AB is cast to the byte 0xAB before the write.
	 */
	public static void WriteToBluetoothDevice(int send)
	{
		if (IsBluetoothConnected())
		{
			try {
				out.write((byte) send);
				out.flush();
				Log.e(TAG, "CMD send write。。" +send);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
	}	

	/**
	 * Arms a reply timeout: receive_flag is cleared here, and if no read has set it by the time
	 * the task checks, "slave disconnect" is posted to the handler. An earlier task is cancelled
	 * first, so only the newest one can report.
	 */
	public static void Start_Timer_Out()
	{
		if (task != null)
		{
			task.cancel();
			task = null;
		}

		receive_flag = false;

		task = new TimerTask() 
		{
        		@Override
        		public void run() 
        		{
        			try {
        				Thread.sleep(timer_out);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

        			// A task that was replaced by a later call while it slept returns without
        			// acting, because task now points to the newer one.
        			if (task != this) return;

        			if (receive_flag == false)
        			{
        				Log.e(TAG, "CMD Over Time,  Send Slave Disconnect Msg!!!");
  				
        				String contetn = "slave disconnect";
        				SendMessage(contetn);
        			}
        			
        			// Cancelling the current task after its check keeps the periodic schedule from
        			// running it again.
        			if (task != null)
        			{
        				task.cancel();
        			}        			
				}
         };		

         // Close_Bluetooth_Server drops the timer, so a new one is made here when needed.
         if (timer==null) timer = new Timer();
         
         if (timer != null)
         {
          	timer.schedule(task,timer_out, timer_out);
         }
	}
	
	/**
	 * Needs BT_Interface from Check_Bluetooth_Exist and a non-null Server_BT_mac, because the
	 * ConnectThread constructor calls equals on it. An existing ConnectThread is stopped by
	 * clearing the reference its loop checks, and closing the socket makes a blocked connect()
	 * throw so the loop can see the change.
	 */
	public static void Connect_To_Server()
	{
		// 如果当前线程已存在，则先结束
		if (connectThread != null) 
		{
			connectThread = null;
			try {
				if (socket != null) socket.close();
			} catch (IOException i) {
				i.printStackTrace();
			}
		}

		timer = new Timer();
		// The handler is created on the calling thread, so messages are handled on that thread's
		// Looper, which must exist. It is there before the connect thread starts, which announces
		// the link through it.
		messageHandler = BT_Interface.new myHandler();
		// 新建连接
		connectThreadFlag = false;
		// connectThreadFlag was just cleared, so the new thread's run() loops only if this
		// constructor created the socket and set the flag back to true.
		connectThread = BT_Interface.new ConnectThread();
		connectThread.setDaemon(true);
		connectThread.start();
		System.out.println("开始连接");
	}	

	/**
	 * When a ConnectThread is registered, the socket is closed, which makes a blocking read in
	 * ReceiveThread throw, end that thread and post "Disconnect". Flags and out are cleared, the
	 * pending timeout task is cancelled, and the timer is cancelled and dropped.
	 */
	public static void Close_Bluetooth_Server()
	{
		Log.i(TAG, "Close_Bluetooth_Server !!!!");
		if (connectThread != null) 
		{
			connectThread = null;

			if (socket != null) 
			{
				try 
				{
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Dropping the reference ends the thread once its current read returns; a thread that is
		// no longer the current one leaves receiveThreadFlag to the thread that replaced it.
		if (receiveThread != null) 
		{
			receiveThread = null;
		}

		connectThreadFlag = false;
		receiveThreadFlag = false;
		out = null;

		if (task != null)
		{
			task.cancel();
		}

		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Resets only the length; the old array stays, but AddToHistory copies just the first Num
	 * bytes, so the stale contents are dropped on the next append.
	 */
	public static void Empty_Buffer()
	{
		bufferRX.Num = 0;
	}	

	/**
	 * Reacts to the first received byte, read as the first two hex digits of str: 10, 11, 12, 13
	 * and 15 each broadcast their own action, "aa" counts as "fall off" only when Length is from 2
	 * to 9, and any other value sends nothing. For example, a first byte of 0x13 sends "send ecg"
	 * whatever the length.
	 */
	private void HexString(int Length,String str)
	{
		String at = str.substring(0, 2);

        Log.e(TAG, "at=" +at);
        
		if (at.equals("10"))
		{
			Intent intent = new Intent("b100 cando");
			appContext.sendBroadcast(intent);
		}
		else if (at.equals("11"))
		{
			Intent intent = new Intent("open user");
			appContext.sendBroadcast(intent);
		}
		else if (at.equals("12") 
				|| (at.equals("aa") && (Length>1 && Length<10)))
		{

			Intent intent = new Intent("fall off");
			appContext.sendBroadcast(intent);
		}
		else if (at.equals("13"))
		{

			Intent intent = new Intent("send ecg");
			appContext.sendBroadcast(intent);
		}
		else if (at.equals("15"))
		{

			Intent intent = new Intent("swith off");
			appContext.sendBroadcast(intent);
		}

	}	
	
	/**
	 * Formats only the first ten bytes as lowercase two-digit hex, always 20 characters; the
	 * padding turns 0x0A into "0a". The array must hold at least ten bytes.
	 */
	public String printHexString(byte[] b) 
	{
		String content="";
		int i;
		for (i=0;i<10;i++)
	    {  
		   	String hex = Integer.toHexString(b[i] & 0xFF);  
	      	if (hex.length() == 1)   
	      	{  
	      		hex = '0' + hex;  
	      	} 
	      	content=content+hex;
	    }  

		return content;
  	}	

	/**
	 * Posts the text under the key "receiveMessage", so handleMessage runs on the thread that
	 * called Connect_To_Server; before the first connect the handler is null and the text is
	 * dropped.
	 */
	public static void SendMessage(String MessageBody) 
	{
		if (messageHandler == null) 
			return;
		Message msg = messageHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("receiveMessage" , MessageBody);
		msg.setData(b);
		msg.sendToTarget();
	}	

	/**
	 * Opens the RFCOMM link and retries until it succeeds, gives up or is replaced.
	 */
	public class ConnectThread extends Thread
	{
		/*
		 * Threads you use to perform the connection should be managed by your
		 * application. Any method you define on your client side to begin the 
		 * connection should actually execute the code in a new thread.
		 */
		public ConnectThread() {
			// An empty address reports state 13 and leaves connectThreadFlag false, so run() exits
			// at once.
			if(Server_BT_mac.equals("")){
				HEApplication.getInstance().notifyEcgState(13, "未找到已配对的蓝牙设备，请配对后，重新测量！");
			} else{

				device = adapter.getRemoteDevice(Server_BT_mac);

				try 
				{
					// 通过BluetoothDevice 创建一个Socket
					socket = device.createRfcommSocketToServiceRecord(uuid);
					connectThreadFlag = true;
				} catch (IOException e) 
				{
					e.printStackTrace();
					connectThreadFlag = false;
				}
			}
		}

		/**
		 * Each pass makes one blocking connect attempt; the loop ends after a success, after
		 * RetryNum failures, or once connectThread no longer points here.
		 */
		public void run() 
		{
			int tmp = 0;

			while (connectThreadFlag == true && connectThread == this)
			{
				try // 连接到SOCKET
				{
					System.out.println("尝试与服务器进行通讯");
					socket.connect();
					System.out.println("蓝牙连接成功");
					Log.e(TAG,"蓝牙连接成功");

					// Setting out is what makes IsBluetoothConnected true and lets the write
					// methods send.
					out = socket.getOutputStream();

					SendMessage("AT_success");

					// 接收线程放在这里
					if (receiveThread == null || !receiveThread.isAlive()) 
					{
						// The constructor of the new thread sets receiveThreadFlag, which its loop
						// requires.
						receiveThread = BT_Interface.new ReceiveThread();
						receiveThread.setDaemon(true);
					}

					// A finished Thread cannot be restarted, so one that is no longer alive is
					// replaced above.
					if (!receiveThread.isAlive()) 
					{
						receiveThread.start();
					}

					// A success ends the connect loop, and the receive thread keeps using the open
					// socket.
					connectThreadFlag=false;
				} catch (IOException e) {
					e.printStackTrace();
					System.out.println("蓝牙连接失败");

					// With RetryNum at 100, failures 1 to 99 post AT_fail and wait 2 s each, and
					// the 100th gives up, so there are 100 attempts and about 198 s of waiting.
					tmp = tmp + 1;

					if (tmp < RetryNum)
					{
						SendMessage("AT_fail");

						// 这里添加尝试连接机制
						try 
						{
							Thread.sleep(2000);
						} catch (Exception i) 
						{
							i.printStackTrace();
						}
					}
					else
					{
						System.out.println("放弃尝试连接");
						connectThreadFlag = false;
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Reads the socket until end of stream, an IO error or replacement, and appends each chunk to
	 * bufferRX.
	 */
	public class ReceiveThread extends Thread
	{
		public ReceiveThread() 
		{
			receiveThreadFlag = true;
		}

		public void run() 
		{
			// A read takes at most 3072 bytes, a count that also fits in the short byteNum.
			byte[] buffer = new byte[3072];

			Empty_Buffer();

			while (receiveThreadFlag == true && receiveThread == this) 
			{
				try {
					// The stream is fetched again on every pass; if that fails, the thread ends.
					inputStream = socket.getInputStream();
				} catch (IOException e)
				{
					if (receiveThread == this) receiveThreadFlag=false;
					break;
				}

				try 
				{
					LogUtils.e("AAAAAAAAAAAAAAAAAAAAAAA");
					// read blocks until data arrives and returns -1 at end of stream, which takes
					// the else branch and ends the loop.
					short byteNum = (short)inputStream.read(buffer);
					LogUtils.e("byteNum = "+ byteNum);
					LogUtils.e("BBBBBBBBBBBBBBBBBBBBBBB");
					// A positive count sets receive_flag, so a pending Start_Timer_Out check posts
					// nothing.
					if (byteNum > 0) 
					{
						// 正常接收，释放这个标记位
						receive_flag = true;
						LogUtils.e("bufferRX.Num = " +bufferRX.Num + " "+ printHexString(buffer));
						// HexString receives the length stored before this chunk and the first ten
						// bytes of the read array.
						HexString(bufferRX.Num, printHexString(buffer));
						// Appending under the bufferRX monitor keeps the buffer consistent with
						// the handler, which parses under the same monitor.
						synchronized (bufferRX) {
							bufferRX.AddToHistory(buffer,byteNum);
						}

						String contetn = "Receive Data";
						SendMessage(contetn);
						Wait_lock = true;
						// Waits 20 ms after each chunk before the next read; an interrupt during
						// the wait is printed and the loop goes on.
						Thread.sleep(20);
					}
					else {
						LogUtils.e("break");
						break;
					}
				} catch (IOException e) {
					LogUtils.e(e.getMessage());
					LogUtils.e("CCCCCCCCCCCCCCCCCCC");
					// Only the current thread clears the shared flag, so a replaced thread cannot
					// stop the thread that replaced it.
					if (receiveThread == this) receiveThreadFlag=false;
					break;
				} catch (InterruptedException e) {
					LogUtils.e("DDDDDDDDDDDDDDDDDDD");
					e.printStackTrace();
				}
			}
			LogUtils.e("EEEEEEEEEEEEEEEEEEEEEEE");
			// Every way out of the loop, including replacement, posts "Disconnect".
			String contetn = "Disconnect";
			SendMessage(contetn);
		}
	}
	

	/**
	 * Runs on the Looper of the thread that created it and maps each posted text to an app action.
	 */
	class myHandler extends Handler 
	{
		public myHandler() 
		{

		}

		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String messageBody = b.getString("receiveMessage");

			if (messageBody.equals("AT_success"))
			{
				HEApplication.getInstance().notifyEcgState(15, "开始连接");
			}
			else if (messageBody.equals("AT_fail"))
			{

			}
			else if (messageBody.equals("AT_end"))
			{
				HEApplication.getInstance().notifyEcgState(11,"请重新连接");
			}			
			else if (messageBody.equals("slave disconnect"))
			{
				// DataType 0 only triggers the status-6 finish check, and the "receive finish"
				// broadcast below is sent anyway, so a status of 6 yields two such broadcasts.
				String txt="{\"type\":\"xindian\",\"command\":\"search_not_exist\"}";
				AddTextToReceiveList(txt,0,null);

				Log.e(TAG, "Slave Disconnect!!!");
				
                Intent intent = new Intent("receive finish");
                intent.putExtra("receive_data_msg", "receive data valid");
                appContext.sendBroadcast(intent);				
			}
			else if (messageBody.equals("Disconnect"))
			{
				String txt="{\"type\":\"xindian\",\"command\":\"break\"}";
				// DataType 0 again, so only the finish check runs before state 16 is reported.
				AddTextToReceiveList("收到："+txt,0,null);

				HEApplication.getInstance().notifyEcgState(16, "连接完毕");
			}
			else if (messageBody.equals("Receive Data"))
			{
				synchronized (bufferRX) {
				byte[] test = new byte[bufferRX.Num];
		   		System.arraycopy(bufferRX.buffer,0, test, 0, bufferRX.Num);

				Log.e(TAG, "Slavetest=" + test + " " + bufferRX.buffer);

				// Needs setCommunicateObject to have been called; the parser runs while the
				// monitor is held, so ReceiveThread has to wait before it can append.
				communicateFactory.praseRecvData(bufferRX);
				}

				Wait_lock = false;

			}
		}
	}		
	
	/**
	 * Instance field of BT_Interface, read by ConnectThread: the failure count at which it stops
	 * trying.
	 */
	public int RetryNum = 100;
	
	/**
	 * Reassigned by ReceiveThread on each pass.
	 */
	InputStream inputStream = null;
	
	int RX_state = 0;
	
	private boolean Wait_lock = false;	
	
}
