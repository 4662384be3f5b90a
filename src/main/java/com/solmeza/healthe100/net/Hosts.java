/*
 * Holds the server base address as a constant, ending in a query marker.
 */
package com.solmeza.healthe100.net;

public final class Hosts {
	public final static String SERVER =  "http://203.0.113.10:29203/api/mCloud?";
}
