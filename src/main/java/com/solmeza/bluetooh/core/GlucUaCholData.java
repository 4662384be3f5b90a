/*
 * Fields are set one by one while a record is decoded, and the whole object is then serialized to
 * JSON. Only value and strValue can be read back in code, giving the raw mg/dL number and its
 * mmol/L text.
 */
package com.solmeza.bluetooh.core;

/**
 * One record read from the glucose / uric acid / cholesterol meter: its type (1 glucose, 2 uric
 * acid, 4 cholesterol), its index in the meter, when it was measured, the raw value in mg/dL and
 * the value in mmol/L as text.
 */
public class GlucUaCholData {
	private short dataType;
	private int index;
	/**
	 * The year is an int, while month, day, hour and minute are bytes, which hold up to 127 and so
	 * fit their ranges.
	 */
	private int year;
	private byte month;
	private byte day;
	private byte hour;
	private byte minute;
	/**
	 * The raw number. strValue holds the converted text separately, so the two agree only if they
	 * are set together.
	 */
	private int value;
	private String strValue;

	public void setDataType(short dataType) {
		this.dataType = dataType;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public void setMonth(byte month) {
		this.month = month;
	}

	public void setDay(byte day) {
		this.day = day;
	}

	public void setHour(byte hour) {
		this.hour = hour;
	}

	public void setMinute(byte minute) {
		this.minute = minute;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public String getStrValue() {
		return strValue;
	}

	public void setStrValue(String strValue) {
		this.strValue = strValue;
	}
}
