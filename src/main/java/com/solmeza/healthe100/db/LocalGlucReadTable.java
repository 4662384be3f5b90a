/*
 * Keeps LocalGlucRead records in their own six-column SQLite table, with the same layout and
 * methods as LocalGlucReadHelpTable but a separate table name. getInstance() lazily builds one
 * shared object, create() hands the schema to DataBaseManager, and each other method opens its own
 * handle from DataBaseManager.getInstance(). Reads filter on LOCALSERVICENO, while updateState()
 * and delete() match on LOCALMYID. Methods returning a Cursor leave it open for the caller to
 * close.
 */
package com.solmeza.healthe100.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

public class LocalGlucReadTable extends AbstractTable {

  /**
   * Unqualified Fields in this class means this nested type; its column strings equal those of
   * LocalGlucReadHelpTable.Fields, and only TABLE_NAME differs.
   */
  public static final class Fields implements BaseColumns {
    public static final String TABLE_NAME = "_LocalGlucReadTable";
    public static final String LOCALSERVICENO = "_LOCALSERVICENO";
    public static final String LOCALUSERSEQ = "_LOCALUSERSEQ";
    public static final String LOCALTYPE = "_LOCALTYPE";
    public static final String LOCALARG0 = "_LOCALARG0";
    public static final String LOCALMYID = "_LOCALMYID";

  }

  /**
   * Single shared instance, set on the first getInstance() call.
   */
  private static LocalGlucReadTable instance;

  public static LocalGlucReadTable getInstance() {
    if (instance == null) {
      instance = new LocalGlucReadTable();
    }
    return instance;
  }

  @Override
  public void create(SQLiteDatabase db) {
    // _ID as INTEGER PRIMARY KEY gets its value from SQLite because save() leaves it unset; no
    // other column is unique.
    String sql =
        "CREATE TABLE " + getTableName() + " (" +
            Fields._ID + " INTEGER PRIMARY KEY," +
            Fields.LOCALSERVICENO + " TEXT," +
            Fields.LOCALUSERSEQ + " INTEGER," +
            Fields.LOCALTYPE + " TEXT," +
            Fields.LOCALARG0 + " TEXT," +
            Fields.LOCALMYID + " TEXT" +
            ");";
    DataBaseManager.execSQL(db, sql);
  }

  @Override
  protected String getTableName() {
    return Fields.TABLE_NAME;
  }

  /**
   * Cursor positions follow this order: 0 _ID, 1 LOCALSERVICENO, 2 LOCALUSERSEQ, 3 LOCALTYPE, 4
   * LOCALARG0, 5 LOCALMYID.
   */
  private static final String[] PROJECTION = new String[] {
      Fields._ID,
      Fields.LOCALSERVICENO,
      Fields.LOCALUSERSEQ,
      Fields.LOCALTYPE,
      Fields.LOCALARG0,
      Fields.LOCALMYID
  };

  @Override
  protected String[] getProjection() {
    return PROJECTION;
  }

  /**
   * All rows, no filter; the caller must close the returned cursor.
   */
  public final Cursor query() {
    SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
    return db.query(getTableName(), getProjection(), null, null, null, null, null);
  }

  /**
   * Keeps rows whose LOCALSERVICENO equals pid, bound through the ? placeholder.
   */
  public final Cursor query(String pid) {
    SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();

    return db.query(getTableName(), getProjection(), Fields.LOCALSERVICENO + "=?", new String[] {
        pid
    }, null, null, null);
  }

  /**
   * Runs a full query only to count rows; a null cursor counts as empty, and the cursor is closed
   * before returning.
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

  public final boolean search(String localServiceNo) {
    Cursor c = query(localServiceNo);
    boolean has = hasData(c);
    closeCurosr(c);
    return has;
  }

  /**
   * Deletes all rows, since the where clause is null.
   */
  @Override
  public final void clear() {
    SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
    db.delete(getTableName(), null, null);
  }

  // 获得本地保存数据
  public final List<LocalGlucRead> readLocalGlucRead(String pid) {
    // An unmatched service number yields this empty list, not null.
    List<LocalGlucRead> records = new ArrayList<LocalGlucRead>();
    String localServiceNo, localType, localArg0, localMyid;
    int localUserSeq;
    int lsoIx, luqIx, ltIx, la0Ix, ldIx;
    Cursor c = query(pid);
    boolean has = hasData(c);
    if (has) {
      lsoIx = c.getColumnIndex(Fields.LOCALSERVICENO);
      luqIx = c.getColumnIndex(Fields.LOCALUSERSEQ);
      ltIx = c.getColumnIndex(Fields.LOCALTYPE);
      la0Ix = c.getColumnIndex(Fields.LOCALARG0);
      ldIx = c.getColumnIndex(Fields.LOCALMYID);
      // Moves onto the first row before the loop, because a new cursor starts before it. Example:
      // two rows with service number "P1" give a two-element list.
      c.moveToFirst();

      while (!c.isAfterLast()) {
        localServiceNo = c.getString(lsoIx);
        localUserSeq = c.getInt(luqIx);
        localType = c.getString(ltIx);
        localArg0 = c.getString(la0Ix);
        localMyid = c.getString(ldIx);
        LocalGlucRead msg = new LocalGlucRead();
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
  public final void save(LocalGlucRead msg) {
    SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
    // Each call inserts a fresh row; duplicates of LOCALMYID are not detected.
    ContentValues mVm = new ContentValues();
    mVm.put(Fields.LOCALSERVICENO, msg.getServiceNo());
    mVm.put(Fields.LOCALUSERSEQ, msg.getUserSeq());
    mVm.put(Fields.LOCALTYPE, msg.getType());
    mVm.put(Fields.LOCALARG0, msg.getArg0());
    mVm.put(Fields.LOCALMYID, msg.getId());

    db.insert(getTableName(), null, mVm);

  }

  // 更新到数据库
  public void updateState(LocalGlucRead msg) {
    // Sets all data columns on each row whose LOCALMYID equals msg.getId(); an unknown id changes
    // nothing and adds no row.
    SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
    ContentValues mVm = new ContentValues();
    mVm.put(Fields.LOCALSERVICENO, msg.getServiceNo());
    mVm.put(Fields.LOCALUSERSEQ, msg.getUserSeq());
    mVm.put(Fields.LOCALTYPE, msg.getType());
    mVm.put(Fields.LOCALARG0, msg.getArg0());
    mVm.put(Fields.LOCALMYID, msg.getId());
    db.update(getTableName(), mVm, Fields.LOCALMYID + "=?", new String[] {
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
    // The query already restricts LOCALSERVICENO to username and column 1 is that field, so
    // isLocal ends true when any row is returned and false otherwise.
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
   * Returns the count of rows removed for msg.getId(), 0 if none.
   */
  public final int delete(LocalGlucRead msg) {
    SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
    return db.delete(getTableName(), Fields.LOCALMYID + "=?", new String[] {
          msg.getId()
        });
  }

}
