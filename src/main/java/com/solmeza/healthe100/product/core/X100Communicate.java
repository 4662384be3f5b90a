/*
 * Sets the contract for a device link: lifecycle calls, a status value, raw send and receive
 * hooks, and a device name and type.
 */
package com.solmeza.healthe100.product.core;

import android.content.Context;

import com.solmeza.bluetooh.core.ReceiveBuffer;
import com.solmeza.common.RecvObj;

public abstract interface X100Communicate {
    public abstract void init();

    public abstract void connect();

    public abstract void connect(boolean status);

    public abstract void send(byte[] cmd);

    public abstract void recv(RecvObj obj);

    public abstract boolean praseRecvData(ReceiveBuffer rBuffer);

    public abstract int getStatus();

    public abstract void setStatus(int status);

    public abstract int getDeviceType();

    public abstract void setDataPro(Object Pro);

    public abstract Object getDataPro();

    public abstract void disconnect();

    public abstract void finish();

    public abstract String getDeviceName();

    /**
     * Takes raw received bytes plus the Context needed to publish parsed results; the blood-oxygen
     * implementation sends broadcasts with it.
     */
    public abstract void paraseX100Receiver(Context context, byte[] buffer);
}
