package com.solmeza.healthe100.db;

import java.lang.reflect.Field;

/**
 * Drops the shared database helper after a test, so the next test opens a fresh database in its
 * own application.
 */
final class DbTestSupport {
	private DbTestSupport() {
	}

	static void reset() throws Exception {
		Field field = DataBaseManager.class.getDeclaredField("instance");
		field.setAccessible(true);
		DataBaseManager manager = (DataBaseManager) field.get(null);
		if (manager != null) {
			manager.close();
		}
		field.set(null, null);
	}
}
