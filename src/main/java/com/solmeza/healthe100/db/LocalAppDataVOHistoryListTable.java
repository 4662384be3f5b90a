/*
 * Stores LocalAppDataVO measurement records in one SQLite table and converts between table rows
 * and those objects. A single lazily built instance returns cursors and lists selected either by
 * LOCALMYID or by LOCALSERVICENO. save inserts a new row, while updateState and delete act on
 * every row whose LOCALMYID matches the record's id. Each database call fetches its handle from
 * DataBaseManager when it runs, so create must have built the table before any read or write. The
 * list readers and user() close their own cursors, but the public query methods hand the open
 * cursor to the caller.
 */
package com.solmeza.healthe100.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies its table name and projection through the two overrides below, and relies on the
 * inherited hasData(Cursor) and closeCurosr for cursor handling.
 */
public class LocalAppDataVOHistoryListTable  extends AbstractTable{
	  /**
	   * Stays null until the first getInstance call.
	   */
	  private static LocalAppDataVOHistoryListTable instance;

	/**
	 * The first call creates the instance, and every later call returns that same object.
	 */
	public static LocalAppDataVOHistoryListTable getInstance(){
	      if(null==instance){
		    	    instance = new LocalAppDataVOHistoryListTable();
		      }
		      return instance;
		  }
	/**
	 * The order here sets the cursor column order. Readers below, including user(), look columns
	 * up by name.
	 */
	private static final String[] PROJECTION = new String[] {
            Fields._ID,
            Fields.LOCALSERVICENO,
            Fields.LOCALUSERSEQ,
            Fields.LOCALMYID,
            Fields.LOCALDATETYPE,
            Fields.LOCALIFEXCEPTION,
            Fields.LOCALHIGH,
            Fields.LOCALLOW,
            Fields.LOCALPULSE,
            Fields.LOCALSPO2,
            Fields.LOCALPR,
            Fields.LOCALSUGAR,
            Fields.LOCALINPUTPERIOD,
            Fields.LOCALHEARTRATE,
            Fields.LOCALHEARTDATA,
            Fields.LOCALDEVICETYPE,
            Fields.LOCALSENDDATETIME,
            Fields.LOCALCHOLESTERO,
            Fields.LOCALURIC,
            Fields.LOCALMEASUREMENTTIME,
            Fields.LOCALIFTRANSLATION,
            Fields.LOCALDIAGNOSIS
    };
	 @Override
	protected String getTableName() {
		return Fields.TABLE_NAME;
	}
	@Override
	protected String[] getProjection() {
		return PROJECTION;
	}
	/**
	 * Builds a single CREATE TABLE statement. _ID is INTEGER PRIMARY KEY, so SQLite assigns it
	 * when save leaves it out. LOCALUSERSEQ is the only other INTEGER column, and every
	 * measurement value is stored as TEXT.
	 */
	@Override
	public void create(SQLiteDatabase db) {
	     StringBuilder sb = new StringBuilder();
	     sb.append("CREATE TABLE ").append(getTableName()).append(" (");
	     sb.append(Fields._ID + " INTEGER PRIMARY KEY,");
	     sb.append(Fields.LOCALDATETYPE + " TEXT,");
	     sb.append(Fields.LOCALSERVICENO + " TEXT,");
	     sb.append(Fields.LOCALUSERSEQ + " INTEGER,");
	     sb.append(Fields.LOCALIFEXCEPTION + " TEXT,");
	     sb.append(Fields.LOCALHIGH + " TEXT,");
	     sb.append(Fields.LOCALLOW + " TEXT,");
	     sb.append(Fields.LOCALMYID + " TEXT,");
	     sb.append(Fields.LOCALPULSE + " TEXT,");
	     sb.append(Fields.LOCALSPO2 + " TEXT,");
	     sb.append(Fields.LOCALPR + " TEXT,");
	     sb.append(Fields.LOCALSUGAR + " TEXT,");
	     sb.append(Fields.LOCALINPUTPERIOD + " TEXT,");
	     sb.append(Fields.LOCALHEARTRATE + " TEXT,");
	     sb.append(Fields.LOCALHEARTDATA + " TEXT,");
		 sb.append(Fields.LOCALDEVICETYPE + " TEXT,");
		 sb.append(Fields.LOCALSENDDATETIME + " TEXT,");
		 sb.append(Fields.LOCALCHOLESTERO + " TEXT,");
		 sb.append(Fields.LOCALURIC + " TEXT,");
		 sb.append(Fields.LOCALMEASUREMENTTIME + " TEXT,");
		 sb.append(Fields.LOCALDIAGNOSIS + " TEXT,");
		 // The last column also closes the parenthesis, so a new column added after it must move
		 // the ");" and give this line a trailing comma.
		 sb.append(Fields.LOCALIFTRANSLATION + " TEXT);");
	     String sql = sb.toString();
	     DataBaseManager.execSQL(db, sql);
	}
	 /**
	  * Returns every row with the full projection, and the caller must close the cursor; hasData()
	  * relies on this.
	  */
	 public final Cursor query(){
		    SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		    return db.query(getTableName(), this.getProjection(), null, null, null, null, null);
		  }
	 /**
     * 查询
     * @param myid
     * @return
     */
    public final Cursor query(final String myid){
    	// Matches on LOCALMYID through a bound argument, so the id text is never spliced into the
    	// SQL.
    	SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
    	return db.query(getTableName(), this.getProjection(), Fields.LOCALMYID + "=?", new String[]{myid}, null, null, null);
    }
    /**
     * Despite the parameter name, the value is matched against LOCALSERVICENO.
     * readLocalAppDataVOServiceNo reads its rows through this cursor.
     */
    public final Cursor queryServiceNo(final String myid){
    	SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
    	return db.query(getTableName(), this.getProjection(), Fields.LOCALSERVICENO + "=?", new String[]{myid}, null, null, null);
    }
    /**
     * Counts all rows through query() and closes the cursor here. If the cursor is null, the
     * result stays false.
     */
    public final boolean hasData(){
		boolean hasData = Boolean.FALSE;
		Cursor c = this.query();
		if(c != null){
			if(c.getCount() > 0){
				hasData = Boolean.TRUE;
			}
			c.close();
		}
		return hasData;
	}
	   /**
     * 查询
     * @param id
     * @return
     */
    public final boolean search(final String id){
    	// Looks for rows whose LOCALMYID equals id, not the _ID key. The cursor is closed before
    	// the result is returned.
    	Cursor c = this.query(id);
		boolean found = this.hasData(c);
		this.closeCurosr(c);
		return found;
    }
    /**
	 * 清空
	 */
	@Override
	public final void clear(){
		// Deletes every row but keeps the table and its schema.
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		db.delete(getTableName(), null, null);
	}
	/**
	 * Builds one LocalAppDataVO per row whose LOCALSERVICENO equals serviceNo, in cursor order.
	 * With no match the list is empty, never null. _ID is selected but never copied into the
	 * object.
	 */
	public final List<LocalAppDataVO> readLocalAppDataVOServiceNo(String serviceNo){
		List<LocalAppDataVO> records = new ArrayList<LocalAppDataVO>();
		Cursor c = this.queryServiceNo(serviceNo);
		if(this.hasData(c)) {
			// Column positions are resolved by name once, before the loop. A name missing from the
			// projection would give -1, and reading that column would then fail on every row.
			int lsoIx    = c.getColumnIndex(Fields.LOCALSERVICENO);
			int luqIx      = c.getColumnIndex(Fields.LOCALUSERSEQ);
			int lidIx      = c.getColumnIndex(Fields.LOCALMYID);
			int ldeIx      = c.getColumnIndex(Fields.LOCALDATETYPE);
			int lienIx     = c.getColumnIndex(Fields.LOCALIFEXCEPTION);
			int lhhIx      = c.getColumnIndex(Fields.LOCALHIGH);
			int llowIx      = c.getColumnIndex(Fields.LOCALLOW);
			int lpeIx      = c.getColumnIndex(Fields.LOCALPULSE);
			int lspIx      = c.getColumnIndex(Fields.LOCALSPO2);
			int lprIx      = c.getColumnIndex(Fields.LOCALPR);
			int lsrIx      = c.getColumnIndex(Fields.LOCALSUGAR);
			int lipdIx      = c.getColumnIndex(Fields.LOCALINPUTPERIOD);
			int lheIx      = c.getColumnIndex(Fields.LOCALHEARTRATE);
			int lhaIx      = c.getColumnIndex(Fields.LOCALHEARTDATA);
			int ldteIx      = c.getColumnIndex(Fields.LOCALDEVICETYPE);
			int lsdtIx      = c.getColumnIndex(Fields.LOCALSENDDATETIME);
			int lcoIx      = c.getColumnIndex(Fields.LOCALCHOLESTERO);
			int luricIx      = c.getColumnIndex(Fields.LOCALURIC);
			int lmteIx      = c.getColumnIndex(Fields.LOCALMEASUREMENTTIME);
			int litnIx      = c.getColumnIndex(Fields.LOCALIFTRANSLATION);
			int ldsIx      = c.getColumnIndex(Fields.LOCALDIAGNOSIS);

			// moveToFirst is needed because a new cursor sits before its first row. The loop then
			// visits each row exactly once.
			for(c.moveToFirst();!c.isAfterLast();c.moveToNext()) {
				String localServiceNo = c.getString(lsoIx);
				// getInt turns a NULL LOCALUSERSEQ into 0, so a row saved without a sequence reads
				// back with userSeq 0. NULL text columns come back as null Strings.
				int localUserSeq = c.getInt(luqIx);
				String localMyId = c.getString(lidIx);
				String localDateType = c.getString(ldeIx);
				String localifException = c.getString(lienIx);
				String localHigh = c.getString(lhhIx);
				String localLow = c.getString(llowIx);
				String localPulse = c.getString(lpeIx);
				String localSpo2 = c.getString(lspIx);
				String localPr = c.getString(lprIx);
				String localSugar = c.getString(lsrIx);
				String localInputPeriod = c.getString(lipdIx);
				String localHeartRate = c.getString(lheIx);
				String localHeartData = c.getString(lhaIx);
				String localDeviceType = c.getString(ldteIx);
				String localsendDateTime = c.getString(lsdtIx);
				String localCholestero = c.getString(lcoIx);
				String localUric = c.getString(luricIx);
				String localmeasurementTime = c.getString(lmteIx);
				String localifTranslation = c.getString(litnIx);
				String localdiagnosis = c.getString(ldsIx);
				LocalAppDataVO msg = new LocalAppDataVO();
				msg.setServiceNo(localServiceNo);
				msg.setUserSeq(localUserSeq);
				msg.setId(localMyId);
				msg.setDateType(localDateType);
				msg.setIfException(localifException);
				msg.setHigh(localHigh);
				msg.setLow(localLow);
				msg.setPulse(localPulse);
				msg.setSpo2(localSpo2);
				msg.setPr(localPr);
				msg.setSugar(localSugar);
				msg.setInputPeriod(localInputPeriod);
				msg.setHeartRate(localHeartRate);
				msg.setHeartData(localHeartData);
				msg.setDeviceType(localDeviceType);
				msg.setSendDateTime(localsendDateTime);
				msg.setCholestero(localCholestero);
				msg.setUric(localUric);
				msg.setMeasurementTime(localmeasurementTime);
				msg.setIfTranslation(localifTranslation);
				msg.setDiagnosis(localdiagnosis);
				records.add(msg);
			}
		}
		// The cursor is closed after the if, so it is released even when no rows matched.
		this.closeCurosr(c);
		return records;
	}
	/**
	 * Uses the same row-to-object mapping as readLocalAppDataVOServiceNo but selects by LOCALMYID
	 * through query(pid). A change to either mapping has to be repeated in the other.
	 */
	public final List<LocalAppDataVO> readLocalAppDataVO(String pid){
		List<LocalAppDataVO> records = new ArrayList<LocalAppDataVO>();
		Cursor c = this.query(pid);
		if(this.hasData(c)) {
			int lsoIx    = c.getColumnIndex(Fields.LOCALSERVICENO);
			int luqIx      = c.getColumnIndex(Fields.LOCALUSERSEQ);
			int lidIx      = c.getColumnIndex(Fields.LOCALMYID);
			int ldeIx      = c.getColumnIndex(Fields.LOCALDATETYPE);
			int lienIx     = c.getColumnIndex(Fields.LOCALIFEXCEPTION);
			int lhhIx      = c.getColumnIndex(Fields.LOCALHIGH);
			int llowIx      = c.getColumnIndex(Fields.LOCALLOW);
			int lpeIx      = c.getColumnIndex(Fields.LOCALPULSE);
			int lspIx      = c.getColumnIndex(Fields.LOCALSPO2);
			int lprIx      = c.getColumnIndex(Fields.LOCALPR);
			int lsrIx      = c.getColumnIndex(Fields.LOCALSUGAR);
			int lipdIx      = c.getColumnIndex(Fields.LOCALINPUTPERIOD);
			int lheIx      = c.getColumnIndex(Fields.LOCALHEARTRATE);
			int lhaIx      = c.getColumnIndex(Fields.LOCALHEARTDATA);
			int ldteIx      = c.getColumnIndex(Fields.LOCALDEVICETYPE);
			int lsdtIx      = c.getColumnIndex(Fields.LOCALSENDDATETIME);
			int lcoIx      = c.getColumnIndex(Fields.LOCALCHOLESTERO);
			int luricIx      = c.getColumnIndex(Fields.LOCALURIC);
			int lmteIx      = c.getColumnIndex(Fields.LOCALMEASUREMENTTIME);
			int litnIx      = c.getColumnIndex(Fields.LOCALIFTRANSLATION);
			int ldsIx      = c.getColumnIndex(Fields.LOCALDIAGNOSIS);

			for(c.moveToFirst();!c.isAfterLast();c.moveToNext()) {
				String localServiceNo = c.getString(lsoIx);
				int localUserSeq = c.getInt(luqIx);
				String localMyId = c.getString(lidIx);
				String localDateType = c.getString(ldeIx);
				String localifException = c.getString(lienIx);
				String localHigh = c.getString(lhhIx);
				String localLow = c.getString(llowIx);
				String localPulse = c.getString(lpeIx);
				String localSpo2 = c.getString(lspIx);
				String localPr = c.getString(lprIx);
				String localSugar = c.getString(lsrIx);
				String localInputPeriod = c.getString(lipdIx);
				String localHeartRate = c.getString(lheIx);
				String localHeartData = c.getString(lhaIx);
				String localDeviceType = c.getString(ldteIx);
				String localsendDateTime = c.getString(lsdtIx);
				String localCholestero = c.getString(lcoIx);
				String localUric = c.getString(luricIx);
				String localmeasurementTime = c.getString(lmteIx);
				String localifTranslation = c.getString(litnIx);
				String localdiagnosis = c.getString(ldsIx);
				LocalAppDataVO msg = new LocalAppDataVO();
				msg.setServiceNo(localServiceNo);
				msg.setUserSeq(localUserSeq);
				msg.setId(localMyId);
				msg.setDateType(localDateType);
				msg.setIfException(localifException);
				msg.setHigh(localHigh);
				msg.setLow(localLow);
				msg.setPulse(localPulse);
				msg.setSpo2(localSpo2);
				msg.setPr(localPr);
				msg.setSugar(localSugar);
				msg.setInputPeriod(localInputPeriod);
				msg.setHeartRate(localHeartRate);
				msg.setHeartData(localHeartData);
				msg.setDeviceType(localDeviceType);
				msg.setSendDateTime(localsendDateTime);
				msg.setCholestero(localCholestero);
				msg.setUric(localUric);
				msg.setMeasurementTime(localmeasurementTime);
				msg.setIfTranslation(localifTranslation);
				msg.setDiagnosis(localdiagnosis);
				records.add(msg);
			}
		}
		this.closeCurosr(c);
		return records;
	}
	/**
	 * @param user
	 */
	public void updateState(LocalAppDataVO user){
		// Overwrites every column except _ID in all rows whose LOCALMYID equals user.getId(). If
		// two saved rows share that id, both end up with identical values; if no row has it,
		// nothing changes.
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm = new ContentValues();
		mVm.put(Fields.LOCALSERVICENO, user.getServiceNo());
		mVm.put(Fields.LOCALUSERSEQ, user.getUserSeq());
		mVm.put(Fields.LOCALMYID, user.getId());
		mVm.put(Fields.LOCALDATETYPE, user.getDateType());
		mVm.put(Fields.LOCALIFEXCEPTION, user.getIfException());
		mVm.put(Fields.LOCALHIGH, user.getHigh());
		mVm.put(Fields.LOCALLOW, user.getLow());
		mVm.put(Fields.LOCALPULSE, user.getPulse());
		mVm.put(Fields.LOCALSPO2, user.getSpo2());
		mVm.put(Fields.LOCALPR, user.getPr());
		mVm.put(Fields.LOCALSUGAR, user.getSugar());
		mVm.put(Fields.LOCALINPUTPERIOD, user.getInputPeriod());
		mVm.put(Fields.LOCALHEARTRATE, user.getHeartRate());
		mVm.put(Fields.LOCALHEARTDATA, user.getHeartData());
		mVm.put(Fields.LOCALDEVICETYPE, user.getDeviceType());
		mVm.put(Fields.LOCALSENDDATETIME, user.getSendDateTime());
		mVm.put(Fields.LOCALCHOLESTERO, user.getCholestero());
		mVm.put(Fields.LOCALURIC, user.getUric());
		mVm.put(Fields.LOCALMEASUREMENTTIME, user.getMeasurementTime());
		mVm.put(Fields.LOCALIFTRANSLATION, user.getIfTranslation());
		mVm.put(Fields.LOCALDIAGNOSIS, user.getDiagnosis());

		// LOCALMYID is written from the same user.getId() used in the where clause, so matched
		// rows keep their id.
		db.update(getTableName(), mVm, Fields.LOCALMYID + "=?", new String[] { user.getId() });
	}
	/**
	 * 保存
	 * @param user
	 */
	public final void save(LocalAppDataVO user){
		// Always inserts a new row without checking for an existing LOCALMYID. Saving the same
		// record twice therefore leaves two rows, and updateState, delete and user() all see both.
		// _ID is left out so SQLite assigns the next rowid.
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm = new ContentValues();
		mVm.put(Fields.LOCALSERVICENO, user.getServiceNo());
		mVm.put(Fields.LOCALUSERSEQ, user.getUserSeq());
		mVm.put(Fields.LOCALMYID, user.getId());
		mVm.put(Fields.LOCALDATETYPE, user.getDateType());
		mVm.put(Fields.LOCALIFEXCEPTION, user.getIfException());
		mVm.put(Fields.LOCALHIGH, user.getHigh());
		mVm.put(Fields.LOCALLOW, user.getLow());
		mVm.put(Fields.LOCALPULSE, user.getPulse());
		mVm.put(Fields.LOCALSPO2, user.getSpo2());
		mVm.put(Fields.LOCALPR, user.getPr());
		mVm.put(Fields.LOCALSUGAR, user.getSugar());
		mVm.put(Fields.LOCALINPUTPERIOD, user.getInputPeriod());
		mVm.put(Fields.LOCALHEARTRATE, user.getHeartRate());
		mVm.put(Fields.LOCALHEARTDATA, user.getHeartData());
		mVm.put(Fields.LOCALDEVICETYPE, user.getDeviceType());
		mVm.put(Fields.LOCALSENDDATETIME, user.getSendDateTime());
		mVm.put(Fields.LOCALCHOLESTERO, user.getCholestero());
		mVm.put(Fields.LOCALURIC, user.getUric());
		mVm.put(Fields.LOCALMEASUREMENTTIME, user.getMeasurementTime());
		mVm.put(Fields.LOCALIFTRANSLATION, user.getIfTranslation());
		mVm.put(Fields.LOCALDIAGNOSIS, user.getDiagnosis());
		db.insert(getTableName(), null, mVm);
	}
	/**
	 * 检查是否存在
	 */
	public boolean user(String username){
		// Starts false, so a username with no rows returns false.
		boolean isLocal = Boolean.FALSE;
		Cursor cur = this.query(username);
		// Every row returned by query(username) already matches, so the last row decides the
		// result. The method therefore returns true exactly when at least one row exists; for
		// example, two rows with id "a" set true twice.
		while (cur.moveToNext()){
			/*获取每一列的值*/
			String user = cur.getString(cur.getColumnIndex(Fields.LOCALMYID));
			// The query filters on LOCALMYID, so this value matches username and is never NULL.
			if(user.equals(username)){
				isLocal = Boolean.TRUE;

			}else{
				isLocal = Boolean.FALSE;
			}
		}
		// query returns the cursor open, so it is closed here before returning.
		this.closeCurosr(cur);
		return isLocal;
	}
	/**
	 * 根据条件删除！
	 * @param user
	 * @return
	 */
	public final int delete(LocalAppDataVO user) {
		// Removes all rows whose LOCALMYID equals user.getId() and returns how many were deleted,
		// or 0 when none matched.
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		return db.delete(getTableName(), Fields.LOCALMYID + "=?", new String[] {user.getId()});
    }
	   /**
	    * Holds the table and column names; _ID comes from BaseColumns.
	    */
	   public static final class Fields implements BaseColumns{
			public static final String TABLE_NAME = "_LocalAppDataVOHistoryListTable";
			public static final String LOCALSERVICENO = "_LOCALSERVICENO";
			public static final String LOCALUSERSEQ = "_LOCALUSERSEQ";
			public static final String LOCALMYID = "_LOCALMYID";
			public static final String LOCALDATETYPE = "_LOCALDATETYPE";
			public static final String LOCALIFEXCEPTION = "_LOCALIFEXCEPTION";
			public static final String LOCALHIGH = "_LOCALHIGH";
			public static final String LOCALLOW = "_LOCALLOW";
			public static final String LOCALPULSE = "_LOCALPULSE";
			public static final String LOCALSPO2 = "_LOCALSPO2";
			public static final String LOCALPR = "_LOCALPR";
			public static final String LOCALSUGAR = "_LOCALSUGAR";
			public static final String LOCALINPUTPERIOD = "_LOCALINPUTPERIOD";
			public static final String LOCALHEARTRATE = "_LOCALHEARTRATE";
			public static final String LOCALHEARTDATA = "_LOCALHEARTDATA";
			/**
			 * This constant's column string is "_LOCALTYPE", which does not follow from the
			 * constant's name, so always refer to the column through the constant.
			 */
			public static final String LOCALDEVICETYPE = "_LOCALTYPE";
			public static final String LOCALSENDDATETIME = "_LOCALSENDDATETIME";
			public static final String LOCALCHOLESTERO = "_LOCALCHOLESTERO";
			public static final String LOCALURIC = "_LOCALURIC";
			public static final String LOCALMEASUREMENTTIME = "_LOCALMEASUREMENTTIME";
			public static final String LOCALIFTRANSLATION = "_LOCALIFTRANSLATION";
			public static final String LOCALDIAGNOSIS = "_LOCALDIAGNOSIS";
		  }
}
