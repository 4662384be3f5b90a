/*
 * Stores heart record rows, each holding a heart record id, an ECG64 string and an arg string
 * under an SQLite _ID, through a lazily created shared instance. query(String) finds the rows for
 * one heart record id, and search and readHHreatRecord both build on it. upadte and delete match
 * on the object's id rather than on the heart record id. save always inserts, so repeated saves
 * for one heart record id leave several rows.
 */
package com.solmeza.healthe100.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

/**
 * 心电记录存储表
 * 
 */
public class HeartRecordPoTable extends AbstractTable {

	public static final class Fields implements BaseColumns {
		public static final String TABLE_NAME = "_HeartRecordPo";

		public static final String HEARTRECORDID = "_HEARTRECORDID";
		public static final String ECG64 = "_ECG64";
		public static final String ARG = "_ARG";

	}

	private static HeartRecordPoTable instance;

	public static HeartRecordPoTable getInstance() {
		if (instance == null) {
			instance = new HeartRecordPoTable();
		}
		return instance;
	}

	@Override
	public void create(SQLiteDatabase db) {
		// _ID is the INTEGER PRIMARY KEY, assigned by SQLite since save never sets it; the other
		// columns are TEXT.
		String sql = "CREATE TABLE " + getTableName() + " (" + Fields._ID
				+ " INTEGER PRIMARY KEY," + Fields.HEARTRECORDID + " TEXT,"
				+ Fields.ECG64 + " TEXT," + Fields.ARG + " TEXT);";
		DataBaseManager.execSQL(db, sql);
	}

	@Override
	protected String getTableName() {
		return Fields.TABLE_NAME;
	}

	private static final String[] PROJECTION = { Fields._ID,
			Fields.HEARTRECORDID, Fields.ECG64, Fields.ARG };

	@Override
	protected String[] getProjection() {
		return PROJECTION;
	}

	public final Cursor query() {
		SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		return db.query(getTableName(), getProjection(), null, null, null,
				null, null);
	}

	public final Cursor query(String heartrecordId) {
		SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		// Exact string match on HEARTRECORDID, bound as an argument; no ordering is requested.
		return db.query(getTableName(), getProjection(), Fields.HEARTRECORDID
				+ "=?", new String[] { heartrecordId }, null, null, null);
	}

	public final boolean hasData() {
		boolean hasData = Boolean.FALSE;
		Cursor cursor = query();
		if (null != cursor) {
			hasData = cursor.getCount() > 0 ? Boolean.TRUE : Boolean.FALSE;
			cursor.close();
		}
		return hasData;
	}

	/**
	 * Returns whether any row carries this heart record id; the cursor is closed on both paths
	 * before returning.
	 */
	public final boolean search(String heartrecordID) {
		Cursor mCursor = query(heartrecordID);
		if (hasData(mCursor)) {
			if (null != mCursor) {
				mCursor.close();
			}
			return true;
		} else {
			if (null != mCursor) {
				mCursor.close();
			}
			return false;
		}
	}

	@Override
	public final void clear() {
		SQLiteDatabase db = DataBaseManager.getInstance()
				.getWritableDatabase();
		// Deletes the rows of every heart record id, not just one.
		db.delete(getTableName(), null, null);
	}

	/**
	 * Reads every row for the id into new objects, each with its row _ID as getId(), so that they
	 * can feed upadte or delete directly.
	 */
	public final List<HHreatRecordPo> readHHreatRecord(String heartrecordId) {
		// Returned empty, never null, when no row matches.
		List<HHreatRecordPo> records = new ArrayList<HHreatRecordPo>();
		Cursor mCursor = query(heartrecordId);
		if (hasData(mCursor)) {
			int hdIx = mCursor.getColumnIndex(Fields.HEARTRECORDID);
			int e4Ix = mCursor.getColumnIndex(Fields.ECG64);
			int argIx = mCursor.getColumnIndex(Fields.ARG);
			int idIx = mCursor.getColumnIndex(Fields._ID);
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				String hdid = mCursor.getString(hdIx);
				String ecg64 = mCursor.getString(e4Ix);
				String arg = mCursor.getString(argIx);
				HHreatRecordPo msg = new HHreatRecordPo();
				msg.setHeartRecordId(hdid);
				msg.setEcg64(ecg64);
				msg.setArg(arg);
				msg.setId(mCursor.getString(idIx));
				records.add(msg);
				mCursor.moveToNext();
			}
		}
		closeCurosr(mCursor);
		return records;
	}

	/**
	 * Overwrites all three data columns of the row whose _ID equals msg.getId(); the heartrecordId
	 * argument is stored, not msg's own heartRecordId. When the id matches no row, nothing
	 * changes.
	 */
	public final void upadte(HHreatRecordPo msg, String heartrecordId) {
		ContentValues mVm = new ContentValues();
		mVm.put(Fields.HEARTRECORDID, heartrecordId);
		mVm.put(Fields.ECG64, msg.getEcg64());
		mVm.put(Fields.ARG, msg.getArg());
		SQLiteDatabase db = DataBaseManager.getInstance()
				.getWritableDatabase();
		db.update(getTableName(), mVm, Fields._ID + "=?",
				new String[] { msg.getId() });
	}

	/**
	 * Writes the heartrecordId argument, ignoring msg's own heartRecordId and id, and never checks
	 * for an existing row.
	 */
	public final void save(HHreatRecordPo msg, String heartrecordId) {
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm = new ContentValues();
		mVm.put(Fields.HEARTRECORDID, heartrecordId);
		mVm.put(Fields.ECG64, msg.getEcg64());
		mVm.put(Fields.ARG, msg.getArg());
		db.insert(getTableName(), null, mVm);
	}

	/**
	 * Returns the number of rows removed: 1 when msg.getId() matches a row and 0 otherwise.
	 */
	public final int delete(HHreatRecordPo msg) {
		SQLiteDatabase db = DataBaseManager.getInstance()
				.getWritableDatabase();
		return db.delete(getTableName(), Fields._ID + "=?",
				new String[] { msg.getId() });
	}
}
