/*
 * Holds one oximeter waveform sample byte together with a flag marking whether that sample is a
 * pulse beat.
 */
package com.solmeza.healthe100.btspo2;

public class RuiKangAutoSendWavaData {
	
	  
	/**
	 *  波形数据
	 */
	private byte data;
	/**
	 * 是否为脉搏标志
	 */
	private boolean isPluse;
	public boolean isPluse() {
		return isPluse;
	}
	public void setPluse(boolean isPluse) {
		this.isPluse = isPluse;
	}
	public byte getData() {
		return data;
	}
	public void setData(byte data) {
		this.data = data;
	}
	
}
