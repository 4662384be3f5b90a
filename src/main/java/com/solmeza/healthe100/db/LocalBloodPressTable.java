/*
 * Stores local blood pressure readings in one SQLite table and reads them back as LocalBloodPress
 * objects. A single lazily created instance builds the table in create, and every read or write
 * asks DataBaseManager's shared instance for a readable or writable database. Reads go through
 * query, which filters by service number, then copy each cursor row into a record, sometimes
 * narrowing by user sequence, a date window and an abnormal-value rule. Writes insert a whole
 * record with save, or update chosen columns of rows matched on the LOCALMYID column, which acts
 * as the record key for updates, lookups and deletes.
 */
package com.solmeza.healthe100.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.solmeza.healthe100.utils.DateTimeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * help to create and access the table for local blood pressure records
 * 
 */
public class LocalBloodPressTable extends AbstractTable {
	/**
	 * Kept for the life of the process once getInstance first runs, so every caller shares this
	 * one object.
	 */
	private static LocalBloodPressTable instance;

	/**
	 * get the class's instance
	 * 
	 * @return LocalBloodPressTable
	 */
	public static LocalBloodPressTable getInstance() {
		// Created on the first call only; later calls return the same object.
		if (null == instance) {
			instance = new LocalBloodPressTable();
		}
		return instance;
	}

	@Override
	public void create(final SQLiteDatabase db) {
		// Column names come from Fields. _ID is INTEGER PRIMARY KEY, so SQLite fills it in when
		// save inserts a row without it. User sequence and send status are INTEGER columns, while
		// readings such as high, low and pulse are stored as TEXT and are parsed as numbers only
		// when getRecordsByDate filters on them.
		final String createTableST = "CREATE TABLE " + getTableName()
				+ " (" + Fields._ID + " INTEGER PRIMARY KEY,"
				+ Fields.LOCALSERVICENO + " TEXT," + Fields.LOCALUSERSEQ
				+ " INTEGER," + Fields.LOCALSENDWAY + " TEXT," + Fields.LOCALHIGH
				+ " TEXT," + Fields.LOCALLOW + " TEXT," + Fields.LOCALPULSE + " TEXT,"
				+ Fields.LOCALMYID  + " TEXT," + Fields.LOCALIFEXCEPTION + " TEXT,"
				+  " TEXT,"
				+ Fields.LOCALREVICEW + " TEXT," + Fields.LOCALDATAID + " TEXT,"
				+ Fields.LOCALDIAGNOSIS + " TEXT," + Fields.LOCALPID + " TEXT," + Fields.LOCALPROPOSE + " TEXT,"
				+ Fields.LOCALSENDSTATU + " INTEGER);";
		DataBaseManager.execSQL(db, createTableST);
	}

	/**
	 * static field
	 * 
	 */
	public static final class Fields implements BaseColumns {
		/**
		 * Table name returned by getTableName and used by every query, update and delete here.
		 */
		public static final String TABLE_NAME = "_LocalBloodPressTable";
		/**
		 * The column query(String) filters on, so it decides which rows every reader starts from.
		 */
		public static final String LOCALSERVICENO = "_LOCALSERVICENO";
		public static final String LOCALUSERSEQ = "_LOCALUSERSEQ";
		public static final String LOCALSENDWAY = "_LOCALSENDWAY";
		public static final String LOCALHIGH = "_LOCALHIGH";
		public static final String LOCALLOW = "_LOCALlOW";
		public static final String LOCALPULSE = "_LOCALPULSE";
		/**
		 * Key column: every update, isExists, getBPById and delete match rows on it, and
		 * getRecordsByDate parses its value as the record's date-time.
		 */
		public static final String LOCALMYID = "_LOCALMYID";
		public static final String LOCALSENDSTATU = "_LOCALSENDSTATU";
		public static final String LOCALIFEXCEPTION = "_LOCALIFEXCEPTION";
		public static final String LOCALDIAGNOSIS = "_LOCALDIAGNOSIS";
		public static final String LOCALPROPOSE = "_LOCALPROPOSE";
		public static final String LOCALPID = "_LOCALPID";
		public static final String LOCALREVICEW = "_LOCALREVICEW";
		public static final String LOCALDATAID = "_LOCALDATAID";

	}

	@Override
	protected String getTableName() {
		return Fields.TABLE_NAME;
	}

	/**
	 * fields' array
	 * 
	 */
	private static final String[] PROJECTION = {Fields._ID,
			Fields.LOCALSERVICENO, Fields.LOCALUSERSEQ, Fields.LOCALSENDWAY, Fields.LOCALHIGH,
			Fields.LOCALLOW, Fields.LOCALSENDSTATU, Fields.LOCALPULSE, Fields.LOCALMYID, Fields.LOCALPID, 
			Fields.LOCALIFEXCEPTION, Fields.LOCALDIAGNOSIS, Fields.LOCALPROPOSE,Fields.LOCALDATAID, Fields.LOCALREVICEW};

	@Override
	protected String[] getProjection() {
		return PROJECTION;
	}

	/**
	 * return query cursor
	 * 
	 * @return Cursor
	 */
	public final Cursor query() {
		final SQLiteDatabase db = DataBaseManager.getInstance()
				.getReadableDatabase();
		// Null selection, grouping and order arguments return every row in the table's default
		// order.
		return db.query(getTableName(), getProjection(), null, null, null,
				null, null);
	}
	
	public final Cursor query(String pid) {
		final SQLiteDatabase db = DataBaseManager.getInstance()
				.getReadableDatabase();
		// The argument is matched against the service-number column, not the pid column, whatever
		// the parameter is called. A placeholder keeps the value out of the SQL text.
		String whereClause = Fields.LOCALSERVICENO + "=?";
		String[] whereArgs = new String[] { pid};
		return db.query(getTableName(), getProjection(), whereClause,
				whereArgs, null, null, null);
	}

	/**
	 * determine whether the table has data
	 * 
	 * @return boolean, true is have data , false otherwise..
	 */
	public final boolean hasData() {
		// Runs a full-table query just to count rows and closes the cursor before returning. The
		// result stays false when query returns null.
		boolean has = Boolean.FALSE;
		final Cursor c = query();
		if (c != null) {
			if (c.getCount() > 0) {
				has = Boolean.TRUE;
			}
			c.close();
		}
		return has;
	}
	
	public final boolean search(String localServiceNo) {
		// True when at least one row has this service number. The cursor is closed before the
		// result is returned.
		Cursor c=query(localServiceNo);
		boolean has = hasData(c);
		closeCurosr(c);
		return has;
	}

	@Override
	public final void clear() {
		final SQLiteDatabase db = DataBaseManager.getInstance()
				.getWritableDatabase();
		// A null where clause removes all rows, but the table itself stays in place.
		db.delete(getTableName(), null, null);
	}

	/**
	 * read the records of the given service number and user from db
	 * 
	 * @return List<LocalBloodPress>
	 */
	public final List<LocalBloodPress> readLocalBloodPress(String pid,int userSeq) {
		LocalBloodPress msg;
		final List<LocalBloodPress> records = new ArrayList<LocalBloodPress>();
		// SQL narrows rows by service number only. The user-sequence match is done per row in Java
		// below, so rows of other users are read and then dropped.
		final Cursor c = query(pid);
		if (hasData(c)) {
			// Column indexes are looked up once, before the loop, rather than once per row.
			final int lsoIx = c.getColumnIndex(Fields.LOCALSERVICENO);
			final int luqIx = c.getColumnIndex(Fields.LOCALUSERSEQ);
			final int lsyIx = c.getColumnIndex(Fields.LOCALSENDWAY);
			final int lhhIx = c.getColumnIndex(Fields.LOCALHIGH);
			final int llwIx = c.getColumnIndex(Fields.LOCALLOW);
			final int lpeIx = c.getColumnIndex(Fields.LOCALPULSE);
			final int ldIx = c.getColumnIndex(Fields.LOCALMYID);
			final int lsuIx = c.getColumnIndex(Fields.LOCALSENDSTATU);
			
			final int lieIx = c.getColumnIndex(Fields.LOCALIFEXCEPTION);
			final int ldsIx = c.getColumnIndex(Fields.LOCALDIAGNOSIS);
			final int proposeIx = c.getColumnIndex(Fields.LOCALPROPOSE);
			final int reviewIx = c.getColumnIndex(Fields.LOCALREVICEW);
			final int dataIdIx = c.getColumnIndex(Fields.LOCALDATAID);

			c.moveToFirst();
			while (!c.isAfterLast()) {

				final String localServiceNo = c.getString(lsoIx);
				final int localUserSeq = c.getInt(luqIx);
				final String localSendWay = c.getString(lsyIx);
				final String localHigh = c.getString(lhhIx);
				final String localLow = c.getString(llwIx);
				final String localPulse = c.getString(lpeIx);
				final String localMyid = c
						.getString(ldIx);
				final int localSendStatu = c.getInt(lsuIx);
				final String localifException = c.getString(lieIx);
				final String localdiagnosis = c.getString(ldsIx);
				final String localpropose = c.getString(proposeIx);
				final String localreview = c.getString(reviewIx);
				final String localdataId = c.getString(dataIdIx);
				// Example: userSeq 2 keeps rows whose stored user sequence is 2 and skips the
				// rest, while the cursor still advances at the bottom of the loop.
				if(localUserSeq == userSeq)
				{
					msg = new LocalBloodPress();
					msg.setServiceNo(localServiceNo);
					msg.setUserSeq(localUserSeq);;
					msg.setSendWay(localSendWay);
					msg.setHigh(localHigh);
					msg.setLow(localLow);
					msg.setPulse(localPulse);
					msg.setId(localMyid);
					// The stored integer is narrowed to a byte, which keeps its low eight bits, so
					// 1 stays 1 but 300 becomes 44.
					msg.setSendStatus((byte) localSendStatu);
					msg.setIfException(localifException);
					msg.setDiagnosis(localdiagnosis);
					msg.setPropose(localpropose);
					msg.setReviewString(localreview);
					msg.setDataId(localdataId);
									
					records.add(msg );					
				}

				c.moveToNext();

			}
		}
		closeCurosr(c);
		return records;
	}
	
	
	/**
	 * Like readLocalBloodPress(pid, userSeq), but it also keeps only rows whose id, read as a
	 * date-time, falls between startTime and endTime inclusive, then applies an exception filter
	 * chosen by state. State 0 compares the stored exception flag with ifException, where "2"
	 * turns that check off. States 1, 2 and 3 test high, low or pulse against a fixed range
	 * instead, and any other state adds no further filter.
	 */
	public final List<LocalBloodPress> getRecordsByDate(String pid,int userSeq,
			long startTime,long endTime, String ifException, int state) {

		LocalBloodPress msg;
		final List<LocalBloodPress> records = new ArrayList<LocalBloodPress>();
		final Cursor c = query(pid);
		if (hasData(c)) {
			final int lsoIx = c.getColumnIndex(Fields.LOCALSERVICENO);
			final int luqIx = c.getColumnIndex(Fields.LOCALUSERSEQ);
			final int lsyIx = c.getColumnIndex(Fields.LOCALSENDWAY);
			final int lhhIx = c.getColumnIndex(Fields.LOCALHIGH);
			final int llwIx = c.getColumnIndex(Fields.LOCALLOW);
			final int lpeIx = c.getColumnIndex(Fields.LOCALPULSE);
			final int ldIx = c.getColumnIndex(Fields.LOCALMYID);
			final int lsuIx = c.getColumnIndex(Fields.LOCALSENDSTATU);
			
			final int lieIx = c.getColumnIndex(Fields.LOCALIFEXCEPTION);
			final int ldsIx = c.getColumnIndex(Fields.LOCALDIAGNOSIS);
			final int proposeIx = c.getColumnIndex(Fields.LOCALPROPOSE);
			final int reviewIx = c.getColumnIndex(Fields.LOCALREVICEW);
			final int dataIdIx = c.getColumnIndex(Fields.LOCALDATAID);

			c.moveToFirst();
			while (!c.isAfterLast()) {

				final String localServiceNo = c.getString(lsoIx);
				final int localUserSeq = c.getInt(luqIx);
				final String localSendWay = c.getString(lsyIx);
				final String localHigh = c.getString(lhhIx);
				final String localLow = c.getString(llwIx);
				final String localPulse = c.getString(lpeIx);
				final String localMyid = c
						.getString(ldIx);
				final int localSendStatu = c.getInt(lsuIx);
				final String localifException = c.getString(lieIx);
				final String localdiagnosis = c.getString(ldsIx);
				final String localpropose = c.getString(proposeIx);
				final String localreview = c.getString(reviewIx);
				final String localdataId = c.getString(dataIdIx);
				// leaving this block skips the record but still advances the cursor
				filter: {
				if(localUserSeq == userSeq){
					// The id column holds the text parsed here, and its getTime() value serves as
					// the record's time for the window check.
					long time = DateTimeFormatter.formatAsStringDateTime2(localMyid).getTime();
					if(time >= startTime && time <= endTime){
						if(state == 0){
							// Example: ifException "1" keeps only rows whose stored flag is "1",
							// while ifException "2" keeps every row in the window.
							if (!"2".equals(ifException)) {
								if(!localifException.equals(ifException))
									break filter;
							}
						}else{
							// "1" drops values inside the normal range, "0" drops values outside it
							switch (state) {
							// Example: high "150" with ifException "1" is outside 90 to 140, so
							// the row is kept; with ifException "0" it would be dropped. Any
							// ifException other than "0" or "1" keeps every row. A non-numeric
							// reading makes parseDouble throw NumberFormatException out of the
							// method.
							case 1:
								if ("1".equals(ifException)){
									if(Double.parseDouble(localHigh)>=90&&Double.parseDouble(localHigh)<=140){
										break filter;
									}
								}else{
									if("0".equals(ifException)&&(Double.parseDouble(localHigh)<90||Double.parseDouble(localHigh)>140)){
										break filter;
									}
								}
								break;
							// Same rule as state 1, applied to the low reading with a range of 60
							// to 90.
							case 2:
								if ("1".equals(ifException)){
									if(Double.parseDouble(localLow)>=60&&Double.parseDouble(localLow)<=90){
										break filter;
									}
								}else{
									if("0".equals(ifException)&&(Double.parseDouble(localLow)<60||Double.parseDouble(localLow)>90)){
										break filter;
									}
								}
								break;
							// Same rule applied to the pulse with a range of 60 to 100. For
							// example, pulse "58" with ifException "0" is outside the range and is
							// dropped.
							case 3:
								if ("1".equals(ifException)){
									if(Double.parseDouble(localPulse)>=60&&Double.parseDouble(localPulse)<=100){
										break filter;
									}
								}else{
									if("0".equals(ifException)&&(Double.parseDouble(localPulse)<60||Double.parseDouble(localPulse)>100)){
										break filter;
									}
								}
								break;
							default:
								break;
							}
							
						}
						msg = new LocalBloodPress();
						msg.setServiceNo(localServiceNo);
						msg.setUserSeq(localUserSeq);;
						msg.setSendWay(localSendWay);
						msg.setHigh(localHigh);
						msg.setLow(localLow);
						msg.setPulse(localPulse);
						msg.setId(localMyid);
						msg.setSendStatus((byte) localSendStatu);
						msg.setIfException(localifException);
						msg.setDiagnosis(localdiagnosis);
						msg.setPropose(localpropose);
						msg.setReviewString(localreview);
						msg.setDataId(localdataId);
						records.add(msg );
					}
				}
				}
				// Sits outside the labelled block, so it runs for kept and skipped rows alike;
				// without it the loop would never end.
				c.moveToNext();
				
			}
		}
		closeCurosr(c);
		return records;
	}
	/**
	 * read all records of the given service number from db
	 * 
	 * @return List<LocalBloodPress>
	 */
	public final List<LocalBloodPress> readLocalBloodPress(String pid) {
		LocalBloodPress msg;
		final List<LocalBloodPress> records = new ArrayList<LocalBloodPress>();
		// Returns every row with this service number in the cursor's order, whatever its user
		// sequence, or an empty list when none match.
		final Cursor c = query(pid);
		if (hasData(c)) {
			final int lsoIx = c.getColumnIndex(Fields.LOCALSERVICENO);
			final int luqIx = c.getColumnIndex(Fields.LOCALUSERSEQ);
			final int lsyIx = c.getColumnIndex(Fields.LOCALSENDWAY);
			final int lhhIx = c.getColumnIndex(Fields.LOCALHIGH);
			final int llwIx = c.getColumnIndex(Fields.LOCALLOW);
			final int lpeIx = c.getColumnIndex(Fields.LOCALPULSE);
			final int ldIx = c.getColumnIndex(Fields.LOCALMYID);
			final int lsuIx = c.getColumnIndex(Fields.LOCALSENDSTATU);
			
			final int lieIx = c.getColumnIndex(Fields.LOCALIFEXCEPTION);
			final int ldsIx = c.getColumnIndex(Fields.LOCALDIAGNOSIS);
			final int proposeIx = c.getColumnIndex(Fields.LOCALPROPOSE);
			final int reviewIx = c.getColumnIndex(Fields.LOCALREVICEW);
			final int dataIdIx = c.getColumnIndex(Fields.LOCALDATAID);

			c.moveToFirst();
			while (!c.isAfterLast()) {

				final String localServiceNo = c.getString(lsoIx);
				final int  localUserSeq = c.getInt(luqIx);
				final String localSendWay = c.getString(lsyIx);
				final String localHigh = c.getString(lhhIx);
				final String localLow = c.getString(llwIx);
				final String localPulse = c.getString(lpeIx);
				final String localMyid = c
						.getString(ldIx);
				final int localSendStatu = c.getInt(lsuIx);
				final String localifException = c.getString(lieIx);
				final String localdiagnosis = c.getString(ldsIx);
				final String localpropose = c.getString(proposeIx);
				final String localreview = c.getString(reviewIx);
				final String localdataId = c.getString(dataIdIx);
				msg = new LocalBloodPress();
				msg.setServiceNo(localServiceNo);
				msg.setUserSeq(localUserSeq);;
				msg.setSendWay(localSendWay);
				msg.setHigh(localHigh);
				msg.setLow(localLow);
				msg.setPulse(localPulse);
				msg.setId(localMyid);
				msg.setSendStatus((byte) localSendStatu);
				msg.setIfException(localifException);
				msg.setDiagnosis(localdiagnosis);
				msg.setPropose(localpropose);
				msg.setReviewString(localreview);
				msg.setDataId(localdataId);
								
				records.add(msg );

				c.moveToNext();

			}
		}
		closeCurosr(c);
		return records;
	}

	/**
	 * Writes review, data id and propose onto rows whose id matches myId. No row is inserted when
	 * none match.
	 */
	public void updatePropose(String propose,String myId,String review,String dataid ) {
		final SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		final ContentValues mVm = new ContentValues(); 
		mVm.put(Fields.LOCALREVICEW, review);
		mVm.put(Fields.LOCALDATAID, dataid);
		mVm.put(Fields.LOCALPROPOSE, propose);
		db.update(getTableName(), mVm,
				Fields.LOCALMYID + "=?", new String[] { myId });
	}
	
	/**
	 * Overwrites every column put below on rows with msg's id, including the pid passed in. The
	 * propose column is not among them and keeps its value.
	 */
	public void updateState(LocalBloodPress msg,String pid) {
		final SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		final ContentValues mVm = new ContentValues(); 
		mVm.put(Fields.LOCALSERVICENO, msg.getServiceNo());
		mVm.put(Fields.LOCALUSERSEQ, msg.getUserSeq());
		mVm.put(Fields.LOCALSENDWAY, msg.getSendWay());
		mVm.put(Fields.LOCALHIGH, msg.getHigh());
		mVm.put(Fields.LOCALLOW, msg.getLow());
		mVm.put(Fields.LOCALPULSE, msg.getPulse());
		mVm.put(Fields.LOCALPID, pid);
		mVm.put(Fields.LOCALMYID, msg.getId());
		mVm.put(Fields.LOCALSENDSTATU, msg.getSendStatus());
		mVm.put(Fields.LOCALIFEXCEPTION, msg.getIfException());
		mVm.put(Fields.LOCALDIAGNOSIS, msg.getDiagnosis());
		mVm.put(Fields.LOCALREVICEW, msg.getReviewString());
		mVm.put(Fields.LOCALDATAID, msg.getDataId());
		// Logs the id being updated under the LocalBloodPress tag.
		Log.i("LocalBloodPress","localID="+msg.getId());
		db.update(getTableName(), mVm,
				Fields.LOCALMYID + "=?", new String[] { msg.getId() });
	}
	
	/**
	 * Changes only the review column. msg is used only for its id and review text.
	 */
	public  void updateReviewString(LocalBloodPress msg){
		final SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		final ContentValues mVm = new ContentValues(); 
		mVm.put(Fields.LOCALREVICEW, msg.getReviewString());
		db.update(getTableName(), mVm,
				Fields.LOCALMYID + "=?", new String[] { msg.getId() });
	}
	
	
	/**
	 * Sets only the send status of rows whose id equals myId.
	 */
	public void updateState(byte status,String myId ) {
		final SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		final ContentValues mVm = new ContentValues(); 
		mVm.put(Fields.LOCALSENDSTATU, status);
		db.update(getTableName(), mVm,
				Fields.LOCALMYID + "=?", new String[] { myId });
	}
	
	/**
	 * Replaces only the propose column, leaving review and data id as they were.
	 */
	public void updatePropose(String propose,String myId ) {
		final SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		final ContentValues mVm = new ContentValues(); 
		mVm.put(Fields.LOCALPROPOSE, propose);
		db.update(getTableName(), mVm,
				Fields.LOCALMYID + "=?", new String[] { myId });
	}
	
	/**
	 * Writes the same three columns, matched the same way, as the four-argument updatePropose.
	 */
	public void updateProposeDo(String propose,String myId,String review,String dataid ) {
		final SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		final ContentValues mVm = new ContentValues(); 
		mVm.put(Fields.LOCALREVICEW, review);
		mVm.put(Fields.LOCALDATAID, dataid);
		mVm.put(Fields.LOCALPROPOSE, propose);
		db.update(getTableName(), mVm,
				Fields.LOCALMYID + "=?", new String[] { myId });
	}

	public final boolean isExists(String myId) {
		boolean retVal = false;
		final SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		final Cursor cursor = db.query(getTableName(), getProjection(), Fields.LOCALMYID     + "=?",  
				new String[] { myId }, null, null, null);  
		if (cursor != null) {  
			// On a fresh cursor moveToNext lands on the first row, so true means at least one row
			// has this id.
			if (cursor.moveToNext()) {  
				retVal = true;  
			}  
			cursor.close();  
		}  
		return retVal;  
	}

	
	/**
	 * Returns null when no row has this id. With several matches, only the first row read is used.
	 */
	public final LocalBloodPress getBPById(String myId) {
		LocalBloodPress record = null;
		final SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		final Cursor cursor = db.query(getTableName(), getProjection(), Fields.LOCALMYID     + "=?",  
				new String[] { myId }, null, null, null);    
		if (cursor != null) {  
			if (cursor.moveToNext()) {  
				record = new LocalBloodPress();
				record.setServiceNo(cursor.getString(cursor.getColumnIndex(Fields.LOCALSERVICENO)));
				record.setUserSeq(cursor.getInt(cursor.getColumnIndex(Fields.LOCALUSERSEQ)));;
				record.setSendWay(cursor.getString(cursor.getColumnIndex(Fields.LOCALSENDWAY)));
				record.setHigh(cursor.getString(cursor.getColumnIndex(Fields.LOCALHIGH)));
				record.setLow(cursor.getString(cursor.getColumnIndex(Fields.LOCALLOW)));
				record.setPulse(cursor.getString(cursor.getColumnIndex(Fields.LOCALPULSE)));
				record.setId(cursor.getString(cursor.getColumnIndex(Fields.LOCALMYID)));
				record.setSendStatus((byte)cursor.getInt(cursor.getColumnIndex(Fields.LOCALSENDSTATU)));
				record.setIfException(cursor.getString(cursor.getColumnIndex(Fields.LOCALIFEXCEPTION)));
				record.setDiagnosis(cursor.getString(cursor.getColumnIndex(Fields.LOCALDIAGNOSIS)));
				record.setPropose(cursor.getString(cursor.getColumnIndex(Fields.LOCALPROPOSE)));
				record.setReviewString(cursor.getString(cursor.getColumnIndex(Fields.LOCALREVICEW)));
				record.setDataId(cursor.getString(cursor.getColumnIndex(Fields.LOCALDATAID)));
			} 
			cursor.close();
		}
		return record;
	}
	
	/**
	 * save a blood pressure record
	 * 
	 * @param msg
	 */
	public final void save(final LocalBloodPress msg,String pid) {
		final SQLiteDatabase db = DataBaseManager.getInstance()
				.getWritableDatabase();
		final ContentValues mVm = new ContentValues(); 
		mVm.put(Fields.LOCALSERVICENO, msg.getServiceNo());
		mVm.put(Fields.LOCALUSERSEQ, msg.getUserSeq());
		mVm.put(Fields.LOCALSENDWAY, msg.getSendWay());
		mVm.put(Fields.LOCALHIGH, msg.getHigh());
		mVm.put(Fields.LOCALLOW, msg.getLow());
		mVm.put(Fields.LOCALPULSE, msg.getPulse());
		mVm.put(Fields.LOCALMYID, msg.getId());
		mVm.put(Fields.LOCALPID, pid);
		mVm.put(Fields.LOCALSENDSTATU, msg.getSendStatus());
		mVm.put(Fields.LOCALIFEXCEPTION, msg.getIfException());
		mVm.put(Fields.LOCALDIAGNOSIS, msg.getDiagnosis());
		mVm.put(Fields.LOCALPROPOSE, msg.getPropose());
		mVm.put(Fields.LOCALREVICEW, msg.getReviewString());
		mVm.put(Fields.LOCALDATAID, msg.getDataId());
		db.insert(getTableName(), null, mVm);
	}

	public boolean user(String username) {
		boolean isLocal = false;
		// query matches on service number, and position 1 of PROJECTION is that same service
		// number. The flag ends as whatever the last row gave, and stays false when no row
		// matches.
		Cursor cur = query(username);
		while (cur.moveToNext()) {
			String user = cur.getString(1);
			if (user.equals(username)) {
				isLocal = true;
			} else {
				isLocal = false;
			}	 
		}
		closeCurosr(cur);
		return isLocal;
	}

	/**
	 * delete the record with the same id
	 * 
	 * @param msg
	 * @return int
	 */
	public final int delete(final LocalBloodPress msg) {
		final SQLiteDatabase db = DataBaseManager.getInstance()
				.getWritableDatabase();
		// Returns the number of rows removed: every row with msg's id is deleted, and the count is
		// 0 when none has it.
		return db.delete(getTableName(), Fields.LOCALMYID + "=?", new String[] { msg.getId() });
	}
}
