/*
 * Keeps waist-to-hip measurement records in a local SQLite table, one row per measurement, with
 * waist, hip, ratio, upload status, proposal, review and data id as text columns. A lazily created
 * shared instance is used, and all access goes through the DataBaseManager singleton. The list
 * readers select rows by service number and user sequence and map each into a LocalWhrRecord. They
 * URL-decode the time and proposal, can filter by time range and ratio band, and sort newest
 * first. Single-row lookup, the existence check and every update match on the measurement time
 * column, not on _ID, so that time acts as the record key.
 */
package com.solmeza.healthe100.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.whr.LocalWhrRecord;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 本地存放的whr表，主要放置评估的信息（包括未上传时的），不包括图片相关信息
 */
public class LocalWhrTable extends AbstractTable{
	
	/**
	 * Created on the first getInstance call and reused afterward.
	 */
	private static LocalWhrTable instance = null;

	/**
	 * Reads map columns by name, so this order need not match the CREATE TABLE order.
	 */
	private static final String[] PROJECTION = new String[] { Fields._ID,
		Fields.MEASUREMENTTIME,Fields.WAIST,Fields.SERVICENO,Fields.USERSEQ,Fields.HIP,Fields.WHRVALUE
		,Fields.ISUPLOAD,Fields.PROPOSE,Fields.LOCALDATAID,Fields.LOCALREVICEW};

	/**
	 * Gets the single instance of LocalWhrTable.
	 * 
	 * @return single instance of LocalWhrTable
	 */
	public static LocalWhrTable getInstance(){
		if(instance == null){
			instance = new LocalWhrTable();
		}
		return instance;
	}
	
	
	@Override
	public void create(SQLiteDatabase db) {
		// Every value, including times and the ratio, is stored as TEXT. Numeric comparisons and
		// sorting happen in Java after parsing, not in SQL.
		String createStatement = "CREATE TABLE " + getTableName()
				+ " (" + Fields._ID + " INTEGER PRIMARY KEY,"
				+ Fields.MEASUREMENTTIME+ " TEXT,"
				+ Fields.WAIST+ " TEXT,"
				+ Fields.SERVICENO+ " TEXT,"
				+ Fields.USERSEQ+ " TEXT,"
				+ Fields.HIP+ " TEXT,"
				+ Fields.LOCALREVICEW+ " TEXT,"
				+ Fields.LOCALDATAID+ " TEXT,"
				+ Fields.WHRVALUE+ " TEXT,"
				+ Fields.ISUPLOAD+ " TEXT,"
				+ Fields.PROPOSE + " TEXT);";
		
		DataBaseManager.execSQL(db,createStatement);

	}

	/* (non-Javadoc)
	 * @see com.solmeza.healthe100.db.AbstractTable#getTableName()
	 */
	@Override
	protected String getTableName() {
		return Fields.TABLE_NAME;
	}

	/* (non-Javadoc)
	 * @see com.solmeza.healthe100.db.AbstractTable#getProjection()
	 */
	@Override
	protected String[] getProjection() {
		return PROJECTION;
	}
	
	/**
	 * Load.
	 * 
	 * @return the cursor
	 */
	public final Cursor query(String serviceNo, String userSeq) {
		final SQLiteDatabase database = DataBaseManager.getInstance().getReadableDatabase();
		// Both service number and user sequence must match. There is no ORDER BY; the callers sort
		// after reading.
		return database.query(getTableName(), PROJECTION, Fields.SERVICENO + " = ? and " + Fields.USERSEQ + " = ?", new String[]{serviceNo, userSeq} , null, null, null);
	}
	
	/**
	 * get all records.
	 * 
	 * @return the list of records
	 */
	public List<LocalWhrRecord> getAllRecords(String serviceNo, String userSeq) {
		List<LocalWhrRecord> recordList = new ArrayList<LocalWhrRecord>();
		
		LocalWhrRecord record = null;
		Cursor cursor = query(serviceNo, userSeq);
		// The null check lets a null cursor produce an empty list.
		while(cursor != null && cursor.moveToNext()){
			record = new LocalWhrRecord();
			record.setId(cursor.getString(cursor.getColumnIndex(Fields._ID)));
			// Time and proposal are URL-decoded as UTF-8. If decoding throws, the record is still
			// added with those two fields unset.
			try {
				record.setMeasurementTime(
					URLDecoder.decode(cursor.getString(cursor.getColumnIndex(Fields.MEASUREMENTTIME)),"utf-8"));
				record.setPropose(
					URLDecoder.decode(cursor.getString(cursor.getColumnIndex(Fields.PROPOSE)), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			record.setServiceNo(cursor.getString(cursor.getColumnIndex(Fields.SERVICENO)));
			record.setUserSeq(cursor.getString(cursor.getColumnIndex(Fields.USERSEQ)));
			record.setWaist(cursor.getString(cursor.getColumnIndex(Fields.WAIST)));
			record.setHip(cursor.getString(cursor.getColumnIndex(Fields.HIP)));
			record.setWhrValue(cursor.getString(cursor.getColumnIndex(Fields.WHRVALUE)));
			record.setIsUpload(cursor.getString(cursor.getColumnIndex(Fields.ISUPLOAD)));
			record.setReviewString(cursor.getString(cursor.getColumnIndex(Fields.LOCALREVICEW)));
			record.setDataId(cursor.getString(cursor.getColumnIndex(Fields.LOCALDATAID)));
			
			recordList.add(record);
		}
		if (cursor != null) {
			cursor.close();
		}
		
		// newest measurement first
		Collections.sort(recordList, new Comparator<LocalWhrRecord>() {
			// Sorts by parsed time, descending. With times 100 and 200, dv is -100, so 1 is
			// returned and the 200 record comes first. Every time must parse as a long, or the
			// sort throws NumberFormatException.
			public int compare(LocalWhrRecord arg0, LocalWhrRecord arg1) {
				Long l1 = Long.parseLong(arg0.getMeasurementTime());
				Long l2 = Long.parseLong(arg1.getMeasurementTime());
				long dv = l1 - l2;
				return dv < 0 ? 1 : (dv > 0 ? -1 : 0);
			}
		});
		
		return recordList;
	}
	
	/**
	 * 按照评估时间段以及评估结果查找测量结果列表，如果不以评估结果作为条件筛选，将第五个参数设为null即可
	 * @param serviceNo
	 * @param userSeq
	 * @param startTime 开始时间
	 * @param endTime 结束时间
	 * @param ifException 以结果为条件，0代表只取正常值，1代表只取异常值
	 * @param sex whr值不一样 0代表男，1代表女
	 * @return
	 */
	public List<LocalWhrRecord> getRecordsByDateAndState(String serviceNo, String userSeq
			, long startTime, long endTime, String ifException, String sex){
		// Reads the same rows as getAllRecords, then drops rows outside the time range. Depending
		// on ifException, it also drops rows inside or outside the ratio band chosen by sex.
		List<LocalWhrRecord> recordList = new ArrayList<LocalWhrRecord>();
		LocalWhrRecord record = null;
		Cursor cursor = query(serviceNo, userSeq);
		while(cursor != null && cursor.moveToNext()){
			try {
				String measurementTime = URLDecoder.decode
						(cursor.getString(cursor.getColumnIndex(Fields.MEASUREMENTTIME)),"utf-8");
				// Both time bounds are inclusive: a row at exactly startTime or endTime is kept.
				long time = Long.parseLong(measurementTime);
				
				//date not in time range
				if(time < startTime || time > endTime){
					continue;
				}
				
				//state not meet requirement
				double whrValue = Double.parseDouble
						(cursor.getString(cursor.getColumnIndex(Fields.WHRVALUE)));
				// The ratio column is parsed as a double, so it must hold a number. When sex
				// equals GlobalConstant.GENTLEMEN the band is 0.85 to 0.90, otherwise 0.75 to
				// 0.80, both inclusive. With "0" only in-band rows are kept: a male 0.88 stays,
				// 0.92 is skipped.
				if("0".equals(ifException)){
					if( GlobalConstant.GENTLEMEN.equals(sex) ? (whrValue < 0.85 || whrValue > 0.90) : (whrValue < 0.75 || whrValue > 0.80)){
						continue;
					}else{
						record = new LocalWhrRecord();
					}
				}else if("1".equals(ifException)){
					// With "1" the test is inverted, keeping only out-of-band rows: for the other
					// band a 0.78 is skipped and 0.82 is kept.
					if(GlobalConstant.GENTLEMEN.equals(sex) ? (whrValue >= 0.85 && whrValue <= 0.90) : (whrValue >= 0.75 && whrValue <= 0.80)){
						continue;
					}else{
						record = new LocalWhrRecord();
					}
				}else{
					// Any other ifException value, including null, applies no band filter.
					record = new LocalWhrRecord();
				}
				
				record.setId(cursor.getString(cursor.getColumnIndex(Fields._ID)));
				record.setMeasurementTime(measurementTime);
				record.setPropose(URLDecoder.decode(cursor.getString
						(cursor.getColumnIndex(Fields.PROPOSE)),"utf-8"));
				record.setServiceNo(cursor.getString(cursor.getColumnIndex(Fields.SERVICENO)));
				record.setUserSeq(cursor.getString(cursor.getColumnIndex(Fields.USERSEQ)));
				record.setWaist(cursor.getString(cursor.getColumnIndex(Fields.WAIST)));
				record.setHip(cursor.getString(cursor.getColumnIndex(Fields.HIP)));
				// The stored ratio is replaced by the parsed double turned back into text, so
				// "0.80" comes out as "0.8".
				record.setWhrValue(whrValue+"");
				record.setIsUpload(cursor.getString(cursor.getColumnIndex(Fields.ISUPLOAD)));
				record.setReviewString(cursor.getString(cursor.getColumnIndex(Fields.LOCALREVICEW)));
				record.setDataId(cursor.getString(cursor.getColumnIndex(Fields.LOCALDATAID)));
				
				recordList.add(record);
			} catch (UnsupportedEncodingException e) {
				// Unlike getAllRecords, a decoding failure here drops the whole row, because the
				// add sits inside the try.
				e.printStackTrace();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		
		// newest measurement first
		Collections.sort(recordList, new Comparator<LocalWhrRecord>() {
			// Same newest-first ordering as getAllRecords; equal times compare as 0.
			public int compare(LocalWhrRecord arg0, LocalWhrRecord arg1) {
				Long l1 = Long.parseLong(arg0.getMeasurementTime());
				Long l2 = Long.parseLong(arg1.getMeasurementTime());
				long dv = l1 - l2;
				return dv < 0 ? 1 : (dv > 0 ? -1 : 0);
			}
		});
		
		return recordList;
	}
	
	/**
	 * get By Id
	 * 
	 * @param measurementTime
	 * @return
	 */
	public final LocalWhrRecord getWhrById(String measurementTime) {
		// Looks up by measurement time, not _ID, reads only the first matching row, and returns
		// null when nothing matches. Unlike the list readers, time and proposal are returned as
		// stored, without URL decoding.
		LocalWhrRecord record = null;
		SQLiteDatabase database = DataBaseManager.getInstance().getReadableDatabase();
		Cursor cursor = database.query(getTableName(), PROJECTION
				, Fields.MEASUREMENTTIME +" = ?", new String[]{measurementTime},null, null, null);
		
		if (cursor != null && cursor.moveToNext()) {
			record = new LocalWhrRecord();
			record.setId(cursor.getString(cursor.getColumnIndex(Fields._ID)));
			record.setMeasurementTime(cursor.getString(cursor.getColumnIndex(Fields.MEASUREMENTTIME)));
			record.setServiceNo(cursor.getString(cursor.getColumnIndex(Fields.SERVICENO)));
			record.setUserSeq(cursor.getString(cursor.getColumnIndex(Fields.USERSEQ)));
			record.setWaist(cursor.getString(cursor.getColumnIndex(Fields.WAIST)));
			record.setHip(cursor.getString(cursor.getColumnIndex(Fields.HIP)));
			record.setWhrValue(cursor.getString(cursor.getColumnIndex(Fields.WHRVALUE)));
			record.setPropose(cursor.getString(cursor.getColumnIndex(Fields.PROPOSE)));
			record.setIsUpload(cursor.getString(cursor.getColumnIndex(Fields.ISUPLOAD)));
			record.setReviewString(cursor.getString(cursor.getColumnIndex(Fields.LOCALREVICEW)));
			record.setDataId(cursor.getString(cursor.getColumnIndex(Fields.LOCALDATAID)));
			cursor.close();
		}
		
		return record;
	}
	
	/**
	 * save a record.
	 *
	 * @param record the record need insert into db
	 */
	public final void save(LocalWhrRecord record) {
		
		final SQLiteDatabase database = DataBaseManager.getInstance().getWritableDatabase();
		
		final ContentValues cv = new ContentValues();
		// Fields are stored as given, while the list readers URL-decode time and proposal on the
		// way out. No check is made for an existing row with the same measurement time.
		cv.put(Fields.MEASUREMENTTIME, record.getMeasurementTime());
		cv.put(Fields.SERVICENO, record.getServiceNo());
		cv.put(Fields.USERSEQ, record.getUserSeq());
		cv.put(Fields.WAIST, record.getWaist());
		cv.put(Fields.HIP, record.getHip());
		cv.put(Fields.WHRVALUE, record.getWhrValue());
		cv.put(Fields.PROPOSE, record.getPropose());
		cv.put(Fields.ISUPLOAD, record.getIsUpload());
		cv.put(Fields.LOCALREVICEW, record.getReviewString());
		cv.put(Fields.LOCALDATAID,record.getDataId());
		database.insert(getTableName(), null, cv);
	}
	
	/**
	 * 加入判断当前MyId的数据是否已经在表中
	 * 
	 * @param myId
	 * @return
	 */
	public final boolean isExists(String myId){
		// Despite the parameter name, myId is compared with the measurement time column; the
		// result is true when at least one row has that time.
		boolean retVal = false;
		
		SQLiteDatabase database = DataBaseManager.getInstance().getReadableDatabase();
		Cursor cursor = database.query(getTableName(), getProjection(),Fields.MEASUREMENTTIME +"=?",
				new String[] {myId},null,null,null);
		
		if(cursor != null && cursor.moveToNext()){
			retVal = true;
			cursor.close();
		}

		return retVal;
	}
	
	/**
	 * Changes only the review text of rows whose measurement time equals myId.
	 */
	public void updateReviewString(String review,String myId){
		SQLiteDatabase database=DataBaseManager.getInstance().getWritableDatabase();
		final ContentValues mVm = new ContentValues();
		mVm.put(Fields.LOCALREVICEW, review);
		database.update(getTableName(), mVm, Fields.MEASUREMENTTIME +"=?",
				new String[]{myId});
	}
	/**
	 * Writes review, data id and proposal together in one update on rows whose measurement time
	 * equals myId.
	 */
	public void updateProposeDo(String propose,String myId,String review,String dataId){
		SQLiteDatabase database=DataBaseManager.getInstance().getWritableDatabase();
		final ContentValues mVm = new ContentValues();
		mVm.put(Fields.LOCALREVICEW, review);
		mVm.put(Fields.LOCALDATAID, dataId);
		mVm.put(Fields.PROPOSE, propose);
		database.update(getTableName(), mVm, Fields.MEASUREMENTTIME +"=?",
				new String[]{myId});
	}
	
	/**
	 * Sets the upload status text on every row with this measurement time; when no row matches,
	 * the table is left unchanged.
	 */
	public final void updateStatus(String status, String measurementTime){
		SQLiteDatabase database = DataBaseManager.getInstance().getWritableDatabase();
		
		final ContentValues cv = new ContentValues();
		cv.put(Fields.ISUPLOAD, status);
		database.update(getTableName(), cv, Fields.MEASUREMENTTIME + " = ?", new String[]{measurementTime});
	}
	
	/**
	 * Replaces the proposal text on rows with this measurement time; the value is stored as given,
	 * not URL-encoded here.
	 */
	public final void updatePropose(String propose, String measurementTime){
		SQLiteDatabase database = DataBaseManager.getInstance().getWritableDatabase();
		
		final ContentValues cv = new ContentValues();
		cv.put(Fields.PROPOSE, propose);
		database.update(getTableName(), cv, Fields.MEASUREMENTTIME + " = ?", new String[]{measurementTime});
	}
	
	/**
	 * Define the field of the _WHR table.
	 */
	public static final class Fields implements BaseColumns{
		
		/** The Constant TABLE_NAME. */
		public static final String TABLE_NAME = "_WHR";
		/** The Constant MEASUREMENTTIME. */
		public static final String MEASUREMENTTIME = "_MEASUREMENTTIME";
		/** The Constant WAIST. */
		public static final String WAIST = "_WAIST";
		/** The Constant SERVICENO. */
		public static final String SERVICENO = "_SERVICENO";
		/** The Constant USERSEQ. */
		public static final String USERSEQ = "_USERSEQ";
		/** The Constant HIP. */
		public static final String HIP = "_HIP";
		/** The Constant WHRVALUE. */
		public static final String WHRVALUE = "_WHRVALUE";
		/** The Constant ISUPLOAD. */
		public static final String ISUPLOAD = "_ISUPLOAD";
		/** The Constant PROPOSE. */
		public static final String PROPOSE = "_PROPOSE";
		/** The Constant LOCALDATAID. */ //本地的评估单ID
		public static final String LOCALDATAID = "_LOCALDATAID";
		/** The Constant LOCALREVICEW. */ //本地的服务回复
		public static final String LOCALREVICEW = "_LOCALREVICEW";
	}
	
	

}
