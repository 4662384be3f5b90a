/*
 * Stores blood-oxygen readings in one SQLite table and maps its rows to and from LocalBloodOxygen
 * objects. Each method gets the database from DataBaseManager on every call, so the class holds no
 * state beyond its lazily created singleton. Rows are added by save, changed in place by the
 * update methods, and removed by delete or clear. The update methods and delete pick rows by the
 * LOCALMYID column, which acts as the record key for callers, while _ID is only the SQLite row
 * key. The list readers run one of the query overloads, walk the cursor copying columns by name
 * into new objects, then close it with closeCurosr.
 */
package com.solmeza.healthe100.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.solmeza.healthe100.utils.DateTimeFormatter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地血氧数据表
 *
 */
public class LocalBloodOxygenTable extends AbstractTable {

    /**
     * Column names for the table; _ID comes from BaseColumns and is declared INTEGER PRIMARY KEY
     * in create, so SQLite fills it on insert.
     */
    public static final class Fields implements BaseColumns {
        public static final String TABLE_NAME = "_LocalBloodOxygenTable";
        public static final String LOCALSERVICENO = "_LOCALSERVICENO";
        public static final String LOCALUSERSEQ = "_LOCALUSERSEQ";
        public static final String LOCALSENDWAY = "_LOCALSENDWAY";
        public static final String LOCALSPO2 = "_LOCALSPO2";
        public static final String LOCALPR = "_LOCALPR";
        public static final String LOCALMYID = "_LOCALMYID";
        public static final String LOCALSENDSTATU = "_LOCALSENDSTATU";
        public static final String LOCALIFEXCEPTION = "_LOCALIFEXCEPTION";
        public static final String LOCALDIAGNOSIS = "_LOCALDIAGNOSIS";
        public static final String LOCALPROPOSE = "_LOCALPROPOSE";
        public static final String LOCALDATAID = "_LOCALDATAID";
        public static final String LOCALREVICEW = "_LOCALREVICEW";
        public static final String LOCALPID = "_LOCALPID";
    }

    private static LocalBloodOxygenTable instance;

    public static LocalBloodOxygenTable getInstance() {
        // Creates the instance on the first call and returns that same object on every later call.
        if (instance == null) {
            instance = new LocalBloodOxygenTable();
        }
        return instance;
    }

    @Override
    public void create(SQLiteDatabase db) {
        // Column order here differs from PROJECTION. That does not matter to readers that look
        // columns up by name, but user() reads by position. SpO2 and pulse are stored as TEXT, so
        // getRecordsByDate has to parse them before comparing.
        final String sql = "CREATE TABLE " + getTableName() + " ("
                + Fields._ID + " INTEGER PRIMARY KEY,"
                + Fields.LOCALSERVICENO + " TEXT,"
                + Fields.LOCALUSERSEQ + " INTEGER,"
                + Fields.LOCALSENDWAY + " TEXT,"
                + Fields.LOCALSPO2 + " TEXT,"
                + Fields.LOCALPR + " TEXT,"
                + Fields.LOCALMYID + " TEXT,"
                + Fields.LOCALIFEXCEPTION + " TEXT,"
                + Fields.LOCALDIAGNOSIS + " TEXT,"
                + Fields.LOCALREVICEW + " TEXT,"
                + Fields.LOCALDATAID + " TEXT,"
                + Fields.LOCALPID + " TEXT,"
                + Fields.LOCALPROPOSE + " TEXT,"
                + Fields.LOCALSENDSTATU + " INTEGER"
                + ");";
        DataBaseManager.execSQL(db, sql);
    }

    @Override
    protected String getTableName() {
        return Fields.TABLE_NAME;
    }

    /**
     * Column list for every query. Index 1 is LOCALSERVICENO, which user() reads by position, so
     * moving entries changes what user() compares.
     */
    private static final String[] PROJECTION = {Fields._ID,
            Fields.LOCALSERVICENO,
            Fields.LOCALUSERSEQ,
            Fields.LOCALSENDWAY,
            Fields.LOCALSPO2,
            Fields.LOCALPR,
            Fields.LOCALSENDSTATU,
            Fields.LOCALMYID,
            Fields.LOCALPID,
            Fields.LOCALIFEXCEPTION,
            Fields.LOCALDIAGNOSIS,
            Fields.LOCALPROPOSE,
            Fields.LOCALDATAID,
            Fields.LOCALREVICEW};

    @Override
    protected String[] getProjection() {
        return PROJECTION;
    }

    /**
     * Returns every row with no filter or ordering; the caller owns the returned cursor and must
     * close it.
     */
    public final Cursor query() {
        SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
        return db.query(getTableName(), getProjection(), null, null, null,
                null, null);
    }

    /**
     * Matches pid against the LOCALSERVICENO column, not LOCALPID; search, getRecordsByDate and
     * user go through this overload.
     */
    public final Cursor query(String pid) {
        SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
        return db.query(getTableName(), getProjection(), Fields.LOCALSERVICENO + "=?",
                new String[]{pid}, null, null, null);
    }

    /**
     * Filters on both service number and user sequence and orders by _ID descending, so the most
     * recently inserted rows come first; userSeq is bound as a string against the INTEGER column.
     */
    public final Cursor query(String serviceNO, String userSeq) {
        SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
        return db.query(getTableName(), getProjection(), Fields.LOCALSERVICENO
                + "=? and " + Fields.LOCALUSERSEQ + "=?", new String[]{
                serviceNO, userSeq}, null, null, Fields._ID + " DESC ");
    }

    /**
     * 判断数据库中是否有数据
     *
     * @return true or false
     */
    public final boolean hasData() {
        // Counts all rows only to test for emptiness; the cursor is closed here rather than handed
        // back.
        boolean has = Boolean.FALSE;
        Cursor c = query();
        if (c != null) {
            if (c.getCount() > 0)
                has = Boolean.TRUE;
            c.close();
        }

        return has;
    }

    /**
     * 根据服务号判断是否有数据
     *
     * @param localServiceNo 服务号码
     * @return true or false
     */
    public final boolean search(String localServiceNo) {
        // hasData(Cursor) comes from the base class.
        Cursor c = query(localServiceNo);
        boolean has = hasData(c);
        // The cursor is released whether or not a row matched.
        closeCurosr(c);
        return has;
    }

    /**
     * 清除表数据
     */
    @Override
    public final void clear() {
        SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
        // A null where clause deletes every row but leaves the table and its schema in place.
        db.delete(getTableName(), null, null);
    }

    /**
     * 读取指定服务号和被测人的血氧数据。
     *
     * @param serviceNO 服务号码
     * @param userSeq   用户id
     * @return LocalBloodOxygen集合
     */
    public final List<LocalBloodOxygen> readLocalBloodOxygen(String serviceNO,
                                                      String userSeq) {
        // Returns a list in every case, empty when nothing matches, never null.
        List<LocalBloodOxygen> records = new ArrayList<LocalBloodOxygen>();
        Cursor c = query(serviceNO, userSeq);
        if (hasData(c)) {

            // Column indexes are looked up once, before the loop, and reused for every row.
            int lsoIx = c.getColumnIndex(Fields.LOCALSERVICENO);// 服务号
            int luqIx = c.getColumnIndex(Fields.LOCALUSERSEQ);// 被测人
            int lsyIx = c.getColumnIndex(Fields.LOCALSENDWAY);// 发送方式
            int ls2Ix = c.getColumnIndex(Fields.LOCALSPO2); // 血氧数据
            int lprIx = c.getColumnIndex(Fields.LOCALPR); // 脉率
            int ldIx = c.getColumnIndex(Fields.LOCALMYID); // 我的id
            int lsuIx = c.getColumnIndex(Fields.LOCALSENDSTATU); // 发送状态
            int lieIx = c.getColumnIndex(Fields.LOCALIFEXCEPTION); // 是否异常
            int ldsIx = c.getColumnIndex(Fields.LOCALDIAGNOSIS); // 诊断
            int lpsIx = c.getColumnIndex(Fields.LOCALPROPOSE); // 建议
            int reviewIx = c.getColumnIndex(Fields.LOCALREVICEW); // 评价
            int dataIdIx = c.getColumnIndex(Fields.LOCALDATAID); // 数据的id
            // Rows are visited in the _ID-descending order set by query(serviceNO, userSeq).
            c.moveToFirst();

            while (!c.isAfterLast()) {
                String localServiceNo = c.getString(lsoIx);
                int localUserSeq = c.getInt(luqIx);
                String localSendWay = c.getString(lsyIx);
                String localSpo2 = c.getString(ls2Ix);
                String localPr = c.getString(lprIx);
                String localMyid = c.getString(ldIx);
                int localSendStatu = c.getInt(lsuIx);
                String localifException = c.getString(lieIx);
                String localdiagnosis = c.getString(ldsIx);
                String localpropose = c.getString(lpsIx);
                String localreview = c.getString(reviewIx);
                String localdataId = c.getString(dataIdIx);
                LocalBloodOxygen msg = new LocalBloodOxygen();
                msg.setServiceNo(localServiceNo);
                msg.setUserSeq(localUserSeq);
                msg.setSendWay(localSendWay);
                msg.setSpo2(localSpo2);
                msg.setPr(localPr);
                msg.setId(localMyid);
                // The stored integer is narrowed to byte, so a value such as 300 would come back
                // as 44; values written by save fit, because they started as a byte.
                msg.setSendStatus((byte) localSendStatu);
                msg.setIfException(localifException);
                msg.setDiagnosis(localdiagnosis);
                msg.setPropose(localpropose);
                msg.setReviewString(localreview);
                msg.setDataId(localdataId);

                records.add(msg);
                // Advancing before the next isAfterLast check is what ends the loop after the last
                // row.
                c.moveToNext();
            }
        }
        // Closed on both paths, including when hasData reported no rows.
        closeCurosr(c);
        return records;
    }

    /**
     * 根据条件筛选数据
     *
     * @param pid       服务号
     * @param userSeq   被测人序号
     * @param startDate 查询开始时间
     * @param endDate   查询结束时间
     * @param exceState 筛选异常状态
     * @param tabState  状态标识血氧/脉率
     * @return 返回筛选后集合
     */
    public final List<LocalBloodOxygen> getRecordsByDate(String pid,
                                                  int userSeq, long startDate, long endDate,
                                                  String exceState, int tabState) {
        List<LocalBloodOxygen> records = new ArrayList<LocalBloodOxygen>();
        // Only the service number is filtered in SQL, with no ORDER BY. User sequence, date and
        // exception state are checked row by row below, so results keep the order SQLite returns.
        Cursor c = query(pid);
        if (hasData(c)) {
            int lsoIx = c.getColumnIndex(Fields.LOCALSERVICENO); // 本地服务号
            int luqIx = c.getColumnIndex(Fields.LOCALUSERSEQ); // 本地用户id
            int lsyIx = c.getColumnIndex(Fields.LOCALSENDWAY); // 本地发送方式
            int lhhIx = c.getColumnIndex(Fields.LOCALSPO2); // 本地血氧数据
            int llwIx = c.getColumnIndex(Fields.LOCALPR); // 本地脉率
            int ldIx = c.getColumnIndex(Fields.LOCALMYID); // 本地发布消息id
            int lsuIx = c.getColumnIndex(Fields.LOCALSENDSTATU); // 本地发送状态
            int lieIx = c.getColumnIndex(Fields.LOCALIFEXCEPTION); // 本地是否异常
            int ldsIx = c.getColumnIndex(Fields.LOCALDIAGNOSIS); // 诊断
            int proposeIx = c.getColumnIndex(Fields.LOCALPROPOSE); // 建议
            int reviewIx = c.getColumnIndex(Fields.LOCALREVICEW); // 评价
            int dataIdIx = c.getColumnIndex(Fields.LOCALDATAID); // 数据的id
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String localServiceNo = c.getString(lsoIx);
                int localUserSeq = c.getInt(luqIx);
                String localSendWay = c.getString(lsyIx);
                String localSpo2 = c.getString(lhhIx);
                String localPr = c.getString(llwIx);
                String localMyid = c.getString(ldIx);
                int localSendStatu = c.getInt(lsuIx);
                String localifException = c.getString(lieIx);
                String localdiagnosis = c.getString(ldsIx);
                String localpropose = c.getString(proposeIx);
                String localreview = c.getString(reviewIx);
                String localdataId = c.getString(dataIdIx);
                // Rows under the same service number but with a different user sequence are
                // dropped here.
                if (localUserSeq == userSeq) {
                    // LOCALMYID also serves as the measurement time: it is parsed with
                    // SQL_DATA_TIME_FORMAT and turned into epoch milliseconds.
                    long time = 0l;
                    try {
                        time = DateTimeFormatter.SQL_DATA_TIME_FORMAT.parse(
                                localMyid).getTime();
                    } catch (ParseException e) {
                        // After a parse failure time stays 0, so the row survives only when the
                        // range covers 0. With startDate 0 it is kept; with any positive startDate
                        // it drops out.
                        e.printStackTrace();
                    }
                    // Both ends are inclusive, so a reading taken exactly at endDate is kept.
                    if (time >= startDate && time <= endDate) {
                        boolean skip = false;
                        // tabState 0 filters on the stored exception flag string. exceState 2
                        // keeps every row; any other value must equal the flag exactly, e.g. 1
                        // keeps only rows whose flag is 1.
                        if (tabState == 0) {
                            // "2" 表示不按异常状态筛选
                            skip = !"2".equals(exceState)
                                    && !localifException.equals(exceState);
                        } else {
                            switch (tabState) {
                                // SpO2 threshold is 95. With exceState 1, a reading of 96.5 is
                                // skipped and 93 kept; with 0 it is the reverse; any other
                                // exceState skips nothing. A non-numeric value throws
                                // NumberFormatException.
                                case 1:
                                    // "1" 只保留异常血氧，"0" 只保留正常血氧
                                    if ("1".equals(exceState)
                                            ? Double.parseDouble(localSpo2) >= 95.0
                                            : "0".equals(exceState)
                                            && Double.parseDouble(localSpo2) < 95.0) {
                                        skip = true;
                                    }
                                    break;
                                // Pulse counts as normal from 60 to 100 inclusive. With exceState
                                // 1, a pulse of 72 is skipped and 110 kept; with 0, 72 is kept
                                // while 55 and 110 are skipped.
                                case 2:
                                    // "1" 只保留异常脉率，"0" 只保留正常脉率
                                    if ("1".equals(exceState)
                                            ? Double.parseDouble(localPr) >= 60.0
                                            && Double.parseDouble(localPr) <= 100.0
                                            : "0".equals(exceState)
                                            && (Double.parseDouble(localPr) < 60.0
                                            || Double.parseDouble(localPr) > 100.0)) {
                                        skip = true;
                                    }
                                    break;
                                // Any other tabState, e.g. 3, applies no exception filter, so only
                                // the user and date checks decide.
                                default:
                                    break;
                            }
                        }
                        // Kept rows are copied field by field, the same way as in
                        // readLocalBloodOxygen.
                        if (!skip) {
                            LocalBloodOxygen msg = new LocalBloodOxygen();
                            msg.setServiceNo(localServiceNo);
                            msg.setUserSeq(localUserSeq);
                            msg.setSendWay(localSendWay);
                            msg.setSpo2(localSpo2);
                            msg.setPr(localPr);
                            msg.setId(localMyid);
                            msg.setSendStatus((byte) localSendStatu);
                            msg.setIfException(localifException);
                            msg.setDiagnosis(localdiagnosis);
                            msg.setPropose(localpropose);
                            msg.setReviewString(localreview);
                            msg.setDataId(localdataId);
                            records.add(msg);
                        }
                    }
                }
                c.moveToNext();
            }
        }
        closeCurosr(c);
        return records;
    }

    /**
     * 更新建议、评价和数据id
     */
    public void updateProposeDo(String propose, String myId, String review,
                                String dataId) {

        // Changes only review, data id and propose, on every row whose LOCALMYID equals myId;
        // other columns keep their values, and nothing is inserted when no row matches.
        SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
        ContentValues mVm = new ContentValues();
        mVm.put(LocalBloodOxygenTable.Fields.LOCALREVICEW, review);
        mVm.put(LocalBloodOxygenTable.Fields.LOCALDATAID, dataId);
        mVm.put(LocalBloodOxygenTable.Fields.LOCALPROPOSE, propose);
        db.update(getTableName(), mVm, LocalBloodOxygenTable.Fields.LOCALMYID
                + "=?", new String[]{myId});
    }

    /**
     * 跟新表数据
     *
     * @param msg 对象
     * @param pid 数据ID
     */
    public void updateState(LocalBloodOxygen msg, String pid) {
        // Overwrites every column except propose and _ID with values from msg, matched by
        // msg.getId(); LOCALPID takes the pid argument, and LOCALMYID is rewritten with the same
        // id it was matched on.
        SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
        ContentValues mVm = new ContentValues();
        mVm.put(LocalBloodOxygenTable.Fields.LOCALSERVICENO,
                msg.getServiceNo());
        mVm.put(LocalBloodOxygenTable.Fields.LOCALUSERSEQ,
                msg.getUserSeq());
        mVm.put(LocalBloodOxygenTable.Fields.LOCALSENDWAY,
                msg.getSendWay());
        mVm.put(LocalBloodOxygenTable.Fields.LOCALSPO2,
                msg.getSpo2());
        mVm.put(LocalBloodOxygenTable.Fields.LOCALPR,
                msg.getPr());
        mVm.put(LocalBloodOxygenTable.Fields.LOCALPID, pid);
        mVm.put(LocalBloodOxygenTable.Fields.LOCALMYID, msg
                .getId());
        mVm.put(LocalBloodOxygenTable.Fields.LOCALSENDSTATU,
                msg.getSendStatus());
        mVm.put(LocalBloodOxygenTable.Fields.LOCALIFEXCEPTION,
                msg.getIfException());
        mVm.put(LocalBloodOxygenTable.Fields.LOCALDIAGNOSIS,
                msg.getDiagnosis());
        mVm.put(LocalBloodOxygenTable.Fields.LOCALREVICEW, msg
                .getReviewString());
        mVm.put(LocalBloodOxygenTable.Fields.LOCALDATAID, msg
                .getDataId());
        Log.i("LocalHeart", "localID=" + msg.getId());
        db.update(getTableName(), mVm,
                LocalBloodOxygenTable.Fields.LOCALMYID + "=?",
                new String[]{msg.getId()});
    }

    /**
     * 查看监测数据是否存在
     *
     * @param myId 监测数据ID
     * @return true or false
     */
    public final boolean isExists(String myId) {
        // True as soon as one row carries this id; moveToNext on a fresh cursor lands on the first
        // row.
        boolean retVal = false;
        SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
        Cursor cursor = db.query(getTableName(), getProjection(),
                Fields.LOCALMYID + "=?", new String[]{myId}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                retVal = true;
                cursor.close();
            }
        }
        return retVal;
    }

    /**
     * 插入测量数据
     *
     * @param msg LocalBloodOxygen对象
     * @param pid 新增数据ID
     */
    public final void save(LocalBloodOxygen msg, String pid) {
        // Inserts unconditionally without consulting isExists. Saving the same id twice stores two
        // rows, and the id-keyed updates and delete then affect both.
        SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
        ContentValues mVm = new ContentValues();
        mVm.put(LocalBloodOxygenTable.Fields.LOCALSERVICENO,
                msg.getServiceNo());
        mVm.put(LocalBloodOxygenTable.Fields.LOCALUSERSEQ,
                msg.getUserSeq());
        mVm.put(LocalBloodOxygenTable.Fields.LOCALSENDWAY,
                msg.getSendWay());
        mVm.put(LocalBloodOxygenTable.Fields.LOCALSPO2,
                msg.getSpo2());
        mVm.put(LocalBloodOxygenTable.Fields.LOCALPR,
                msg.getPr());
        mVm.put(LocalBloodOxygenTable.Fields.LOCALMYID, msg
                .getId());
        mVm.put(LocalBloodOxygenTable.Fields.LOCALPID, pid);
        // The byte status goes into the INTEGER column and is narrowed back to byte when read.
        mVm.put(LocalBloodOxygenTable.Fields.LOCALSENDSTATU,
                msg.getSendStatus());
        mVm.put(LocalBloodOxygenTable.Fields.LOCALIFEXCEPTION,
                msg.getIfException());
        mVm.put(LocalBloodOxygenTable.Fields.LOCALDIAGNOSIS,
                msg.getDiagnosis());
        mVm.put(LocalBloodOxygenTable.Fields.LOCALPROPOSE,
                msg.getPropose());
        mVm.put(LocalBloodOxygenTable.Fields.LOCALREVICEW,
                msg.getReviewString());
        mVm.put(LocalBloodOxygenTable.Fields.LOCALDATAID,
                msg.getDataId());
        // The row id or -1 that insert returns is not passed back to the caller.
        db.insert(getTableName(), null, mVm);
    }

    /**
     * Sets only the send status, on every row matching myId.
     */
    public void updateState(byte status, String myId) {
        SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
        ContentValues mVm = new ContentValues();
        mVm.put(LocalBloodOxygenTable.Fields.LOCALSENDSTATU, status);
        db.update(getTableName(), mVm,
                LocalBloodOxygenTable.Fields.LOCALMYID + "=?",
                new String[]{myId});
    }

    /**
     * Rewrites only the review column, keyed by msg.getId(); no other field of msg is written.
     */
    public void updateReviewString(LocalBloodOxygen msg) {
        SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
        ContentValues mVm = new ContentValues();
        mVm.put(LocalBloodOxygenTable.Fields.LOCALREVICEW, msg
                .getReviewString());
        db.update(getTableName(), mVm,
                LocalBloodOxygenTable.Fields.LOCALMYID + "=?",
                new String[]{msg.getId()});
    }

    /**
     * Writes only the propose column, on every row matching myId.
     */
    public void updatePropose(String propose, String myId) {
        SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
        ContentValues mVm = new ContentValues();
        mVm.put(LocalBloodOxygenTable.Fields.LOCALPROPOSE, propose);
        db.update(getTableName(), mVm,
                LocalBloodOxygenTable.Fields.LOCALMYID + "=?",
                new String[]{myId});
    }

    /**
     * Returns whether the last row for this service number has a column 1 equal to username.
     * Because the query already filters on that column, any non-empty result gives true. A null
     * column 1 throws NullPointerException.
     */
    public boolean user(String username) {
        boolean islocal = false;
        String user = null;
        Cursor cur = query(username);
        while (cur.moveToNext()) {
            user = cur.getString(1);
            if (user.equals(username)) {
                islocal = true;
            } else {
                islocal = false;
            }
        }
        // The cursor is closed after the loop; when no row was read the result stays false.
        closeCurosr(cur);
        return islocal;

    }

    /**
     * 根据发布id删除指定的数据
     *
     * @param msg 血氧数据对象.
     */
    public final int delete(LocalBloodOxygen msg) {
        // Returns the number of rows removed: 0 when no row has msg's id, more than one if the
        // same id was saved repeatedly.
        SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
        return db.delete(getTableName(),
                LocalBloodOxygenTable.Fields.LOCALMYID + "=?",
                new String[]{msg.getId()});
    }

    /**
     * 根据发布id查找对应的数据
     *
     * @param myId 信息发布的时候的唯一ID.
     */
    public final LocalBloodOxygen getBOById(String myId) {
        // Returns null when there is no match, and the cursor stays open when there is no
        // match.
        LocalBloodOxygen record = null;
        SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
        Cursor cursor = db.query(getTableName(), getProjection(),
                Fields.LOCALMYID + "=?", new String[]{myId}, null, null, null);
        if (cursor != null) {
            // Only the first matching row is read; any further rows with the same id are ignored.
            if (cursor.moveToNext()) {
                record = new LocalBloodOxygen();
                // Each column index is looked up by name at the point of use, so this method does
                // not depend on PROJECTION order.
                record.setServiceNo(cursor.getString(cursor
                        .getColumnIndex(Fields.LOCALSERVICENO)));
                record.setUserSeq(cursor.getInt(cursor
                        .getColumnIndex(Fields.LOCALUSERSEQ)));
                record.setSendWay(cursor.getString(cursor
                        .getColumnIndex(Fields.LOCALSENDWAY)));
                record.setSpo2(cursor.getString(cursor
                        .getColumnIndex(Fields.LOCALSPO2)));
                record.setPr(cursor.getString(cursor
                        .getColumnIndex(Fields.LOCALPR)));
                record.setId(cursor.getString(cursor
                        .getColumnIndex(Fields.LOCALMYID)));
                record.setSendStatus((byte) cursor.getInt(cursor
                        .getColumnIndex(Fields.LOCALSENDSTATU)));
                record.setIfException(cursor.getString(cursor
                        .getColumnIndex(Fields.LOCALIFEXCEPTION)));
                record.setDiagnosis(cursor.getString(cursor
                        .getColumnIndex(Fields.LOCALDIAGNOSIS)));
                record.setPropose(cursor.getString(cursor
                        .getColumnIndex(Fields.LOCALPROPOSE)));
                record.setReviewString(cursor.getString(cursor
                        .getColumnIndex(Fields.LOCALREVICEW)));
                record.setDataId(cursor.getString(cursor
                        .getColumnIndex(Fields.LOCALDATAID)));
                cursor.close();
            }
        }
        return record;
    }
}
