/*
 * Callback that receives ECG state changes as a type and data string.
 */
package com.solmeza.healthe100.imp;

public interface EcgObserver {

	/**
	 * The type code classifies the change, and data carries its payload.
	 */
	void onEcgStateChange(int type, String data);
	
}
