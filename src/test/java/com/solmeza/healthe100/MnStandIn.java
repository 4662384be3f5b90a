package com.solmeza.healthe100;

import java.util.concurrent.Callable;

/** The shared StandIn helper, public for the tests of other packages. */
public final class MnStandIn {
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		StandIn.waitUntil(condition);
	}

	public static String call(String service, String info) throws Exception {
		return StandIn.call(service, info);
	}
}
