/*
 * Contract each table class implements: schema creation, version migration, clearing rows.
 */
package com.solmeza.healthe100.db;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseTable {
	void create(SQLiteDatabase db);

	void migrate(SQLiteDatabase db, int version);

	void clear();
}
