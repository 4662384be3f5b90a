package com.solmeza.healthe100.product.core;

/**
 * Makes the protocol handler of a Bluetooth device from the simple name of its class in this
 * package, the name that HEBluetoothManager.addBtDeviceName pairs with the device's Bluetooth
 * name (for example "E100" for "finltop").
 */
public class EcgFactory {

	/** A new handler of the named class, or null when this package has no such Communicate. */
	public static Communicate getEcgInstance(String className) {
		try {
			return (Communicate) Class.forName(EcgFactory.class.getPackage().getName() + "." + className).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
