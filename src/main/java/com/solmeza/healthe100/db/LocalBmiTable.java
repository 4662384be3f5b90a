/*
 * Stores BMI measurements in a local SQLite table and reads them back as LocalBmiRecord objects.
 * One lazily created instance creates the table, inserts records through save, and updates the
 * review, data id, proposal and upload flag of existing rows. Each update and single-row lookup
 * matches rows by measurement time rather than by _id. The list readers fetch every row for one
 * service number and user sequence, filter and URL-decode them in Java, and sort the result newest
 * first.
 */
package com.solmeza.healthe100.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.solmeza.healthe100.bmi.LocalBmiRecord;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocalBmiTable extends AbstractTable {
	
	/**
	 * Created on the first getInstance call and shared by every later caller.
	 */
	private static LocalBmiTable instance;

	/**
	 * Column order here only fixes cursor layout; every reader looks columns up by name.
	 */
	private static final String[] PROJECTION = {
			Fields._ID, Fields.MEASUREMENTTIME, Fields.HEIGHT,
			Fields.SERVICENO, Fields.USERSEQ, Fields.WEIGHT, Fields.BMIVALUE,Fields.ISUPLOAD,
			Fields.PROPOSE,Fields.LOCALDATAID,Fields.LOCALREVICEW};

	public static LocalBmiTable getInstance() {
		if (instance == null) {
			instance = new LocalBmiTable();
		}
		return instance;
	}

	@Override
	public void create(SQLiteDatabase db) {
		// Every column besides _id is TEXT, so times and BMI values are stored as strings; for
		// that reason, date-range and BMI filtering are done in Java after parsing, not in SQL.
		String sql = "CREATE TABLE " + getTableName() + " (" + Fields._ID
				+ " INTEGER PRIMARY KEY,"
				+ Fields.MEASUREMENTTIME+" TEXT,"
				+ Fields.HEIGHT + " TEXT,"
				+ Fields.SERVICENO + " TEXT,"
				+ Fields.USERSEQ + " TEXT,"
				+ Fields.WEIGHT + " TEXT,"
				+ Fields.LOCALREVICEW + " TEXT,"
				+ Fields.LOCALDATAID + " TEXT,"
				+ Fields.BMIVALUE + " TEXT,"
				+ Fields.ISUPLOAD + " TEXT,"
				+ Fields.PROPOSE + " TEXT);";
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
	 * Returns an unsorted cursor over all rows for this service number and user sequence; the
	 * caller owns the cursor and must close it.
	 */
	public final Cursor query(String serviceno, String userseq) {
		SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		return db.query(getTableName(), PROJECTION, Fields.SERVICENO
				+ " = ? and " + Fields.USERSEQ + " = ?", new String[] {
				serviceno, userseq }, null, null, null);
	}

	/**
	 * Builds one record per matching row, URL-decoding the measurement time and proposal as UTF-8;
	 * a null proposal stays null instead of reaching the decoder.
	 */
	public List<LocalBmiRecord> getAllRecords(String serviceno, String userseq) {
		List<LocalBmiRecord> recordList = new ArrayList<LocalBmiRecord>();

		Cursor myCursor = query(serviceno, userseq);
		while (myCursor != null && myCursor.moveToNext()) {
			LocalBmiRecord entity = new LocalBmiRecord();
			entity.setId(myCursor.getString(myCursor.getColumnIndex(Fields._ID)));
			// UTF-8 is a standard charset, so this catch is not expected to run; if it did, the
			// remaining fields would still be filled in.
			try {
				entity.setMeasurementTime(URLDecoder.decode(myCursor
						.getString(myCursor
								.getColumnIndex(Fields.MEASUREMENTTIME)),"utf-8"));
				String propose = myCursor.getString(myCursor.getColumnIndex(Fields.PROPOSE));
				entity
						.setPropose(propose == null ? null : URLDecoder.decode(propose,"utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			entity.setServiceNo(myCursor.getString(myCursor
					.getColumnIndex(Fields.SERVICENO)));
			
			entity.setUserSeq(myCursor.getString(myCursor
					.getColumnIndex(Fields.USERSEQ)));
			
			entity.setHeight(myCursor.getString(myCursor
					.getColumnIndex(Fields.HEIGHT)));
			
			entity.setWeight(myCursor.getString(myCursor
					.getColumnIndex(Fields.WEIGHT)));
			
			entity.setBmiValue(myCursor.getString(myCursor
					.getColumnIndex(Fields.BMIVALUE)));
			
			entity.setIsUpload(myCursor.getString(myCursor
					.getColumnIndex(Fields.ISUPLOAD)));
			entity.setReviewString(myCursor.getString(myCursor
					.getColumnIndex(Fields.LOCALREVICEW)));
			entity.setDataId(myCursor.getString(myCursor
					.getColumnIndex(Fields.LOCALDATAID)));

			recordList.add(entity);
		}

		// The cursor can be closed before sorting because every value has already been copied into
		// the records.
		if (myCursor != null) {
			myCursor.close();
		}
		// Sorts newest first: for times 100 and 200 the difference is -100, so compare returns 1
		// and the record with time 200 comes first. Each measurement time must parse as a long.
		Collections.sort(recordList, new Comparator<LocalBmiRecord>(){
			@Override
			public int compare(LocalBmiRecord arg0, LocalBmiRecord arg1) {
				Long time1=Long.parseLong(arg0.getMeasurementTime());
				Long time2=Long.parseLong(arg1.getMeasurementTime());
				
				long diff = time1 - time2;

				if (diff < 0)
					return 1;
				else if (diff > 0)
					return -1;
				else
					return 0;
			}

		});
		return recordList;
	}
	
	/**
	 * Returns records whose decoded measurement time lies in from..to inclusive, sorted newest
	 * first. When ifException is "0", only BMI values outside 18.5 to 24.0 are kept. When it is
	 * "1", only values inside that range are kept. Any other value keeps all rows.
	 */
	public List<LocalBmiRecord> getRecordsByDateAndState(String serviceno, String userseq,
			long from, long to, String ifException) {
		List<LocalBmiRecord> recordList = new ArrayList<LocalBmiRecord>();

		Cursor myCursor = query(serviceno, userseq);
		while (myCursor != null && myCursor.moveToNext()) {
			try {
				String msmStr = URLDecoder.decode(myCursor.getString(myCursor
								.getColumnIndex(Fields.MEASUREMENTTIME)),"utf-8");
				
				long msmTime = Long.parseLong(msmStr);
				if (msmTime >= from && msmTime <= to) {
					
					double bmiValue = Double.parseDouble(myCursor.getString(myCursor
							.getColumnIndex(Fields.BMIVALUE)));
					
					// Example: a BMI of 22.0 is skipped for "0" and kept for "1"; the bounds 18.5
					// and 24.0 count as inside the range.
					if ("0".equals(ifException)){
						if (bmiValue >= 18.5 && bmiValue <= 24.0){
							continue;
						}
					}else if ("1".equals(ifException)){
						if (bmiValue < 18.5 || bmiValue > 24.0){
							continue;
						}
					}
					LocalBmiRecord entity = new LocalBmiRecord();
					entity.setId(myCursor.getString(myCursor
							.getColumnIndex(Fields._ID)));
					// Reuses the string decoded above instead of decoding the column a second
					// time.
					entity.setMeasurementTime(msmStr);
					String propose = myCursor.getString(myCursor.getColumnIndex(Fields.PROPOSE));
					entity.setPropose(propose == null ? null : URLDecoder.decode(propose,"utf-8"));
					entity.setServiceNo(myCursor.getString(myCursor
							.getColumnIndex(Fields.SERVICENO)));
					entity.setUserSeq(myCursor.getString(myCursor
							.getColumnIndex(Fields.USERSEQ)));
					entity.setHeight(myCursor.getString(myCursor
							.getColumnIndex(Fields.HEIGHT)));
					entity.setWeight(myCursor.getString(myCursor
							.getColumnIndex(Fields.WEIGHT)));
					// Stores the parsed double back as text, so a stored "22" comes out as "22.0".
					entity.setBmiValue(bmiValue+"");
					entity.setIsUpload(myCursor.getString(myCursor
							.getColumnIndex(Fields.ISUPLOAD)));
					entity.setReviewString(myCursor.getString(myCursor
							.getColumnIndex(Fields.LOCALREVICEW)));
					entity.setDataId(myCursor.getString(myCursor
							.getColumnIndex(Fields.LOCALDATAID)));

					recordList.add(entity);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		if (myCursor != null) {
			myCursor.close();
		}
		Collections.sort(recordList, new Comparator<LocalBmiRecord>(){
			@Override
			public int compare(LocalBmiRecord arg0, LocalBmiRecord arg1) {
				Long time1=Long.parseLong(arg0.getMeasurementTime());
				Long time2=Long.parseLong(arg1.getMeasurementTime());
				
				long diff = time1 - time2;

				if (diff < 0)
					return 1;
				else if (diff > 0)
					return -1;
				else
					return 0;
			}

		});
		return recordList;
	}

	/**
	 * The id argument is matched against the measurement-time column. Only the first matching row
	 * is returned, or null when none matches. Values are returned as stored, with no URL decoding.
	 */
	public final LocalBmiRecord getBmiById(String id) {
		LocalBmiRecord entity = null;
		SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		Cursor myCursor = db.query(getTableName(), PROJECTION,
				Fields.MEASUREMENTTIME + " = ?",
				new String[] { id }, null, null, null);
		if (myCursor != null && myCursor.moveToNext()) {
			entity = new LocalBmiRecord();
			entity.setId(myCursor.getString(myCursor
					.getColumnIndex(Fields._ID)));
			entity.setMeasurementTime(myCursor.getString(myCursor
					.getColumnIndex(Fields.MEASUREMENTTIME)));
			entity.setServiceNo(myCursor.getString(myCursor
					.getColumnIndex(Fields.SERVICENO)));
			entity.setUserSeq(myCursor.getString(myCursor
					.getColumnIndex(Fields.USERSEQ)));
			
			entity.setHeight(myCursor.getString(myCursor
					.getColumnIndex(Fields.HEIGHT)));
			entity.setWeight(myCursor.getString(myCursor
					.getColumnIndex(Fields.WEIGHT)));
			entity.setBmiValue(myCursor.getString(myCursor
					.getColumnIndex(Fields.BMIVALUE)));
			entity.setPropose(myCursor.getString(myCursor
					.getColumnIndex(Fields.PROPOSE)));
			entity.setIsUpload(myCursor.getString(myCursor
					.getColumnIndex(Fields.ISUPLOAD)));

			entity.setReviewString(myCursor.getString(myCursor
					.getColumnIndex(Fields.LOCALREVICEW)));
			entity.setDataId(myCursor.getString(myCursor
					.getColumnIndex(Fields.LOCALDATAID)));
		}
		if (myCursor != null) {
			myCursor.close();
		}
		return entity;
	}

	/**
	 * Inserts every record field except id, letting SQLite assign _id; nothing here checks for an
	 * existing row with the same measurement time, which isExists can detect beforehand.
	 */
	public final void save(LocalBmiRecord bmi) {
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(Fields.MEASUREMENTTIME, bmi.getMeasurementTime());
		cv.put(Fields.SERVICENO, bmi.getServiceNo());
		cv.put(Fields.USERSEQ, bmi.getUserSeq());
		cv.put(Fields.HEIGHT, bmi.getHeight());
		cv.put(Fields.WEIGHT, bmi.getWeight());
		cv.put(Fields.BMIVALUE, bmi.getBmiValue());
		cv.put(Fields.PROPOSE, bmi.getPropose());
		cv.put(Fields.ISUPLOAD, bmi.getIsUpload());
		cv.put(Fields.LOCALREVICEW, bmi.getReviewString());
		cv.put(Fields.LOCALDATAID, bmi.getDataId());
		db.insert(getTableName(), null, cv);

	}
	/**
	 * True when at least one row has this measurement time; the cursor is closed either way.
	 */
	public final boolean isExists(String ID){
		boolean retVal=false;
		SQLiteDatabase mDb=DataBaseManager.getInstance().getReadableDatabase();
		Cursor mCursor=mDb.query(getTableName(),getProjection(),Fields.MEASUREMENTTIME+"=?",new String[]{ID},null,null,null);
		if (mCursor!=null&&mCursor.moveToNext()) {
			retVal=true;
		}
		if (mCursor!=null) {
			mCursor.close();
		}
		return retVal;
	}
	/**
	 * Changes only the review column, in every row whose measurement time equals ID.
	 */
	public void updateReviewString(String review,String ID){
		SQLiteDatabase mDb=DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm=new ContentValues();
		mVm.put(Fields.LOCALREVICEW,review);
		mDb.update(getTableName(), mVm, Fields.MEASUREMENTTIME+"=?", new String[]{ID});
	}
	
	/**
	 * Writes review, data id and proposal in a single update, matched by measurement time like the
	 * other updates.
	 */
	public void updateProposeDo(String propose,String ID,String review,String dataId){
		SQLiteDatabase mDb=DataBaseManager.getInstance().getWritableDatabase();
		Log.e("DB","update.."+"review"+ID);
		ContentValues mVm=new ContentValues();
		mVm.put(Fields.LOCALREVICEW,review);
		mVm.put(Fields.LOCALDATAID, dataId);
		mVm.put(Fields.PROPOSE, propose);
		mDb.update(getTableName(), mVm, Fields.MEASUREMENTTIME+"=?", new String[]{ID});
		
	}

	/**
	 * Sets the upload flag, as text, on the rows whose measurement time equals id.
	 */
	public final void updateStatus(String status, String id) {
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(Fields.ISUPLOAD, status);
		db.update(getTableName(), cv, Fields.MEASUREMENTTIME + " = ?",
				new String[] { id });
	}

	/**
	 * Replaces only the proposal, leaving review and data id as they were, unlike updateProposeDo.
	 */
	public final void updatePropose(String propose, String id) {
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(Fields.PROPOSE, propose);
		db.update(getTableName(), cv, Fields.MEASUREMENTTIME + " = ?",
				new String[] { id });
	}

	/**
	 * _ID comes from BaseColumns and is the integer primary key; the rest are the TEXT columns.
	 */
	public static final class Fields implements BaseColumns {
		public static final String TABLE_NAME = "_BMI";

		public static final String MEASUREMENTTIME = "_MEASUREMENTTIME";

		public static final String SERVICENO = "_SERVICENO";

		public static final String USERSEQ = "_USERSEQ";

		public static final String HEIGHT = "_HEIGHT";

		public static final String WEIGHT = "_WEIGHT";

		public static final String BMIVALUE = "_BMIVALUE";

		public static final String PROPOSE = "_PROPOSE";

		public static final String ISUPLOAD = "_ISUPLOAD";

		public static final String LOCALREVICEW = "_LOCALREVICEW";

		public static final String LOCALDATAID = "_LOCALDATAID";
	}

}
