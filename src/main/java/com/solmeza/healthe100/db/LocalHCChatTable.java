/*
 * Caches one string payload per data id in a SQLite table with TEXT columns LOCAL_DATAID and
 * LOCAL_DATA. save() inserts unconditionally and update() only rewrites rows that already exist,
 * so a caller picks between them with isExistByDataId() or search(); otherwise an id can end up
 * with several rows, or a write can match nothing. readLocalByDataId() returns the payload of the
 * first matching row, or an empty string when there is none. The class is a lazily created
 * singleton, and each method opens its own handle from DataBaseManager.
 */
package com.solmeza.healthe100.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

public class LocalHCChatTable extends AbstractTable {

  public static final class Fields implements BaseColumns {
    public static final String TABLE_NAME = "_LocalHCChatTable";
    public static final String LOCAL_DATAID = "_LOCALDATAID";
    public static final String LOCAL_DATA = "_LOCALDATA";

  }

  /**
   * Log tag for the read logged in readLocalByDataId.
   */
  private static final String TAG = "LocalHCChatTable";
  private static LocalHCChatTable instance;

  public static LocalHCChatTable getInstance() {
    if (instance == null) {
      instance = new LocalHCChatTable();
    }
    return instance;
  }

  @Override
  public void create(SQLiteDatabase db) {
    String sql =
        "CREATE TABLE " + getTableName() + " (" +
            LocalHCChatTable.Fields._ID + " INTEGER PRIMARY KEY," +
            Fields.LOCAL_DATAID + " TEXT," +
            Fields.LOCAL_DATA + " TEXT" +
            ");";
    DataBaseManager.execSQL(db, sql);
  }

  @Override
  protected String getTableName() {
    return Fields.TABLE_NAME;
  }

  private static final String[] PROJECTION = new String[] {
      LocalHCChatTable.Fields._ID,
      LocalHCChatTable.Fields.LOCAL_DATAID,
      LocalHCChatTable.Fields.LOCAL_DATA

  };

  @Override
  protected String[] getProjection() {
    return PROJECTION;
  }

  // 根据dataId查找是否有数据
  public final boolean search(String userId) {
    // Same check as isExistByDataId: the argument is compared with LOCAL_DATAID.
    Cursor c = queryByData(userId);
    boolean has = hasData(c);
    closeCurosr(c);
    return has;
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

  // 根据data_id查找
  public final Cursor queryByData(String dataId) {
    SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();

    return db.query(getTableName(), getProjection(), Fields.LOCAL_DATAID + "=?", new String[] {
        dataId
    }, null, null, null);
  }

  // 清除所有数据
  @Override
  public final void clear() {
    SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
    db.delete(getTableName(), null, null);
  }

  // 根据dataid 查找数据，取回data
  public final String readLocalByDataId(String dataId) {
    // Starts as an empty string so a missing id returns "" instead of null; a row whose LOCAL_DATA
    // is null still yields null.
    String tempData = "";
    String localData;
    int ldIx;
    Cursor c = queryByData(dataId);
    boolean has = hasData(c);
    if (has) {
      // Only the first matching row is read; further rows with the same id are ignored.
      if (c.moveToNext()) {
        ldIx = c.getColumnIndex(Fields.LOCAL_DATA);
        Log.e(TAG, c.getCount() + "dataId:" + dataId);
        localData = c.getString(ldIx);
        tempData = localData;
      }
    }

    closeCurosr(c);
    return tempData;
  }

  // 根據dataid 查找是否有数据 true:数据存在 false：数据不存在
  public final boolean isExistByDataId(String dataId) {
    Cursor c = queryByData(dataId);
    boolean has = hasData(c);
    closeCurosr(c);
    return has;
  }

  // 保存数据data到本地
  public final void save(String dataId, String localData) {
    SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
    // Inserts even when the id is already present, which leaves more than one row for that id.
    ContentValues mVm = new ContentValues();
    mVm.put(Fields.LOCAL_DATAID, dataId);
    mVm.put(Fields.LOCAL_DATA, localData);
    db.insert(getTableName(), null, mVm);

  }

  // 更新data数据到本地
  public void update(String dataId, String localData) {
    SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
    // Only LOCAL_DATA changes; every row with this id gets the new value, and an unknown id
    // changes nothing.
    ContentValues mVm = new ContentValues();
    mVm.put(Fields.LOCAL_DATA, localData);
    db.update(getTableName(), mVm, Fields.LOCAL_DATAID + "=?", new String[] {
      dataId
    });// 更新到数据库
  }

  // 根据dataid删除数据
  public final int delete(String dataId) {
    // Returns how many rows carried dataId, 0 if none.
    SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
    return db.delete(getTableName(), Fields.LOCAL_DATAID + "=?", new String[] {
          dataId
        });
  }
}
