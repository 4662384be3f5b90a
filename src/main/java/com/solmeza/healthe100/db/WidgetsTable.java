/*
 * Stores widget records in one SQLite table and offers insert, lookup, update and delete helpers
 * over it. Each helper gets the shared database from DataBaseManager itself, so callers need no
 * open or close step; create issues the CREATE TABLE statement the other methods rely on. Rows are
 * selected by three different keys: TYPE for query and hasData, DATE for delete, updateStatus and
 * isExist, and RECORDTIME for getTotalHeatByDate and getAllDate.
 */
package com.solmeza.healthe100.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.solmeza.healthe100.utils.DateTimeFormatter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WidgetsTable extends AbstractTable {
	
	/**
	 * Holds the one instance for the life of the process once getInstance has built it; the class
	 * keeps no other per-instance state.
	 */
	private static WidgetsTable instance;
		
	/**
	 * Builds the instance lazily on the first call and returns that same object on every later
	 * call.
	 */
	public static WidgetsTable getInstance(){
		if (instance == null){
			instance = new WidgetsTable();
		}
		return instance;
	}
	
	/**
	 * _ID comes from BaseColumns and becomes the integer primary key; create stores every other
	 * column as TEXT.
	 */
	public static final class Fields implements BaseColumns {
		public static final String TABLE_NAME = "_WIDGETS";
		public static final String DATE = "_DATE";

		public static final String ITEM = "_ITEM";
		public static final String RECORDTIME = "_RECORDTIME";

		public static final String DATA = "_DATA";

		public static final String HEAT = "_HEAT";

		public static final String TYPE = "_TYPE";
		
		public static final String ISUPLOAD = "_ISUPLOAD";
	}
	
	@Override
	public void create(SQLiteDatabase db) {
		// Because every column except _ID is TEXT, getTotalHeatByDate reads HEAT text as integers
		// and getAllDate orders record times in Java.
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE ");
		sql.append(getTableName());
		sql.append(" (");
		sql.append(Fields._ID + " INTEGER PRIMARY KEY,");
		sql.append(Fields.DATE + " TEXT,");
		sql.append(Fields.ITEM + " TEXT,");
		sql.append(Fields.DATA + " TEXT,");
		sql.append(Fields.HEAT + " TEXT,");
		sql.append(Fields.ISUPLOAD + " TEXT,");
		sql.append(Fields.RECORDTIME + " TEXT,");
		sql.append(Fields.TYPE + " TEXT");
		sql.append(");");
		DataBaseManager.execSQL(db, sql.toString());
	}
	
	/**
	 * This order fixes the cursor indexes noted beside each name, and query returns its columns in
	 * it, so a caller that reads by index depends on it.
	 */
	private static final String[] PROJECTION = new String[] {
		Fields._ID, // 0
		Fields.RECORDTIME, // 1
		Fields.DATE, // 2
		Fields.ITEM, // 3
		Fields.DATA, // 4
		Fields.HEAT, // 5
		Fields.TYPE, // 6
		Fields.ISUPLOAD // 7
	};
	
	@Override
	protected String getTableName() {
		return Fields.TABLE_NAME;
	}
	
	@Override
	protected String[] getProjection() {
		return PROJECTION;
	}
	
	/**
	 * Returns an open cursor over every column of the rows whose TYPE equals the argument; the
	 * caller must close it, as hasData does.
	 */
	public final Cursor query(String type) {
		DataBaseManager manager = DataBaseManager.getInstance();
		SQLiteDatabase db = manager.getReadableDatabase();
		String filter = Fields.TYPE + " = ?";
		String[] selectionArgs = new String[] { type } ;
		return db.query(getTableName(), getProjection(), filter, selectionArgs, null, null, null);
	}
	
	/**
	 * Removes every row whose DATE column equals the argument; when no row matches, the table is
	 * left unchanged.
	 */
	public final void delete(String date) {
		DataBaseManager manager = DataBaseManager.getInstance();
		SQLiteDatabase db = manager.getWritableDatabase();
		String filter = Fields.DATE + " = ?";
		String[] selectionArgs = new String[] { date };
		db.delete(getTableName(), filter, selectionArgs);
	}
	
	/**
	 * Sums HEAT over the rows whose RECORDTIME, not DATE, equals the date argument and whose TYPE
	 * matches. For two matching rows with HEAT "120" and "80" the result is 200; when no row
	 * matches it is 0.
	 */
	public final int getTotalHeatByDate(String date, String type) {
		DataBaseManager manager = DataBaseManager.getInstance();
		SQLiteDatabase db = manager.getReadableDatabase();
		String filter = Fields.RECORDTIME + " = ? and " + Fields.TYPE + " = ?";
		String group = null;
		String order = null;
		int retValue = 0;
		String[] columns = new String[] { Fields.HEAT };
		String[] selectionArgs = new String[] { date, type };
		Cursor cursor = db.query(getTableName(), columns, filter, selectionArgs, group, null, order);
		while (cursor != null && cursor.moveToNext()) {
			retValue = retValue + cursor.getInt(0);
		}
		if (cursor != null) {
			cursor.close();
		}
		return retValue;
	}
	
	/**
	 * Collects the distinct RECORDTIME values of all rows, dropping duplicates through a contains
	 * check on the list, which scans the list once per row.
	 */
	public final List<String> getAllDate() {
		DataBaseManager manager = DataBaseManager.getInstance();
		SQLiteDatabase db = manager.getReadableDatabase();
		String filter = null;
		String group = null;
		String order = null;
		String[] columns = new String[] { Fields.RECORDTIME };
		Cursor cursor = db.query(getTableName(), columns, filter, null, group, null, order);
		List<String> retValue = new ArrayList<String>();
		while (cursor != null && cursor.moveToNext()) {
			if (!retValue.contains(cursor.getString(0))) {
				retValue.add(cursor.getString(0));
			}
		}
		cursor.close();
		// newest record time first
		Collections.sort(retValue, new Comparator<String>() {
			
			@Override
			public int compare(String lhs, String rhs) {
				// Each value is parsed with SQL_TIME_FORMAT, and a later time sorts before an
				// earlier one; equal times, or a value that cannot be parsed, compare as 0.
				try {
					if (DateTimeFormatter.SQL_TIME_FORMAT.parse(lhs).getTime() > DateTimeFormatter.SQL_TIME_FORMAT.parse(rhs).getTime()) {
						return -1;
					}else if (DateTimeFormatter.SQL_TIME_FORMAT.parse(lhs).getTime() < DateTimeFormatter.SQL_TIME_FORMAT.parse(rhs).getTime()) {
						return 1;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return 0;
			}
		});
		return retValue;
	}

	/**
	 * 是否有数据，
	 */
	public final boolean hasData(String type) {
		// Counts the rows from query(type) and closes the cursor; the result is true when at least
		// one row has that TYPE.
		Boolean retValue = Boolean.FALSE;
		Cursor c = query(type);
		if(c != null) {
			if(c.getCount() > 0) {
				retValue = Boolean.TRUE;
			}
			c.close();
		}
		return retValue;
	}
	
	/**
	 * 保存数据
	 */
	public final void save(String item, String recordTime, String data, String heat, String type, String isUpload, String date) {
		// Inserts one new row with the seven given values; nothing here looks for an existing row
		// with the same DATE, and isExist is the method that answers that.
		DataBaseManager manager = DataBaseManager.getInstance();
		SQLiteDatabase db = manager.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(Fields.ITEM, item);
		cv.put(Fields.RECORDTIME, recordTime);
		cv.put(Fields.DATE, date);
		cv.put(Fields.DATA, data);
		cv.put(Fields.HEAT, heat);
		cv.put(Fields.TYPE, type);
		cv.put(Fields.ISUPLOAD, isUpload);
		db.insert(getTableName(), null, cv);
	}
	
	/**
	 * Sets ISUPLOAD on every row whose DATE equals the argument and leaves the other columns
	 * unchanged.
	 */
	public final void updateStatus(String date, String isUpload) {
		DataBaseManager manager = DataBaseManager.getInstance();
		SQLiteDatabase db = manager.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(Fields.ISUPLOAD, isUpload);
		String filter = Fields.DATE + " = ?";
		db.update(getTableName(), cv, filter, new String[] { date });
	}

	/**
	 * Returns true as soon as the cursor yields a first row with the given DATE; only presence is
	 * checked, so the columns it reads are not used.
	 */
	public boolean isExist(String date) {
		boolean retValue = false;
		DataBaseManager manager = DataBaseManager.getInstance();
		SQLiteDatabase db = manager.getReadableDatabase();
		String filter = Fields.DATE + " = ?";
		String group = null;
		String order = null;
		Cursor cursor = db.query(getTableName(), getProjection(), filter, new String[]{ date }, group, null, order);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				retValue = true;
			}
			cursor.close();
		}
		return retValue;
	}
	
}
