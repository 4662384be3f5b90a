/*
 * Stores recent measurement entries per user as text in a local SQLite table, each row with a user
 * id, data id and data string. readLocalByUserId returns all entries for a user as a list, and
 * readLocalByDataId returns the first entry for one data id. save, update and delete each fetch a
 * writable database from DataBaseManager. update and delete match on the data id, so they affect
 * every row sharing it.
 */
package com.solmeza.healthe100.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocalRecentMeasureDataTable extends AbstractTable {
	
	private static LocalRecentMeasureDataTable instance;
	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static LocalRecentMeasureDataTable getInstance() {
		if (instance == null) {
			instance = new LocalRecentMeasureDataTable();
		}
		return instance;
	}
	public static final class Fields implements BaseColumns {
	
		//表名
		public static final String TABLE_NAME = "_LocalRecentMeasureDataTable";
		public static final String LOCAL_USERID = "_LOCALUSERID";   //用户id
		public static final String LOCAL_DATAID = "_LOCALDATAID";		//数据id
		public static final String LOCAL_DATA = "_LOCALDATA";		//本地数据
	}
	private static final String TAG = "LocalRecentMeasureDataTable";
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
	 * True when any row has the given user id; the cursor is released before returning.
	 */
	public final boolean search(String userId) {
		
		
		Cursor c = queryByUser(userId); 		
		boolean has = hasData(c);
		closeCurosr(c);
		return has;
	}

	/**
	 * Checks the whole table, not one user, and closes its cursor.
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
	 * Removes every row, for all users.
	 */
	public final void clear() {
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		db.delete(getTableName(), null, null);
	}
	
	/**
	 * Collects the LOCAL_DATA of each matching row in the order SQLite returns them, since no
	 * ORDER BY is given. An empty list comes back when none match.
	 */
	public final List<String> readLocalByUserId(String userId) {
		List<String> records = new ArrayList<String>();
		Cursor c = queryByUser(userId);
		if (hasData(c)) {
			int liIx = c.getColumnIndex(Fields.LOCAL_USERID);
			int ldIx = c.getColumnIndex(Fields.LOCAL_DATAID);
			int ldDx = c.getColumnIndex(Fields.LOCAL_DATA);
			
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String localData = c.getString(ldDx);
				records.add(localData);			
				
				c.moveToNext();
			}
		}
		closeCurosr(c);
		return records;
	}
	
	public final String readLocalByDataId(String dataId) {
		
		
		String tempData = "";
		Cursor c = queryByData(dataId);
		// Only the first matching row is read. With no match, the empty string is returned.
		if (hasData(c) && c.moveToNext()) {
			Log.e(TAG, c.getCount()+"dataId:"+dataId);
			tempData = c.getString(c.getColumnIndex(Fields.LOCAL_DATA));
		}
		closeCurosr(c);
		return tempData;
	}
	
	/**
	 * Inserts without checking for an existing data id, so repeated saves of one id add duplicate
	 * rows.
	 */
	public final void save(String userId, String dataId, String localData) {
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm = new ContentValues();
		mVm.put(Fields.LOCAL_USERID, userId);
		mVm.put(Fields.LOCAL_DATAID, dataId);
		mVm.put(Fields.LOCAL_DATA, localData);
		
		db.insert(getTableName(), null, mVm);
	}
	
	
	
	/**
	 * Replaces only LOCAL_DATA for every row with this data id. Nothing happens if none match.
	 */
	public void update(String dataId, String localData) {
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm = new ContentValues();
		mVm.put(Fields.LOCAL_DATA, localData);
		
		db.update(getTableName(), mVm, Fields.LOCAL_DATAID + "=?", new String[] {dataId});
	}
	
	
	
	
	/**
	 * Returns how many rows were removed, zero when the id matches none.
	 */
	public final int delete(String dataId) {
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		
		return db.delete(getTableName(), Fields.LOCAL_DATAID + "=?", new String[] {dataId});
	}
}
