/*
 * Contract for registering and unregistering EcgObserver instances.
 */
package com.solmeza.healthe100.imp;

public interface HEObserver {

	/**
	 * Adds a listener for ECG state changes.
	 */
	void addEcgObserver(EcgObserver ecgObserver);
	
	void delEcgObserver(EcgObserver ecgObserver);
	
}
