/*
 * Stores rows of a TO string, a BODY string and a TIME string in one SQLite table, reached through
 * a lazily created shared instance. save appends one row per call without checking for duplicates.
 * query returns every row unordered, hasData tells whether the table holds anything, and clear
 * deletes all rows.
 */
package com.solmeza.healthe100.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * 短息存储表
 * 
 */
public class KeyValueTable extends AbstractTable {

	public static final class Fields implements BaseColumns {
		public static final String TABLE_NAME = "_NOTES";

		public static final String TO = "_TO";
		public static final String BODY = "_BODY";
		public static final String TIME = "_TIME";

	}

	private static KeyValueTable instance;

	public static KeyValueTable getInstance() {
		if (instance == null) {
			instance = new KeyValueTable();
		}
		return instance;
	}

	@Override
	public void create(SQLiteDatabase db) {
		// _ID is the INTEGER PRIMARY KEY and SQLite assigns it, since save never supplies it; the
		// other columns are TEXT.
		String sql = "CREATE TABLE " + getTableName() + " (" + Fields._ID
				+ " INTEGER PRIMARY KEY," + Fields.TO + " TEXT," + Fields.BODY
				+ " TEXT," + Fields.TIME + " TEXT);";
		DataBaseManager.execSQL(db, sql);
	}

	@Override
	protected String getTableName() {
		return Fields.TABLE_NAME;
	}

	private static final String[] PROJECTION = { Fields._ID, Fields.TO,
			Fields.BODY, Fields.TIME };

	@Override
	protected String[] getProjection() {
		return PROJECTION;
	}

	public final Cursor query() {
		SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		return db.query(getTableName(), getProjection(), null, null, null,
				null, null);
	}

	/**
	 * Opens and closes its own cursor; gives false when the query returns null or zero rows.
	 */
	public final boolean hasData() {
		boolean hasData = Boolean.FALSE;
		Cursor cursor = query();
		if (null != cursor) {
			hasData = cursor.getCount() > 0 ? Boolean.TRUE : Boolean.FALSE;
			cursor.close();
		}
		return hasData;
	}

	@Override
	public final void clear() {
		SQLiteDatabase db = DataBaseManager.getInstance()
				.getWritableDatabase();
		db.delete(getTableName(), null, null);
	}

	public final void save(String to,String body,String mTime) {
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm = new ContentValues();
		mVm.put(Fields.TO, to);
		mVm.put(Fields.BODY, body);
		mVm.put(Fields.TIME, mTime);
		db.insert(getTableName(), null, mVm);
	}
}
