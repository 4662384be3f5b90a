/*
 * Keeps cholesterol readings (LocalChol) in a SQLite table through DataBaseManager, reached via a
 * lazily created shared instance. save inserts a reading together with a pid value, and
 * updateState rewrites a whole row. updateReviewString and updateStateAndPropose change only a few
 * columns, and all these updates, like delete, find rows by LOCALMYID. The read methods fetch rows
 * by LOCALSERVICENO and copy them into new LocalChol objects, optionally narrowing by user
 * sequence, by a time window parsed from LOCALMYID, and by whether the value lies in 3.0–5.2.
 * create must have built the table before any call.
 */
package com.solmeza.healthe100.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class LocalCholTable extends AbstractTable{

    /**
     * Set on the first getInstance call and shared afterwards.
     */
    private static LocalCholTable instance;


    /**
     * Positions in this array fix cursor column indexes; user reads position 1, which is
     * LOCALSERVICENO. LOCALPID is projected, but none of the read methods copy it into LocalChol.
     */
    private static final String[] PROJECTION = {
	    Fields._ID,
            Fields.LOCALSERVICENO,
            Fields.LOCALUSERSEQ,
            Fields.LOCALSENDWAY,
            Fields.LOCALCHOL,
            Fields.LOCALINPUTPERIOD,
            Fields.LOCALSENDSTATU,
            Fields.LOCALMYID,
            Fields.LOCALPID,
            Fields.LOCALIFEXCEPTION,
            Fields.LOCALDIAGNOSIS,
            Fields.LOCALPROPOSE,
            Fields.LOCALDATAID,
            Fields.LOCALREVICEW
    };

    public static LocalCholTable getInstance() {
	if (instance == null) {
	    instance = new LocalCholTable();
	}
	return instance;
    }

    public static final class Fields implements BaseColumns {

	public static final String TABLE_NAME = "_LocalCholTable";
        public static final String LOCALSERVICENO = "_LOCALSERVICENO";
        public static final String LOCALUSERSEQ = "_LOCALUSERSEQ";
	public static final String LOCALSENDWAY = "_LOCALSENDWAY";
	public static final String LOCALCHOL = "_LOCALCHOL";
	public static final String LOCALINPUTPERIOD = "_LOCALINPUTPERIOD";
	public static final String LOCALMYID = "_LOCALMYID";
	public static final String LOCALPID = "_LOCALPID";
	public static final String LOCALSENDSTATU = "_LOCALSENDSTATU";
        public static final String LOCALIFEXCEPTION = "_LOCALIFEXCEPTION";
	public static final String LOCALDIAGNOSIS = "_LOCALDIAGNOSIS";
	public static final String LOCALPROPOSE = "_LOCALPROPOSE";
        public static final String LOCALREVICEW = "_LOCALREVICEW";
	public static final String LOCALDATAID = "_LOCALDATAID";
    }

    @Override
    public void create(SQLiteDatabase db) {
	// The column order here differs from PROJECTION. This is harmless because queries name their
	// columns and the read loops look indexes up by name.
	final String sql = "CREATE TABLE " + getTableName() + " ("
                + Fields._ID + " INTEGER PRIMARY KEY,"
                + Fields.LOCALSERVICENO + " TEXT,"
		+ Fields.LOCALUSERSEQ + " INTEGER,"
                + Fields.LOCALSENDWAY + " TEXT,"
                + Fields.LOCALCHOL + " TEXT,"
                + Fields.LOCALINPUTPERIOD + " TEXT,"
                + Fields.LOCALMYID + " TEXT,"
                + Fields.LOCALIFEXCEPTION + " TEXT,"
                + Fields.LOCALDIAGNOSIS + " TEXT,"
                + Fields.LOCALPID + " TEXT,"
                + Fields.LOCALPROPOSE + " TEXT,"
                + Fields.LOCALREVICEW + " TEXT,"
		+ Fields.LOCALDATAID + " TEXT,"
                + Fields.LOCALSENDSTATU + " INTEGER"
                + ");";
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
     * 获取表中所有数据的游标.
     */
    public final Cursor query() {
	final SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
	return db.query(getTableName(), getProjection(), null, null, null, null, null);
    }
    
    /**
     * 获取指定id的查询游标.
     * 
     * @param pid
     */
    public final Cursor query(String pid) {
	final SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
	// Matches pid against LOCALSERVICENO, not LOCALPID, so every read list in this class is scoped
	// by service number.
	return db.query(getTableName(), getProjection(), Fields.LOCALSERVICENO + "=?",
		new String[] { pid }, null,null, null);
    }
    
    /**
     * 判断是否有数据.
     * 
     * @return true：指定表中有数据
     */
    public final boolean hasData() {
	// Loads every row only to count them; the result just says whether that count is above zero.
	boolean retVal = Boolean.FALSE;
	final Cursor cursor = query();
	if (cursor != null) {
	    if (cursor.getCount() > 0) {
		retVal = Boolean.TRUE;
	    }
	    cursor.close();
	}
	return retVal;
    }
    
    /**
     * 判断指定id的数据是否存在.
     * 
     * @param localServiceNo
     * @return true:指定id的数据存在
     */
    public final boolean search(String localServiceNo) {
	// Delegates the row check to the inherited hasData(Cursor) and closes the cursor before
	// returning.
	final Cursor cursor = query(localServiceNo);
	boolean has = hasData(cursor);
	closeCurosr(cursor);
	return has;
    }
    
    /**
     * 清空指定表中的所有数据.
     */
    @Override
    public final void clear() {
	final SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
	db.delete(getTableName(), null, null);
    }

    /**
     * Returns readings for one service number and userSeq whose time lies between starttime and
     * endTime, further narrowed by ifException. Both bounds are epoch milliseconds and are
     * compared with the time parsed from LOCALMYID.
     */
    public final List<LocalChol> readLocalDateChol(String pid,final int userSeq,long starttime,long endTime,String ifException) {

	final List<LocalChol> records = new ArrayList<LocalChol>();
	final Cursor subCursor = query(pid);
	if (hasData(subCursor)) {
	    final int lsoIx = subCursor.getColumnIndex(Fields.LOCALSERVICENO);
	    final int luqIx = subCursor.getColumnIndex(Fields.LOCALUSERSEQ);
	    final int lsyIx = subCursor.getColumnIndex(Fields.LOCALSENDWAY);
	    final int lclIx = subCursor.getColumnIndex(Fields.LOCALCHOL);
	    final int lidIx = subCursor.getColumnIndex(Fields.LOCALINPUTPERIOD);
	    final int ldIx = subCursor.getColumnIndex(Fields.LOCALMYID);
	    final int lsuIx = subCursor.getColumnIndex(Fields.LOCALSENDSTATU);
            final int lieIx = subCursor.getColumnIndex(Fields.LOCALIFEXCEPTION);
            final int ldsIx = subCursor.getColumnIndex(Fields.LOCALDIAGNOSIS);
            final int proposeIx = subCursor.getColumnIndex(Fields.LOCALPROPOSE);
            final int reviewIx = subCursor.getColumnIndex(Fields.LOCALREVICEW);
	    final int dataIdIx = subCursor.getColumnIndex(Fields.LOCALDATAID);

	    // The loop below looks up the LOCALMYID and LOCALCHOL indexes again by name, which gives
	    // the same positions as ldIx and lclIx.
	    subCursor.moveToFirst();
	    while (!subCursor.isAfterLast()) {
		try {
		    String localServiceNo;
		    int localUserSeq;
		    String localSendWay;
		    String localChol;
		    String localInputPeriod;
		    String localMyid;
		    int localSendStatu;
		    String localifException;
		    String localdiagnosis;
		    String localpropose;
		    String localreview;
		    String localdataId;
		    
		    // LOCALMYID holds the reading time in URL-encoded UTF-8 form; URLDecoder turns "+"
		    // into a space and "%3A" into a colon before parsing.
		    String mLocation = subCursor.getString(subCursor
			    .getColumnIndex(Fields.LOCALMYID));
		    String measurementTime = URLDecoder.decode(mLocation,
			    "utf-8");
		    // Parsing uses the device's default time zone. A LOCALMYID that doesn't fit this
		    // pattern throws ParseException, which is caught below, so that row is skipped and the
		    // loop goes on.
		    SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//注意时间格式要与测量值一致
		    long time = sf.parse(measurementTime).getTime();
		    Log.e("CholTable", "starttime="+starttime+" time="+time+" endTime="+endTime);
		    // Both ends are inclusive: with starttime 1000 and endTime 2000, readings at 1000 and
		    // 2000 are kept and one at 2001 is not.
		    if (time>=starttime && time<=endTime) {

		    // LOCALCHOL is stored as text. A value that isn't a number throws
		    // NumberFormatException, which neither catch clause handles, so it leaves the method.
		    // Example: with ifException "0", 6.1 is kept and 4.0 dropped; with "1", 4.0 is kept; 3
		    // and 5.2 themselves count as inside the range.
		    double cholValue = Double.parseDouble(subCursor.getString(subCursor
				    .getColumnIndex(Fields.LOCALCHOL)));
		    // "0" keeps values outside 3.0-5.2, "1" keeps values inside it, anything else keeps all
		    if ("0".equals(ifException) ? !((cholValue >= 3) && (cholValue <= 5.2))
			    : !"1".equals(ifException) || !((cholValue < 3) || (cholValue > 5.2))) {
		    localServiceNo = subCursor.getString(lsoIx);
		    localUserSeq = subCursor.getInt(luqIx);
		    localSendWay = subCursor.getString(lsyIx);
		    localChol = subCursor.getString(lclIx);
		    localInputPeriod = subCursor.getString(lidIx);
		    localMyid = subCursor.getString(ldIx);
		    localSendStatu = subCursor.getInt(lsuIx);
		    localifException = subCursor.getString(lieIx);
		    localdiagnosis = subCursor.getString(ldsIx);
		    localpropose = subCursor.getString(proposeIx);
		    localreview = subCursor.getString(reviewIx);
		    localdataId = subCursor.getString(dataIdIx);
		    // userSeq is checked last, after the date and value filters, so rows for other users
		    // still go through date and value parsing.
		    if (localUserSeq == userSeq) {
			LocalChol msg = new LocalChol();

			msg.setServiceNo(localServiceNo);
			msg.setUserSeq(localUserSeq);
			msg.setSendWay(localSendWay);
			msg.setChol(localChol);
			msg.setInputPeriod(localInputPeriod);
			msg.setId(localMyid);
			// The status is narrowed to a byte, so a stored 200 comes back as -56; values 0–127
			// are unchanged.
			msg.setSendStatus((byte) localSendStatu);
			msg.setIfException(localifException);
			msg.setDiagnosis(localdiagnosis);
			msg.setPropose(localpropose);
                        msg.setReviewString(localreview);
			msg.setDataId(localdataId);

			records.add(msg);
		    }
		    }
		    }else{
			// Logged for each row outside the time window; such a row is not added.
			Log.e("CholTable", "starttime=conntinue");
                    }
		} catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
		} catch (ParseException e) {
		    e.printStackTrace();
		}

		// Sits after the try, so rows that fail decoding or date parsing still advance the cursor
		// instead of repeating forever.
		subCursor.moveToNext();
	    }
	} 
	closeCurosr(subCursor);
	return records;
    }
    
    /**
     * Same copying as above but without date or value filters: every row for the service number
     * whose LOCALUSERSEQ equals userSeq, in cursor order; empty when none match.
     */
    public final List<LocalChol> readLocalChol(String pid,int userSeq) {

	final List<LocalChol> records = new ArrayList<LocalChol>();
	final Cursor subCursor = query(pid);
	if (hasData(subCursor)) {
	    final int lsoIx = subCursor.getColumnIndex(Fields.LOCALSERVICENO);
	    final int luqIx = subCursor.getColumnIndex(Fields.LOCALUSERSEQ);
	    final int lsyIx = subCursor.getColumnIndex(Fields.LOCALSENDWAY);
	    final int lclIx = subCursor.getColumnIndex(Fields.LOCALCHOL);
	    final int lidIx = subCursor.getColumnIndex(Fields.LOCALINPUTPERIOD);
	    final int ldIx = subCursor.getColumnIndex(Fields.LOCALMYID);
	    final int lsuIx = subCursor.getColumnIndex(Fields.LOCALSENDSTATU);
            final int lieIx = subCursor.getColumnIndex(Fields.LOCALIFEXCEPTION);
            final int ldsIx = subCursor.getColumnIndex(Fields.LOCALDIAGNOSIS);
            final int proposeIx = subCursor.getColumnIndex(Fields.LOCALPROPOSE);
            final int reviewIx = subCursor.getColumnIndex(Fields.LOCALREVICEW);
	    final int dataIdIx = subCursor.getColumnIndex(Fields.LOCALDATAID);
		subCursor.moveToFirst();
		String localServiceNo;
                int localUserSeq;
		String localSendWay;
		String localChol;
		String localInputPeriod;
		String localMyid;
		int localSendStatu;
		String localifException;
		String localdiagnosis;
		String localpropose;
		String localreview;
		String localdataId;
		while (!subCursor.isAfterLast()) {
		    localServiceNo = subCursor.getString(lsoIx);
                    localUserSeq = subCursor.getInt(luqIx);
		    localSendWay = subCursor.getString(lsyIx);
		    localChol = subCursor.getString(lclIx);
		    localInputPeriod = subCursor.getString(lidIx);
		    localMyid = subCursor.getString(ldIx);
		    localSendStatu = subCursor.getInt(lsuIx);
		    localifException = subCursor.getString(lieIx);
		    localdiagnosis = subCursor.getString(ldsIx);
		    localpropose = subCursor.getString(proposeIx);
		    localreview = subCursor.getString(reviewIx);
		    localdataId = subCursor.getString(dataIdIx);
		    
		    if (localUserSeq==userSeq) {
			LocalChol msg = new LocalChol();
			
			msg.setServiceNo(localServiceNo);
			msg.setUserSeq(localUserSeq);
			msg.setSendWay(localSendWay);
			msg.setChol(localChol);
			msg.setInputPeriod(localInputPeriod);
			msg.setId(localMyid);
			msg.setSendStatus((byte) localSendStatu);
			msg.setIfException(localifException);
			msg.setDiagnosis(localdiagnosis);
			msg.setPropose(localpropose);
                        msg.setReviewString(localreview);
			msg.setDataId(localdataId);

			records.add(msg);
		    }

		    subCursor.moveToNext();
		}
		
	} 
	closeCurosr(subCursor);
	return records;
    }
    
    
    /**
     * Copies every row for the service number regardless of user sequence, time or value.
     */
    public final List<LocalChol> readLocalChol(String pid) {

	final List<LocalChol> records = new ArrayList<LocalChol>();
	final Cursor subCursor = query(pid);
	if (hasData(subCursor)) {
	    final int lsoIx = subCursor.getColumnIndex(Fields.LOCALSERVICENO);
	    final int luqIx = subCursor.getColumnIndex(Fields.LOCALUSERSEQ);
	    final int lsyIx = subCursor.getColumnIndex(Fields.LOCALSENDWAY);
	    final int lclIx = subCursor.getColumnIndex(Fields.LOCALCHOL);
	    final int lidIx = subCursor.getColumnIndex(Fields.LOCALINPUTPERIOD);
	    final int ldIx = subCursor.getColumnIndex(Fields.LOCALMYID);
	    final int lsuIx = subCursor.getColumnIndex(Fields.LOCALSENDSTATU);
            final int lieIx = subCursor.getColumnIndex(Fields.LOCALIFEXCEPTION);
            final int ldsIx = subCursor.getColumnIndex(Fields.LOCALDIAGNOSIS);
            final int proposeIx = subCursor.getColumnIndex(Fields.LOCALPROPOSE);
            final int reviewIx = subCursor.getColumnIndex(Fields.LOCALREVICEW);
	    final int dataIdIx = subCursor.getColumnIndex(Fields.LOCALDATAID);
		subCursor.moveToFirst();
		String localServiceNo;
                int localUserSeq;
		String localSendWay;
		String localChol;
		String localInputPeriod;
		String localMyid;
		int localSendStatu;
		String localifException;
		String localdiagnosis;
		String localpropose;
		String localreview;
		String localdataId;
		while (!subCursor.isAfterLast()) {
		    localServiceNo = subCursor.getString(lsoIx);
                    localUserSeq = subCursor.getInt(luqIx);
		    localSendWay = subCursor.getString(lsyIx);
		    localChol = subCursor.getString(lclIx);
		    localInputPeriod = subCursor.getString(lidIx);
		    localMyid = subCursor.getString(ldIx);
		    localSendStatu = subCursor.getInt(lsuIx);
		    localifException = subCursor.getString(lieIx);
		    localdiagnosis = subCursor.getString(ldsIx);
		    localpropose = subCursor.getString(proposeIx);
		    localreview = subCursor.getString(reviewIx);
		    localdataId = subCursor.getString(dataIdIx);
		    
			LocalChol msg = new LocalChol();
			
			msg.setServiceNo(localServiceNo);
			msg.setUserSeq(localUserSeq);
			msg.setSendWay(localSendWay);
			msg.setChol(localChol);
			msg.setInputPeriod(localInputPeriod);
			msg.setId(localMyid);
			msg.setSendStatus((byte) localSendStatu);
			msg.setIfException(localifException);
			msg.setDiagnosis(localdiagnosis);
			msg.setPropose(localpropose);
                        msg.setReviewString(localreview);
			msg.setDataId(localdataId);

			records.add(msg);

		    subCursor.moveToNext();
		}
		
	} 
	closeCurosr(subCursor);
	return records;
    }

    /**
     * Only LOCALREVICEW changes, on rows whose LOCALMYID equals the message id; the other columns
     * keep their stored values.
     */
    public void updateReviewString(final LocalChol msg) {
	final SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
	final ContentValues mVm = new ContentValues();
        mVm.put(Fields.LOCALREVICEW,msg.getReviewString());
	db.update(getTableName(), mVm, Fields.LOCALMYID + "=?", new String[]{msg.getId()});
    }

    /**
     * Writes send status, propose, review and data id together. Propose is put as is, while save
     * stores it through string concatenation, so a null propose is stored as NULL here but as the
     * text "null" there.
     */
    public void updateStateAndPropose(final LocalChol msg) {
	final SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
	final ContentValues mVm = new ContentValues();
	mVm.put(Fields.LOCALSENDSTATU, msg.getSendStatus());
	mVm.put(Fields.LOCALPROPOSE, msg.getPropose());
	mVm.put(Fields.LOCALREVICEW,msg.getReviewString());
	mVm.put(Fields.LOCALDATAID,msg.getDataId());
	db.update(getTableName(), mVm, Fields.LOCALMYID + "=?", new String[]{msg.getId()});
    }

    /**
     * Filters on LOCALMYID rather than LOCALSERVICENO and returns true as soon as one matching row
     * is found.
     */
    public final boolean isExists(final String myId) {
	boolean retVal = false;
	final SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
	Cursor cursor = null;
	cursor = db.query(getTableName(), getProjection(), Fields.LOCALMYID + "=?", new String[]{myId},
		null, null, null);
	if (cursor != null) {
	    if (cursor.moveToNext()) {
		retVal = true;
	    }
	    cursor.close();
	}
	return retVal;
    }

    /**
     * Rewrites every column, including LOCALPID from the argument, on rows matching LOCALMYID. No
     * row is inserted when none match; isExists and save cover that case.
     */
    public void updateState(final LocalChol msg,final String pid) {
	final SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
	final ContentValues mVm = new ContentValues();
	mVm.put(Fields.LOCALSERVICENO, msg.getServiceNo());
	mVm.put(Fields.LOCALUSERSEQ, msg.getUserSeq());
	mVm.put(Fields.LOCALSENDWAY, msg.getSendWay());
	mVm.put(Fields.LOCALCHOL, msg.getChol());
	mVm.put(Fields.LOCALINPUTPERIOD, msg.getInputPeriod());
	mVm.put(Fields.LOCALPID, pid);
	mVm.put(Fields.LOCALMYID, msg.getId());
	mVm.put(Fields.LOCALSENDSTATU, msg.getSendStatus());
	mVm.put(Fields.LOCALIFEXCEPTION, msg.getIfException());
	mVm.put(Fields.LOCALDIAGNOSIS, msg.getDiagnosis());
	mVm.put(Fields.LOCALPROPOSE, msg.getPropose());
        mVm.put(Fields.LOCALREVICEW,msg.getReviewString());
	mVm.put(Fields.LOCALDATAID,msg.getDataId());
	Log.i("LocalHeart", "localID=" + msg.getId());
	db.update(getTableName(), mVm, Fields.LOCALMYID + "=?", new String[]{msg.getId()});
    }

    /**
     * Inserts a new row on every call. LOCALMYID isn't unique, so saving the same reading twice
     * gives two rows, and later updates and delete act on both.
     */
    public final void save(final LocalChol msg,String pid) {
	final SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
	final ContentValues mVm = new ContentValues();
	mVm.put(Fields.LOCALSERVICENO, msg.getServiceNo());
	mVm.put(Fields.LOCALUSERSEQ, msg.getUserSeq());
	mVm.put(Fields.LOCALSENDWAY, msg.getSendWay());
	mVm.put(Fields.LOCALCHOL, msg.getChol());
	mVm.put(Fields.LOCALINPUTPERIOD, msg.getInputPeriod());
	mVm.put(Fields.LOCALMYID, msg.getId());
	mVm.put(Fields.LOCALPID, pid);
	mVm.put(Fields.LOCALSENDSTATU, msg.getSendStatus());
	mVm.put(Fields.LOCALIFEXCEPTION, msg.getIfException());
	mVm.put(Fields.LOCALDIAGNOSIS, msg.getDiagnosis());
	mVm.put(Fields.LOCALPROPOSE, msg.getPropose()+"");
        mVm.put(Fields.LOCALREVICEW,msg.getReviewString());
	mVm.put(Fields.LOCALDATAID,msg.getDataId());

	db.insert(getTableName(), null, mVm);
    }

    public boolean user(String username) {
	boolean isLocal = false;
	Cursor cur = query(username);
	// The query already keeps only rows whose LOCALSERVICENO equals username, and position 1 is
	// that column, so the result is true when any row exists for that value and false otherwise.
	while (cur.moveToNext()) {
	    String user = cur.getString(1);
	    if (user.equals(username)) {
		isLocal = true;
	    }
	    else{
		isLocal = false;
	    }
	}
	cur.close();
	return isLocal;
    }

    public final int delete(LocalChol msg) {
	final SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
	// Returns how many rows with this LOCALMYID were removed, 0 when none.
	return db.delete(getTableName(), Fields.LOCALMYID + "=?", new String[]{msg.getId()});
    }
}
