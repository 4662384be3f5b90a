/*
 * Constants for a framed binary protocol: business types, response codes, device and data type
 * codes, frame marker and version bytes, fixed section lengths, and byte offsets for the frame
 * header and for an ECG payload. The class holds values only and has no behaviour. The header
 * offsets are chained, so each one depends on the offset and length of the field before it.
 */
package com.solmeza.common;

public class B100ProtocolContext {
	/**
	 * Business type codes, with 0 meaning no business type.
	 */
	public static final short BUSINESS_TYPE_NONE = 0;
	public static final short BUSINESS_TYPE_CONNECT = 1;
	public static final short BUSINESS_TYPE_REQUEST_DATA = 2;
	public static final short BUSINESS_TYPE_SEND_DATA_FINISH = 3;

	public static final short RESPONSE_FAIL = 0;
	public static final short RESPONSE_OK = 1;

	public static final short DEVICE_TYPE_ECG = 1;
	public static final short DEVICE_TYPE_ECG_BOX = 2;
	public static final short DEVICE_TYPE_M2 = 3;
	public static final short DEVICE_TYPE_E200 = 4;
	public static final short DEVICE_TYPE_X100 = 5;
	public static final short DEVICE_TYPE_B100 = 6;
	public static final short DEVICE_TYPE_BROADCAST = -1;      //广播设备

	public static final short DATA_TYPE_ECG = 0;
	public static final short DATA_TYPE_BLOOD_PRESS = 1;
	public static final short DATA_TYPE_BLOOD_OXYGEN = 2;
	public static final short DATA_TYPE_BLOOD_SUGAR= 3;


	/**
	 * The casts are needed because 0xAA and 0xFF exceed the signed byte range of -128..127, so
	 * these constants hold -86 and -1.
	 */
	public static final byte PACKAGE_HEAD = (byte)0xAA;
	public static final byte PACKAGE_END = (byte)0xFF;
	public static final byte PACKAGE_SUB_VER_1 = 0x01;
	public static final byte PACKAGE_SUB_VER = 0x00;
	public static final byte PACKAGE_MAIN_VER = 0x01;
	/**
	 * The sizes add up: 1+1+1+2+1+2+2 header field lengths give 10, response code 2 plus message
	 * length 4 give 6, check code plus end marker give 2, and 10+6+2 gives 18.
	 */
	public static final int BCP_HEAD_LENGTH = 10;
	public static final int BCP_RSP_LENGTH = 6;
	public static final int BCP_RSP_PACKAGE_LENGTH = 18;
	public static final int BCP_END_LENGTH = 2;

	public static final int ITEM_OFFSET_PACKAGE_HEAD = 0;
	/**
	 * Each offset adds the previous field's length: head at 0, main version at 1, sub version at
	 * 2, two-byte device type at 3, number length at 5 and number bytes from 6.
	 */
	public static final int ITEM_0FFSET_MAIN_VER = ITEM_OFFSET_PACKAGE_HEAD + 1;
	public static final int ITEM_0FFSET_SUB_VER = ITEM_0FFSET_MAIN_VER + 1;
	public static final int ITEM_0FFSET_DEVICE_TYPE = ITEM_0FFSET_SUB_VER + 1;
	public static final int ITEM_0FFSET_EQMT_NO_LENGTH = ITEM_0FFSET_DEVICE_TYPE + 2;
	public static final int ITEM_0FFSET_EQMT_NO = ITEM_0FFSET_EQMT_NO_LENGTH + 1;

	public static final int ITEM_LENGTH_PACKAGE_HEAD = 1;
	public static final int ITEM_LENGTH_MAIN_VER = 1;
	public static final int ITEM_LENGTH_SUB_VER = 1;
	public static final int ITEM_LENGTH_DEVICE_TYPE = 2;
	public static final int ITEM_LENGTH_EQMT_NO_LENGTH = 1;

	public static final int ITEM_LENGTH_BUSINESS_TYPE = 2;
	public static final int ITEM_LENGTH_BUSINESS_BODY_LENGTH = 2;
	public static final int ITEM_LENGTH_CHECK_CODE = 1;
	public static final int ITEM_LENGTH_PACKAGE_END = 1;

	public static final int ITEM_LENGTH_RSP_CODE = 2;
	public static final int ITEM_LENGTH_RSP_MSG_LENGTH = 4;

	/**
	 * ECG offsets count from the start of the payload; alarm number and alarm type share offset 3,
	 * data length and alarm list share offset 4, and data starts at 6.
	 */
	public static final int ITEM_OFFSET_ECG_PACKAGE_LEAD_PAD_STATUS = 0;
	public static final int ITEM_OFFSET_ECG_PACKAGE_HEART_RATE = 1;
	public static final int ITEM_OFFSET_ECG_PACKAGE_ALARM_NUM = 3;
	public static final int ITEM_OFFSET_ECG_PACKAGE_ALARM_TYPE = 3;
	public static final int ITEM_OFFSET_ECG_PACKAGE_DATA_LENGTH = 4;
	public static final int ITEM_OFFSET_ECG_PACKAGE_ALARM_LIST = 4;
	public static final int ITEM_OFFSET_ECG_PACKAGE_DATA = 6;


	public static final int ITEM_LENGTH_ECG_PACKAGE_LEAD_PAD_STATUS = 1;
	public static final int ITEM_LENGTH_ECG_PACKAGE_HEART_RATE = 2;
	public static final int ITEM_LENGTH_ECG_PACKAGE_ALARM_NUM = 1;
	public static final int ITEM_LENGTH_ECG_PACKAGE_ALARM_TYPE = 1;
	public static final int ITEM_LENGTH_ECG_PACKAGE_DATA_LENGTH = 2;

}
