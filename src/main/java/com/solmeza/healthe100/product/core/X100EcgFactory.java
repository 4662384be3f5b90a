package com.solmeza.healthe100.product.core;

/**
 * Makes the handler of an X100 device from the simple name of its class in this package, the
 * name that X100HEBluetoothManager.addBtDeviceName pairs with the device's Bluetooth name (for
 * example "X100BloodOxygenCommunicate" for "HW-X100").
 */
public class X100EcgFactory {

	/** A new handler of the named class, or null when this package has no such X100Communicate. */
	public static X100Communicate getEcgInstance(String className) {
		try {
			return (X100Communicate) Class.forName(X100EcgFactory.class.getPackage().getName() + "." + className).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
