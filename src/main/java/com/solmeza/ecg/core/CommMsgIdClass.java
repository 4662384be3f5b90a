/*
 * Shared identifiers: result codes, string keys for broadcasts and data extras, type maxima built
 * from shifts, activity-state numbers and preference names. It holds only constants and no
 * behaviour.
 */
package com.solmeza.ecg.core;

public class CommMsgIdClass {
	// 消息ID
	public static final int MSG_ID_ERROR = -1;
	/**
	 * OK is ERROR + 1, which is 0.
	 */
	public static final int MSG_ID_OK = MSG_ID_ERROR + 1;
	
	//广播消息ID
	public final static String UPDATE_ECG_DATA_MSG_ID = "HW.Broadcast.Update_ecg_data.Msg.Id";
	public final static String REQ_DRAW_ECG_GRAPH_KEY_ECG_DATA = "Requst.Draw.EcgGraph.Key.Ecg.Data";
	public final static String REQ_DRAW_ECG_GRAPH_KEY_ECG_DATA_PRO = "Requst.Draw.EcgGraph.Key.Ecg.Data.Pro";
	
	public static final String ECG_PLAYER_BROADCAST_ACTION = "com.hw.CommMsgIdClass.Broadcast.Action";

	//    最大值
	public final static byte MAX_VALUE_BYTE = (byte) ((1 << 7) - 1); //127
	public final static short MAX_VALUE_SHORT = (short) ((1 << 15) - 1); //32767
	/**
	 * The 1L forces a long shift: 1 << 31 in int would already be negative, while 2147483648 − 1 =
	 * 2147483647 fits an int after the cast.
	 */
	public final static int MAX_VALUE_INT = (int) ((1L << 31) - 1);//2147483647
	/**
	 * 1L << 63 is the long minimum, and subtracting 1 wraps around to 9223372036854775807.
	 */
	public final static long MAX_VALUE_LONG = (long)((1L << 63) - 1);// 9223372036854775807

	public final static int DLG_MSG_ID_NOTIFY = 0;

	public final static int MAIN_MSG_ID_ACTIVITY_STATUS_CREATE = 0;
	public final static int MAIN_MSG_ID_ACTIVITY_STATUS_START = MAIN_MSG_ID_ACTIVITY_STATUS_CREATE + 1;
	public final static int MAIN_MSG_ID_ACTIVITY_STATUS_PAUSE = MAIN_MSG_ID_ACTIVITY_STATUS_START + 1;
	public final static int MAIN_MSG_ID_ACTIVITY_STATUS_STOP = MAIN_MSG_ID_ACTIVITY_STATUS_PAUSE + 1;
	public final static int MAIN_MSG_ID_ACTIVITY_STATUS_DESTROY = MAIN_MSG_ID_ACTIVITY_STATUS_STOP + 1;
	public final static int MAIN_MSG_ID_ACTIVITY_STATUS_RESUME = MAIN_MSG_ID_ACTIVITY_STATUS_DESTROY + 1;
	/**
	 * RESUME is 5, so this is 5 + 10 = 15, not 6, and it is not a count of the states.
	 */
	public final static int MAX_MAIN_MSG_ID_ACTIVITY_STATUS = MAIN_MSG_ID_ACTIVITY_STATUS_RESUME + 10;

    public static final String SHARED_PREFERENCES_NAME = "EegSharedPreferences";
    /**
     * The concatenation gives "EegSharedPreferencesBtAddress".
     */
    public static final String SHARED_PREFERENCES_PARA_BT_ADDRESS = SHARED_PREFERENCES_NAME +"BtAddress";

}
