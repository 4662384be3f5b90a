/*
 * Stores disease records in one SQLite table, each row holding a time, a PID string and an integer
 * type under an SQLite-assigned _ID, reached through a lazily created shared instance. Reads open
 * the database through DataBaseManager for reading, and writes and clear open it for writing.
 * readDiseaseList turns the PID query into Disease objects. writeDisease first runs the
 * time-and-PID query and inserts only when that finds nothing.
 */
package com.solmeza.healthe100.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.solmeza.healthe100.data.Disease;

import java.util.ArrayList;
import java.util.List;

/**
 * 疾病记录存储表
 * 
 */
public class DiseaseTable extends AbstractTable {

    public static final class Fields implements BaseColumns {
        public static final String TABLE_NAME = "_Disease";

        public static final String TIME = "_Time";
        public static final String PID = "_PID";
        public static final String TYPE = "_TYPE";
    }

    private static DiseaseTable instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static DiseaseTable getInstance() {
        if (instance == null) {
            instance = new DiseaseTable();
        }
        return instance;
    }

    @Override
    public void create(SQLiteDatabase db) {
        // _ID is the INTEGER PRIMARY KEY, so SQLite fills it in when an insert omits it, as
        // writeDisease does; TYPE is INTEGER and the other columns are TEXT.
        String sql = "CREATE TABLE " + getTableName() + " (" + Fields._ID
                + " INTEGER PRIMARY KEY," + Fields.TIME + " TEXT," + Fields.PID
                + " TEXT," + Fields.TYPE + " INTEGER);";
        DataBaseManager.execSQL(db, sql);
    }

    @Override
    protected String getTableName() {
        return Fields.TABLE_NAME;
    }

    /**
     * Readers look columns up by name, so reordering this array does not shift their indexes.
     */
    private static final String[] PROJECTION = {

    Fields._ID,

    Fields.TIME,

    Fields.PID,

    Fields.TYPE };

    @Override
    protected String[] getProjection() {
        return PROJECTION;
    }

    public final Cursor query() {
        SQLiteDatabase db = DataBaseManager.getInstance()
                .getReadableDatabase();
        return db.query(getTableName(), getProjection(), null, null, null,
                null, null);
    }

    public final Cursor query(String Pid) {
        SQLiteDatabase db = DataBaseManager.getInstance()
                .getReadableDatabase();
        // The PID is bound as an argument rather than joined into the SQL, and no orderBy is
        // given, so row order is not fixed.
        return db.query(getTableName(), getProjection(), Fields.PID + "=?",
                new String[] { Pid }, null, null, null);
    }

    public final Cursor queryAsTime(String time, String pid) {
        SQLiteDatabase db = DataBaseManager.getInstance()
                .getReadableDatabase();
        // Matches only rows whose TIME and PID both equal the arguments exactly, compared as
        // strings; writeDisease uses it as its duplicate check.
        return db.query(getTableName(), getProjection(), Fields.TIME
                + "=? AND " + Fields.PID + "=?", new String[] { time, pid },
                null, null, null);
    }

    public final boolean hasData() {
        // Closes its own cursor and returns false when the query yields null or zero rows.
        boolean hasData = Boolean.FALSE;
        Cursor cursor = query();
        if (null != cursor) {
            hasData = cursor.getCount() > 0 ? Boolean.TRUE : Boolean.FALSE;
            cursor.close();
        }
        return hasData;
    }

    @Override
    public final void clear() {
        SQLiteDatabase db = DataBaseManager.getInstance()
                .getWritableDatabase();
        // A null where clause deletes every row, for all PIDs.
        db.delete(getTableName(), null, null);
    }

    public final List<Disease> readDiseaseList(String pid) {
        // Returned even when nothing matches, so callers get an empty list, not null.
        List<Disease> diseases = new ArrayList<Disease>();
        Cursor mCursor = query(pid);
        if (hasData(mCursor)) {
            int tx = mCursor.getColumnIndex(Fields.TIME);
            int ty = mCursor.getColumnIndex(Fields.TYPE);
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                String mTime = mCursor.getString(tx);
                int mType = mCursor.getInt(ty);
                Disease disease = new Disease();
                // Only time and type are copied; the PID used for selection is not set on the
                // Disease.
                disease.setTime(mTime);
                disease.setType(mType);
                diseases.add(disease);
                mCursor.moveToNext();
            }
        }
        // Runs on both branches, so the cursor is released whether or not any rows were read.
        closeCurosr(mCursor);
        return diseases;
    }

    public final void writeDisease(Disease disease, String pid) {
        // A second call with the same time and pid stores nothing, so one row remains; a different
        // type at an existing time is skipped too, and the first type is kept.
        Cursor mCursor = queryAsTime(disease.getTime(), pid);
        if (!hasData(mCursor)) {
            SQLiteDatabase db = DataBaseManager.getInstance()
                    .getWritableDatabase();
            ContentValues mVm = new ContentValues();
            mVm.put(Fields.TIME, disease.getTime());
            mVm.put(Fields.TYPE, disease.getType());
            mVm.put(Fields.PID, pid);
            db.insert(getTableName(), null, mVm);
        }
        closeCurosr(mCursor);
    }

}
