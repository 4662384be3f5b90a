/*
 * Stores keyed text payloads in one SQLite table whose columns are a row id, a text key and a text
 * payload. getInstance creates one shared object on first use. Each method asks DataBaseManager
 * for a readable or writable database per call rather than holding one. The lookups build on
 * queryByData, passing its cursor to the inherited hasData and closeCurosr. save, update and
 * delete write by key, and nothing stops the same key from appearing in several rows.
 */
package com.solmeza.healthe100.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

public class LocalHCMainTable extends AbstractTable{
	
	private static final String TAG = "LocalHCMainTable";
	
	public static final class Fields implements BaseColumns {

		public static final String TABLE_NAME = "_LocalHCMainTable";
		public static final String LOCAL_DATAID = "_LOCALDATAID";
		public static final String LOCAL_DATA = "_LOCALDATA";
	}

	private static final String[] PROJECTION = new String[] {
		Fields._ID, 
		Fields.LOCAL_DATAID,
		Fields.LOCAL_DATA
		};

	private static LocalHCMainTable instance = null;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static LocalHCMainTable getInstance()
	{
		if(null == instance )
		{
			instance = new LocalHCMainTable();
		}

		return instance;
	}
	
	@Override
	public void create(SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder();
		// Only _ID is a primary key; LOCAL_DATAID gets no UNIQUE constraint or index, so repeated
		// saves of one key add extra rows.
		builder.append("CREATE TABLE "+ getTableName()+" (");
		builder.append(Fields._ID+" INTEGER PRIMARY KEY,");
		builder.append(Fields.LOCAL_DATAID+" TEXT,");
		builder.append(Fields.LOCAL_DATA+" TEXT");
		builder.append(");");
		DataBaseManager.execSQL(db, builder.toString());
	}

	@Override
	protected String getTableName() {
		return  Fields.TABLE_NAME;
	}

	@Override
	protected String[] getProjection() {
		return PROJECTION;
	}
	
	public final boolean search(String dataid) {
		Cursor cursor = queryByData(dataid);
		boolean found = hasData(cursor);
		closeCurosr(cursor);
		return found;
	}
	
	/**
	 * Counts every row in the table, so a null cursor or an empty table gives false; the cursor is
	 * closed here before returning.
	 */
	public final boolean hasData()
	{
		boolean result = false;

		Cursor cursor = query();
		if(null != cursor) 
		{
			int size = cursor.getCount();
			if(size >0)
			{
				result = true;
			}
			cursor.close();
		}

		return result;
	}
	
	/**
	 * Returns every row with the three projected columns; the caller owns this cursor and must
	 * close it.
	 */
	public final Cursor query()
	{
		SQLiteDatabase database = DataBaseManager.getInstance().getReadableDatabase();
		return database.query(getTableName(), getProjection(), null, null,null, null, null);
	}
	
	public final Cursor queryByData(String dataid)
	{
		SQLiteDatabase database = DataBaseManager.getInstance().getReadableDatabase();
		// The key is bound as a selection argument rather than spliced into the SQL text; the
		// caller must close the returned cursor.
		return database.query(getTableName(), getProjection(), Fields.LOCAL_DATAID + "=?", new String[]{dataid},null, null, null);
		
	}
	
	/**
	 * Deletes every row but keeps the table itself.
	 */
	@Override
	public final void clear() {

		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		db.delete(getTableName(), null, null);
	}
	
	/**
	 * Returns the payload of the first matching row, or "" when no row matches. If key "a" has two
	 * rows, only the row the cursor yields first is read, because the loop breaks after one row.
	 */
	public final String readLocalByDataId(String dataid){
		String tempData = "";
		Cursor cursor = queryByData(dataid);
		if (hasData(cursor)) {
			while (cursor.moveToNext()) {
				Log.e(TAG, cursor.getCount()+"dataId:"+dataid);
				tempData = cursor.getString(cursor.getColumnIndex(Fields.LOCAL_DATA));
				break;
			}
		}
		closeCurosr(cursor);
		return tempData;
	}
	
	/**
	 * Performs the same check as search.
	 */
	public final boolean isExistByDataId(String dataid){
		boolean isExist = false;
		Cursor cursor = queryByData(dataid);
		isExist = hasData(cursor);
		closeCurosr(cursor);
		return isExist;
	}
	/**
	 * Inserts a new row without looking for an existing key, so call isExistByDataId first and use
	 * update to keep one row per key.
	 */
	public final void save(String data,String json_data){
			SQLiteDatabase database = DataBaseManager.getInstance().getWritableDatabase();
			ContentValues values = new ContentValues();
        	values.put(Fields.LOCAL_DATAID, data);
        	values.put(Fields.LOCAL_DATA, json_data);
        	database.insert(getTableName(), null, values);
	}
	
	/**
	 * Rewrites the payload of every row with this key and leaves the key unchanged; when no row
	 * matches, nothing is written and no row is added.
	 */
	public void update(String dataId,String jsonData){ 
		SQLiteDatabase database = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues values = new ContentValues();
    	values.put(Fields.LOCAL_DATA, jsonData);
		database.update(getTableName(),values, Fields.LOCAL_DATAID +"=?", new String[]{dataId});
	}
	
	/**
	 * Returns the number of rows removed, which is 0 when the key is absent.
	 */
	public final int delete(String dataId) {
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		return db.delete(getTableName(), Fields.LOCAL_DATAID +"=?", new String[]{dataId});
	}
}
