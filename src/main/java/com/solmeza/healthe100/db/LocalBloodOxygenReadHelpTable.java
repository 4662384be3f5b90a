/*
 * Stores rows that pair a service number and user sequence with a type, an argument and an id
 * string in one SQLite table, reached through one shared instance. Rows move to and from
 * LocalBloodOxygenReadHelp objects: save inserts, updateState and delete select rows by the id
 * column, and the read, search and user methods select rows by service number. Methods that open a
 * cursor close it before returning, except the two query methods, which leave closing to the
 * caller.
 */
package com.solmeza.healthe100.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

public class LocalBloodOxygenReadHelpTable extends AbstractTable {

    private static LocalBloodOxygenReadHelpTable instance;

    /**
     * Built on the first call, and the same object is returned after that.
     */
    public static LocalBloodOxygenReadHelpTable getInstance() {
        if (instance == null) {
            instance = new LocalBloodOxygenReadHelpTable();
        }
        return instance;
    }

    public static final class Fields implements BaseColumns {
        public static final String TABLE_NAME = "_LocalBloodOxygenReadHelpTable";
        public static final String LOCALSERVICENO = "_LOCALSERVICENO";
        public static final String LOCALUSERSEQ = "_LOCALUSERSEQ";
        public static final String LOCALTYPE = "_LOCALTYPE";
        public static final String LOCALARG0 = "_LOCALARG0";
        public static final String LOCALMYID = "_LOCALMYID";
    }

    /**
     * Column order matters: user reads index 1, which is the service-number column in this array.
     */
    private static final String[] PROJECTION = new String[] { Fields._ID, Fields.LOCALSERVICENO,
            Fields.LOCALUSERSEQ, Fields.LOCALTYPE, Fields.LOCALARG0,Fields.LOCALMYID};

    @Override
    public void create(SQLiteDatabase db) {
        // Because _ID is INTEGER PRIMARY KEY, SQLite assigns it on insert; no other column is
        // unique, so several rows may share one id or service number.
        String sql = "CREATE TABLE " + getTableName() + " (" + Fields._ID
                + " INTEGER PRIMARY KEY," + Fields.LOCALSERVICENO + " TEXT,"
                + Fields.LOCALUSERSEQ + " INTEGER," + Fields.LOCALTYPE + " TEXT," +
                Fields.LOCALARG0 + " TEXT," + Fields.LOCALMYID + " TEXT);";
        DataBaseManager.execSQL(db, sql);
    }

    @Override
    protected String getTableName() {
        return LocalBloodOxygenReadHelpTable.Fields.TABLE_NAME;
    }

    @Override
    protected String[] getProjection() {
        return PROJECTION;
    }

    /**
     * Returns every row; the caller owns the cursor and must close it.
     */
    public final Cursor query() {
        SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
        return db.query(getTableName(), getProjection(), null, null, null, null, null);
    }

    /**
     * pid is matched against the service-number column, not against _ID, and the caller must close
     * the returned cursor.
     */
    public final Cursor query(String pid) {
        SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
        return db.query(getTableName(), getProjection(), Fields.LOCALSERVICENO+"=?", new String[]{pid}, null, null, null);
    }

    /**
     * Checks the whole table, not one service number, and closes its own cursor.
     */
    public final boolean hasData() {
        boolean has = Boolean.FALSE;
        Cursor c = query();
        if (c != null) {
            if (c.getCount() > 0) {
                has = Boolean.TRUE;
            }
            c.close();
        }
        return has;
    }

    /**
     * Returns whether any row holds this service number; the cursor is closed before returning.
     */
    public final boolean search(String localServiceNo) {
        boolean has = Boolean.FALSE;
        Cursor c = query(localServiceNo);
        has = hasData(c);
        closeCurosr(c);
        return has;
    }

    @Override
    public final void clear() {
        SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();

        // A null where clause removes every row but keeps the table.
        db.delete(getTableName(), null, null);
    }

    /**
     * Builds one object per row for the service number, in cursor order, without copying _ID; with
     * no matching rows the list is empty rather than null.
     */
    public final List<LocalBloodOxygenReadHelp> readLocalBloodOxygenReadHelp(String pid) {
        List<LocalBloodOxygenReadHelp> records = new ArrayList<LocalBloodOxygenReadHelp>();
        Cursor c = query(pid);
        if (hasData(c)) {
            int lsoIx = c.getColumnIndex(Fields.LOCALSERVICENO);
            int luqIx = c.getColumnIndex(Fields.LOCALUSERSEQ);
            int ltIx = c.getColumnIndex(Fields.LOCALTYPE);
            int la0Ix = c.getColumnIndex(Fields.LOCALARG0);
            int ldIx = c.getColumnIndex(Fields.LOCALMYID);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String localServiceNo = c.getString(lsoIx);
                int localUserSeq = c.getInt(luqIx);
                String localType = c.getString(ltIx);
                String localArg0 = c.getString(la0Ix);
                String localMyid = c.getString(ldIx);
                LocalBloodOxygenReadHelp msg = new LocalBloodOxygenReadHelp();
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
     * Rewrites all five columns of every row whose id equals msg's id; if none match, nothing is
     * written and no row is added.
     */
    public void updateState(LocalBloodOxygenReadHelp msg) {
        SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
        ContentValues mVm = new ContentValues();
        mVm.put(Fields.LOCALSERVICENO,msg.getServiceNo());
        mVm.put(Fields.LOCALUSERSEQ,msg.getUserSeq());
        mVm.put(Fields.LOCALTYPE,msg.getType());
        mVm.put(Fields.LOCALARG0,msg.getArg0());
        mVm.put(Fields.LOCALMYID,msg.getId());
        db.update(getTableName(), mVm, Fields.LOCALMYID+"=?", new String[] { msg.getId() });
    }

    /**
     * Inserts without checking for an existing row with the same id, so saving the same object
     * twice stores two rows.
     */
    public final void save(LocalBloodOxygenReadHelp msg) {
        SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
        ContentValues mVm = new ContentValues();
        mVm.put(Fields.LOCALSERVICENO,msg.getServiceNo());
        mVm.put(Fields.LOCALUSERSEQ,msg.getUserSeq());
        mVm.put(Fields.LOCALTYPE,msg.getType());
        mVm.put(Fields.LOCALARG0,msg.getArg0());
        mVm.put(Fields.LOCALMYID,msg.getId());
        db.insert(getTableName(), null, mVm);
    }

    /**
     * The query already filters on the service number and index 1 is that column, so every row
     * read here equals username; the result is true exactly when at least one row has this service
     * number.
     */
    public boolean user(String username) {
        boolean isLocal = false;
        Cursor cur = query(username);

        while(cur.moveToNext())
        {
            String user = cur.getString(1);
            if (user.equals(username))
            {
                isLocal = true;
                continue;
            } else {
                isLocal = false;
            }
        }
        cur.close();
        return isLocal;
    }

    /**
     * Removes every row sharing msg's id and returns how many went, 0 when none matched.
     */
    public final int delete(LocalBloodOxygenReadHelp msg) {
        SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
        return db.delete(getTableName(), Fields.LOCALMYID+"=?", new String[] {msg.getId() });
    }

}
