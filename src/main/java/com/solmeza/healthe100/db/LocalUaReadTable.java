/*
 * Mirrors the read-help table for LocalUaRead records: a local SQLite table of service number,
 * user seq, type, arg0 and an id string, plus an _ID assigned by SQLite. getInstance lazily
 * creates and then reuses one instance. Reads filter by service number and map rows to LocalUaRead
 * objects, while updateState and delete match rows by the id string, and clear removes everything.
 * Every call gets its database from DataBaseManager's shared instance.
 */
package com.solmeza.healthe100.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

public class LocalUaReadTable extends AbstractTable {
	/**
	 * Shared instance, set on the first getInstance call.
	 */
	private static LocalUaReadTable instance;

	public static LocalUaReadTable getInstance() {
		if (instance == null) {
			instance = new LocalUaReadTable();
		}
		return instance;
	}

	public final static class Fields implements BaseColumns {
		/**
		 * 表名
		 */
		public static final String TABLE_NAME = "_LocalUaReadTable";
		public static final String LOCALSERVICENO = "_LOCALSERVICENO";
		public static final String LOCALUSERSEQ = "_LOCALUSERSEQ";
		public static final String LOCALTYPE = "_LOCALTYPE";
		public static final String LOCALARG0 = "_LOCALARG0";
		public static final String LOCALMYID = "_LOCALMYID";

	}

	/**
	 * Position 1 here is the service number, which user reads by index.
	 */
	private static final String[] PROJECTION = new String[] {
		LocalUaReadTable.Fields._ID,
		LocalUaReadTable.Fields.LOCALSERVICENO,
		LocalUaReadTable.Fields.LOCALUSERSEQ,
		LocalUaReadTable.Fields.LOCALTYPE,
		LocalUaReadTable.Fields.LOCALARG0,
		LocalUaReadTable.Fields.LOCALMYID
	};

	/**
	 * 创表
	 */
	@Override
	public void create(SQLiteDatabase db) {
		// _LOCALUSERSEQ is the only INTEGER data column. Nothing makes _LOCALMYID unique, so
		// repeated saves of one record leave duplicate rows.
		String sql = "CREATE TABLE " + getTableName() + " (" + Fields._ID + " "
				+ "INTEGER PRIMARY KEY" + "," + Fields.LOCALSERVICENO
				+ " " + "TEXT" + ","
				+ Fields.LOCALUSERSEQ + " " + "INTEGER"
				+ "," + Fields.LOCALTYPE + " "
				+ "TEXT" + ","
				+ Fields.LOCALARG0 + " "
				+ "TEXT" + ","
				+ Fields.LOCALMYID + " "
				+ "TEXT" + ");";
		DataBaseManager.execSQL(db, sql);
	}

	@Override
	protected String getTableName() {
		return Fields.TABLE_NAME;
	}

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
	 * Filters on the service number column; the argument is bound, not concatenated into the SQL.
	 */
	public final Cursor query(String pid) {
		SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		return db.query(getTableName(), getProjection(),
				LocalUaReadTable.Fields.LOCALSERVICENO + "=?", new String[] { pid }, null, null,
				null);
	}
	/**
	 * 查看本地表中有无数据
	 * @return boolean
	 */
	public final boolean hasData(){
		// Stays false for a null or empty cursor, and the cursor is always closed here.
		boolean re = false;
		Cursor c = query();
		if(c != null){
			if(c.getCount()>0)
				re = true;
			c.close();
		}
		return re;
	}
	/**
	 * 按服务号查找有无记录
	 * @return boolean
	 */
	public final boolean search(String Pid) {
		Cursor mCursor = query(Pid);
		boolean re = hasData(mCursor);
		closeCurosr(mCursor);
		return re;
	}

	@Override
	public final void clear() {
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		// Deleting with a null where clause empties the table without dropping it.
		db.delete(getTableName(), null, null);
	}

	/**
	 * Maps each row with the given service number to a LocalUaRead, in cursor order, and returns
	 * an empty list when there are none.
	 */
	public final List<LocalUaRead> readLocalUaRead(String pid) {
		List<LocalUaRead> records = new ArrayList<LocalUaRead>();
		Cursor c = query(pid);
		if (hasData(c)) {
			// Indices are looked up once before the loop instead of once per row.
			int lsoIx = c
					.getColumnIndex(LocalUaReadTable.Fields.LOCALSERVICENO);
			int luqIx = c
					.getColumnIndex(LocalUaReadTable.Fields.LOCALUSERSEQ);
			int ltIx = c
					.getColumnIndex(LocalUaReadTable.Fields.LOCALTYPE);
			int la0Ix = c
					.getColumnIndex(LocalUaReadTable.Fields.LOCALARG0);
			int ldIx = c
					.getColumnIndex(LocalUaReadTable.Fields.LOCALMYID);
			

			// On an empty cursor moveToFirst already leaves it past the end, so the loop body is
			// skipped.
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				String localServiceNo = c.getString(lsoIx);
				int localUserSeq = c.getInt(luqIx);
				String localType = c.getString(ltIx);
				String localArg0 = c.getString(la0Ix);
			    String localMyid = c.getString(ldIx);
                LocalUaRead msg = new LocalUaRead();
                msg.setServiceNo(localServiceNo);
                msg.setUserSeq(localUserSeq);
                msg.setType(localType);
                msg.setArg0(localArg0);
                msg.setId(localMyid);
       
                
                
                records.add(msg);
            
                
				

			}
		}
		closeCurosr(c);
		return records;
	}
	

	/**
	 * 按id更新记录
	 * 
	 * @param msg
	 */
	public void updateState(LocalUaRead msg) {
		// Overwrites all data columns of each row whose id string matches msg's, and adds no row
		// when none match. The affected-row count from update is dropped.
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm = new ContentValues();
		mVm.put(Fields.LOCALSERVICENO, msg.getServiceNo());
		mVm.put(Fields.LOCALUSERSEQ, msg.getUserSeq());
		mVm.put(Fields.LOCALTYPE, msg.getType());
		mVm.put(Fields.LOCALARG0, msg.getArg0());
		mVm.put(Fields.LOCALMYID, msg.getId());
		db.update(getTableName(), mVm,
				LocalUaReadTable.Fields.LOCALMYID + "=?", new String[] { msg.getId() });
		
	}
	/**
	 * Always adds a new row, regardless of existing rows with the same id string; insert's result
	 * is discarded.
	 */
	public final void save(LocalUaRead msg) {
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm = new ContentValues();
		mVm.put(Fields.LOCALSERVICENO, msg.getServiceNo());
		mVm.put(Fields.LOCALUSERSEQ, msg.getUserSeq());
		mVm.put(Fields.LOCALTYPE, msg.getType());
		mVm.put(Fields.LOCALARG0, msg.getArg0());
		mVm.put(Fields.LOCALMYID, msg.getId());
		db.insert(getTableName(), null, mVm);
	
		
	}

	/**
	 * 判断最后一条匹配记录的服务号是否与给定值相同
	 * 
	 * @param username
	 * @return boolean
	 */
	public boolean user(String username) {
		// Because query already filters on service number username, every scanned row's column 1
		// equals it. The result is true when any row exists and false otherwise.
		boolean isLocal = false;

		Cursor cur = query(username);
		while (cur.moveToNext()) {
			String user = cur.getString(1);
			if (user.equals(username)) {
				isLocal = true;
			} else {
				isLocal = false;
			}

		}
		closeCurosr(cur);
		return isLocal;
	}

	/**
	 * 按id删除记录
	 * 
	 * @param msg
	 * @return int
	 */
	public final int delete(LocalUaRead msg) {
		// Returns the number of rows removed for msg's id string, which is 0 when none match.
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		return db.delete(getTableName(), Fields.LOCALMYID + "=?", new String[] {
			msg.getId()});
	}

}
