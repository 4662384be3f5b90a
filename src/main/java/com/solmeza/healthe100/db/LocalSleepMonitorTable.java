/*
 * Stores sleep-monitoring records in a local SQLite table, one row per record, each tagged with a
 * pid and given an _ID by SQLite. A single lazily created instance is reached through getInstance,
 * and every read or write asks DataBaseManager's shared instance for a database. Records enter
 * through save and are read back as LocalSleepMonitor lists, either all rows for a pid or only
 * those still at send status 0. updte changes a record's send status, and records leave through
 * delete or clear. The column order of PROJECTION is relied on by user, which reads position 1.
 */
package com.solmeza.healthe100.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 睡眠监测表，用于记录本地睡眠监测数据
 * 
 */
public class LocalSleepMonitorTable extends AbstractTable {
	/**
	 * Shared instance, created on the first getInstance call and returned by every later one.
	 */
	private static LocalSleepMonitorTable instance;
	private static final String TAG = "LocalSleepMonitorTable";

	public static LocalSleepMonitorTable getInstance() {
		if (instance == null) {
			instance = new LocalSleepMonitorTable();
		}
		return instance;
	}

	/**
	 * Column names used both in the CREATE TABLE statement and in every query and insert; _ID
	 * comes from BaseColumns.
	 */
	public final static class Fields implements BaseColumns {
		/**
		 * 表名
		 */
		public static final String TABLE_NAME = "_LocalSleepMonitorTable";
		public static final String LOCALSERVICENO = "_LOCALSERVICENO";
		public static final String LOCALUSERSEQ = "_LOCALUSERSEQ";
		public static final String LOCALTIMEID = "_LOCALTIMEID";
		public static final String LOCALSENDSTATU = "_LOCALSENDSTATU";
		public static final String LOCALSTARTTIME = "_LOCALSTARTTIME";
		public static final String LOCALENDTIME = "_LOCALENDTIME";
		public static final String LOCALSPO2 = "_LOCALSPO2";
		/**
		 * The stored column is named by this string, _LOCALVAILED, and the code reaches it only
		 * through this constant.
		 */
		public static final String LOCALVALIED = "_LOCALVAILED";
		public static final String LOCALDURATIME = "_LOCALDURATIME";
		public static final String LOCALPR = "_LOCALPR";
		public static final String LOCALPID = "_LOCALPID";
		public static final String LOCALTIMELABEL = "_LOCALTIMELABEL";
		

	}

	/**
	 * Columns returned by every query in this class, in this order. user reads index 1, the
	 * service number, so reordering this array changes what user compares.
	 */
	private static final String[] PROJECTION = new String[] {
			LocalSleepMonitorTable.Fields._ID,
			LocalSleepMonitorTable.Fields.LOCALSERVICENO,
			LocalSleepMonitorTable.Fields.LOCALUSERSEQ,
			LocalSleepMonitorTable.Fields.LOCALTIMEID,
			LocalSleepMonitorTable.Fields.LOCALSENDSTATU,
			LocalSleepMonitorTable.Fields.LOCALSTARTTIME,
			LocalSleepMonitorTable.Fields.LOCALENDTIME ,
			LocalSleepMonitorTable.Fields.LOCALSPO2,
			LocalSleepMonitorTable.Fields.LOCALVALIED ,
			LocalSleepMonitorTable.Fields.LOCALDURATIME,
			LocalSleepMonitorTable.Fields.LOCALPR,
			LocalSleepMonitorTable.Fields.LOCALPID,
			LocalSleepMonitorTable.Fields.LOCALTIMELABEL,
	};

	/**
	 * 创表
	 */
	@Override
	public void create(SQLiteDatabase db) {
		// Only _LOCALUSERSEQ is INTEGER; every other data column, send status included, is TEXT.
		// _ID, as INTEGER PRIMARY KEY, is filled in by SQLite when save leaves it out. No unique
		// constraint exists, so saving the same record twice gives two rows.
		String sql = "CREATE TABLE " + getTableName() + " (" + Fields._ID + " "
				+ "INTEGER PRIMARY KEY" + "," + Fields.LOCALSERVICENO
				+ " " + "TEXT" + ","
				+ Fields.LOCALUSERSEQ + " " + "INTEGER"
				+ "," + Fields.LOCALTIMEID + " "
				+ "TEXT" + ","
				+ Fields.LOCALSENDSTATU + " "
				+ "TEXT" + ","
				+ Fields.LOCALSTARTTIME + " "
				+ "TEXT" + ","
				+ Fields.LOCALENDTIME + " "
				+ "TEXT" + ","
				+ Fields.LOCALSPO2 + " "
				+ "TEXT" + ","
				+ Fields.LOCALVALIED + " "
				+ "TEXT" + ","
				+ Fields.LOCALDURATIME + " "
				+ "TEXT" + ","
				+ Fields.LOCALPR + " "
				+ "TEXT" + ","
				+ Fields.LOCALPID + " "
				+ "TEXT" + ","
				+ Fields.LOCALTIMELABEL + " "
				+ "TEXT" + ");";
		// The statement has no IF NOT EXISTS clause, so SQLite rejects it when the table is
		// already there.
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
	 * Unfiltered cursor over the whole table; the caller owns it and has to close it.
	 */
	public final Cursor query() {
		SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		return db.query(getTableName(), getProjection(), null, null, null,
				null, null);
	}
	/**
	 * Rows whose pid column equals pid, which is bound as a selection argument rather than spliced
	 * into the SQL.
	 */
	public final Cursor query(String pid) {
		SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		return db.query(getTableName(), getProjection(),
				LocalSleepMonitorTable.Fields.LOCALPID + "=?", new String[] { pid }, null, null,
				null);
	}
	/**
	 * Adds send status = 0 to the pid filter. The column has TEXT affinity, so SQLite compares the
	 * stored value as text with '0'. A record saved with send status 0 matches until updte sets
	 * another value.
	 */
	public final Cursor queryUnRead(String pid) {
		SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		return db.query(getTableName(), getProjection(),
				LocalSleepMonitorTable.Fields.LOCALPID + "=? and "
				+ LocalSleepMonitorTable.Fields.LOCALSENDSTATU + "=0",
				new String[] { pid }, null, null,
				null);
	}

	/**
	 * 查看本地表中有无数据
	 * @return boolean
	 */
	public final boolean hasData(){
		// Stays false when query returns null or an empty cursor; the cursor is closed here, so
		// only the boolean leaves this method.
		boolean re = false;
		Cursor c = query();
		if(c != null){
			if(c.getCount()>0)
				re = true;
			c.close();
		}
		return re;
	}
	/**
	 * 按pid查找有无记录
	 * @return boolean
	 */
	public final boolean search(String Pid) {
		// The cursor is opened and released inside this call, so callers get only the yes/no
		// answer.
		Cursor mCursor = query(Pid);
		boolean re = hasData(mCursor);
		closeCurosr(mCursor);
		return re;
	}

	@Override
	public final void clear() {
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		// A null where clause deletes every row, but the table itself stays.
		db.delete(getTableName(), null, null);
	}

	/**
	 * Builds one LocalSleepMonitor for each stored row whose pid matches, in cursor order. An
	 * empty list comes back when nothing matches.
	 */
	public final List<LocalSleepMonitor> readLocalBloodOxygen(String pid) {
		List<LocalSleepMonitor> records = new ArrayList<LocalSleepMonitor>();
		Cursor c = query(pid);
		if (hasData(c)) {
			// Column positions are looked up once, before the loop, and reused for every row.
			int lsoIx = c
					.getColumnIndex(LocalSleepMonitorTable.Fields.LOCALSERVICENO);
			int luqIx = c
					.getColumnIndex(LocalSleepMonitorTable.Fields.LOCALUSERSEQ);
			int ltimeIx = c
					.getColumnIndex(LocalSleepMonitorTable.Fields.LOCALTIMEID);
			int lsendIx = c
					.getColumnIndex(LocalSleepMonitorTable.Fields.LOCALSENDSTATU);
			int lstartIx = c
					.getColumnIndex(LocalSleepMonitorTable.Fields.LOCALSTARTTIME);
			int  lendIx = c
					.getColumnIndex( LocalSleepMonitorTable.Fields.LOCALENDTIME);
			int  ldurx = c
					.getColumnIndex( LocalSleepMonitorTable.Fields.LOCALDURATIME);
			int lvalIx = c
					.getColumnIndex(LocalSleepMonitorTable.Fields.LOCALVALIED);
			int  lsp02Ix = c
					.getColumnIndex( LocalSleepMonitorTable.Fields.LOCALSPO2);
			int  lprIx = c
					.getColumnIndex( LocalSleepMonitorTable.Fields.LOCALPR);
			int llabelIx = c
					.getColumnIndex(LocalSleepMonitorTable.Fields.LOCALTIMELABEL);
				
			

			// Walks from the first row until past the last. On an empty cursor moveToFirst already
			// leaves it past the end, so the body does not run.
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				String localServiceNo = c.getString(lsoIx);
				// User seq is read as an int from its INTEGER column and handed on as text; for
				// example, 42 becomes "42".
				int localUserSeq = c.getInt(luqIx);
				String tempDate = c.getString(ltimeIx);
				// Send status is read as an int and narrowed to byte when set. Values from -128 to
				// 127 keep their value, and wider ones wrap; for example, 300 becomes 44.
				int sendStatus  =c.getInt(lsendIx);
				String  sleepStartTime =  c.getString(lstartIx);
                String  sleepEndTime =  c.getString(lendIx);
                String  sleepDuraTime =  c.getString(ldurx);
                String  sleepValiedNum =  c.getString(lvalIx);
                String  sleepBloodOxygen =  c.getString(lsp02Ix);
                String  sleepPlusData =  c.getString(lprIx);
                String  sleepTimeLabel=  c.getString(llabelIx);
                
                // The pid column is never read back, so the returned objects carry no pid.
                LocalSleepMonitor localParam = new LocalSleepMonitor();
                localParam.setServiceNo(localServiceNo);
                localParam.setUserSeq(localUserSeq+"");
                localParam.setTimeID(tempDate);
                localParam.setSendStatus((byte)sendStatus);
                localParam.setStartTime(sleepStartTime);
                localParam.setEndTime(sleepEndTime);
                localParam.setSleepDura(sleepDuraTime);
                localParam.setSleepValied(sleepValiedNum);
                localParam.setSpo2Serious(sleepBloodOxygen);
                localParam.setPrSerious(sleepPlusData);
                localParam.setSleepTimeLabel(sleepTimeLabel);
                
                
                records.add(localParam);
            
                
				

			}
		}
		// Released on both branches, after the list is filled, so the returned objects hold plain
		// values rather than cursor data.
		closeCurosr(c);
		return records;
	}
	/**
	 * Same row-to-object mapping as readLocalBloodOxygen, but fed by queryUnRead, so only rows for
	 * pid still at send status 0 are returned.
	 */
	public final List<LocalSleepMonitor> readUnLocalBloodOxygen(String pid) {
		List<LocalSleepMonitor> records = new ArrayList<LocalSleepMonitor>();
		Cursor c = queryUnRead(pid);
		if (hasData(c)) {
			int lsoIx = c
					.getColumnIndex(LocalSleepMonitorTable.Fields.LOCALSERVICENO);
			int luqIx = c
					.getColumnIndex(LocalSleepMonitorTable.Fields.LOCALUSERSEQ);
			int ltimeIx = c
					.getColumnIndex(LocalSleepMonitorTable.Fields.LOCALTIMEID);
			int lsendIx = c
					.getColumnIndex(LocalSleepMonitorTable.Fields.LOCALSENDSTATU);
			int lstartIx = c
					.getColumnIndex(LocalSleepMonitorTable.Fields.LOCALSTARTTIME);
			int  lendIx = c
					.getColumnIndex( LocalSleepMonitorTable.Fields.LOCALENDTIME);
			int  ldurx = c
					.getColumnIndex( LocalSleepMonitorTable.Fields.LOCALDURATIME);
			int lvalIx = c
					.getColumnIndex(LocalSleepMonitorTable.Fields.LOCALVALIED);
			int  lsp02Ix = c
					.getColumnIndex( LocalSleepMonitorTable.Fields.LOCALSPO2);
			int  lprIx = c
					.getColumnIndex( LocalSleepMonitorTable.Fields.LOCALPR);
			int llabelIx = c
					.getColumnIndex(LocalSleepMonitorTable.Fields.LOCALTIMELABEL);
				
			

			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				String localServiceNo = c.getString(lsoIx);
				int localUserSeq = c.getInt(luqIx);
				String tempDate = c.getString(ltimeIx);
				int sendStatus  =c.getInt(lsendIx);
				String  sleepStartTime =  c.getString(lstartIx);
                String  sleepEndTime =  c.getString(lendIx);
                String  sleepDuraTime =  c.getString(ldurx);
                String  sleepValiedNum =  c.getString(lvalIx);
                String  sleepBloodOxygen =  c.getString(lsp02Ix);
                String  sleepPlusData =  c.getString(lprIx);
                String  sleepTimeLabel=  c.getString(llabelIx);
                
                LocalSleepMonitor localParam = new LocalSleepMonitor();
                localParam.setServiceNo(localServiceNo);
                localParam.setUserSeq(localUserSeq+"");
                localParam.setTimeID(tempDate);
                localParam.setSendStatus((byte)sendStatus);
                localParam.setStartTime(sleepStartTime);
                localParam.setEndTime(sleepEndTime);
                localParam.setSleepDura(sleepDuraTime);
                localParam.setSleepValied(sleepValiedNum);
                localParam.setSpo2Serious(sleepBloodOxygen);
                localParam.setPrSerious(sleepPlusData);
                localParam.setSleepTimeLabel(sleepTimeLabel);
                
                
                records.add(localParam);
            
                
				

			}
		}
		closeCurosr(c);
		return records;
	}
	

	/**
	 * 保存睡眠监测记录
	 * 
	 * @param msg
	 * @param pid
	 * @return 插入行的id
	 */
	public final long save(LocalSleepMonitor msg,String pid) {
		// The pid is stored from the argument, not from msg, and _ID is left for SQLite to assign.
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm = new ContentValues();
		mVm.put(Fields.LOCALSERVICENO, msg.getServiceNo());
		mVm.put(Fields.LOCALUSERSEQ, msg.getUserSeq());
		mVm.put(Fields.LOCALTIMEID, msg.getTimeID());
		mVm.put(Fields.LOCALSENDSTATU, msg.getSendStatus());
		mVm.put(Fields.LOCALSTARTTIME, msg.getStartTime());
		mVm.put(Fields.LOCALENDTIME, msg.getEndTime());
		mVm.put(Fields.LOCALDURATIME,msg.getSleepDura());
		mVm.put(Fields.LOCALVALIED,msg.getSleepValied());
		mVm.put(Fields.LOCALSPO2,msg.getSpo2Serious());
		mVm.put(Fields.LOCALPR,msg.getPrSerious());
		mVm.put(Fields.LOCALPID,pid);
		mVm.put(Fields.LOCALTIMELABEL,msg.getSleepTimeLabel());
		
		// insert returns the new row id, or -1 when SQLite refuses the row; either value is logged
		// and returned unchanged.
		long i = db.insert(getTableName(), null, mVm);
		Log.e(TAG, "insertRes:" + i);
		return i;
	}

	/**
	 * 判断最后一条匹配记录的服务号是否与给定值相同
	 * 
	 * @param username
	 * @return boolean
	 */
	public boolean user(String username) {
		// Scans the rows for pid username and compares each row's service number (PROJECTION index
		// 1) with the same string. Each row overwrites isLocal, so only the last row decides the
		// result, and no rows leaves it false.
		boolean isLocal = false;

		Cursor cur = query(username);
		// This cursor is closed after the loop.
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
	 * 按测量时间删除记录
	 * 
	 * @param msg
	 * @return int
	 */
	public final int delete(LocalSleepMonitor msg) {
		// Removes every row with that time id, whatever its pid, and returns the count removed,
		// which is 0 when none match.
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		return db.delete(getTableName(), Fields.LOCALTIMEID + "=?", new String[] {
			msg.getTimeID()});
	}
	/**
	 * 更新发送状态
	 * @return int
	 */
	public final int updte(String pid, String measureTime , byte sendState) {
		// Changes only the send status of rows that match both pid and time id, and returns how
		// many rows changed. A result of 0 means there was no such row; nothing is inserted in
		// that case.
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm = new ContentValues();
		mVm.put(Fields.LOCALSENDSTATU, sendState);
		return db.update(getTableName(), mVm,
				LocalSleepMonitorTable.Fields.LOCALPID + "=? and "
				+ Fields.LOCALTIMEID + "=?", new String[] { pid, measureTime });
	}

}
