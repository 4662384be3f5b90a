/*
 * Meets the Communicate contract with no behaviour. The lifecycle and send methods do nothing, the
 * name and data accessors return null, and status and type return 0. Receive parsing always
 * returns false without touching the buffer.
 */
package com.solmeza.healthe100.product.core;

import com.solmeza.bluetooh.core.ReceiveBuffer;
import com.solmeza.common.RecvObj;

public class BloodChol implements Communicate {
	
	@Override
	public String getDeviceName() {
		return null;
	}

	public BloodChol()
	{
		
	}
	
	@Override
	public void init() {
	}

	@Override
	public void connect() {
	}

	@Override
	public void finish() {
	}
	@Override
	public void recv(RecvObj obj) {
		
	}

	@Override
	public void send(byte[] pParam) {
	}

	@Override
	public void disconnect() {
	}
	
	@Override
	public boolean praseRecvData(ReceiveBuffer bufferRX) {
		return false;
	}

	@Override
	public int getStatus() {
		return 0;
	}

	@Override
	public void setStatus(int status) {
		
	}
	@Override
	public int getDeviceType() {
		return 0;
	}
	
	
	@Override
	public void setDataPro(Object obj) {
		
	}

	@Override
	public Object getDataPro() {
		return null;
	}
}
