/*
 * Caches text data per user in a local SQLite table, each row holding a user id, a data id and the
 * data string. Rows are found either by user through queryByUser or by data id through
 * queryByData. Reads return the stored text, or the empty string when nothing matches. save always
 * inserts, while update and delete act on every row that shares the given data id.
 */
package com.solmeza.healthe100.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

public class LocalPersonInfoDataTable extends AbstractTable {
	
	private static LocalPersonInfoDataTable instance;
	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static LocalPersonInfoDataTable getInstance() {
		if (instance == null) {
			instance = new LocalPersonInfoDataTable();
		}
		return instance;
	}
	public static final class Fields implements BaseColumns {
	
		//表名
		public static final String TABLE_NAME = "_LocalPersonInfoDataTable";
		public static final String LOCAL_USERID = "_LOCALUSERID";   //用户id
		public static final String LOCAL_DATAID = "_LOCALDATAID";		//数据id
		public static final String LOCAL_DATA = "_LOCALDATA";		//本地数据
	}
	private static final String TAG = "LocalPersonInfoDataTable";
	public void create(SQLiteDatabase db) {
		String CREATE_TABLE =
			"CREATE TABLE "
			+ getTableName()
			+ " ("
			+ Fields._ID + " INTEGER PRIMARY KEY,"
			+ Fields.LOCAL_USERID + " TEXT,"
			+ Fields.LOCAL_DATAID + " TEXT,"
			+ Fields.LOCAL_DATA + " TEXT"
			+ ");"
		;
		DataBaseManager.execSQL(db, CREATE_TABLE);
	}

	protected String getTableName() {
		return Fields.TABLE_NAME;
	}

	protected String[] getProjection() {
		return PROJECTION;
	}
	
	private static final String[] PROJECTION = new String[] {
		Fields._ID,
		Fields.LOCAL_USERID,
		Fields.LOCAL_DATAID,
		Fields.LOCAL_DATA
	};
	
	
	/**
	 * Checks for any row with the given user id and releases the cursor before returning.
	 */
	public final boolean search(String userId) {
		
		
		Cursor c = queryByUser(userId); 		
		boolean has = hasData(c);
		closeCurosr(c);
		return has;
	}

	/**
	 * True when the table holds any row, for any user; the cursor is closed here.
	 */
	public final boolean hasData() {
		Boolean has = false;
		Cursor c = query();
		if(c != null) {
			if(c.getCount() > 0) {
				has = true;
			}
			c.close();
		}
		return has;
	}
	
	public final Cursor query() {
		SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		return db.query(getTableName(), getProjection(), null, null, null, null, null);
	}
	
	public final Cursor queryByUser(String userId) {
		SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		return db.query(getTableName(), getProjection(), Fields.LOCAL_USERID + "=?", new String[] {userId}, null, null, null);
	}
	
	public final Cursor queryByData(String dataId) {
		SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		return db.query(getTableName(), getProjection(), Fields.LOCAL_DATAID + "=?", new String[] {dataId}, null, null, null);
	}
	
	/**
	 * Deletes every row, for all users.
	 */
	public final void clear() {
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		db.delete(getTableName(), null, null);
	}
	
	/**
	 * Walks all rows for the user and overwrites personInfo each time, so the last row returned
	 * wins. Example: rows "a" then "b" give "b". With no match the empty string is returned.
	 */
	public final String readLocalByNoSeq(String userNoSeq) {
		String personInfo = "";
		Cursor c = queryByUser(userNoSeq);
		if (hasData(c)) {
			int liIx = c.getColumnIndex(Fields.LOCAL_USERID);
			int ldIx = c.getColumnIndex(Fields.LOCAL_DATAID);
			int ldDx = c.getColumnIndex(Fields.LOCAL_DATA);
			
			c.moveToFirst();
			while (!c.isAfterLast()) {
				personInfo = c.getString(ldDx);
				
				c.moveToNext();
			}
		}
		closeCurosr(c);
		return personInfo;
	}
	
	public final String readLocalByDataId(String dataId) {
		
		
		String tempData = "";
		Cursor c = queryByData(dataId);
		// moveToNext from the start position moves to the first row, so only the first match is
		// read even when several rows share the data id.
		if (hasData(c) && c.moveToNext()) {
			Log.e(TAG, c.getCount()+"dataId:"+dataId);
			tempData = c.getString(c.getColumnIndex(Fields.LOCAL_DATA));
		}
		closeCurosr(c);
		return tempData;
	}
	
	/**
	 * Inserts without checking for an existing data id, so repeated saves add more rows.
	 */
	public final void save(String userNoSeq, String dataId, String localData) {
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm = new ContentValues();
		mVm.put(Fields.LOCAL_USERID, userNoSeq);
		mVm.put(Fields.LOCAL_DATAID, dataId);
		mVm.put(Fields.LOCAL_DATA, localData);
		
		db.insert(getTableName(), null, mVm);
	}
	
	
	
	/**
	 * Only LOCAL_DATA changes, and the user and data ids stay as saved. No row is created when the
	 * id is absent.
	 */
	public void update(String dataId, String localData) {
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm = new ContentValues();
		mVm.put(Fields.LOCAL_DATA, localData);
		
		db.update(getTableName(), mVm, Fields.LOCAL_DATAID + "=?", new String[] {dataId});
	}
	
	
	
	
	/**
	 * Returns the number of rows deleted, zero when none match.
	 */
	public final int delete(String dataId) {
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		
		return db.delete(getTableName(), Fields.LOCAL_DATAID + "=?", new String[] {dataId});
	}
}
