/*
 * Stores blood sugar readings in a local SQLite table through the shared DataBaseManager, and maps
 * rows to and from LocalBloodSugar objects. A single lazily created instance builds the table in
 * create. Every read goes through query(pid), which selects rows by service number. The
 * readLocalBloodSugar overloads then walk the cursor and filter in Java by user sequence, by a
 * measurement time parsed from the LOCALMYID column, and by a normal or abnormal rule. Writes
 * locate rows by their LOCALMYID value: save inserts a row, updateState rewrites every column, and
 * the narrower updates change only the status, proposal, review and data id columns.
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

public class LocalBloodSugarTable extends AbstractTable {
	/**
	 * Column name constants for the table; _ID comes from BaseColumns and becomes the integer
	 * primary key in create.
	 */
	public static final class Fields implements BaseColumns {
		public static final String TABLE_NAME = "_LocalBloodSugarTable";
		public static final String LOCALSERVICENO = "_LOCALSERVICENO";
		public static final String LOCALUSERSEQ = "_LOCALUSERSEQ";
		public static final String LOCALSENDWAY = "_LOCALSENDWAY";
		public static final String LOCALSUGAR = "_LOCALSUGAR";
		public static final String LOCALINPUTPERIOD = "_LOCALINPUTPERIOD";
		public static final String LOCALPID = "_LOCALPID";
		public static final String LOCALMYID = "_LOCALMYID";
		public static final String LOCALSENDSTATU = "_LOCALSENDSTATU";

		public static final String LOCALIFEXCEPTION = "_LOCALIFEXCEPTION";
		public static final String LOCALDIAGNOSIS = "_LOCALDIAGNOSIS";
		public static final String LOCALPROPOSE = "_LOCALPROPOSE";
		public static final String LOCALDATAID = "_LOCALDATAID";
		public static final String LOCALREVICEW = "_LOCALREVICEW";
	}
	/**
	 * Set on the first call to getInstance and returned unchanged on every later call.
	 */
	private static LocalBloodSugarTable instance;


	public static LocalBloodSugarTable getInstance() {
		if(instance == null){
			instance = new LocalBloodSugarTable();
		}

		return instance;
	}
	@Override
	public void create(SQLiteDatabase db) {
		// The column order here differs from PROJECTION; the readers look up cursor indexes by
		// name, so this order does not affect them.
		final String SQL = "CREATE TABLE " + this.getTableName() +
				" ("
				+ Fields._ID + " INTEGER PRIMARY KEY,"
				+ Fields.LOCALSERVICENO + " TEXT,"
				+ Fields.LOCALUSERSEQ + " INTEGER,"
				+ Fields.LOCALSENDWAY + " TEXT,"
				+ Fields.LOCALSUGAR + " TEXT,"
				+ Fields.LOCALINPUTPERIOD + " TEXT,"
				+ Fields.LOCALMYID + " TEXT,"
				+ Fields.LOCALIFEXCEPTION + " TEXT,"
				+ Fields.LOCALDIAGNOSIS + " TEXT,"
				+ Fields.LOCALPID + " TEXT,"
				+ Fields.LOCALPROPOSE + " TEXT,"
				+ Fields.LOCALREVICEW + " TEXT,"
				+ Fields.LOCALDATAID + " TEXT,"			
				+ Fields.LOCALSENDSTATU + " INTEGER"+ ");";
		DataBaseManager.execSQL(db, SQL);
	}
	@Override
	protected String getTableName() {
		return Fields.TABLE_NAME;
	}
	/**
	 * Order matters for positional reads: index 1 is LOCALSERVICENO, which user() reads as
	 * cur.getString(1).
	 */
	private static final String[] PROJECTION = new String[] {
		Fields._ID, Fields.LOCALSERVICENO ,Fields.LOCALUSERSEQ ,Fields.LOCALSENDWAY ,Fields.LOCALSUGAR ,
		Fields.LOCALINPUTPERIOD ,Fields.LOCALSENDSTATU ,Fields.LOCALMYID,Fields.LOCALPID ,Fields.LOCALIFEXCEPTION,
		Fields.LOCALDIAGNOSIS,Fields.LOCALPROPOSE,Fields.LOCALDATAID,Fields.LOCALREVICEW
		};

	@Override
	protected String[] getProjection() {
		return PROJECTION;
	}

	/**
	 * Returns every row with every projected column and no ordering; hasData() is its only caller
	 * in this class.
	 */
	public final Cursor query() {
		SQLiteDatabase db = DataBaseManager.getInstance()
				.getReadableDatabase();
		return db.query(this.getTableName(), this.getProjection(), null, null,
				null, null, null);
	}
	/**
	 * The argument is bound as a selection parameter and matched against LOCALSERVICENO, not
	 * LOCALPID, so "pid" here means a service number.
	 */
	public final Cursor query(String pid) {
		SQLiteDatabase db = DataBaseManager.getInstance()
				.getReadableDatabase();
		return db
				.query(this.getTableName(), this.getProjection(),
						Fields.LOCALSERVICENO + "=?",
						new String[] { pid }, null, null, null);
	}
	/**
	 * True when the table holds at least one row; the cursor is closed here, so no caller has to
	 * close it.
	 */
	public final boolean hasData() {
		boolean hasData = false;
		Cursor c = query();
		if (c != null) {
			int count = c.getCount();
			if (count > 0) {
				hasData = true;
			}
			c.close();
		}
		return hasData;
	}
	
	/**
	 * Reports whether any row carries this service number; the cursor is checked and closed
	 * through the inherited helpers.
	 */
	public final boolean search(String localServiceNo) {
		Cursor c = query(localServiceNo);
		boolean has = hasData(c);
		closeCurosr(c);
		return has;
	}
	@Override
	public final void clear() {
		SQLiteDatabase db = DataBaseManager.getInstance()
				.getWritableDatabase();

		db.delete(getTableName(), null, null);
	}
	/**
	 * Returns the readings for one service number and user whose measurement time lies within
	 * startTime..endTime and which pass the ifException filter. The time is taken from the
	 * LOCALMYID column, not from a separate date column.
	 */
	public final List<LocalBloodSugar> readLocalBloodSugar(String pid,
			int userSeq,long startTime,long endTime,String ifException) {
		List<LocalBloodSugar> records = new ArrayList<LocalBloodSugar>();
		Cursor c = query(pid);
		if (hasData(c)) {

			// Column indexes are looked up once before the loop, so each row is then read by
			// position.
			int lsoIx = c.getColumnIndex(Fields.LOCALSERVICENO);
			int luqIx = c.getColumnIndex(Fields.LOCALUSERSEQ);
			int lsyIx = c.getColumnIndex(Fields.LOCALSENDWAY);
			int lsrIx = c.getColumnIndex(Fields.LOCALSUGAR);
			int lidIx = c.getColumnIndex(Fields.LOCALINPUTPERIOD);
			int ldIx = c.getColumnIndex(Fields.LOCALMYID);
			int lsuIx = c.getColumnIndex(Fields.LOCALSENDSTATU);
			
			int lieIx = c.getColumnIndex(Fields.LOCALIFEXCEPTION);
			int ldsIx = c.getColumnIndex(Fields.LOCALDIAGNOSIS);
			int proposeIx  = c.getColumnIndex(Fields.LOCALPROPOSE);
			int reviewIx  = c.getColumnIndex(Fields.LOCALREVICEW);
			int dataIdIx  = c.getColumnIndex(Fields.LOCALDATAID);

			c.moveToFirst();
			while (!c.isAfterLast()) {
				try {
					// LOCALMYID holds URL-encoded timestamp text; decoding turns a "+" or "%20"
					// between the date and the time back into the space the pattern expects.
					String measurementTime = c.getString(c.getColumnIndex(Fields.LOCALMYID));
					measurementTime = URLDecoder.decode(measurementTime,"utf-8");
					// The text is parsed in the device's default time zone into epoch
					// milliseconds, the unit that startTime and endTime are compared in.
					SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					long time = sf.parse(measurementTime).getTime();


					Log.e("SugarTable", "starttime="+startTime+" time="+time+" endTime="+endTime+" Exception="+ifException);
					
					// Both bounds are inclusive, so a reading taken exactly at startTime or at
					// endTime is kept.
					if(time>=startTime && time<=endTime){
						
						
						double sugarValue = Double.parseDouble(c.getString(c.getColumnIndex(Fields.LOCALSUGAR)));
						String measureTime = c.getString(c.getColumnIndex(Fields.LOCALINPUTPERIOD));
						
						Log.e("SugarTable", "measuretime="+measureTime);
						// "0" drops normal readings, "1" drops abnormal ones, any other value keeps all
						boolean matches = true;
						if("0".equals(ifException)){
							if (sugarValue >= 3.9 && sugarValue <= 5.9 && measureTime.equals("0")) {
								matches = false;
							} else if (sugarValue <= 7.8 && measureTime.equals("2")) {
								matches = false;
							}
						}else if("1".equals(ifException)){
							if ((sugarValue < 3.9 || sugarValue > 5.9) && "0".equals(measureTime)) {
								matches = false;
							} else if (sugarValue > 7.8 && "2".equals(measureTime)) {
								matches = false;
							}
						}
						// Every column is read before the user check, but a reading becomes a
						// result only when its user sequence also equals userSeq.
						if (matches) {
							String localServiceNo = c.getString(lsoIx);
							int localUserSeq = c.getInt(luqIx);
							String localSendWay = c.getString(lsyIx);
							String localSugar = c.getString(lsrIx);
							String localInputPeriod = c.getString(lidIx);
							String localMyid = c.getString(ldIx);
							int localSendStatu = c.getInt(lsuIx);
							
							String localifException = c.getString(lieIx);
							String localdiagnosis = c.getString(ldsIx);
							String localpropose = c.getString(proposeIx);
							String localreview = c.getString(reviewIx);
							String localdataId = c.getString(dataIdIx);
							
							if (localUserSeq == userSeq) {
								LocalBloodSugar msg = new LocalBloodSugar();
								msg.setServiceNo(localServiceNo);
								msg.setUserSeq(localUserSeq);
								msg.setSendWay(localSendWay);
								msg.setSugar(localSugar);
								msg.setInputPeriod(localInputPeriod);
								msg.setId(localMyid);
								// The send status is an INTEGER column narrowed to a byte; values
								// from -128 to 127 survive the cast unchanged.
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
									
				} catch (UnsupportedEncodingException e) {
					// A row whose id cannot be decoded or parsed is skipped. The loop still
					// advances, because moveToNext sits outside the try block.
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				c.moveToNext();
			}

		}
		closeCurosr(c);
		return records;

	}
	/**
	 * Same row mapping as the ranged overload, without the time window or the ifException filter:
	 * every reading for this service number whose user sequence equals userSeq.
	 */
	public final List<LocalBloodSugar> readLocalBloodSugar(String pid,
			int userSeq) {
		List<LocalBloodSugar> records = new ArrayList<LocalBloodSugar>();
		Cursor c = query(pid);
		if (hasData(c)) {

			int lsoIx = c.getColumnIndex(Fields.LOCALSERVICENO);
			int luqIx = c.getColumnIndex(Fields.LOCALUSERSEQ);
			int lsyIx = c.getColumnIndex(Fields.LOCALSENDWAY);
			int lsrIx = c.getColumnIndex(Fields.LOCALSUGAR);
			int lidIx = c.getColumnIndex(Fields.LOCALINPUTPERIOD);
			int ldIx = c.getColumnIndex(Fields.LOCALMYID);
			int lsuIx = c.getColumnIndex(Fields.LOCALSENDSTATU);
			
			int lieIx = c.getColumnIndex(Fields.LOCALIFEXCEPTION);
			int ldsIx = c.getColumnIndex(Fields.LOCALDIAGNOSIS);
			int proposeIx  = c.getColumnIndex(Fields.LOCALPROPOSE);
			int reviewIx  = c.getColumnIndex(Fields.LOCALREVICEW);
			int dataIdIx  = c.getColumnIndex(Fields.LOCALDATAID);

			c.moveToFirst();
			while (!c.isAfterLast()) {
				
				String localServiceNo = c.getString(lsoIx);
				int localUserSeq = c.getInt(luqIx);
				String localSendWay = c.getString(lsyIx);
				String localSugar = c.getString(lsrIx);
				String localInputPeriod = c.getString(lidIx);
				String localMyid = c.getString(ldIx);
				int localSendStatu = c.getInt(lsuIx);
				
				String localifException = c.getString(lieIx);
				String localdiagnosis = c.getString(ldsIx);
				String localpropose = c.getString(proposeIx);
				String localreview = c.getString(reviewIx);
				String localdataId = c.getString(dataIdIx);
				if (localUserSeq == userSeq) {
					LocalBloodSugar msg = new LocalBloodSugar();
					msg.setServiceNo(localServiceNo);
					msg.setUserSeq(localUserSeq);
					msg.setSendWay(localSendWay);
					msg.setSugar(localSugar);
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
			
				c.moveToNext();
			}

		}
		closeCurosr(c);
		return records;

	}
	/**
	 * Returns every reading stored under this service number, for any user, without filtering.
	 */
	public final List<LocalBloodSugar> readLocalBloodSugar(String pid) {
		List<LocalBloodSugar> records = new ArrayList<LocalBloodSugar>();
		Cursor c = query(pid);
		if (hasData(c)) {

			int lsoIx = c.getColumnIndex(Fields.LOCALSERVICENO);
			int luqIx = c.getColumnIndex(Fields.LOCALUSERSEQ);
			int lsyIx = c.getColumnIndex(Fields.LOCALSENDWAY);
			int lsrIx = c.getColumnIndex(Fields.LOCALSUGAR);
			int lidIx = c.getColumnIndex(Fields.LOCALINPUTPERIOD);
			int ldIx = c.getColumnIndex(Fields.LOCALMYID);
			int lsuIx = c.getColumnIndex(Fields.LOCALSENDSTATU);
			
			int lieIx = c.getColumnIndex(Fields.LOCALIFEXCEPTION);
			int ldsIx = c.getColumnIndex(Fields.LOCALDIAGNOSIS);
			int proposeIx  = c.getColumnIndex(Fields.LOCALPROPOSE);
			int reviewIx  = c.getColumnIndex(Fields.LOCALREVICEW);
			int dataIdIx  = c.getColumnIndex(Fields.LOCALDATAID);

			c.moveToFirst();
			while (!c.isAfterLast()) {
				String localServiceNo = c.getString(lsoIx);
				int localUserSeq = c.getInt(luqIx);
				String localSendWay = c.getString(lsyIx);
				String localSugar = c.getString(lsrIx);
				String localInputPeriod = c.getString(lidIx);
				String localMyid = c.getString(ldIx);
				int localSendStatu = c.getInt(lsuIx);

				String localifException = c.getString(lieIx);
				String localdiagnosis = c.getString(ldsIx);
				String localpropose = c.getString(proposeIx);
				String localreview = c.getString(reviewIx);
				String localdataId = c.getString(dataIdIx);
				LocalBloodSugar msg = new LocalBloodSugar();
				msg.setServiceNo(localServiceNo);
				msg.setUserSeq(localUserSeq);
				msg.setSendWay(localSendWay);
				msg.setSugar(localSugar);
				msg.setInputPeriod(localInputPeriod);
				msg.setId(localMyid);
				msg.setSendStatus((byte) localSendStatu);
				
				msg.setIfException(localifException);
				msg.setDiagnosis(localdiagnosis);
				msg.setPropose(localpropose);
				msg.setReviewString(localreview);
				msg.setDataId(localdataId);
				records.add(msg);
				c.moveToNext();
			}

		}
		closeCurosr(c);
		return records;

	}
	/**
	 * 更新发送状态、建议、评语和数据ID
	 *
	 * @param msg
	 *            血糖记录
	 */
	public void updateStateAndPropose(LocalBloodSugar msg) {
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm = new ContentValues();
		// Updates every row whose LOCALMYID equals msg.getId(); if no row has that id, nothing
		// changes and no row is inserted.
		mVm.put(Fields.LOCALSENDSTATU, msg.getSendStatus());
		mVm.put(Fields.LOCALPROPOSE, msg.getPropose());
		mVm.put(Fields.LOCALREVICEW, msg.getReviewString());
		mVm.put(Fields.LOCALDATAID, msg.getDataId());
		db
				.update(this.getTableName(), mVm, Fields.LOCALMYID + "=?",
						new String[] { msg.getId() });
	}
	/**
	 * Changes only the review column of the rows matching msg.getId() and leaves the other columns
	 * as they are.
	 */
	public void updateReviewString(LocalBloodSugar msg) {
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm = new ContentValues();
		mVm.put(Fields.LOCALREVICEW, msg.getReviewString());
		db.update(this.getTableName(), mVm, Fields.LOCALMYID + "=?",new String[] { msg.getId() });
	}
	/**
	 * True when at least one row has this LOCALMYID; callers can use it to choose between save and
	 * updateState.
	 */
	public final boolean isExists(String myId) {
		boolean retVal = false;
		SQLiteDatabase db = DataBaseManager.getInstance()
				.getReadableDatabase();

		Cursor cursor = db.query(getTableName(), getProjection(),
				Fields.LOCALMYID + "=?", new String[] { myId }, null,
				null, null);
		if ((cursor != null) && (cursor.moveToNext())) {
			retVal = true;
			cursor.close();

		}
		return retVal;
	}

	/**
	 * Rewrites every column except _ID in the rows matching msg.getId(), including LOCALPID from
	 * the pid argument. The number of updated rows is discarded, so a missing row is not reported.
	 */
	public void updateState(LocalBloodSugar msg,String pid) {
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm = new ContentValues();
		mVm.put(Fields.LOCALSERVICENO, msg.getServiceNo());
		mVm.put(Fields.LOCALUSERSEQ, msg.getUserSeq());
		mVm.put(Fields.LOCALSENDWAY, msg.getSendWay());
		mVm.put(Fields.LOCALSUGAR, msg.getSugar());
		mVm.put(Fields.LOCALINPUTPERIOD, msg.getInputPeriod());
		mVm.put(Fields.LOCALPID, pid);
		mVm.put(Fields.LOCALMYID, msg.getId());
		mVm.put(Fields.LOCALSENDSTATU, msg.getSendStatus());

		mVm.put(Fields.LOCALIFEXCEPTION, msg.getIfException());
		mVm.put(Fields.LOCALDIAGNOSIS, msg.getDiagnosis());
		mVm.put(Fields.LOCALPROPOSE, msg.getPropose());
		mVm.put(Fields.LOCALREVICEW, msg.getReviewString());
		mVm.put(Fields.LOCALDATAID, msg.getDataId());
		Log.i("LocalHeart", "localID="+msg.getId());
		db.update(this.getTableName(), mVm, Fields.LOCALMYID + "=?",
				new String[] { msg.getId() });
	}
	/**
	 * Inserts without checking for an existing id. Saving the same reading twice gives two rows
	 * with one LOCALMYID, and the update and delete methods then act on both of them together.
	 */
	public final void save(LocalBloodSugar msg,String pid) {
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm = new ContentValues();
		mVm.put(Fields.LOCALSERVICENO, msg.getServiceNo());
		mVm.put(Fields.LOCALUSERSEQ, msg.getUserSeq());
		mVm.put(Fields.LOCALSENDWAY, msg.getSendWay());
		mVm.put(Fields.LOCALSUGAR, msg.getSugar());
		mVm.put(Fields.LOCALINPUTPERIOD, msg.getInputPeriod());
		mVm.put(Fields.LOCALMYID, msg.getId());
		mVm.put(Fields.LOCALPID, pid);
		mVm.put(Fields.LOCALSENDSTATU, msg.getSendStatus());
		mVm.put(Fields.LOCALIFEXCEPTION, msg.getIfException());
		mVm.put(Fields.LOCALDIAGNOSIS, msg.getDiagnosis());
		// The string concatenation turns a null proposal into the text "null" rather than SQL
		// NULL, whereas updateStateAndPropose stores the value as given.
		mVm.put(Fields.LOCALPROPOSE, ""+msg.getPropose());
		mVm.put(Fields.LOCALREVICEW, msg.getReviewString());
		mVm.put(Fields.LOCALDATAID, msg.getDataId());
		db.insert(this.getTableName(), null, mVm);
	}

	/**
	 * The result reflects only the last row visited. Since query(username) already selects rows
	 * whose service number equals username, it comes out true when at least one such row exists
	 * and false when none does.
	 */
	public boolean user(String username) {
		boolean isLocal = false;
		Cursor cur = query(username);
		while (cur.moveToNext()) {
			String user = cur.getString(1);
			if (user.equals(username)) {
				isLocal = true;
			}else{
				isLocal = false;
			}
		}
		closeCurosr(cur);
		return isLocal;
	}

	/**
	 * Deletes every row whose LOCALMYID equals msg.getId() and returns how many were removed,
	 * which is 0 when no row matched.
	 */
	public final int delete(LocalBloodSugar msg) {
		SQLiteDatabase db = DataBaseManager.getInstance()
				.getWritableDatabase();

		return db.delete(getTableName(), Fields.LOCALMYID + "=?",
				new String[] { msg.getId() });
	}

}
