/*
 * Carries one meter reply to the screen. cmd can only be written, while value and strInfo can also
 * be read back, so code can inspect a reply before it is serialized.
 */
package com.solmeza.bluetooh.core;

/**
 * One reply of the glucose / uric acid / cholesterol meter, passed to the screen as JSON: the
 * command it answers, a number (a count or a parameter) and a text (the functions, the model name
 * or a GlucUaCholData record as JSON).
 */
public class BtGlucUaChol {
	/**
	 * A short here, while BtBloodSugar uses a byte for its command.
	 */
	private short cmd;
	private int value;
	private String strInfo;

	public void setCmd(short cmd) {
		this.cmd = cmd;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public String getStrInfo() {
		return strInfo;
	}

	public void setStrInfo(String strInfo) {
		this.strInfo = strInfo;
	}
}
