/*
 * Only setters exist, so the three private fields leave this object only through reflection, as a
 * JSON serializer reads them.
 */
package com.solmeza.bluetooh.core;

/**
 * One reply of the Dual_SPP blood sugar meter, passed to the screen as JSON: the command it
 * answers, a number (waiting count or error code) and a text (strip code, version or the
 * glucose value in mmol/L).
 */
public class BtBloodSugar {
	private byte cmd;
	private short value;
	private String strInfo;

	public void setCmd(byte cmd) {
		this.cmd = cmd;
	}

	public void setValue(short value) {
		this.value = value;
	}

	public void setStrInfo(String strInfo) {
		this.strInfo = strInfo;
	}
}
