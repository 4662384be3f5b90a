/*
 * Maps LocalBloodLipid objects onto one SQLite table. create builds the schema, save inserts a
 * row, and the update methods rewrite columns of rows matched by the device id column. The read
 * methods go through query(pid), which selects rows whose family id column equals pid, then copy
 * each cursor row into a new object. Filtering by user, time window and value range happens in
 * Java after the query, not in SQL. Database handles come from the DataBaseManager singleton, and
 * the hasData and closeCurosr cursor helpers come from AbstractTable.
 */
package com.solmeza.healthe100.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

public class LocalBloodLipidTable extends AbstractTable {
	private static LocalBloodLipidTable instance = null;
	/**
	 * Columns fetched by every query. user() reads position 1 of this array, so the family id
	 * column has to stay second.
	 */
	private static final String[] PROJECTION = new String[] { Fields._ID,
			Fields.LOCALSERVICENO, Fields.LOCALUSERSEQ, Fields.LOCALSENDWAY,
			Fields.LOCALHIGH, Fields.LOCALLOW, Fields.LOCALSENDSTATU,
			Fields.LOCALTIME, Fields.LOCALCHOL, Fields.LOCALTRIG,
			Fields.LOCALMYID,

			Fields.LOCALPID, Fields.LOCALIFEXCEPTION, Fields.LOCALDIAGNOSIS,Fields.PROPOSE,
			Fields.LOCALDATAID,Fields.LOCALREVICEW};

	/** 获取单例 */
	public static LocalBloodLipidTable getInstance() {
		// Created on the first call and returned unchanged by every later call.
		if (instance == null)
			instance = new LocalBloodLipidTable();
		return instance;
	}

	/**
	 * 血脂数据表（_LocalBloodLipidTable）字段:
	 * _ID,_LOCALSERVICENO,_LOCALUSERSEQ,_LOCALSENDWAY,_LOCALHIGH,_LOCALlOW,_LOCALCHOL,_LOCALTRIG
	 * ,_LOCALMYID,_LOCALSENDSTATU,_LOCALIFEXCEPTION,_LOCALDIAGNOSIS
	 */
	public static final class Fields implements BaseColumns {
		/** 表名 */
		public static final String TABLE_NAME = "_LocalBloodLipidTable";
		
		/** 家庭ID */
		public static final String LOCALSERVICENO = "_LOCALSERVICENO";
		/**
		 * Advice text column, read into and written from LocalBloodLipid.propose.
		 */
		public static final String PROPOSE = "_PROPOSE";
		
		/** 用户ID */
		public static final String LOCALUSERSEQ = "_LOCALUSERSEQ";
		/** 发送方式 */
		public static final String LOCALSENDWAY = "_LOCALSENDWAY";

		/** 高密度脂蛋白 */
		public static final String LOCALHIGH = "_LOCALHIGH";

		/** 低密度脂蛋白 */
		public static final String LOCALLOW = "_LOCALlOW";

		public static final String LOCALCHOL = "_LOCALCHOL";

		public static final String LOCALDATAID = "_LOCALDATAID";

		public static final String LOCALREVICEW = "_LOCALREVICEW";
		/**
		 * Written from the pid argument of save and updateState, but never copied back into a
		 * LocalBloodLipid by the read methods.
		 */
		public static final String LOCALPID = "_LOCALPID";

		/** 设备ID */

		public static final String LOCALMYID = "_LOCALMYID";

		/**
		 * Stored as TEXT like the other value columns; getRecordsByDate parses it with
		 * Double.parseDouble when type is 2.
		 */
		public static final String LOCALTRIG = "_LOCALTRIG";
		/** 发送状态 */
		public static final String LOCALSENDSTATU = "_LOCALSENDSTATU";
		

		// 是否异常

		public static final String LOCALIFEXCEPTION = "_LOCALIFEXCEPTION";
		
		// 测量时间

		public static final String LOCALTIME= "_LOCALTIME";

		// 诊断信息

		public static final String LOCALDIAGNOSIS = "_LOCALDIAGNOSIS";

	}

	/**
	 * 创建血脂数据表
	 */
	public void create(SQLiteDatabase db) {
		// _ID is INTEGER PRIMARY KEY, so SQLite assigns it when save leaves it out. No column is
		// declared UNIQUE, so several rows may share a device id, and every update or delete by
		// device id touches all of them.
		StringBuffer buf = new StringBuffer();
		buf.append("CREATE TABLE ").append(getTableName());
		buf.append(" (").append(Fields._ID).append(" INTEGER PRIMARY KEY,");
		buf.append(Fields.LOCALSERVICENO).append(" TEXT,");
		buf.append(Fields.LOCALUSERSEQ).append(" INTEGER,");
		buf.append(Fields.LOCALSENDWAY).append(" TEXT,");
		buf.append(Fields.LOCALHIGH).append(" TEXT,");
		buf.append(Fields.LOCALLOW).append(" TEXT,");

		buf.append(Fields.LOCALCHOL).append(" TEXT,");
		buf.append(Fields.LOCALTRIG).append(" TEXT,");
		buf.append(Fields.LOCALMYID).append(" TEXT,");

		buf.append(Fields.LOCALTIME).append(" TEXT,");
		
		buf.append(Fields.LOCALIFEXCEPTION).append(" TEXT,");
		buf.append(Fields.LOCALDIAGNOSIS).append(" TEXT,");
		
		buf.append(Fields.PROPOSE).append(" TEXT,");
		buf.append(Fields.LOCALREVICEW).append(" TEXT,");
		buf.append(Fields.LOCALDATAID).append(" TEXT,");

		buf.append(Fields.LOCALPID).append(" TEXT,");
		// Last column, so it has no trailing comma before the closing parenthesis.
		buf.append(Fields.LOCALSENDSTATU).append(" INTEGER");

		buf.append(");");

		DataBaseManager.execSQL(db, buf.toString());
	}

	protected String getTableName() {
		return Fields.TABLE_NAME;
	}

	protected String[] getProjection() {
		return PROJECTION;
	}

	/** 查询所有数据 */
	public final Cursor query() {
		SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		// All arguments after the projection are null, so there is no WHERE, grouping or ORDER BY,
		// and rows come back in whatever order SQLite returns.
		return db.query(getTableName(), getProjection(), null, null, null,
				null, null);
	}

	/**
	 * 根据家庭ID查询
	 */
	public final Cursor query(String pid) {
		SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		// Despite its name, pid is matched against the family id column. Every list-reading method
		// below starts here.
		return db.query(getTableName(), getProjection(),
				Fields.LOCALSERVICENO + "=?", new String[] { pid }, null, null,
				null);
	}

	/** 判断是否有数据 */
	public final boolean hasData() {
		// Counts rows over the whole table, not per family.
		boolean retVal = false;
		Cursor cursor = query();
		// Cursor is closed here.
		if (cursor != null) {
			if (cursor.getCount() > 0)
				retVal = true;
			cursor.close();
		}
		return retVal;
	}

	/** 通过家庭ID查询是否有记录 */
	public final boolean search(String localServiceNo) {
		// Delegates the row check and cursor closing to the AbstractTable helpers.
		Cursor cursor = query(localServiceNo);
		boolean has = hasData(cursor);
		closeCurosr(cursor);
		return has;
	}

	/** 清空数据 */
	public final void clear() {
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		// A null where clause deletes every row; the table itself remains.
		db.delete(getTableName(), null, null);
	}

	/** 根据家庭ID,用户ID查询血脂历史数据 */
	public final List<LocalBloodLipid> readLocalBloodLipid(String pid,
			int userSeq) {
		// Returns an empty list, never null, when no row matches.
		List<LocalBloodLipid> records = new ArrayList<LocalBloodLipid>();
		Cursor c = query(pid);
		if (hasData(c)) {
			// Column indexes are looked up once per cursor rather than once per row.
			int lsoIx = c.getColumnIndex(Fields.LOCALSERVICENO);
			int luqIx = c.getColumnIndex(Fields.LOCALUSERSEQ);
			int lsyIx = c.getColumnIndex(Fields.LOCALSENDWAY);
			int lhhIx = c.getColumnIndex(Fields.LOCALHIGH);
			int llwIx = c.getColumnIndex(Fields.LOCALLOW);
			int lpeChol = c.getColumnIndex(Fields.LOCALCHOL);
			int lpeTrig = c.getColumnIndex(Fields.LOCALTRIG);

			int ldIx = c.getColumnIndex(Fields.LOCALMYID);
			int lsuIx = c.getColumnIndex(Fields.LOCALSENDSTATU);

			int lieIx = c.getColumnIndex(Fields.LOCALIFEXCEPTION);
			int ldsIx = c.getColumnIndex(Fields.LOCALDIAGNOSIS);
			int ldsTime = c.getColumnIndex(Fields.LOCALTIME);
			int proposeIx = c.getColumnIndex(Fields.PROPOSE);
			int reviewIx = c.getColumnIndex(Fields.LOCALREVICEW);
			int dataIdIx = c.getColumnIndex(Fields.LOCALDATAID);

			c.moveToFirst();
			while (!c.isAfterLast()) {

				String localServiceNo = c.getString(lsoIx);
				int localUserSeq = c.getInt(luqIx);
				String localSendWay = c.getString(lsyIx);
				String localHigh = c.getString(lhhIx);
				String localLow = c.getString(llwIx);

				String localChol = c.getString(lpeChol);
				String localTrig = c.getString(lpeTrig);

				String localMyid = c.getString(ldIx);
				int localSendStatu = c.getInt(lsuIx);

				String localifException = c.getString(lieIx);
				String localdiagnosis = c.getString(ldsIx);
				String Time = c.getString(ldsTime);
				String propose = c.getString(proposeIx);
				String localreview = c.getString(reviewIx);
				String localdataId = c.getString(dataIdIx);
				
				// Filtering by user happens here in Java. Every row of the family is read, but
				// only rows whose user id equals userSeq become objects. Example: family rows with
				// user ids 1, 2 and 1, read with userSeq 1, give a list of two.
				if (localUserSeq == userSeq) {
					LocalBloodLipid msg = new LocalBloodLipid();
					msg.setServiceNo(localServiceNo);
					msg.setUserSeq(localUserSeq);
					msg.setSendWay(localSendWay);
					msg.setHdl(localHigh);
					msg.setLdl(localLow);
					msg.setChol(localChol);
					msg.setTrig(localTrig);
					msg.setId(localMyid);
					msg.setSendStatus((byte) localSendStatu);
					msg.setIfException(localifException);
					msg.setDiagnosis(localdiagnosis);
                    msg.setPropose(propose);
                    // time has no setter, so the public field is assigned the raw column string.
                    msg.time=Time;
                    msg.setReviewString(localreview);
                    msg.setDataId(localdataId);
					records.add(msg);
				}
				// Runs for every row, matched or not, so the loop always advances to isAfterLast.
				c.moveToNext();
			}
		}
		closeCurosr(c);
		return records;
	}
	/**
	 * Reads the family's rows like readLocalBloodLipid(pid, userSeq) and also keeps only those
	 * with startTime <= time <= endTime. It then applies a filter chosen by type. Type 0 filters
	 * on the exception column, 1 to 4 on a value range of one column, and any other type keeps
	 * every row in the window. Returns an empty list when nothing passes.
	 */
	public final List<LocalBloodLipid> getRecordsByDate(String pid,
			int userSeq,long startTime,long endTime,String condition,int type) {
		List<LocalBloodLipid> records = new ArrayList<LocalBloodLipid>();
		Cursor c = query(pid);
		if (hasData(c)) {
			int lsoIx = c.getColumnIndex(Fields.LOCALSERVICENO);
			int luqIx = c.getColumnIndex(Fields.LOCALUSERSEQ);
			int lsyIx = c.getColumnIndex(Fields.LOCALSENDWAY);
			int lhhIx = c.getColumnIndex(Fields.LOCALHIGH);
			int llwIx = c.getColumnIndex(Fields.LOCALLOW);
			int lpeChol = c.getColumnIndex(Fields.LOCALCHOL);
			int lpeTrig = c.getColumnIndex(Fields.LOCALTRIG);

			int ldIx = c.getColumnIndex(Fields.LOCALMYID);
			int lsuIx = c.getColumnIndex(Fields.LOCALSENDSTATU);

			int lieIx = c.getColumnIndex(Fields.LOCALIFEXCEPTION);
			int ldsIx = c.getColumnIndex(Fields.LOCALDIAGNOSIS);
			int ldsTime = c.getColumnIndex(Fields.LOCALTIME);
			int proposeIx = c.getColumnIndex(Fields.PROPOSE);
			int reviewIx = c.getColumnIndex(Fields.LOCALREVICEW);
			int dataIdIx = c.getColumnIndex(Fields.LOCALDATAID);

			c.moveToFirst();
			while (!c.isAfterLast()) {

				String localServiceNo = c.getString(lsoIx);
				int localUserSeq = c.getInt(luqIx);
				String localSendWay = c.getString(lsyIx);
				String localHigh = c.getString(lhhIx);
				String localLow = c.getString(llwIx);

				String localChol = c.getString(lpeChol);
				String localTrig = c.getString(lpeTrig);

				String localMyid = c.getString(ldIx);
				int localSendStatu = c.getInt(lsuIx);

				String localifException = c.getString(lieIx);
				String localdiagnosis = c.getString(ldsIx);
				String Time = c.getString(ldsTime);
				String propose = c.getString(proposeIx);
				String localreview = c.getString(reviewIx);
				String localdataId = c.getString(dataIdIx);
				
				// Short-circuit evaluation parses time only for rows of the requested user, and
				// those rows need a long-parsable time. Both ends are inclusive, so a reading at
				// exactly endTime is kept.
				if (localUserSeq == userSeq&&Long.parseLong(Time)>=startTime&&Long.parseLong(Time)<=endTime) {
					if(type==0){
					// condition "2" keeps every row in the window. Any other value keeps only rows
					// whose exception column equals it exactly; for example, condition "1" keeps
					// rows stored with "1".
					if("2".equals(condition)
							||localifException.equals(condition)){

					LocalBloodLipid msg = new LocalBloodLipid();
					msg.setServiceNo(localServiceNo);
					msg.setUserSeq(localUserSeq);
					msg.setSendWay(localSendWay);
					msg.setHdl(localHigh);
					msg.setLdl(localLow);
					msg.setChol(localChol);
					msg.setTrig(localTrig);
					msg.setId(localMyid);
					msg.setSendStatus((byte) localSendStatu);
					msg.setIfException(localifException);
					msg.setDiagnosis(localdiagnosis);
                    msg.setPropose(propose);
                    msg.time=Time;
                    msg.setReviewString(localreview);
                    msg.setDataId(localdataId);
					records.add(msg);}
					}else{
						// arg marks a record to leave out: inside the range for "1", outside it for "0"
						boolean arg=false;
						// Type 1 checks the chol column against 3..5.2, type 2 trig against
						// 0.4..2.3, type 3 the LOCALHIGH column against 0.9..1.91, and type 4 the
						// LOCALLOW column against 2.8..4.14, with all bounds inclusive. Condition
						// "1" drops in-range rows, so it keeps out-of-range ones, and "0" does the
						// reverse. Any other condition drops nothing.
						switch(type){
						case 1:
							if("1".equals(condition)){
								// Example: chol "5.2" with condition "1" lies within 3..5.2, so
								// arg becomes true and the row is dropped; with condition "0" the
								// same row is kept. Only the column chosen by type is parsed, so
								// the other value columns are never converted.
								if( Double.parseDouble(localChol)>=3&& Double.parseDouble(localChol)<=5.2){
								arg=true;
								}
							}else{
								if("0".equals(condition)){
									if(Double.parseDouble(localChol)<3|| Double.parseDouble(localChol)>5.2){
										arg=true;
									}
								}
							}
							break;
						case 2:
							if("1".equals(condition)){
								if( Double.parseDouble(localTrig)>=0.4&& Double.parseDouble(localTrig)<=2.3){
								arg=true;
								}
							}else{
								if("0".equals(condition)){
									if(Double.parseDouble(localTrig)<0.4|| Double.parseDouble(localTrig)>2.3){
										arg=true;
									}
								}
							}
							break;
						case 3:
							if("1".equals(condition)){
								if( Double.parseDouble(localHigh)>=0.9&& Double.parseDouble(localHigh)<=1.91){
								arg=true;
								}
							}else{
								if("0".equals(condition)){
									if(Double.parseDouble(localHigh)<0.9|| Double.parseDouble(localHigh)>1.91){
										arg=true;
									}
								}
							}
							break;
						case 4:
							if("1".equals(condition)){
								if( Double.parseDouble(localLow)>=2.8&& Double.parseDouble(localLow)<=4.14){
								arg=true;
								}
							}else{
								if("0".equals(condition)){
									if(Double.parseDouble(localLow)<2.8|| Double.parseDouble(localLow)>4.14){
										arg=true;
									}
								}
							}
							break;
						}
						
						// Only rows that arg did not mark are copied into the result.
						if(!arg){
						LocalBloodLipid msg = new LocalBloodLipid();
						msg.setServiceNo(localServiceNo);
						msg.setUserSeq(localUserSeq);
						msg.setSendWay(localSendWay);
						msg.setHdl(localHigh);
						msg.setLdl(localLow);
						msg.setChol(localChol);
						msg.setTrig(localTrig);
						msg.setId(localMyid);
						msg.setSendStatus((byte) localSendStatu);
						msg.setIfException(localifException);
						msg.setDiagnosis(localdiagnosis);
	                    msg.setPropose(propose);
	                    msg.time=Time;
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
	/** 根据家庭ID查询血脂数据 */
	public final List<LocalBloodLipid> readLocalBloodLipid(String pid) {
		// Returns every row of the family regardless of user or time, in cursor order. Sort with
		// LocalBloodLipid's compareTo to get newest first.
		List<LocalBloodLipid> records = new ArrayList<LocalBloodLipid>();
		Cursor c = query(pid);
		if (hasData(c)) {
			int lsoIx = c.getColumnIndex(Fields.LOCALSERVICENO);
			int luqIx = c.getColumnIndex(Fields.LOCALUSERSEQ);
			int lsyIx = c.getColumnIndex(Fields.LOCALSENDWAY);
			int lhhIx = c.getColumnIndex(Fields.LOCALHIGH);
			int llwIx = c.getColumnIndex(Fields.LOCALLOW);
			int lpeChol = c.getColumnIndex(Fields.LOCALCHOL);
			int lpeTrig = c.getColumnIndex(Fields.LOCALTRIG);

			int ldIx = c.getColumnIndex(Fields.LOCALMYID);
			int lsuIx = c.getColumnIndex(Fields.LOCALSENDSTATU);

			int lieIx = c.getColumnIndex(Fields.LOCALIFEXCEPTION);
			int ldsIx = c.getColumnIndex(Fields.LOCALDIAGNOSIS);
			int proposeIx = c.getColumnIndex(Fields.PROPOSE);
			int reviewIx = c.getColumnIndex(Fields.LOCALREVICEW);
			int dataIdIx = c.getColumnIndex(Fields.LOCALDATAID);

			c.moveToFirst();
			while (!c.isAfterLast()) {

				String localServiceNo = c.getString(lsoIx);
				int localUserSeq = c.getInt(luqIx);
				String localSendWay = c.getString(lsyIx);
				String localHigh = c.getString(lhhIx);
				String localLow = c.getString(llwIx);

				String localChol = c.getString(lpeChol);
				String localTrig = c.getString(lpeTrig);

				String localMyid = c.getString(ldIx);
				int localSendStatu = c.getInt(lsuIx);

				String localifException = c.getString(lieIx);
				String localdiagnosis = c.getString(ldsIx);
				// Looks up the time column index on each row instead of once before the loop; the
				// value read is the same.
				String Time = c.getString(c.getColumnIndex(Fields.LOCALTIME));
				String propose = c.getString(proposeIx);
				String localreview = c.getString(reviewIx);
				String localdataId = c.getString(dataIdIx);
				
				LocalBloodLipid msg = new LocalBloodLipid();
				msg.setServiceNo(localServiceNo);
				msg.setUserSeq(localUserSeq);
				msg.setSendWay(localSendWay);
				msg.setHdl(localHigh);
				msg.setLdl(localLow);
				msg.setChol(localChol);
				msg.setTrig(localTrig);
				msg.setId(localMyid);
				msg.setSendStatus((byte) localSendStatu);
				msg.setIfException(localifException);
				msg.setDiagnosis(localdiagnosis);
                msg.time=Time;
                msg.setPropose(propose);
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
	 * Sets only the review column of rows whose device id equals myId. If none match, nothing is
	 * changed and no row is created.
	 */
	public void updateReviewString(String review,String myId){
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm = new ContentValues();
		mVm.put(Fields.LOCALREVICEW, review);
		
		db.update(getTableName(), mVm, Fields.LOCALMYID + "=?", new String[] { myId });
	}

	/** 更新记录 */
	public void updateState(LocalBloodLipid msg, String pid) {
		// Rewrites the listed columns of rows matched by msg.getId(). Diagnosis, time and propose
		// are not in the ContentValues, so their stored values stay as they were.
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm = new ContentValues();
		mVm.put(Fields.LOCALSERVICENO, msg.getServiceNo());
		mVm.put(Fields.LOCALUSERSEQ, msg.getUserSeq());
		mVm.put(Fields.LOCALSENDWAY, msg.getSendWay());
		mVm.put(Fields.LOCALHIGH, msg.getHdl());
		mVm.put(Fields.LOCALLOW, msg.getLdl());
		mVm.put(Fields.LOCALCHOL, msg.getChol());
		mVm.put(Fields.LOCALTRIG, msg.getTrig());
		mVm.put(Fields.LOCALPID, pid);
		mVm.put(Fields.LOCALMYID, msg.getId());
		mVm.put(Fields.LOCALIFEXCEPTION, msg.getIfException());
		mVm.put(Fields.LOCALSENDSTATU, msg.getSendStatus());
		mVm.put(Fields.LOCALREVICEW, msg.getReviewString());
		mVm.put(Fields.LOCALDATAID, msg.getDataId());

		db.update(getTableName(), mVm, Fields.LOCALMYID + "=?",
				new String[] { msg.getId() });
	}
	
	
	/**
	 * Changes only the send status column of rows with that device id, for example to one of the
	 * LocalBloodLipid STATE_ constants.
	 */
	public void updateState(byte sendStatus ,String myId) {
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm = new ContentValues();
		mVm.put(Fields.LOCALSENDSTATU, sendStatus);
		
	
		db.update(getTableName(), mVm, Fields.LOCALMYID + "=?",
				new String[] { myId });
	}
	
	/**
	 * Writes review, data id and propose together for the matching device id and leaves every
	 * other column unchanged.
	 */
	public void updatePropose(String propose, String myId, String review, String dataId) {
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm = new ContentValues();
		mVm.put(Fields.LOCALREVICEW, review);
		mVm.put(Fields.LOCALDATAID, dataId);
		mVm.put(Fields.PROPOSE, propose);
		
		db.update(getTableName(), mVm, Fields.LOCALMYID + "=?",
				new String[] { myId });
	}

	/** 判断是否存在 */
	public final boolean isExists(String myId) {
		// True when at least one row carries myId; moveToNext on a fresh cursor lands on the first
		// row.
		boolean retVal = false;
		SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		Cursor cursor = db.query(getTableName(), getProjection(),
				Fields.LOCALMYID + "=?", new String[] { myId }, null, null,
				null);
		if (cursor != null && cursor.moveToNext()) {
			retVal = true;
			cursor.close();
		}
		return retVal;
	}

	/** 根据id获取记录 */
	public final LocalBloodLipid getBLById(String myId) {
		// Returns the first row with myId as a new object, or null when there is none. The pid
		// column is not read.
		LocalBloodLipid record = null;
		SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		Cursor cursor = db.query(getTableName(), getProjection(),
				Fields.LOCALMYID + "=?", new String[] { myId }, null, null,
				null);
		if (cursor != null && cursor.moveToNext()) {
			record = new LocalBloodLipid();
			
			record.setServiceNo(cursor.getString(cursor
					.getColumnIndex(Fields.LOCALSERVICENO)));
			 record.setUserSeq(cursor.getInt( cursor
			 .getColumnIndex(Fields.LOCALUSERSEQ)));
			record.setSendWay(cursor.getString(cursor
					.getColumnIndex(Fields.LOCALSENDWAY)));
			record.setHdl(cursor.getString(cursor
					.getColumnIndex(Fields.LOCALHIGH)));
			record.setLdl(cursor.getString(cursor
					.getColumnIndex(Fields.LOCALLOW)));
			record.setChol(cursor.getString(cursor
					.getColumnIndex(Fields.LOCALCHOL)));
			record.setTrig(cursor.getString(cursor
					.getColumnIndex(Fields.LOCALTRIG)));
			record.setId(cursor.getString(cursor
					.getColumnIndex(Fields.LOCALMYID)));
			 record.setSendStatus((byte)cursor.getInt(cursor
			 .getColumnIndex(Fields.LOCALSENDSTATU)));
			record.setIfException(cursor.getString(cursor
					.getColumnIndex(Fields.LOCALIFEXCEPTION)));
			 record.setDiagnosis(cursor.getString(cursor
			 .getColumnIndex(Fields.LOCALDIAGNOSIS)));
			 record.time= cursor.getString(cursor
						 .getColumnIndex(Fields.LOCALTIME));
			 record.setPropose(cursor.getString(cursor
					 .getColumnIndex(Fields.PROPOSE)));
			 record.setReviewString(cursor.getString(cursor
						 .getColumnIndex(Fields.LOCALREVICEW)));
			 record.setDataId(cursor.getString(cursor
					 .getColumnIndex(Fields.LOCALDATAID)));

			cursor.close();
		}
		return record;
	}

	/** 保存数据 */
	public final void save(LocalBloodLipid msg, String pid) {
		// Inserts a new row even when a row with the same device id already exists. _ID is left
		// for SQLite to assign.
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm = new ContentValues();
		mVm.put(Fields.LOCALSERVICENO, msg.getServiceNo());
		mVm.put(Fields.LOCALUSERSEQ, msg.getUserSeq());
		mVm.put(Fields.LOCALSENDWAY, msg.getSendWay());
		mVm.put(Fields.LOCALHIGH, msg.getHdl());
		mVm.put(Fields.LOCALLOW, msg.getLdl());
		mVm.put(Fields.LOCALCHOL, msg.getChol());
		mVm.put(Fields.LOCALTRIG, msg.getTrig());
		mVm.put(Fields.LOCALMYID, msg.getId());
		mVm.put(Fields.LOCALPID, pid);

		mVm.put(Fields.LOCALSENDSTATU, msg.getSendStatus());
		mVm.put(Fields.LOCALIFEXCEPTION, msg.getIfException());
		mVm.put(Fields.LOCALDIAGNOSIS, msg.getDiagnosis());
		mVm.put(Fields.LOCALTIME, msg.time);
		mVm.put(Fields.LOCALREVICEW, msg.getReviewString());
		mVm.put(Fields.LOCALDATAID, msg.getDataId());
		mVm.put(Fields.PROPOSE, msg.getPropose());

		// The row id that insert returns is not used.
		db.insert(getTableName(), null, mVm);
	}

	/** 根据家庭ID，判断是否存在 */
	public boolean user(String username) {
		// Scans rows whose family id equals username and compares column 1, the family id in
		// PROJECTION, with it. Each row overwrites isLocal, so the result reflects the last row
		// visited and is false when no row matches.
		boolean isLocal = false;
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

	/** 删除数据,根据设备Id进行删除 */
	public final int delete(LocalBloodLipid msg) {
		// Removes every row whose device id equals msg.getId() and returns how many were removed,
		// 0 if none.
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		return db.delete(getTableName(), Fields.LOCALMYID + "=?",
				new String[] { msg.getId() });
	}

}
