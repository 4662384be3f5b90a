/*
 * Stores per-user list entries as rows in a local SQLite table, each with a service number, user
 * sequence, list text and id. Every method except create fetches its own readable or writable
 * database from the shared DataBaseManager; create uses the database it is handed during schema
 * setup. Reads go through query or query(pid), copy each row into a LocalHeartList and release the
 * cursor. updateState and delete find rows by the id column, and save always inserts a new row.
 */
package com.solmeza.healthe100.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

public class LocalHeartListTable extends AbstractTable {
	
	private static LocalHeartListTable instance;
	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static LocalHeartListTable getInstance() {
		if (instance == null) {
			instance = new LocalHeartListTable();
		}
		return instance;
	}
	public static final class Fields implements BaseColumns {
	
		//表名
		public static final String TABLE_NAME = "_LocalHeartListTable";
		public static final String LOCALSERVICENO = "_LOCALSERVICENO";   //当前服务号
		public static final String LOCALUSERSEQ = "_LOCALUSERSEQ";		//当前用户SEQ
		public static final String LOCALHEARTLIST = "_LOCALHEARTLIST";		//关注列表
		public static final String LOCALMYID = "_LOCALMYID";		//我的ID
		
	}
	
	/**
	 * A column added here must also go into PROJECTION, or getColumnIndex in the read methods
	 * returns -1 for it.
	 */
	public void create(SQLiteDatabase db) {
		String CREATE_TABLE =
			"CREATE TABLE "
			+ getTableName()
			+ " ("
			+ Fields._ID + " INTEGER PRIMARY KEY,"
			+ Fields.LOCALSERVICENO + " TEXT,"
			+ Fields.LOCALUSERSEQ + " INTEGER,"
			+ Fields.LOCALHEARTLIST + " TEXT,"
			+ Fields.LOCALMYID + " TEXT"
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
		Fields.LOCALSERVICENO,
		Fields.LOCALUSERSEQ,
		Fields.LOCALHEARTLIST,
		Fields.LOCALMYID
	};
	
	/**
	 * Returns every row with no filter; the caller must close the cursor.
	 */
	public final Cursor query() {
		SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		return db.query(getTableName(), getProjection(), null, null, null, null, null);
	}
	
	/**
	 * Matches rows whose service number equals pid. The value is bound as a parameter, and rows
	 * come back in no set order.
	 */
	public final Cursor query(String pid) {
		SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		return db.query(getTableName(), getProjection(), Fields.LOCALSERVICENO + "=?", new String[] {pid}, null, null, null);
	}
	
	/**
	 * True when the table holds any row at all, whatever its service number; the cursor is closed
	 * here.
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
	
	/**
	 * True when at least one row has this service number; the cursor is closed before returning.
	 */
	public final boolean search(String localServiceNo) {
		
		
		Cursor c = query(localServiceNo); 		
		boolean has = hasData(c);
		closeCurosr(c);
		return has;
	}
	
	/**
	 * Deletes every row in the table, for all service numbers and users.
	 */
	public final void clear() {
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		db.delete(getTableName(), null, null);
	}
	
	public final List<LocalHeartList> readLocalHeartList(String pid) {
		List<LocalHeartList> records = new ArrayList<LocalHeartList>();
		Cursor c = query(pid);
		// Rows are read only when the inherited hasData check passes. Otherwise the empty list is
		// returned after the cursor is closed.
		if (hasData(c)) {
			int lsoIx = c.getColumnIndex(Fields.LOCALSERVICENO);
			int luqIx = c.getColumnIndex(Fields.LOCALUSERSEQ);
			int lhlIx = c.getColumnIndex(Fields.LOCALHEARTLIST);
			int ldIx = c.getColumnIndex(Fields.LOCALMYID);
			
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String localServiceNo = c.getString(lsoIx);
				int localUserSeq = c.getInt(luqIx);
				String localHeartList= c.getString(lhlIx);
				String localMyid  = c.getString(ldIx);
				LocalHeartList msg = new LocalHeartList();
				msg.setServiceNo(localServiceNo);
				msg.setUserSeq(localUserSeq);
				msg.setHeartList(localHeartList);
				msg.setId(localMyid);
				
				records.add(msg);			
				
				c.moveToNext();
			}
		}
		closeCurosr(c);
		return records;
	}
	
	/**
	 * Works like the one-argument read but keeps only rows whose user sequence equals userSeq.
	 * Service number is filtered in SQL and user sequence in Java, so every row for pid is still
	 * read. Example: rows with sequences 3, 5, 3 and userSeq 3 give a list of two.
	 */
	public final List<LocalHeartList> readLocalHeartList(String pid, int userSeq) {
		List<LocalHeartList> records = new ArrayList<LocalHeartList>();
		Cursor c = query(pid);
		if (hasData(c)) {
			int lsoIx = c.getColumnIndex(Fields.LOCALSERVICENO);
			int luqIx = c.getColumnIndex(Fields.LOCALUSERSEQ);
			int lhlIx = c.getColumnIndex(Fields.LOCALHEARTLIST);
			int ldIx = c.getColumnIndex(Fields.LOCALMYID);
			
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String localServiceNo = c.getString(lsoIx);
				int localUserSeq = c.getInt(luqIx);
				String localHeartList= c.getString(lhlIx);
				String localMyid  = c.getString(ldIx);
				
				if(localUserSeq == userSeq) {
					LocalHeartList msg = new LocalHeartList();
					msg.setServiceNo(localServiceNo);
					msg.setUserSeq(localUserSeq);
					msg.setHeartList(localHeartList);
					msg.setId(localMyid);
					
					records.add(msg);			
				}
				c.moveToNext();
			}
		}
		closeCurosr(c);
		return records;
	}
	
	/**
	 * Rewrites all four columns of every row whose id equals msg's id. If no row has that id,
	 * nothing changes and nothing is inserted.
	 */
	public void updateState(LocalHeartList msg) {
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm = new ContentValues();
		mVm.put(Fields.LOCALSERVICENO, msg.getServiceNo());
		mVm.put(Fields.LOCALUSERSEQ, msg.getUserSeq());
		mVm.put(Fields.LOCALHEARTLIST, msg.getHeartList());
		mVm.put(Fields.LOCALMYID, msg.getId());
		
		db.update(getTableName(), mVm, Fields.LOCALMYID + "=?", new String[] {msg.getId()});
	}
	
	
	/**
	 * Inserts a new row without checking for an existing id, so saving one id twice leaves two
	 * rows that updateState and delete then both touch.
	 */
	public final void save(LocalHeartList msg) {
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm = new ContentValues();
		mVm.put(Fields.LOCALSERVICENO, msg.getServiceNo());
		mVm.put(Fields.LOCALUSERSEQ, msg.getUserSeq());
		mVm.put(Fields.LOCALHEARTLIST, msg.getHeartList());
		mVm.put(Fields.LOCALMYID, msg.getId());
		
		db.insert(getTableName(), null, mVm);
	}
	
	public final int delete(LocalHeartList msg) {
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		
		// Returns the number of rows removed, zero when the id matches none.
		return db.delete(getTableName(), Fields.LOCALMYID + "=?", new String[] {msg.getId()});
	}
}
