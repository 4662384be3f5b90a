/*
 * Holds only the public int sendWay, which is 0 until set. It has no reading fields.
 */
package com.solmeza.bluetooh.core;

/**
 * A blood oxygen reading from a Bluetooth oximeter; sendWay tells how it is sent.
 */
public class BtSpo2 {
	public int sendWay;
}
