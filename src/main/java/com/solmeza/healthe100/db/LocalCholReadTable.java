/*
 * Stores LocalCholRead records in one SQLite table through DataBaseManager, reached through a
 * lazily created shared instance. save writes rows, and updateState and delete rewrite or remove
 * them by matching LOCALMYID. The reads (query, search, user, readLocalCholRead) select rows by
 * LOCALSERVICENO and return either cursors or freshly built lists. create must have built the
 * table on the database before any other call.
 */
package com.solmeza.healthe100.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

public class LocalCholReadTable extends AbstractTable{

    /**
     * Created on the first getInstance call and returned to every later caller.
     */
    private static LocalCholReadTable instance;


    /**
     * The order here fixes cursor column positions; user reads position 1, which is
     * LOCALSERVICENO.
     */
    private static final String[] PROJECTION = {
	    Fields._ID,
            Fields.LOCALSERVICENO,
            Fields.LOCALUSERSEQ,
            Fields.LOCALTYPE,
            Fields.LOCALARG0,
            Fields.LOCALMYID
    };

    public static LocalCholReadTable getInstance() {
	if (instance == null) {
	    instance = new LocalCholReadTable();
	}
	return instance;
    }

    public static final class Fields implements BaseColumns {

	public static final String TABLE_NAME = "_LocalCholReadTable";
        public static final String LOCALSERVICENO = "_LOCALSERVICENO";
        public static final String LOCALUSERSEQ = "_LOCALUSERSEQ";
	public static final String LOCALTYPE = "_LOCALTYPE";
        public static final String LOCALARG0 = "_LOCALARG0";
	public static final String LOCALMYID = "_LOCALMYID";
    }

    @Override
    public void create(SQLiteDatabase db) {
	// _ID is an INTEGER PRIMARY KEY, so SQLite fills it on insert. Nothing makes LOCALMYID unique,
	// so save can add several rows with the same value, and updateState and delete then act on all
	// of them.
	final String sql = "CREATE TABLE " + getTableName() + " ("
                + Fields._ID + " INTEGER PRIMARY KEY,"
                + Fields.LOCALSERVICENO + " TEXT,"
                + Fields.LOCALUSERSEQ + " INTEGER,"
                + Fields.LOCALTYPE + " TEXT,"
                + Fields.LOCALARG0 + " TEXT,"
                + Fields.LOCALMYID + " TEXT"
                + ");";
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

    /**
     * 获取表中所有数据的游标.
     */
    public final Cursor query() {
	final SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
	return db.query(getTableName(), getProjection(), null, null, null, null, null);
    }
    
    /**
     * 获取指定id的查询游标.
     * 
     * @param pid
     */
    public final Cursor query(String pid) {
	final SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
	// The pid argument is bound against LOCALSERVICENO, not against any id column.
	return db.query(getTableName(), getProjection(), Fields.LOCALSERVICENO + "=?",
		new String[] { pid }, null,null, null);
    }
    
    /**
     * 判断是否有数据.
     * 
     * @return true：指定表中有数据
     */
    public final boolean hasData() {
	boolean retVal = Boolean.FALSE;
	final Cursor cursor = query();
	if (cursor != null) {
	    // Loads every row only to count them; the result just says whether that count is above
	    // zero.
	    if (cursor.getCount() > 0) {
		retVal = Boolean.TRUE;
	    }
	    cursor.close();
	}
	return retVal;
    }
    
    /**
     * 判断指定id的数据是否存在.
     * 
     * @param localServiceNo
     * @return true:指定id的数据存在
     */
    public final boolean search(String localServiceNo) {
	final Cursor cursor = query(localServiceNo);
	boolean has = hasData(cursor);
	closeCurosr(cursor);
	return has;
    }
    
    /**
     * 清空指定表中的所有数据.
     */
    @Override
    public final void clear() {
	final SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
	db.delete(getTableName(), null, null);
    }

    public final List<LocalCholRead> readLocalCholRead(String pid) {

	final List<LocalCholRead> records = new ArrayList<LocalCholRead>();
	final Cursor subCursor = query(pid);
	if (hasData(subCursor)) {
	    // Indexes are looked up by name once, before the loop, so they don't depend on the column
	    // order in CREATE TABLE.
	    final int lsoIx = subCursor.getColumnIndex(Fields.LOCALSERVICENO);
	    final int luqIx = subCursor.getColumnIndex(Fields.LOCALUSERSEQ);
	    final int ltIx = subCursor.getColumnIndex(Fields.LOCALTYPE);
            final int la0Ix = subCursor.getColumnIndex(Fields.LOCALARG0);
            final int ldIx = subCursor.getColumnIndex(Fields.LOCALMYID);

		subCursor.moveToFirst();
		String localServiceNo;
                int localUserSeq;
		String localType;
                String localArg0;
		String localMyid;
		// Each row becomes one new LocalCholRead and no row is filtered out, so the list has one
		// entry per matching row and is empty when none match.
		while (!subCursor.isAfterLast()) {
		    localServiceNo = subCursor.getString(lsoIx);
                    localUserSeq = subCursor.getInt(luqIx);
		    localType = subCursor.getString(ltIx);
                    localArg0 = subCursor.getString(la0Ix);
		    localMyid = subCursor.getString(ldIx);
                    LocalCholRead msg = new LocalCholRead();

		    msg.setServiceNo(localServiceNo);
                    msg.setUserSeq(localUserSeq);
		    msg.setType(localType);
                    msg.setArg0(localArg0);
		    msg.setId(localMyid);

                    records.add(msg);

		    subCursor.moveToNext();
		}
		
	} 
	closeCurosr(subCursor);
	return records;
    }

    public void updateState(final LocalCholRead msg) {
	final SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
	final ContentValues mVm = new ContentValues();
	mVm.put(Fields.LOCALSERVICENO, msg.getServiceNo());
        mVm.put(Fields.LOCALUSERSEQ, msg.getUserSeq());
        mVm.put(Fields.LOCALTYPE, msg.getType());
        mVm.put(Fields.LOCALARG0, msg.getArg0());
	mVm.put(Fields.LOCALMYID, msg.getId());

	// Every column, LOCALMYID included, is rewritten on rows whose LOCALMYID equals the message
	// id; if none match, nothing changes and no row is inserted.
	db.update(getTableName(), mVm, Fields.LOCALMYID + "=?", new String[]{msg.getId()});
    }

    public final void save(final LocalCholRead msg) {
	final SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
	final ContentValues mVm = new ContentValues();
	mVm.put(Fields.LOCALSERVICENO, msg.getServiceNo());
        mVm.put(Fields.LOCALUSERSEQ, msg.getUserSeq());
        mVm.put(Fields.LOCALTYPE, msg.getType());
        mVm.put(Fields.LOCALARG0, msg.getArg0());
	mVm.put(Fields.LOCALMYID, msg.getId());

	db.insert(getTableName(), null, mVm);
    }

    public boolean user(String username) {
	boolean isLocal = false;
	Cursor cur = query(username);
	// The query already keeps only rows whose LOCALSERVICENO equals username, and position 1 is
	// that column, so the flag ends true when at least one row exists and false when none do.
	while (cur.moveToNext()) {
	    String user = cur.getString(1);
	    if (user.equals(username)) {
		isLocal = true;
	    }
	    else{
		isLocal = false;
	    }
	}
	cur.close();
	return isLocal;
    }

    public final int delete(LocalCholRead msg) {
	final SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
	// Returns how many rows were removed, 0 when no row has that LOCALMYID.
	return db.delete(getTableName(), Fields.LOCALMYID + "=?", new String[]{msg.getId()});
    }
}
