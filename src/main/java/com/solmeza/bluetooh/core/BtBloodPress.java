/*
 * Holds one blood pressure reading as private string fields behind getters and setters, so a
 * serializer can turn it into JSON. The public int sendWay sits beside them with no accessor.
 */
package com.solmeza.bluetooh.core;

/**
 * A reading of the KangBei blood pressure meter, passed to the screen as JSON: the cuff pressure
 * and battery voltage while measuring, then systolic (high), diastolic (low), pulse and the AFIB
 * flag as the result; sendWay tells how it is sent.
 */
public class BtBloodPress {
	/**
	 * This is public and has no accessor, unlike the other fields. It stays 0 until a caller sets
	 * it.
	 */
	public int sendWay;
	private String bpValue;
	private String high;
	private String low;
	private String pulse;
	/**
	 * The flag is kept as text like the other values, so its encoding is whatever the caller puts
	 * in.
	 */
	private String AFIB;
	private String voltage;

	public String getBpValue() {
		return bpValue;
	}

	public void setBpValue(String bpValue) {
		this.bpValue = bpValue;
	}

	public String getHigh() {
		return high;
	}

	public void setHigh(String high) {
		this.high = high;
	}

	public String getLow() {
		return low;
	}

	public void setLow(String low) {
		this.low = low;
	}

	public String getPulse() {
		return pulse;
	}

	public void setPulse(String pulse) {
		this.pulse = pulse;
	}

	public String getAFIB() {
		return AFIB;
	}

	public void setAFIB(String AFIB) {
		this.AFIB = AFIB;
	}

	public String getVoltage() {
		return voltage;
	}

	public void setVoltage(String voltage) {
		this.voltage = voltage;
	}
}
