/*
 * Integer codes for the communication status, numbered 0 to 6: none, connect start, connect
 * success, connect failure, receive success, receive failure and receive finish.
 */
package com.solmeza.common;

public class CommonContext {

	public static final int COMMUNICATATION_STATUS_NONE = 0;
	public static final int COMMUNICATATION_STATUS_CONNECT_START = 1;
	public static final int COMMUNICATATION_STATUS_CONNECT_OK = 2;
	public static final int COMMUNICATATION_STATUS_CONNECT_FAIL = 3;
	public static final int COMMUNICATATION_STATUS_RECEIVE_OK = 4;
	public static final int COMMUNICATATION_STATUS_RECEIVE_FAIL = 5;
	public static final int COMMUNICATATION_STATUS_RECEIVE_FINISH = 6;
}
