/*
 * Manages one RFCOMM serial link from the phone to a paired device whose MAC is held in
 * Server_BT_mac. Check_Bluetooth_Exist must run first: it creates the BT_Interface instance used
 * to build the inner threads, stores the context and fetches the adapter. Connect_To_Server then
 * starts a daemon ConnectThread that retries socket.connect, publishes the output stream in out
 * and starts a ReceiveThread that hands each chunk it reads to the X100Communicate parser set
 * through setCommunicateObject. All state is static and shared across threads; Start_Timer_Out
 * watches receive_flag for silence, and Close_Bluetooth_Server clears the threads, flags, stream
 * and timer.
 */
package com.solmeza.bluetooh.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.product.core.X100Communicate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class X100HEBluetoothManager {
    private static final String TAG = "X100HEBluetoothManager";
    
    public static String Server_BT_mac = null;   // 从机蓝牙MAC地址
    public static X100HEBluetoothManager BT_Interface = null;  // 蓝牙函数接口
    public static Context appContext = null;  // 应用上下文
 
    public static  BluetoothAdapter adapter = null;
    public static BluetoothDevice device = null;
    public static BluetoothSocket socket = null;
    /**
     * Standard Serial Port Profile UUID, passed to createRfcommSocketToServiceRecord so the socket
     * targets the device's serial service.
     */
    private final static UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");  // 蓝牙唯一标识uuid
    public int RetryNum = 5;                                                                 // 蓝牙重连次数
    private static final int REQUEST_CONNECT_DEVICE = 0;//连接设备请求
    private static final int REQUEST_ENABLE_BT = 1; //开启蓝牙请求
    /**
     * Each thread compares itself to its field in its loop condition, so replacing or nulling the
     * field makes the old thread stop at its next check.
     */
    public static volatile ConnectThread connectThread = null;  // ConnectThread线程
    private static volatile ReceiveThread receiveThread = null;   // ReceiveThread接收数据
    public static boolean connectThreadFlag = false;   // 连接线程标识
    public static boolean receiveThreadFlag = false;   // 访问线程标识
    public static Timer timer = null;       // 超时检测定时器
    public static TimerTask task = null;     // 超时检测任务
    
    public static  int frame_len = 0;     //   接收帧的总长度
    public static int timer_out = 2000;    //   超时时间(ms)
    /**
     * Set by ReceiveThread whenever bytes arrive and reset by Start_Timer_Out; the timer task
     * reads it to decide whether the device went silent.
     */
    public static boolean receive_flag = false; //   定时器中判断，超时时间内是否收到数据
   
    public static String BtDeviceClassType;
    public static OutputStream out = null; //BluetoothSocket的输出流

    InputStream inputStream = null;  //蓝牙链接的输入流
    int RX_state = 0;
    int tempCount = 0;
    
    //解析蓝牙数据的核心对象
    private static X100Communicate communicateFactory = null;    
    public static void setCommunicateObject(X100Communicate obj)
    {
    	communicateFactory = obj;
    }
    
    public static HashMap<String,String> BtDeviceNameClassList = null;
    /**
     * Creates the map lazily, so callers may call this before any device has been added.
     */
    public static void clearBtDeviceNameClass()
    {
    	if(BtDeviceNameClassList == null)
    		BtDeviceNameClassList = new HashMap<String, String>();
    	BtDeviceNameClassList.clear();
    }
    
    
    
    public static List<String> BtDeviceNameList = null;    //save the name of pairing bluetooth devices
    public static void clearBtDeviceName()
    {
    	if(BtDeviceNameList == null)
    		BtDeviceNameList = new ArrayList<String>();
    	BtDeviceNameList.clear();
    }
    
    /**
     * Empty names are skipped in both collections; a repeated name is added to the list again,
     * while the map keeps only the class from the latest call.
     */
    public static void addBtDeviceName(String deviceName,String bT_class)
    {
    	if(BtDeviceNameList ==null)
    		clearBtDeviceName();
    	if(!"".equals(deviceName))
    		BtDeviceNameList.add(deviceName);
    	
    	if(BtDeviceNameClassList == null)
    		clearBtDeviceNameClass();
    	if(!"".equals(deviceName) && !"".equals(deviceName))
    		BtDeviceNameClassList.put(deviceName, bT_class);
    }
    
    /**
     * Returns 0 when a default adapter exists and -1 when the platform has none; it also resets
     * out, so any earlier connection now reads as disconnected.
     */
    public static int Check_Bluetooth_Exist(Context context ) //检测蓝牙适配器是否存在
    {
    	int result_code = 0;
    	BT_Interface = new X100HEBluetoothManager();
    	appContext = context;
    	out = null;
    	
    	adapter = BluetoothAdapter.getDefaultAdapter();
    	if(adapter == null)
    	{
    		// no android bluetooth deivce is found
    		result_code = -1;
    	}    	 
    	return  result_code;
    }	
    
    // 判断蓝牙是否已经开启
    public static boolean IsBluetoothOpen()
    {
    	return adapter.isEnabled();
    }

    // 判断蓝牙是否已经连接 客户端连接
    public static boolean IsBluetoothConnected()
    { 
    	// Connection state is inferred only from out being set; closing the socket in Connect_To_Server
    	// leaves out non-null, so writes can still be attempted and fail with IOException.
    	return out != null;
    }
    
    //android向蓝牙设备发送数据
    public static byte []sendBuffer = null;
    /**
     * The bytes are stored in sendBuffer before the connection check, so they are recorded even
     * when nothing is sent; write errors are only logged, never passed to the caller.
     */
    public static void WriteToBluetoothDevice(byte []send)
    {
    	sendBuffer = send;		
		if ( IsBluetoothConnected())
		{
			try {
				 out.write(sendBuffer);   
				 out.flush();    //保证数据都已发送出去 
				 Log.e(TAG, "WriteToBluetoothDevice out.write(sendBuffer)正常写入");
				 } 
			catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "WriteToBluetoothDevice out.write(sendBuffer)异常");
				} 
		}
		else
		{
			Log.e(TAG, "WriteToBluetoothDevice 此时蓝牙尚未连接 out："+out);
			
		}
    }
     
    
    //启动超时定时器，检测从机在超时时间内是否有回复
	public static void Start_Timer_Out()
    {		 		
		// Cancelling the old task before making a new one keeps at most one pending check, so each
		// call gives the device a fresh window.
		if(task != null)//如果之前已经启动过Timer，则需要先将其终止，然后重新设置
		{
			task.cancel();
			task = null;
		}
		
		receive_flag = false;  //接收到数据后该值设为true
		
		task = new TimerTask()
     	{
	  	 	@Override
	   	 	public void run() //定时器到来后 调用run函数
	   	 	{
	  	 		// The task first fires timer_out ms after scheduling and then sleeps another
	  	 		// timer_out, so with 2000 ms silence is reported about 4000 ms after
	  	 		// Start_Timer_Out is called.
	  	 		try {  Thread.sleep(timer_out);} //暂停timer_out毫秒
	             catch (InterruptedException e) { e.printStackTrace();  }
	            
	            if(receive_flag == false) //超时时间内没有收到数据，通知从机断开
	            {
                    HEApplication.getInstance().notifyEcgState(110,
                                                               "从机断开蓝牙连接");
	            }
             // Cancelling after the first run makes this a one-shot check despite the periodic
             // schedule; only this task is cancelled, never a newer one.
             cancel();
	   	 	}
     	};
		// Close_Bluetooth_Server cancels the timer and sets it to null, so a new one is built here
		// when needed.
		if(timer == null)   
		   	timer = new java.util.Timer();
		 if (timer != null) //  每timer_out毫秒调用一次 
			    timer.schedule(task,timer_out,timer_out);
    } 
	
    
	
    public static void Connect_To_Server() //开始连接到指定的蓝牙设备
    {	    	   	
    	// Closing the socket of an earlier attempt makes a blocked connect fail, and nulling
    	// connectThread makes the old loop exit at its next check.
    	if(connectThread != null)
    	{
    		connectThread = null;
    		if (socket != null) {
    		try {
                socket.close();
            } catch (IOException i) {
                i.printStackTrace();
            }
    		}
    	}    	
    	timer = new Timer();      	// 超时检测用的定时器
		// Cleared before the constructor runs so that it becomes true only if socket creation
		// succeeds.
		connectThreadFlag = false;
    	connectThread = BT_Interface.new ConnectThread(); // 新建线程用于连接蓝牙设备
    	connectThread.setDaemon(true);
    	connectThread.start();  
    }
    
	public class ConnectThread extends Thread   //与已配对的蓝牙设备建立连接
	{
	  	public ConnectThread()
	  	{
           // With no MAC no socket is created and connectThreadFlag stays false, so run returns
           // without trying.
           if(Server_BT_mac == null || Server_BT_mac.equals("")){
               HEApplication.getInstance().notifyEcgState(104,
                                                          "蓝牙设备MAC地址为空，请配对后，重新测量！");
           }else {
               device = adapter.getRemoteDevice(Server_BT_mac);
               try {
                   socket = device.createRfcommSocketToServiceRecord(uuid);
                   connectThreadFlag = true;
               } catch (IOException e) {
                   e.printStackTrace();
                   connectThreadFlag = false;
               }
           }
        } 
	
	  	public void run()//通过socket的connect，去尝试连接远端设备
	  	{
			int tryCount = 0;  //连接尝试次数
		 	// Retries run every 2000 ms and stop once tryCount reaches RetryNum, or earlier if
		 	// connectThreadFlag is cleared externally or a newer connect thread replaces this one.
		 	while(connectThreadFlag && connectThread == this)
		 	{ 
		 		try  
		 		{ 
                    HEApplication.getInstance().notifyEcgState(109,
                                                               "尝试与当前从机蓝牙设备进行通信！socket.connect()");
		 			HEApplication.getInstance().UpdateNewWorkStatus();	//update network status
		 	    	HEApplication.getInstance().getmNetWorkStatusWiFi(); //update network status

                    // Blocks until the link is up or throws IOException, which counts as one
                    // failed attempt.
                    socket.connect();
                    out = socket.getOutputStream();


                    HEApplication.getInstance().notifyEcgState(105,
                                                               "成功同已配对设备建立连接！");

		 			// A Thread cannot be restarted, so a new one is created here when none exists
		 			// or the previous one has ended.
		 			if(receiveThread ==  null || receiveThread.getState() == Thread.State.TERMINATED)
		 			{
		 				receiveThread = BT_Interface.new ReceiveThread();
                        receiveThread.setDaemon(true);
		 			}
                    // Skipping start on a live thread keeps one receiver per link, since starting
                    // a Thread twice throws.
                    if(receiveThread.isAlive() == false)
		 			    receiveThread.start();       // 启动从蓝牙设备中接收数据用的线程
		 			
		 			// Ends the retry loop after the first successful connection.
		 			connectThreadFlag = false;    // 停止此线程
		 		} 
		 		catch (IOException e)
		 		{
		 			e.printStackTrace(); 
		 			tryCount++; 
		 			

		 			// With RetryNum 5, attempts one to four report code 106 and the fifth reports
		 			// 107 and stops; the 2000 ms pause still runs after that last failure.
		 			if(tryCount < RetryNum) 
						HEApplication.getInstance().notifyEcgState(106,
																   tryCount + "同已配对设备建立连接失败！尝试重新连接");
		 			else {
		 				HEApplication.getInstance().notifyEcgState(107,
																	tryCount + "重新连接已经超时，放弃尝试连接");
		 				connectThreadFlag = false;
		 			}
                    try {
                        Thread.sleep(2000);
                    } catch (Exception i) {
                        i.printStackTrace();
                    }
		 		}   
		 	}
	 	} 
	}


    
	public class ReceiveThread extends Thread //接收来自socket的数据  建立连接成功后 滞留在这个线程不断接收数据
    {
        public ReceiveThread()
        {
            // Setting the flag here lets a new receiver run even after an earlier one or
            // Close_Bluetooth_Server cleared it.
            receiveThreadFlag = true;
        }
		public void run()
	    {
		    // Each read takes at most 3072 bytes, a count a short can hold; a read returning -1 at
		    // end of stream is not passed on and the loop continues.
		    byte []buffer = new byte[3072];
		    short byteNum = 0;

            while (receiveThreadFlag && receiveThread == this) {
                try {
                    // The stream is fetched again on each pass; failing here ends the loop, and
                    // only the final notification after the loop is sent.
                    inputStream = socket.getInputStream();
                } catch (IOException e) {
                    // The flag is shared, so only the current receiver may clear it; an outdated
                    // thread leaves a newer one running.
                    if (receiveThread == this) receiveThreadFlag = false;
                    Log.e(TAG, "socket.getInputStream() IOException");
                    break;
                }

                try {
                    // Only the bytes returned by this read are passed to the parser.
                    byteNum = (short) inputStream.read(buffer); //返回实际读到的字节数，到达EOF时返回-1

                    if (byteNum > 0) //如果接收到数据
                    {
                        receive_flag = true;

                        communicateFactory.paraseX100Receiver(appContext, Arrays.copyOf(buffer, byteNum));
                    }
                    Thread.sleep(20);
                } catch (IOException e) {
                    e.printStackTrace();// 连接断开时read会抛出IOException
                    if (receiveThread == this) receiveThreadFlag = false;  // 停止此线程
                    HEApplication.getInstance().notifyEcgState(108, " IOException当前蓝牙连接断开");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    if (receiveThread == this) receiveThreadFlag = false;  // 停止此线程
                    HEApplication.getInstance().notifyEcgState(108, " InterruptedException当前蓝牙连接断开");
				}
	    	}

            // Runs on every exit from the loop, so a disconnect caught above reports code 108 a
            // second time.
            HEApplication.getInstance().notifyEcgState(108, " only 当前蓝牙连接断开");
		}
    }


	// 关闭蓝牙服务器
	public static void Close_Bluetooth_Server()
	{
		Log.i(TAG,"Close_Bluetooth_Server !!!!");
		// When a connect thread exists its socket is closed, which unblocks a pending connect or
		// read; nulling both thread fields ends their loops through the identity checks.
		if(connectThread != null) {
			connectThread = null;//销毁线程
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		if(receiveThread != null) {
			receiveThread = null;
		}
		
		connectThreadFlag = false;
		out = null;
		receiveThreadFlag = false;
		// The task is cancelled but kept, so the next Start_Timer_Out cancels it again before
		// replacing it.
		if(task != null){
			task.cancel();
		}
		if (timer != null) {
			// Cancelling the Timer discards any scheduled check, and nulling it makes
			// Start_Timer_Out build a new one.
			timer.cancel();   // 关定时器
			timer = null;
		}
	}

}
