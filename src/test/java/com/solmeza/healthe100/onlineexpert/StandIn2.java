package com.solmeza.healthe100.onlineexpert;

import java.util.concurrent.Callable;

/** Reaches the shared StandIn helper from this package. */
final class StandIn2 {
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		com.solmeza.healthe100.MnStandIn.waitUntil(condition);
	}
}
