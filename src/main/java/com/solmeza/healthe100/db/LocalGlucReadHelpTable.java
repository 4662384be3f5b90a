/*
 * Stores LocalGlucReadHelp records in a six-column SQLite table and rebuilds them on read. A
 * lazily created shared instance hands its CREATE TABLE statement to DataBaseManager, and each
 * read or write gets its own database handle from DataBaseManager.getInstance(). Reads select rows
 * by LOCALSERVICENO, while updateState() and delete() match on LOCALMYID, so a record passed back
 * must still carry its id. Methods that return a Cursor leave closing it to the caller; the
 * boolean and list methods close their own cursors before returning.
 */
package com.solmeza.healthe100.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

public class LocalGlucReadHelpTable extends AbstractTable {

  /**
   * BaseColumns supplies _ID, which create() declares INTEGER PRIMARY KEY, so SQLite assigns it on
   * insert; save() never sets it.
   */
  public static final class Fields implements BaseColumns {
    public static final String TABLE_NAME = "_LocalGlucReadHelpTable";
    public static final String LOCALSERVICENO = "_LOCALSERVICENO";
    public static final String LOCALUSERSEQ = "_LOCALUSERSEQ";
    public static final String LOCALTYPE = "_LOCALTYPE";
    public static final String LOCALARG0 = "_LOCALARG0";
    public static final String LOCALMYID = "_LOCALMYID";

  }

  /**
   * Shared instance, created on the first getInstance() call and reused by every later call.
   */
  private static LocalGlucReadHelpTable instance;

  public static LocalGlucReadHelpTable getInstance() {
    if (instance == null) {
      instance = new LocalGlucReadHelpTable();
    }
    return instance;
  }

  @Override
  public void create(SQLiteDatabase db) {
    // LOCALUSERSEQ is the only INTEGER data column and the rest are TEXT; nothing besides _ID is
    // unique, so repeated save() calls can store the same service number or LOCALMYID more than
    // once.
    String sql =
        "CREATE TABLE " + getTableName() + " (" +
            LocalGlucReadHelpTable.Fields._ID + " INTEGER PRIMARY KEY," +
            LocalGlucReadHelpTable.Fields.LOCALSERVICENO + " TEXT," +
            LocalGlucReadHelpTable.Fields.LOCALUSERSEQ + " INTEGER," +
            LocalGlucReadHelpTable.Fields.LOCALTYPE + " TEXT," +
            LocalGlucReadHelpTable.Fields.LOCALARG0 + " TEXT," +
            LocalGlucReadHelpTable.Fields.LOCALMYID + " TEXT" +
            ");";
    DataBaseManager.execSQL(db, sql);
  }

  @Override
  protected String getTableName() {
    return LocalGlucReadHelpTable.Fields.TABLE_NAME;
  }

  /**
   * This order fixes cursor positions: 0 _ID, 1 LOCALSERVICENO, 2 LOCALUSERSEQ, 3 LOCALTYPE, 4
   * LOCALARG0, 5 LOCALMYID; user() reads position 1.
   */
  private static final String[] PROJECTION = new String[] {
      LocalGlucReadHelpTable.Fields._ID,
      LocalGlucReadHelpTable.Fields.LOCALSERVICENO,
      LocalGlucReadHelpTable.Fields.LOCALUSERSEQ,
      LocalGlucReadHelpTable.Fields.LOCALTYPE,
      LocalGlucReadHelpTable.Fields.LOCALARG0,
      LocalGlucReadHelpTable.Fields.LOCALMYID
  };

  @Override
  protected String[] getProjection() {
    return PROJECTION;
  }

  /**
   * Returns every row unfiltered; the caller owns the cursor and must close it.
   */
  public final Cursor query() {
    SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
    return db.query(getTableName(), getProjection(), null, null, null, null, null);
  }

  /**
   * Matches LOCALSERVICENO against pid, passed as a bound ? argument rather than pasted into the
   * SQL; the caller closes the cursor.
   */
  public final Cursor query(String pid) {
    SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();

    return db.query(getTableName(), getProjection(), LocalGlucReadHelpTable.Fields.LOCALSERVICENO + "=?", new String[] {
        pid
    }, null, null, null);
  }

  /**
   * True when the table holds at least one row; a null cursor counts as empty, and the cursor is
   * closed here.
   */
  public final boolean hasData() {
    boolean has = false;
    Cursor c = query();
    if (c != null) {
      int count = c.getCount();
      if (count > 0) {
        has = true;
      }
      c.close();
    }
    return has;
  }

  /**
   * Answers whether any row carries this service number, closing the cursor before returning.
   */
  public final boolean search(String localServiceNo) {
    Cursor c = query(localServiceNo);
    boolean has = hasData(c);
    closeCurosr(c);
    return has;
  }

  /**
   * A null where clause makes delete match, and remove, every row.
   */
  @Override
  public final void clear() {
    SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
    db.delete(getTableName(), null, null);
  }

  // 获得本地保存数据
  public final List<LocalGlucReadHelp> readLocalGlucReadHelp(String pid) {
    // Created up front so an unmatched service number returns an empty list rather than null.
    List<LocalGlucReadHelp> records = new ArrayList<LocalGlucReadHelp>();
    String localServiceNo, localType, localArg0, localMyid;
    int localUserSeq;
    int lsoIx, luqIx, ltIx, la0Ix, ldIx;
    Cursor c = query(pid);
    boolean has = hasData(c);
    if (has) {
      // Indexes are resolved once before the loop because the column layout is the same for every
      // row.
      lsoIx = c.getColumnIndex(LocalGlucReadHelpTable.Fields.LOCALSERVICENO);
      luqIx = c.getColumnIndex(LocalGlucReadHelpTable.Fields.LOCALUSERSEQ);
      ltIx = c.getColumnIndex(LocalGlucReadHelpTable.Fields.LOCALTYPE);
      la0Ix = c.getColumnIndex(LocalGlucReadHelpTable.Fields.LOCALARG0);
      ldIx = c.getColumnIndex(LocalGlucReadHelpTable.Fields.LOCALMYID);
      // A fresh cursor sits before its first row, so it is moved there before the loop; the loop
      // ends once isAfterLast is true. Example: three rows with service number "S1" produce three
      // records.
      c.moveToFirst();

      while (!c.isAfterLast()) {
        localServiceNo = c.getString(lsoIx);
        localUserSeq = c.getInt(luqIx);
        localType = c.getString(ltIx);
        localArg0 = c.getString(la0Ix);
        localMyid = c.getString(ldIx);
        LocalGlucReadHelp msg = new LocalGlucReadHelp();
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

  // 保存数据到本地
  public final void save(LocalGlucReadHelp msg) {
    SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
    // Every column but _ID comes from msg; insert adds a new row even when a row with the same
    // LOCALMYID already exists.
    ContentValues mVm = new ContentValues();
    mVm.put(LocalGlucReadHelpTable.Fields.LOCALSERVICENO, msg.getServiceNo());
    mVm.put(LocalGlucReadHelpTable.Fields.LOCALUSERSEQ, msg.getUserSeq());
    mVm.put(LocalGlucReadHelpTable.Fields.LOCALTYPE, msg.getType());
    mVm.put(LocalGlucReadHelpTable.Fields.LOCALARG0, msg.getArg0());
    mVm.put(LocalGlucReadHelpTable.Fields.LOCALMYID, msg.getId());

    db.insert(getTableName(), null, mVm);

  }

  // 更新到数据库
  public void updateState(LocalGlucReadHelp msg) {
    // Rewrites all five data columns of each row whose LOCALMYID equals msg.getId(); if no row
    // matches, nothing is written and no row is added.
    SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
    ContentValues mVm = new ContentValues();
    mVm.put(LocalGlucReadHelpTable.Fields.LOCALSERVICENO, msg.getServiceNo());
    mVm.put(LocalGlucReadHelpTable.Fields.LOCALUSERSEQ, msg.getUserSeq());
    mVm.put(LocalGlucReadHelpTable.Fields.LOCALTYPE, msg.getType());
    mVm.put(LocalGlucReadHelpTable.Fields.LOCALARG0, msg.getArg0());
    mVm.put(LocalGlucReadHelpTable.Fields.LOCALMYID, msg.getId());
    db.update(getTableName(), mVm, LocalGlucReadHelpTable.Fields.LOCALMYID + "=?", new String[] {
      msg.getId()
    });// 更新到数据库
  }

  /**
   * 判断用户是不是已经保存
   * 
   * @param username
   * @return true:已经保存，false：没有保存
   */
  public boolean user(String username) {
    // query(username) already keeps only rows whose LOCALSERVICENO equals username, and column 1
    // is LOCALSERVICENO, so each pass sets isLocal to true; it ends true when any row comes back
    // and stays false when none does.
    boolean isLocal = false;
    Cursor cur = query(username);
    while (cur.moveToNext()) {
      String user = cur.getString(1);
      if (user.equals(username)) {
        isLocal = true;// 已经保存
      } else {
        isLocal = false;// 没有保存
      }
    }
    closeCurosr(cur);
    return isLocal;
  }

  /**
   * Removes every row whose LOCALMYID equals msg.getId() and returns how many went; 0 when none
   * match.
   */
  public final int delete(LocalGlucReadHelp msg) {
    SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
    return db.delete(getTableName(), LocalGlucReadHelpTable.Fields.LOCALMYID + "=?", new String[] {
          msg.getId()
        });
  }

}
