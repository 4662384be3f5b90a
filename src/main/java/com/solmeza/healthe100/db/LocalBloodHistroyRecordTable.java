/*
 * Keeps LocalBloodHistroyRecord entries in one SQLite table: a service number, user sequence,
 * history text, integer type and id per row. A lazily created single instance offers cursor
 * queries, list reads, inserts, updates and deletes, and every method fetches its database handle
 * from DataBaseManager when it runs. Reads select by LOCALSERVICENO, while updateState and delete
 * match rows by LOCALMYID, so a record is found by one key and changed by another.
 */
package com.solmeza.healthe100.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

public class LocalBloodHistroyRecordTable extends AbstractTable{
	private static LocalBloodHistroyRecordTable instance;
	
	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static LocalBloodHistroyRecordTable getInstance(){
		if(null==instance){
			instance = new LocalBloodHistroyRecordTable();
		}
		return instance;
	}
	
	private static final String[] PROJECTION = new String[] {
        Fields._ID,
        Fields.LOCALSERVICENO,
        Fields.LOCALUSERSEQ,
        Fields.LOCALHISTROYLIST,
        Fields.LOCALTYPE,
        Fields.LOCALMYID,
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
	 * LOCALUSERSEQ and LOCALTYPE are INTEGER columns, and the whole history list is one TEXT value
	 * per row. _ID, as INTEGER PRIMARY KEY, is filled by SQLite on insert.
	 */
	@Override
	public void create(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(getTableName()).append(" (");
		sb.append(Fields._ID + " INTEGER PRIMARY KEY,");
		sb.append(Fields.LOCALSERVICENO + " TEXT,");
		sb.append(Fields.LOCALUSERSEQ + " INTEGER,");
		sb.append(Fields.LOCALHISTROYLIST + " TEXT,");
		sb.append(Fields.LOCALTYPE + " INTEGER,");
		sb.append(Fields.LOCALMYID + " TEXT);");
		String sql = sb.toString();
		DataBaseManager.execSQL(db, sql);
	}
    /**
     * 查询
     * @return
     */
    public final Cursor query(){
    	SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
    	return db.query(getTableName(), this.getProjection(), null, null, null, null, null);
    } 
    /**
     * 查询
     * @param myid
     * @return
     */
    public final Cursor query(final String myid){
    	// Despite the parameter name, the argument is matched against LOCALSERVICENO, so search
    	// and readLocalHistroyList both take a service number.
    	SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
    	return db.query(getTableName(), this.getProjection(), Fields.LOCALSERVICENO + "=?", new String[]{myid}, null, null, null);
    }


    public final boolean hasData(){
		boolean hasData = Boolean.FALSE;
		// Counts all rows through query() and closes the cursor itself.
		Cursor c = this.query();
		if(c != null){
			if(c.getCount() > 0){
				hasData = Boolean.TRUE;
			}
			c.close();
		}
		return hasData;
	}
	   /**
     * 查询
     * @param id
     * @return
     */
    public final boolean search(final String id){
    	// Returns true when some row has this service number. The cursor is closed before
    	// returning.
    	Cursor c = this.query(id);
		boolean has = this.hasData(c);
		this.closeCurosr(c);
		return has;
    }
    /**
	 * 清空
	 */
	@Override
	public final void clear(){
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		db.delete(getTableName(), null, null);
	}


	public final List<LocalBloodHistroyRecord> readLocalHistroyList(String pid){
		List<LocalBloodHistroyRecord> records = new ArrayList<LocalBloodHistroyRecord>();
		// Returns one record per row with the given service number, or an empty list when none
		// match. _ID is not copied into the record.
		Cursor c = this.query(pid);
		if(this.hasData(c)) {
			int lsoIx    = c.getColumnIndex(Fields.LOCALSERVICENO);
			int luqIx    = c.getColumnIndex(Fields.LOCALUSERSEQ);
			int lhlIx    = c.getColumnIndex(Fields.LOCALHISTROYLIST);
			int leIx    = c.getColumnIndex(Fields.LOCALTYPE);
			int ldIx    = c.getColumnIndex(Fields.LOCALMYID);
			for(c.moveToFirst();!c.isAfterLast();c.moveToNext()) {
				String localServiceNo = c.getString(lsoIx);
				int localUserSeq = c.getInt(luqIx);
				String localHistroyList = c.getString(lhlIx);
				// getInt yields 0 when the type or sequence column is NULL.
				int localType = c.getInt(leIx);
				String localMyid = c.getString(ldIx);
				LocalBloodHistroyRecord msg = new LocalBloodHistroyRecord();
				msg.setServiceNo(localServiceNo);
				msg.setUserSeq(localUserSeq);
				msg.setHistroyList(localHistroyList);
				msg.setId(localMyid);
				msg.setType(localType);
				records.add(msg);
			}
		}
		this.closeCurosr(c);
		return records;
	}

	/**
	 * @param user
	 */
	public void updateState(LocalBloodHistroyRecord user){
		// Matches rows by LOCALMYID rather than by the service number the reads use, and rewrites
		// all five data columns in each matched row.
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm = new ContentValues();
		mVm.put(Fields.LOCALSERVICENO, user.getServiceNo());
		mVm.put(Fields.LOCALUSERSEQ, user.getUserSeq());
		mVm.put(Fields.LOCALHISTROYLIST, user.getHistroyList());
		mVm.put(Fields.LOCALMYID, user.getId());
		mVm.put(Fields.LOCALTYPE, user.getType());

		db.update(getTableName(), mVm, Fields.LOCALMYID + "=?", new String[] { user.getId() });
	}
	/**
	 * 保存
	 * @param user
	 */
	public final void save(LocalBloodHistroyRecord user){
		// Inserts without any checks, so a second save with the same id adds a duplicate row.
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm = new ContentValues();
		mVm.put(Fields.LOCALSERVICENO, user.getServiceNo());
		mVm.put(Fields.LOCALUSERSEQ, user.getUserSeq());
		mVm.put(Fields.LOCALHISTROYLIST, user.getHistroyList());
		mVm.put(Fields.LOCALMYID, user.getId());
		mVm.put(Fields.LOCALTYPE, user.getType());
		db.insert(getTableName(), null, mVm);
	}

	/**
	 * 根据条件删除！
	 * @param user
	 * @return
	 */
	public final int delete(LocalBloodHistroyRecord user) {
		// Returns the number of rows removed for this LOCALMYID, or 0 if none matched.
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		return db.delete(getTableName(), Fields.LOCALMYID + "=?", new String[] {user.getId()});
	}

	   public static final class Fields implements BaseColumns{
			public static final String TABLE_NAME = "_LocalBloodHistroyListTable";
			public static final String LOCALSERVICENO = "_LOCALSERVICENO";
			public static final String LOCALUSERSEQ = "_LOCALUSERSEQ";
			/**
			 * The column string is "_LOCALHISTROYTLIST", which does not follow from the constant's
			 * name, so always refer to it through the constant.
			 */
			public static final String LOCALHISTROYLIST = "_LOCALHISTROYTLIST";
			public static final String LOCALTYPE = "_LOCALTYPE";
			public static final String LOCALMYID = "_LOCALMYID";
		  }
}
