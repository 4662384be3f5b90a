/*
 * A plain holder: time stays the string it was given and type an int code, with no check or
 * conversion.
 */
package com.solmeza.healthe100.data;

/**
 * One disease record: the time it was measured and its type code.
 */
public class Disease {
	private String time;
	private int type;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
