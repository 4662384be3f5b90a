/*
 * Gathers the constants the Bluetooth code exchanges: integer control and status codes, send-way
 * and data-type codes, string message ids and keys, and pairs of device name and class-type
 * strings. Nothing here has behaviour, and every member is a public static final. The integer
 * groups overlap in value (0 and 1 appear in several groups, 100 in two), so a code means
 * something only together with the group it was sent under.
 */
package com.solmeza.bluetooh.core;

public class BluetoothMsgId
{
	   /**
	    * 控制消息
	    */
	   public static final int BEGIN_SEARCH_PAIRED_DEVICE =100;
	   /**
	    * Control codes run consecutively from 100 to 111, so a new one should take the next free
	    * number to keep the group free of collisions.
	    */
	   public static final int PLEASE_OPEN_BLUETOOTH=101;
	   public static final int BEGIN_CONNECTED_PAIRED_DEVICE=102;
	   public static final int RECONNECT_WITH_NOPAIRED_DEVICE=103;
	   public static final int RECONNECT_WITH_EMPTY_MACADDRESS=104;
	   public static final int CONNECT_TO_DEVICE_SUCCESS=105;
	   public static final int CONNECT_TO_DEVICE_FAIL=106;
	   public static final int RECONNECT_TO_DEVICE_FAIL=107;
	   public static final int CURRENT_CONNECTED_BREAKOFF=108;
	   public static final int TRYTO_COMMUNICATION=109;
	   public static final int CURRNET_SLAVE_BROKEOFF=110;
	   //放弃搜索从机设备  用户选择放弃重连模式	   
	   public static final int GIVEUP_RECONNECT_WITH_LEAVE=111;	
	   
	   /**
	    * These two use 0 and 1, the same values as SEND_WAY_BT/SEND_WAY_MANUAL,
	    * RSP_MSG_ID_FAIL/SUCCESS and the first data-type codes, so they must not be mixed with
	    * those groups.
	    */
	   public static final int REQUEST_CONNECT_DEVICE = 0;
	   public static final int REQUEST_ENABLE_BT = 1;
		
	   /**
	    * 发送方式 数据发送方式
	    */
	   public static final int INVALID_SEND_WAY=100;
	   /**
	    * Only 0 and 1 are real send ways; the invalid marker 100 lies outside them but equals
	    * BEGIN_SEARCH_PAIRED_DEVICE in value.
	    */
	   public static final int SEND_WAY_BT=0;
	   public static final int SEND_WAY_MANUAL=1;
	   
	   /**
	    * 数据类型 
	    */
	   public static final int BT_DATA_TYPE_NONE=0;
	   /**
	    * Data types are numbered 0 to 7, with 0 meaning none; GLUC_UA_CHOL (5) stands for one
	    * combined reading, while UA and CHOL alone have their own codes.
	    */
	   public static final int BT_DATA_TYPE_ECG=1;
	   public static final int BT_DATA_TYPE_BP=2;
	   public static final int BT_DATA_TYPE_SPO2=3;
	   public static final int BT_DATA_TYPE_BS=4;
	   public static final int BT_DATA_TYPE_GLUC_UA_CHOL=5;
	   public static final int BT_DATA_TYPE_UA=6;
	   public static final int BT_DATA_TYPE_CHOL=7;
	   /**
	    * 255 is the largest value an unsigned byte can hold, well clear of the 0 to 7 data types.
	    */
	   public static final int BT_INVLAID_CMD=255;
	   
	   /**
	    * 接收响应消息id
	    */
	   public static final int RSP_MSG_ID_FAIL=0;
	   public static final int RSP_MSG_ID_SUCCESS=1;

	   /**
	    * Codes 10 to 16 form their own consecutive run, clear of the data-type, response and
	    * control ranges.
	    */
	   public static final int BH_CONNECTION=10;
	   public static final int BH_CONNECT_OVERTIME=11;
	   public static final int BH_RECONNECTION=12;
	   public static final int BH_RECEIVE_OVERTIME=13;
	   public static final int BH_RECEIVE_SUCCESS=14;
	   public static final int BH_START_CONNECT=15;
	   public static final int BH_RECEIVER_OVER=16;
	   
	   /*蓝牙消息 超时 AT指令*/
	   public static final String  MESSAGE_ID_BT_CONNECT_OVER_TIME  = "AT_end";  
	   /*开机*/
	   public static final String  MESSAGE_ID_BT_OPEN_USER  = "open user";
	   public static final String  MESSAGE_ID_BT_SWITH_OFF = "swith off";
	   public static final String  MESSAGE_ID_BT_FALL_OFF= "fall off";
	   /*开始检测*/
	   public static final String  MESSAGE_ID_BT_RECEIVE_DATA = "Receive Data";
	   /*蓝牙广播 */
	   public static final String BLUETOOTH_CONNECT_TIMEOVER_BROADCAST_ACTION = "com.solmeza.bluetooth.connect.timeover.Broadcast.Action";
	   
	   
       /*蓝牙连接返回结果*/
       public static final String  MESSAGE_ID_BT_CONNECTED  ="AT_success";  //蓝牙连接AT成功指令
       public static final String  MESSAGE_ID_BT_CONNECT_FAIL  ="AT_fail"; //蓝牙连接AT失败指令
       public static final String  MESSAGE_ID_BT_CONNECT_DISCONNECT = "Disconnect"; //关闭蓝牙指令
       public static final String  MESSAGE_ID_BT_CONNECT_SLAVE_DISCONNECT = "slave disconnect";//蓝牙单机未连接指令
       public static final String  MESSAGE_ID_BT_SEND_ECG = "send ecg";//取消发送心电数据指令
       public static final String  MESSAGE_ID_BT_B100_CANDO = "b100 cando"; //B100可以进行软复位
       public static final String  MESSAGE_ID_BT_RECEIVE_FINISH = "receive finish";//接收完成

       /*蓝牙响应指令字体的ID*/
       public static  final  String  MESSAGE_ID_BT_RECEIVE_RSP_MSG_ID = "receive rsp msg id";//接收消息后的响应消息ID   用于说明返回确认数据是否成功
	   public static  final  String  MESSAGE_ID_BT_RECEIVE_RSP_CMD_ID = "receive rsp cmd id";//接收消息的消息长度(指令id)
	   public static  final  String  MESSAGE_ID_BT_RECEIVE_RSP_DEVICE_NAME  = "receive rsp device name";//蓝牙设备名称
	   public static  final  String  MESSAGE_ID_BT_RECEIVE_RSP_DATA_TYPE = "receive rsp data id";//接收消息后的响应数据ID
	   public static  final  String  MESSAGE_ID_BT_RECEIVE_RSP_MSG_BODY= "receive rsp msg body";// 接收消息的消息内容
	   public static  final  String  MESSAGE_ID_BT_RECEIVE_RSP    	  = "receive rsp";         // 接收消息的时候IO中介交换对象
	   public static  final  String  MESSAGE_ID_BT_RECEIVE_DATA_MAIN_MSG_ID = "receive_data_msg";//接收消息的消息ID（接收蓝牙数据的消息ID，主要包括AT指令ID）
	   public static  final  String MESSAGE_ID_BT_RECEIVE_DATA_VALID     = "receive data valid"; //接收检测的心电图有效指令（心电图检测有效）
	   public static  final  String  MESSAGE_ID_BT_RECEIVE_DATA_TEXT   = "receive data text";//接收数据后，用于改变UI
	   /* 胆固醇检测仪 */
	   public static  final  String  BT_DEVICE_BLOOD_CHOL  = "Cardiocheck Meter";
	   /**
	    * Each device entry from here on is a pair: the device's name string, then a class-type
	    * string on the line below it.
	    */
	   public static  final  String  BT_DEVICE_BLOOD_CHOL_CLASS_TYPE  = "BloodChol";	   

	   //BP128A 血压
	   public static final String BT_DEVICE_NAME_BP_KANGBEI = "BP128A ";
	   /**
	    * The name above ends in a space that is part of its value, so its length is one more than
	    * its visible text.
	    */
	   public static final String BT_DEVICE_NAME_BP_KANGBEI_CLASS_TYPE = "BpKangBei";

	   //OEM 设备
	   public static final String BT_DEVICE_NAME_OEM_FENGTUO = "finltop";
	   public static final String BT_DEVICE_NAME_OEM_FENGTUO_CLASS_TYPE = "E100";
	   
	   //BenCheck Gluc & UA & CHOL
	   public static final String BT_DEVICE_NAME_BeneCheck = "BeneCheck-";
	   public static final String BT_DEVICE_NAME_BeneCheck_CLASS_TYPE = "BeneCheck_2AD3";
	   
	   //血糖 Dual-SPP
	   public static final String BT_DEVICE_NAME_BS_Dual_SPP = "Dual-SPP";
	   public static final String BT_DEVICE_NAME_BS_Dual_SPP_CLASS_TYPE = "Dual_SPP";
	   
	   //HW-X100 睡眠监测
	   public static final String BT_DEVICE_NAME_SLEEP_EGRET = "HW-X100";
	   /**
	    * This entry and the next carry the same name string, so the name alone cannot tell which
	    * class type applies; only the class-type strings differ.
	    */
	   public static final String BT_DEVICE_NAME_SLEEP_EGRET_CLASS_TYPE = "X100SleepMonitorCommunicate";
	   
	   //HW-X100 血氧
	   public static final String BT_DEVICE_NAME_BOXY_EGRET = "HW-X100";
	   public static final String BT_DEVICE_NAME_BOXY_EGRET_CLASS_TYPE = "X100BloodOxygenCommunicate";
	   
	   //HW-B100 心电
	   public static final String BT_DEVICE_NAME_ECG = "HW-B100";
	   public static final String BT_DEVICE_NAME_ECG_CLASS_TYPE = "B100";
	   
	   //PC-60NW-1 血氧
	   public static final String BT_DEVICE_NAME_BOXY_RUIKANG = "PC-60NW-1";
	   public static final String BT_DEVICE_NAME_BOXY_RUIKANG_CLASS_TYPE = "BtSpo2RuiKang";
}
