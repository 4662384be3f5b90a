/*
 * Package-private, so only tests in this package call reset, each from its @After method.
 */
package com.solmeza.healthe100.db;

import com.solmeza.healthe100.StandIn;

/**
 * Drops the shared database helper after a test, so the next test opens a fresh database in its
 * own application.
 */
final class DbTestSupport {
	private DbTestSupport() {
	}

	static void reset() throws Exception {
		StandIn.resetDatabase();
	}
}
