/*
 * Keeps any number of string payloads for each pair of receiver and sender ids, in a SQLite table
 * with TEXT columns LOCAL_RECID, LOCAL_SENDID and LOCAL_DATA. save() appends one row per call,
 * readLocalByDataId() collects every payload for a pair, and the two delete overloads remove
 * either one pair or all senders for a receiver. Pair lookups bind both ids as ? arguments joined
 * with AND, so both must match. A lazily created shared instance serves callers, and each method
 * gets its own database handle from DataBaseManager.
 */
package com.solmeza.healthe100.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.ArrayList;

public class LocalHCJpushChatTable extends AbstractTable {

  public static final class Fields implements BaseColumns {
    public static final String TABLE_NAME = "_LocalHCJpushChatTable";
    public static final String LOCAL_RECID = "_LOCALRECID";
    public static final String LOCAL_SENDID = "_LOCALSENDID";
    public static final String LOCAL_DATA = "_LOCALDATA";

  }

  /**
   * Log tag for the per-row Log.e in readLocalByDataId.
   */
  private static final String TAG = "LocalHCJpushChatTable";
  private static LocalHCJpushChatTable instance;

  public static LocalHCJpushChatTable getInstance() {
    if (instance == null) {
      instance = new LocalHCJpushChatTable();
    }
    return instance;
  }

  @Override
  public void create(SQLiteDatabase db) {
    String sql =
        "CREATE TABLE " + getTableName() + " (" +
            LocalHCJpushChatTable.Fields._ID + " INTEGER PRIMARY KEY," +
            Fields.LOCAL_RECID + " TEXT," +
            Fields.LOCAL_SENDID + " TEXT," +
            Fields.LOCAL_DATA + " TEXT" +
            ");";
    DataBaseManager.execSQL(db, sql);
  }

  @Override
  protected String getTableName() {
    return Fields.TABLE_NAME;
  }

  /**
   * Cursor positions: 0 _ID, 1 LOCAL_RECID, 2 LOCAL_SENDID, 3 LOCAL_DATA.
   */
  private static final String[] PROJECTION = new String[] {
      LocalHCJpushChatTable.Fields._ID,
      LocalHCJpushChatTable.Fields.LOCAL_RECID,
      LocalHCJpushChatTable.Fields.LOCAL_SENDID,
      LocalHCJpushChatTable.Fields.LOCAL_DATA

  };

  @Override
  protected String[] getProjection() {
    return PROJECTION;
  }

  // local data是否已有数据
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

  // 查找全部数据
  public final Cursor query() {
    SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
    return db.query(getTableName(), getProjection(), null, null, null, null, null);
  }

  // 根据recId和sendId查找
  public final Cursor queryByData(String recId, String sendId) {
    SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();

    return db.query(getTableName(), getProjection(), LocalHCJpushChatTable.Fields.LOCAL_RECID + "=? and " + LocalHCJpushChatTable.Fields.LOCAL_SENDID + "=?", new String[] {
        recId, sendId
    }, null, null, null);
  }

  // 清除所有数据
  @Override
  public final void clear() {
    SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
    db.delete(getTableName(), null, null);
  }

  // 根据recId和sendId查找数据，取回全部data
  public final ArrayList<String> readLocalByDataId(String recId, String sendId) {
    // Empty when nothing matches, never null.
    ArrayList<String> tempData = new ArrayList<String>();
    String localUnReadData;
    int ldIx;
    Cursor c = queryByData(recId,sendId);
    boolean has = hasData(c);
    if (has) {
        // A fresh cursor starts before its first row, so moveToNext visits each one. Example:
        // three saves for ("r1","s1") yield three strings, while a row for ("r1","s2") is left
        // out.
        while(c.moveToNext()){
          Log.e(TAG, c.getCount() + "recId:" + recId+"  sendId:"+sendId);
          ldIx = c.getColumnIndex(LocalHCJpushChatTable.Fields.LOCAL_DATA);
          localUnReadData = c.getString(ldIx);
          tempData.add(localUnReadData);
        }
    }

    closeCurosr(c);
    return tempData;
  }

  // 根据recId和sendId查找是否有数据 true:数据存在 false：数据不存在
  public final boolean isExistByDataId(String recId, String sendId) {
    Cursor c = queryByData(recId,sendId);
    boolean has = hasData(c);
    closeCurosr(c);
    return has;
  }

  // 保存数据data到本地
  public final void save(String recId, String sendId, String localData) {
    // Appends unconditionally, so the same payload saved twice is read back twice.
    SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
    ContentValues mVm = new ContentValues();
    mVm.put(LocalHCJpushChatTable.Fields.LOCAL_RECID, recId);
    mVm.put(LocalHCJpushChatTable.Fields.LOCAL_SENDID, sendId);
    mVm.put(LocalHCJpushChatTable.Fields.LOCAL_DATA, localData);
    db.insert(getTableName(), null, mVm);

  }

  // 只准备数据，不写入数据库
  public void update(String dataId, String localData) {
    SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
    ContentValues mVm = new ContentValues();
    mVm.put(Fields.LOCAL_DATA, localData);
  }

  // 根据recId和sendId删除数据
  public final int delete(String recId, String sendId) {
    // Deletes only rows matching both ids and returns how many were removed.
    SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
    return db.delete(getTableName(), LocalHCJpushChatTable.Fields.LOCAL_RECID + "=?  and "+ LocalHCJpushChatTable.Fields.LOCAL_SENDID + "=?", new String[] {
          recId,sendId
        });
  }
  
  /**
   * Removes every row for recId whatever the sender: rows for ("r1","s1") and ("r1","s2") both go,
   * and the result is 2.
   */
  public final int delete(String recId) {
    SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
    return db.delete(getTableName(), LocalHCJpushChatTable.Fields.LOCAL_RECID + "=?", new String[] {
          recId
        });
  }

}
