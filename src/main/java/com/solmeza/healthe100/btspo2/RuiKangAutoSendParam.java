/*
 * Plain holder for one parameter report from an oximeter: SpO2, pulse rate, perfusion index, six
 * probe and signal status flags, the work mode, the supply voltage and whether waveform data is
 * auto-sent. It has no logic of its own; each field has a getter and a setter, and nothing checks
 * values against a range.
 */
package com.solmeza.healthe100.btspo2;

public class RuiKangAutoSendParam {
	
	/**
	 * These are the values meant for workMode, but setWorkMode accepts any byte and does not check
	 * it against these three.
	 */
	public static final byte WORK_MODE_ADULT = 0x00;
	public static final byte WORK_MODE_BOBY = 0x01;
	public static final byte WORK_MODE_ANIMAL = 0x02;
	
	/**
	 * 血氧
	 */
	private byte spo2;
	/**
	 * 脉率
	 */
	private short pluse;
	/**
	 * 灌注指数
	 */
	private short PI;
	/**
	 * 探头未接  true
	 */
	private boolean probeDisconnected;
	/**
	 * 探头脱落 true
	 */
	private boolean probeOff;
	/**
	 * 脉率搜索 true
	 */
	private boolean pluseSearching;
	/**
	 * 探头故障 true
	 */
	private boolean probeError;
	/**
	 * 真实运动干扰 true
	 */
	private boolean motionStatus;
	/**
	 * 低灌注 true
	 */
	private boolean lowPerfusion;
	/**
	 * 工作模式
	 * 0x00=成人模式
	 * 0x01=新生儿模式(Boby)
	 * 0x02=动物模式(Animal)
	 */
	private byte workMode;
	/**
	 * 系统电压值
	 */
	private float voltage;
	
	/**
	 * 是否启用自动上传波形数据
	 */
	private boolean enableAutoSendWaveData;
	
	/**
	 * Java bytes are signed, so a raw reading above 127 comes back negative unless the caller
	 * masks it with 0xFF.
	 */
	public byte getSpo2() {
		return spo2;
	}
	public void setSpo2(byte spo2) {
		this.spo2 = spo2;
	}
	public short getPI() {
		return PI;
	}
	/**
	 * The parameter pI differs in case from the field PI, so the assignment needs no this prefix.
	 */
	public void setPI(short pI) {
		PI = pI;
	}
	public short getPluse() {
		return pluse;
	}
	public void setPluse(short pluse) {
		this.pluse = pluse;
	}
	public boolean isProbeDisconnected() {
		return probeDisconnected;
	}
	public void setProbeDisconnected(boolean probeDisconnected) {
		this.probeDisconnected = probeDisconnected;
	}
	public boolean isProbeOff() {
		return probeOff;
	}
	public void setProbeOff(boolean probeOff) {
		this.probeOff = probeOff;
	}
	public boolean isPluseSearching() {
		return pluseSearching;
	}
	public void setPluseSearching(boolean pluseSearching) {
		this.pluseSearching = pluseSearching;
	}
	public boolean isProbeError() {
		return probeError;
	}
	public void setProbeError(boolean probeError) {
		this.probeError = probeError;
	}
	public boolean isMotionStatus() {
		return motionStatus;
	}
	public void setMotionStatus(boolean motionStatus) {
		this.motionStatus = motionStatus;
	}
	public boolean isLowPerfusion() {
		return lowPerfusion;
	}
	public void setLowPerfusion(boolean lowPerfusion) {
		this.lowPerfusion = lowPerfusion;
	}
	public byte getWorkMode() {
		return workMode;
	}
	public void setWorkMode(byte workMode) {
		this.workMode = workMode;
	}
	/**
	 * The voltage is kept as a float, and the class does no scaling of the value it is given.
	 */
	public float getVoltage() {
		return voltage;
	}
	public void setVoltage(float voltage) {
		this.voltage = voltage;
	}
	public boolean isEnableAutoSendWaveData() {
		return enableAutoSendWaveData;
	}
	public void setEnableAutoSendWaveData(boolean enableAutoSendWaveData) {
		this.enableAutoSendWaveData = enableAutoSendWaveData;
	}

}
