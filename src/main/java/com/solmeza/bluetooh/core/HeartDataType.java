/*
 * Holds one heart-rate value, an ECG byte array whose size is fixed at construction, and an
 * optional alarm byte list.
 */
package com.solmeza.bluetooh.core;

public class HeartDataType {
	int heartBeat;
	String ECG;
	byte[] ECG_Byte;
	byte[] alarmList;		 //异常信息列表

	public HeartDataType(int byteLen) {
		ECG_Byte=new byte[byteLen];
	}
	/**
	 * Copies only when the source holds newStartPos+newLen bytes and the array can take newLen
	 * bytes; otherwise nothing changes. With byteLen 250, copying 250 bytes from start 100 of a
	 * 300-byte source needs 350 bytes, so it is skipped.
	 */
	public void setECGData(byte[] newECGData,int newStartPos, int newLen) {
		if (newECGData.length>= newStartPos+newLen  && ECG_Byte.length>=newLen) {
			System.arraycopy(newECGData, newStartPos, ECG_Byte, 0, newLen);
		}
	}
	public void setHeartBeat(int newHeartBeat) {
		heartBeat=newHeartBeat;
	}
	public int getEcgDataLength() {
		return ECG_Byte.length;
	}
	public int GetHeartBeat() {
		return heartBeat;
	}

	public String GetECG() {
		return ECG;
	}

	public byte[] GetECG_Byte() {
		return ECG_Byte;
	}

	public byte[] getAlarmList() {
		return alarmList;
	}

	/**
	 * Keeps its own copy of the list; null leaves the previous list in place.
	 */
	public void setAlarmList(byte[] alarmList) {
		if (alarmList != null){
			this.alarmList = new byte[alarmList.length];
			System.arraycopy(alarmList,0,this.alarmList,0,alarmList.length);
		}
	}
}
