/*
 * Subclasses supply the table name and columns; migrate and clear work on the name alone, and
 * migrate relies on the subclass's create.
 */
package com.solmeza.healthe100.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the table classes: each names its table and columns and creates it; the rows are
 * reached through {@link DataBaseManager}.
 */
public abstract class AbstractTable implements DatabaseTable {

	protected abstract String getTableName();

	protected abstract String[] getProjection();

	/** Drops the table and creates it anew. */
	@Override
	public void migrate(SQLiteDatabase db, int version) {
		// The version argument is ignored: any upgrade discards every row of the table.
		DataBaseManager.execSQL(db, "DROP TABLE IF EXISTS " + getTableName());
		create(db);
	}

	/** Deletes every row of the table. */
	@Override
	public void clear() {
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		// A null where clause deletes all rows but keeps the table.
		db.delete(getTableName(), null, null);
	}

	/** True when the cursor holds at least one row; the cursor is neither moved nor closed. */
	protected boolean hasData(Cursor cursor) {
		return cursor != null && cursor.getCount() > 0;
	}

	/**
	 * Skips null and already closed cursors, so it can be called in a finally block whatever the
	 * query did.
	 */
	protected void closeCurosr(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}
}
