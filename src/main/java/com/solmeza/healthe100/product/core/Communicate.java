/*
 * Contract that a device protocol class meets for the Bluetooth layer: lifecycle calls, sending
 * raw frames, parsing a shared ReceiveBuffer, and an int status read and written by callers.
 */
package com.solmeza.healthe100.product.core;

import com.solmeza.bluetooh.core.ReceiveBuffer;
import com.solmeza.common.RecvObj;

public interface Communicate {
    public void init();
    public void connect();
    public void send(byte[] pParam);
    public void recv(RecvObj rv);
    public boolean praseRecvData(ReceiveBuffer bufferRX);
    public int getStatus();
    public void setStatus(int status);
    public int getDeviceType();
    public void setDataPro(Object obj);
    public Object getDataPro();
    public void disconnect();
    public void finish();
    public String getDeviceName();
}
