/*
 * Keeps a local SQLite table of small entries and converts its rows to LocalCholReadHelp objects.
 * Each entry holds a service number, user sequence, type, one free argument and an id. A single
 * lazily created instance creates the table, inserts and updates entries, and deletes them one at
 * a time by id or all at once. Lookups filter by service number, while updateState and delete
 * match rows on the id column rather than _id.
 */
package com.solmeza.healthe100.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

 public class LocalCholReadHelpTable extends AbstractTable {
	
	private static LocalCholReadHelpTable mInstance;
	

	/**
	 * Position 1 of this projection is the service number, which user() reads by index.
	 */
	private static final String[] PROJECTION = { Fields._ID,
		Fields.LOCALSERVICENO, Fields.LOCALUSERSEQ, Fields.LOCALTYPE,Fields.LOCALARG0,Fields.LOCALMYID };

	public static LocalCholReadHelpTable getInstance() {
		if (mInstance == null) {
			mInstance = new LocalCholReadHelpTable();
		}
		return mInstance;
	}

	@Override
	public void create(SQLiteDatabase db) {
		
		// User sequence is the only INTEGER column and is read back with getInt.
		String sql = "CREATE TABLE " + getTableName() + " (" + Fields._ID
				+ " INTEGER PRIMARY KEY,"
				+ Fields.LOCALSERVICENO + " TEXT,"
				+ Fields.LOCALUSERSEQ + " INTEGER,"
				+ Fields.LOCALTYPE + " TEXT,"
				+ Fields.LOCALARG0 + " TEXT,"
				+ Fields.LOCALMYID + " TEXT);";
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

	public final Cursor query(String pid) {
		SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		return db.query(getTableName(), getProjection(),
				Fields.LOCALSERVICENO + "=?" , new String[] { pid }, null, null,
				null);
	}

	/**
	 * Counts rows across every service number, not just one, and closes its own cursor.
	 */
	public final boolean hasData() {
		boolean has = false;
		Cursor c = query();
		if (c != null) {
			if (c.getCount() > 0) {
				has = true;
			}
			c.close();
		}
		return has;
	}

	/**
	 * The one-argument hasData comes from the base class; this method closes the cursor itself.
	 */
	public final boolean search(String localServiceNo) {
		Cursor c = query(localServiceNo);
		boolean has = hasData(c);
		closeCurosr(c);
		return has;
	}

	@Override
	public final void clear() {
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		db.delete(getTableName(), null, null);
	}

	/**
	 * Returns an empty list when no row has service number pid; column indexes are looked up once
	 * before the loop instead of per row.
	 */
	public final List<LocalCholReadHelp> readLocalCholReadHelp(String pid) {
		List<LocalCholReadHelp> records = new ArrayList<LocalCholReadHelp>();
		
		Cursor c = query(pid);
		if (hasData(c)) {
			int lsoIx = c.getColumnIndex(Fields.LOCALSERVICENO);
			int luqIx = c.getColumnIndex(Fields.LOCALUSERSEQ);
			int ltIx = c.getColumnIndex(Fields.LOCALTYPE);
			int la0Ix = c.getColumnIndex(Fields.LOCALARG0);
			int ldIx = c.getColumnIndex(Fields.LOCALMYID);
			// moveToFirst followed by isAfterLast visits each row exactly once.
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String localServiceNo = c.getString(lsoIx);
				int localUserSeq = c.getInt(luqIx);
				String localType = c.getString(ltIx);
				String localArg0 = c.getString(la0Ix);
				String localMyid = c.getString(ldIx);
				LocalCholReadHelp msg = new LocalCholReadHelp();
				msg.setServiceNo(localServiceNo);
				msg.setUserSeq(localUserSeq);
				msg.setType(localType);
				msg.setArg0(localArg0);
				msg.setId(localMyid);
				records.add(msg);
				c.moveToNext();
			}
		}
		closeCurosr(c);
		return records;
	}

	
	/**
	 * Rewrites all five columns of the row whose id equals msg's id, the id with its own value;
	 * when no row matches, nothing changes and nothing is inserted.
	 */
	public void updateState(LocalCholReadHelp msg){
		
		SQLiteDatabase mDb=DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm=new ContentValues();
		mVm.put(Fields.LOCALSERVICENO, msg.getServiceNo());
		mVm.put(Fields.LOCALUSERSEQ, msg.getUserSeq());
		mVm.put(Fields.LOCALTYPE, msg.getType());
		mVm.put(Fields.LOCALARG0, msg.getArg0());
		mVm.put(Fields.LOCALMYID, msg.getId());
		mDb.update(getTableName(), mVm, Fields.LOCALMYID+"=?", new String[]{msg.getId()});
	
	}
	
	public final void save(LocalCholReadHelp msg) {
		
		SQLiteDatabase mDb=DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm=new ContentValues();
		mVm.put(Fields.LOCALSERVICENO, msg.getServiceNo());
		mVm.put(Fields.LOCALUSERSEQ, msg.getUserSeq());
		mVm.put(Fields.LOCALTYPE, msg.getType());
		mVm.put(Fields.LOCALARG0, msg.getArg0());
		mVm.put(Fields.LOCALMYID, msg.getId());
		mDb.insert(getTableName(), null, mVm);
	
	}
	
	/**
	 * Compares each row's service number with username; isLocal is overwritten on every row, so
	 * the last row alone decides, and the result is false when no row exists.
	 */
	public boolean user(String username){
		boolean isLocal=false;
		Cursor cur=query(username);
		
		while (cur.moveToNext()) {
			String user=cur.getString(1);
			if (user.equals(username)) {
				isLocal=true;
			}else{
				isLocal=false;
			}
		}
		cur.close();
		return isLocal;
	}

	/**
	 * Returns how many rows were removed, 0 when no row has that id.
	 */
	public final int delete(LocalCholReadHelp msg) {
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		return db.delete(getTableName(),Fields.LOCALMYID+"=?", new String[]{msg.getId()});
	}

	
	
	/**
	 * Every stored name starts with an underscore.
	 */
	public static final class Fields implements BaseColumns {
		public static final String TABLE_NAME = "_LocalCholReadHelpTable";

		public static final String LOCALSERVICENO = "_LOCALSERVICENO";

		public static final String LOCALUSERSEQ = "_LOCALUSERSEQ";

		public static final String LOCALTYPE = "_LOCALTYPE";
		
		public static final String LOCALARG0 = "_LOCALARG0";
		
		public static final String LOCALMYID = "_LOCALMYID";
	}

}
