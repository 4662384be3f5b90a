/*
 * Keeps a second SQLite table of SOS list entries with the same layout as SosSettingTable, minus
 * the priority column. Rows are grouped by LOCALSERVICENO for reads and keyed by SOSDIFFERENCE for
 * updates and deletes. save and updateState log the name and the difference before writing.
 * Database access goes through the DataBaseManager singleton, and callers reach the table through
 * getInstance.
 */
package com.solmeza.healthe100.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SosSettingTable2 extends AbstractTable {
    private static SosSettingTable2 instance;

    public static SosSettingTable2 getInstance() {
	if (instance == null) {
	    instance = new SosSettingTable2();
	}

	return instance;
    }

    @Override
    public void create(SQLiteDatabase db) {
	// The schema has no priority column, so entries read back from this table carry no
	// sospriority.
	final String sql = "CREATE TABLE " + this.getTableName() + " (" + Fields._ID + " INTEGER PRIMARY KEY," + Fields.LOCALSERVICENO + " TEXT," + Fields.LOCALUSERSEQ + " INTEGER," + Fields.SOSNAME + " TEXT," + Fields.SOSNUMBER + " TEXT," + Fields.SOSDIFFERENCE + " TEXT);";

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
     * user relies on index 1 here being LOCALSERVICENO.
     */
    private static final String[] PROJECTION = { Fields._ID, Fields.LOCALSERVICENO, Fields.LOCALUSERSEQ, Fields.SOSNAME, Fields.SOSNUMBER, Fields.SOSDIFFERENCE };

    public final Cursor query() {
	SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
	return db.query(this.getTableName(), this.getProjection(), null, null, null, null, null);
    }

    /**
     * Filters on LOCALSERVICENO, whatever the parameter is named; the caller must close the
     * returned cursor.
     */
    public final Cursor query(String Pid) {
	SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
	return db.query(this.getTableName(), this.getProjection(), Fields.LOCALSERVICENO + "=?", new String[] { Pid }, null, null, null);
    }

    /**
     * True if any row exists anywhere in the table.
     */
    public final boolean hasData() {
	boolean has = Boolean.FALSE;
	Cursor c = this.query();
	if (c != null) {
	    if (c.getCount() > 0) {
		has = Boolean.TRUE;
	    }
	    c.close();
	}
	return has;
    }

    /**
     * True when a row exists for the service number; the cursor is closed before returning.
     */
    public final boolean search(String localServiceNo) {
	Cursor c = this.query(localServiceNo);
	boolean has = hasData(c);
	closeCurosr(c);
	return has;
    }

    @Override
    public final void clear() {
	SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
	db.delete(this.getTableName(), null, null);
    }

    /**
     * Maps the rows for the service number into SosSettingNumber objects. sospriority stays null
     * on them, so compareTo throws for these objects until a priority is set.
     */
    public final List<SosSettingNumber> readSosSettingNum(String Pid) {
	List<SosSettingNumber> records = new ArrayList<SosSettingNumber>();
	Cursor c = this.query(Pid);
	if (hasData(c)) {
	    int lsoIx = c.getColumnIndex(Fields.LOCALSERVICENO);
	    int luqIx = c.getColumnIndex(Fields.LOCALUSERSEQ);
	    int lsnIx = c.getColumnIndex(Fields.SOSNAME);
	    int lsnuIx = c.getColumnIndex(Fields.SOSNUMBER);
	    int lsdIx = c.getColumnIndex(Fields.SOSDIFFERENCE);
	    c.moveToFirst();
	    while (!c.isAfterLast()) {
		String localServiceNo = c.getString(lsoIx);
		int localUserSeq = c.getInt(luqIx);
		String sosName = c.getString(lsnIx);
		String sosNumber = c.getString(lsnuIx);
		String sosDifference = c.getString(lsdIx);
		SosSettingNumber msg = new SosSettingNumber();
		msg.setServiceNo(localServiceNo); //1.user
		msg.setUserSeq(localUserSeq); //2.user
		msg.setSosName(sosName); //3.name
		msg.setSosNumber(sosNumber); //4.Number
		msg.setSosDifference(sosDifference);
		records.add(msg);
		c.moveToNext();
	    }
	}
	closeCurosr(c);
	return records;
    }

    /**
     * Writes only the name, number and difference, so the service number and user sequence of the
     * matched rows stay as stored. The difference is both the match key and a written value, so it
     * never changes here.
     */
    public void updateState(SosSettingNumber msg) {
	SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
	ContentValues mVm = new ContentValues();
	mVm.put(Fields.SOSNAME, msg.getSosName());
	mVm.put(Fields.SOSNUMBER, msg.getSosNumber());
	mVm.put(Fields.SOSDIFFERENCE, msg.getSosDifference());
	Log.e("SosTableupdate", "luoSos=" + msg.sosName + "difference=" + msg.sosDifference);
	db.update(this.getTableName(), mVm, Fields.SOSDIFFERENCE + "=?", new String[] { msg.getSosDifference() });
    }

    /**
     * Inserts a new row on every call; rows that share a SOSDIFFERENCE are then updated and
     * deleted together.
     */
    public final void save(SosSettingNumber msg) {
	SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
	ContentValues mVm = new ContentValues();
	mVm.put(Fields.LOCALSERVICENO, msg.getServiceNo());
	mVm.put(Fields.LOCALUSERSEQ, msg.getUserSeq());
	mVm.put(Fields.SOSNAME, msg.getSosName());
	mVm.put(Fields.SOSNUMBER, msg.getSosNumber());
	mVm.put(Fields.SOSDIFFERENCE, msg.getSosDifference());
	Log.e("SosTablesave", "luoSos=" + msg.sosName + "difference=" + msg.sosDifference);
	db.insert(this.getTableName(), null, mVm);
    }

    public boolean user(String username) { // result follows the last matching row
	boolean isLocal = false;
	Cursor cur = query(username);
	while (cur.moveToNext()) {
	    // Column index 1 is LOCALSERVICENO, the column the query already filtered on.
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
     * Deletes all rows sharing the entry's SOSDIFFERENCE and returns the count removed.
     */
    public final int delete(SosSettingNumber msg) {
	SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
	return db.delete(this.getTableName(), Fields.SOSDIFFERENCE + "=?", new String[] { msg.getSosDifference() });
    }

    /**
     * Matches SosSettingTable.Fields without SOSPRIORITY; only TABLE_NAME tells the two tables
     * apart.
     */
    public static final class Fields implements BaseColumns {
	public static final String TABLE_NAME = "_SosSettingTable2";
	public static final String LOCALSERVICENO = "_LOCALSERVICENO";
	public static final String LOCALUSERSEQ = "_LOCALUSERSEQ";
	public static final String SOSNAME = "_SOSNAME";
	public static final String SOSNUMBER = "_SOSNUMBER";
	public static final String SOSDIFFERENCE = "_SOSDIFFERENCE";
    }
}
