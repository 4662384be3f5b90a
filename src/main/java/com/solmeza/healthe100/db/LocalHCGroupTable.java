/*
 * Holds string payloads keyed by a data id in a SQLite table separate from LocalHCChatTable, with
 * the same two TEXT columns and the same methods. Because save() always inserts and update() only
 * touches existing rows, isExistByDataId() or search() is what lets a caller choose between them
 * without creating duplicate ids. readLocalByDataId() gives back the first matching payload, or ""
 * when the id is absent. One lazily built shared instance serves all callers, and each method
 * takes a fresh handle from DataBaseManager.
 */
package com.solmeza.healthe100.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

public class LocalHCGroupTable extends AbstractTable {

  public static final class Fields implements BaseColumns {
    public static final String TABLE_NAME = "_LocalHCGroupTable";
    public static final String LOCAL_DATAID = "_LOCALDATAID";
    public static final String LOCAL_DATA = "_LOCALDATA";

  }

  /**
   * Tag for the Log.e call in readLocalByDataId.
   */
  private static final String TAG = "LocalHCGroupTable";
  private static LocalHCGroupTable instance;

  /**
   * First call creates the instance; later calls return it.
   */
  public static LocalHCGroupTable getInstance() {
    if (instance == null) {
      instance = new LocalHCGroupTable();
    }
    return instance;
  }

  @Override
  public void create(SQLiteDatabase db) {
    String sql =
        "CREATE TABLE " + getTableName() + " (" +
            LocalHCGroupTable.Fields._ID + " INTEGER PRIMARY KEY," +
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
      LocalHCGroupTable.Fields._ID,
      LocalHCGroupTable.Fields.LOCAL_DATAID,
      LocalHCGroupTable.Fields.LOCAL_DATA

  };

  @Override
  protected String[] getProjection() {
    return PROJECTION;
  }

  // 根据dataId查找是否有数据
  public final boolean search(String userId) {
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

    return db.query(getTableName(), getProjection(), LocalHCGroupTable.Fields.LOCAL_DATAID + "=?", new String[] {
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
    // Default "" is returned when no row matches; a stored null payload comes back as null.
    String tempData = "";
    String localData;
    int ldIx;
    Cursor c = queryByData(dataId);
    boolean has = hasData(c);
    if (has) {
      // Reads just the first matching row, so if save() ran twice for one id only one payload is
      // returned.
      if (c.moveToNext()) {
        ldIx = c.getColumnIndex(LocalHCGroupTable.Fields.LOCAL_DATA);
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
    ContentValues mVm = new ContentValues();
    // A new row per call, whether or not dataId already exists.
    mVm.put(LocalHCGroupTable.Fields.LOCAL_DATAID, dataId);
    mVm.put(LocalHCGroupTable.Fields.LOCAL_DATA, localData);
    db.insert(getTableName(), null, mVm);

  }

  // 更新data数据到本地
  public void update(String dataId, String localData) {
    SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
    ContentValues mVm = new ContentValues();
    // Replaces LOCAL_DATA on all rows with this id; with no matching row nothing is stored.
    mVm.put(Fields.LOCAL_DATA, localData);
    db.update(getTableName(), mVm, Fields.LOCAL_DATAID + "=?", new String[] {
      dataId
    });// 更新到数据库
  }

  // 根据dataid删除数据
  public final int delete(String dataId) {
    // Returns the number of rows deleted for dataId.
    SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
    return db.delete(getTableName(), LocalHCGroupTable.Fields.LOCAL_DATAID + "=?", new String[] {
          dataId
        });
  }

}
