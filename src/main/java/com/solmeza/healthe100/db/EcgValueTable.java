/*
 * Keeps ECG data rows, each holding a PID, a data string and a time, in one SQLite table reached
 * through a lazily created shared instance. save inserts a new row on every call with no duplicate
 * check, so repeated saves pile up rows. query returns the whole table unordered, hasData reports
 * whether any row exists, and clear empties the table.
 */
package com.solmeza.healthe100.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * 心电值表
 * 
 */
public class EcgValueTable extends AbstractTable {

	public static final class Fields implements BaseColumns {
		public static final String TABLE_NAME = "_ECGTAB";

		public static final String PID = "_PID";
		public static final String DATA = "_DATA";
		public static final String TIME = "_TIME";

	}

	private static EcgValueTable instance;

	public static EcgValueTable getInstance() {
		if (instance == null) {
			instance = new EcgValueTable();
		}
		return instance;
	}

	@Override
	public void create(SQLiteDatabase db) {
		// _ID is the INTEGER PRIMARY KEY, assigned by SQLite because save never supplies it; the
		// other three columns are TEXT.
		String sql = "CREATE TABLE " + getTableName() + " (" + Fields._ID
				+ " INTEGER PRIMARY KEY," + Fields.PID + " TEXT,"
				+ Fields.DATA + " TEXT,"
				+ Fields.TIME + " TEXT);";
		DataBaseManager.execSQL(db, sql);
	}

	@Override
	protected String getTableName() {
		return Fields.TABLE_NAME;
	}

	private static final String[] PROJECTION = { Fields._ID, Fields.PID,
			Fields.DATA, Fields.TIME };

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
	 * True only if the unfiltered query returns at least one row; the cursor is closed here, and a
	 * null cursor gives false.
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

	public final void save(String pid,String data,String mTime) {
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm = new ContentValues();
		mVm.put(Fields.PID, pid);
		mVm.put(Fields.DATA, data);
		mVm.put(Fields.TIME, mTime);
		db.insert(getTableName(), null, mVm);
	}
}
