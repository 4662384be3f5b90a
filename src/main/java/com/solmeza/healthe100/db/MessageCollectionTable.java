/*
 * Stores messages in one SQLite table, grouped by a PID string that every save and read supplies
 * and looked up per message by the MY_ID column. Writers build ContentValues from an HMessage plus
 * the PID. Readers query by PID and map each row back into an HMessage. Every method gets its
 * database from the shared DataBaseManager singleton, and callers reach the table through the
 * lazily created instance from getInstance. The query methods return cursors that the caller must
 * close, while readHMessageList and queryMessageAsNoReadCount pass theirs to closeCurosr.
 */
package com.solmeza.healthe100.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

public class MessageCollectionTable extends AbstractTable {

    /**
     * Holds the one instance handed out by getInstance; it stays null until the first call.
     */
    private static MessageCollectionTable instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static MessageCollectionTable getInstance() {
	if (instance == null) {
	    instance = new MessageCollectionTable();
	}

	return instance;
    }

    @Override
    public void create(SQLiteDatabase db) {
	// _ID is the SQLite rowid alias, while MY_ID and PID are plain TEXT with no uniqueness
	// constraint, so the same message id can be stored more than once.
	final String sql = "CREATE TABLE " + this.getTableName() + " (" + Fields._ID + " INTEGER PRIMARY KEY," + Fields.SUBJECT + " TEXT," + Fields.BODY + " TEXT," + Fields.TYPE + " INTEGER," + Fields.STATE + " INTEGER," + Fields.TIME + " TEXT," + Fields.PID + " TEXT," + Fields.MY_ID + " TEXT);";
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
     * This column order fixes the cursor column positions for every query below.
     */
    private static final String[] PROJECTION = { Fields._ID, Fields.SUBJECT, Fields.BODY, Fields.TYPE, Fields.STATE, Fields.TIME, Fields.PID, Fields.MY_ID };

    /**
     * True when a row has both the given MY_ID and the given PID; the same id stored under another
     * PID gives false.
     */
    public final boolean isExist(String MyId, String Pid) {
	boolean retValue = false;
	SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
	Cursor cursor = db.query(this.getTableName(), this.getProjection(), Fields.MY_ID + " = ? AND " + Fields.PID + " = ?", new String[] { MyId, Pid }, null, null, null);
	if (cursor != null && cursor.moveToNext()) {
	    retValue = true;
	    cursor.close();
	}
	return retValue;
    }

    public final Cursor query() {
	SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
	return db.query(this.getTableName(), this.getProjection(), null, null, null, null, null);
    }

    /**
     * Counts the rows for the PID whose STATE equals 2 and returns the count as decimal text, so
     * three matching rows give "3" and none give "0".
     */
    public final String queryMessageAsNoReadCount(String Pid) {
	int count = 0;
	SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
	Cursor c = db.query(getTableName(), getProjection(), Fields.PID + "=? AND " + Fields.STATE + "=?", new String[] { Pid, String.valueOf(2) }, null, null, null);
	if (hasData(c)) {
	    count = c.getCount();
	}
	closeCurosr(c);
	return String.valueOf(count);
    }

    /**
     * Gives no ORDER BY, so rows come in whatever order SQLite yields; the caller must close the
     * returned cursor.
     */
    public final Cursor query(String Pid) {
	SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
	return db.query(this.getTableName(), this.getProjection(), Fields.PID + "=?", new String[] { Pid }, null, null, null);
    }

    /**
     * Checks the whole table, not one PID, and is true as soon as any row exists.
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

    @Override
    public final void clear() {
	SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
	db.delete(this.getTableName(), null, null);
    }

    /**
     * Removes only the rows of one PID, whereas the no-argument clear above empties the whole
     * table.
     */
    public final void clear(String Pid) {
	SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
	db.delete(this.getTableName(), Fields.PID + " = ?", new String[] { Pid });
    }

    /**
     * Reads every row for the PID into a new HMessage and returns an empty list, not null, when
     * nothing matches.
     */
    public final List<HMessage> readHMessageList(String Pid) {
	List<HMessage> messages = new ArrayList<HMessage>();
	Cursor c = this.query(Pid);
	if (hasData(c)) {
	    // The column indexes are looked up once, before the loop, instead of once per row.
	    int stIx = c.getColumnIndex(Fields.SUBJECT);
	    int byIx = c.getColumnIndex(Fields.BODY);
	    int teIx = c.getColumnIndex(Fields.TIME);
	    int seIx = c.getColumnIndex(Fields.STATE);
	    int tyeIx = c.getColumnIndex(Fields.TYPE);
	    int mIdIx = c.getColumnIndex(Fields.MY_ID);
	    c.moveToFirst();
	    while (!c.isAfterLast()) {
		String subject = c.getString(stIx);
		String body = c.getString(byIx);
		String time = c.getString(teIx);
		int state = c.getInt(seIx);
		int type = c.getInt(tyeIx);
		String mId = c.getString(mIdIx);
		HMessage msg = new HMessage();

		msg.setSubject(subject); //主題
		msg.setBody(body); // 內容
		msg.setTime(time); // 時間
		msg.setType(type); // 類型
		// STATE is stored as an INTEGER but HMessage holds a byte, so values outside -128..127
		// wrap; for example, 200 becomes -56.
		msg.setState((byte) state); // 狀態
		msg.setId(mId); // ID

		messages.add(msg);
		c.moveToNext();
	    }
	}
	closeCurosr(c);
	return messages;
    }

    /**
     * Matches on MY_ID alone, so every row with that id is rewritten across all PIDs. PID is
     * overwritten with the argument, which can move those rows to another PID.
     */
    public final void upadteState(HMessage msg, String Pid) {
	ContentValues mVm = new ContentValues();
	mVm.put(Fields.SUBJECT, msg.getSubject());
	mVm.put(Fields.BODY, msg.getBody());
	mVm.put(Fields.TIME, msg.getTime());
	mVm.put(Fields.STATE, msg.getState());
	mVm.put(Fields.TYPE, msg.getType());
	mVm.put(Fields.PID, Pid);
	mVm.put(Fields.MY_ID, msg.getId());
	SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
	db.update(this.getTableName(), mVm, Fields.MY_ID + "=?", new String[] { msg.getId() });
    }

    /**
     * Always inserts a new row and never checks for an existing MY_ID. Saving the same id twice
     * leaves two rows, and later updates and deletes by that id hit both.
     */
    public final void save(HMessage msg, String Pid) {
	SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
	ContentValues mVm = new ContentValues();
	mVm.put(Fields.SUBJECT, msg.getSubject());
	mVm.put(Fields.BODY, msg.getBody());
	mVm.put(Fields.TIME, msg.getTime());
	mVm.put(Fields.STATE, msg.getState());
	mVm.put(Fields.TYPE, msg.getType());
	mVm.put(Fields.PID, Pid);
	mVm.put(Fields.MY_ID, msg.getId());
	db.insert(this.getTableName(), null, mVm);
    }

    /**
     * Deletes by MY_ID across all PIDs and returns the number of rows removed.
     */
    public final int delete(HMessage msg) {
	SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
	return db.delete(this.getTableName(), Fields.MY_ID + "=?", new String[] { msg.getId() });
    }

    /**
     * Supplies the column names used by create, PROJECTION and every selection; _ID comes from
     * BaseColumns. The MY_ID constant maps to the column "_MID".
     */
    public static final class Fields implements BaseColumns {
	public static final String TABLE_NAME = "_MESSAGES_COLLECTION";
	public static final String SUBJECT = "_SUBJECT";
	public static final String BODY = "_BODY";
	public static final String TYPE = "_TYPE";
	public static final String STATE = "_STATE";
	public static final String TIME = "_TIME";
	public static final String PID = "_PID";
	public static final String MY_ID = "_MID";
    }
}
