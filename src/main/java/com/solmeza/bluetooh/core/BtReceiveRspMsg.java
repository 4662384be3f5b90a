/*
 * Plain holder for one received response: integer data type, command type and response id, a
 * device-type string and an untyped message object, each reached only through its getter and
 * setter.
 */
package com.solmeza.bluetooh.core;

public class BtReceiveRspMsg 
{
    public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public int getCmdType() {
		return cmdType;
	}

	public void setCmdType(int cmdType) {
		this.cmdType = cmdType;
	}

	public Object getMsgOjb() {
		return msgOjb;
	}

	public void setMsgOjb(Object msgOjb) {
		this.msgOjb = msgOjb;
	}

	public String getBtDeviceType() {
		return btDeviceType;
	}

	public void setBtDeviceType(String btDeviceType) {
		this.btDeviceType = btDeviceType;
	}

	private int dataType;
	private int cmdType;
	/**
	 * Stored as Object, so readers must cast it to whatever type the setter was given.
	 */
	private Object msgOjb;
	private String btDeviceType;

	private int rspMsgId;

	public int getRspMsgId() {
		return rspMsgId;
	}

	public void setRspMsgId(int rspMsgId) {
		this.rspMsgId = rspMsgId;
	}

}
