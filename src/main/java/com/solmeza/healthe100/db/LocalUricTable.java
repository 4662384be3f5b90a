/*
 * Stores uric-acid records in one SQLite table and reads them back as LocalUric objects through a
 * lazily created shared instance. Every read goes through query(pid), which filters on the
 * service-number column. A read method then walks the cursor, optionally filters by user sequence,
 * time window and value range, and closes it. Writes build ContentValues from a LocalUric. save
 * inserts a new row. The update and delete methods match rows on LOCALMYID, so every row that
 * shares an id changes together. The database handle comes from DataBaseManager on each call; the
 * class keeps no connection of its own.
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

/**
 * 本地尿酸数据库
 *
 */
public class LocalUricTable extends AbstractTable
{
	/**
	 * Column-name constants for the table; _ID comes from BaseColumns and is the integer primary
	 * key.
	 */
	public static final class Fields implements BaseColumns
	{
		public static final String TABLE_NAME = "_LocalUricTable";
		/**
		 * 服务号<br>
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String LOCALSERVICENO = "_LOCALSERVICENO";
		
		/**
		 * 用户序列号<br>
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		public static final String LOCALUSERSEQ = "_LOCALUSERSEQ";
		
		/**
		 * 发送方式<br>
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String LOCALSENDWAY = "_LOCALSENDWAY";
		
		/**
		 * 尿酸<br>
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String LOCALURIC = "_LOCALURIC";
		
		/**
		 * 唯一id<br>
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String LOCALMYID = "_LOCALMYID";
		
		/**
		 * pid<br>
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String LOCALPID = "_LOCALPID";
		
		/**
		 * 发送状态<br>
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		public static final String LOCALSENDSTATU = "_LOCALSENDSTATU";
		
		public static final String LOCALDIAGNOSIS = "_LOCALDIAGNOSIS";
		
		public static final String LOCALPROPOSE = "_LOCALPROPOSE";
		public static final String LOCALREVICEW = "_LOCALREVICEW";
		public static final String LOCALIFEXCEPTION = "_LOCALIFEXCEPTION";
		public static final String LOCALDATAID = "_LOCALDATAID";
	}


	/**
	 * The column list used by every query here. user() reads position 1 by number, so
	 * LOCALSERVICENO must stay second in this array. The other readers look columns up by name, so
	 * their order does not matter to them.
	 */
	private static final String[] PROJECTION = new String[] { //
	Fields._ID, //
			Fields.LOCALSERVICENO, //
			Fields.LOCALUSERSEQ, //
			Fields.LOCALSENDWAY, //
			Fields.LOCALURIC, //
			Fields.LOCALSENDSTATU, //
			Fields.LOCALMYID, //
			Fields.LOCALPID,
			Fields.LOCALIFEXCEPTION,
			Fields.LOCALDIAGNOSIS,
			Fields.LOCALPROPOSE, //
			Fields.LOCALDATAID, //
			Fields.LOCALREVICEW, //
	};
	
	/**
	 * Created on the first getInstance call and shared by every later caller.
	 */
	private static LocalUricTable instance = null;
	
	public static LocalUricTable getInstance() {
		if(instance == null){
			instance = new LocalUricTable();
		}
		return instance;
	}

	@Override
	public void create(SQLiteDatabase db) {
		StringBuilder sbSql = new StringBuilder();
		// Column order here differs from PROJECTION, which is harmless because reads name the
		// columns explicitly. No column besides _ID carries a unique constraint, so repeated
		// LOCALMYID values are allowed.
		sbSql.append("CREATE TABLE ").append(getTableName()).append(" (") //
				.append(Fields._ID).append(" INTEGER PRIMARY KEY,") //
				.append(Fields.LOCALSERVICENO).append(" TEXT,") //
				.append(Fields.LOCALUSERSEQ).append(" INTEGER,") //
				.append(Fields.LOCALSENDWAY).append(" TEXT,")//
				.append(Fields.LOCALURIC).append(" TEXT,") //
				.append(Fields.LOCALMYID).append(" TEXT,") //
				.append(Fields.LOCALIFEXCEPTION).append(" TEXT,") 
				.append(Fields.LOCALDIAGNOSIS).append(" TEXT,") 
				.append(Fields.LOCALPID).append(" TEXT,") // 患者id
				.append(Fields.LOCALPROPOSE).append(" TEXT,") 
				.append(Fields.LOCALREVICEW).append(" TEXT,") 
				.append(Fields.LOCALDATAID).append(" TEXT,") 
				.append(Fields.LOCALSENDSTATU).append(" INTEGER") // 发送状态
				.append(");");
		DataBaseManager.execSQL(db, sbSql.toString());
	}
	
	@Override
	protected String getTableName(){
		return Fields.TABLE_NAME;
	}
	
	@Override
	protected String[] getProjection()
	{
		return PROJECTION;
	}
	
	/**
	 * 数据查询
	 * 
	 * @return
	 */
	public final Cursor query()
	{
		SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		// Returns every row with no filter or ordering. The caller owns the cursor and must close
		// it.
		return db.query(getTableName(), getProjection(), null, null, null, null, null);
	}
	
	/**
	 * 数据查询按照服务号
	 * 
	 * @return
	 */
	public final Cursor query(String pid)
	{
		SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		// The argument is matched against LOCALSERVICENO, not LOCALPID, so every read method's pid
		// parameter is really a service number.
		return db.query(getTableName(), getProjection(), Fields.LOCALSERVICENO + "=?", new String[] { pid }, null, null, null);
	}
	
	/**
	 * True only when the table holds at least one row. If the query returns a null cursor, the
	 * result stays false.
	 */
	public final boolean hasData(){
		boolean has = Boolean.FALSE;
		Cursor c = query();
		if(c != null){
			has = c.getCount() > 0;
			c.close();
		}
		return has;
	}
	
	public final boolean search(String localServiceNo){
		// True when at least one row has this service number. The cursor is closed before
		// returning.
		Cursor cursor = query(localServiceNo);
		boolean has = hasData(cursor);
		closeCurosr(cursor);
		return has;
	}
	
	@Override
	public final void clear(){
		// Deletes every row in the table, whatever its service number or user.
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		db.delete(getTableName(), null, null);
	}
	
	/**
	 * Returns the rows for one service number and user whose decoded timestamp lies in [startTime,
	 * endTime] and whose value passes the ifException filter. Rows with an undecodable or
	 * unparsable timestamp are skipped after a stack trace. A uric value that is not a number
	 * raises NumberFormatException, which is not caught here.
	 */
	public final List<LocalUric> readLocalDateUric(String pid, int userSeq,long startTime,long endTime,String ifException)
	{
		List<LocalUric> records = new ArrayList<LocalUric>();
		Cursor c = query(pid);
		if (hasData(c))
		{
			int lsoIx = c.getColumnIndex(LocalUricTable.Fields.LOCALSERVICENO);
			int luqIx = c.getColumnIndex(LocalUricTable.Fields.LOCALUSERSEQ);
			int lsyIx = c.getColumnIndex(LocalUricTable.Fields.LOCALSENDWAY);
			int lucIx = c.getColumnIndex(LocalUricTable.Fields.LOCALURIC);
			int ldIx = c.getColumnIndex(LocalUricTable.Fields.LOCALMYID);
			int lsuIx = c.getColumnIndex(LocalUricTable.Fields.LOCALSENDSTATU);
			int lieIx = c.getColumnIndex(LocalUricTable.Fields.LOCALIFEXCEPTION);
			int ldsIx = c.getColumnIndex(LocalUricTable.Fields.LOCALDIAGNOSIS);
			int proposeIx = c.getColumnIndex(LocalUricTable.Fields.LOCALPROPOSE);
			int reviewIx = c.getColumnIndex(LocalUricTable.Fields.LOCALREVICEW);
			int dataIdIx = c.getColumnIndex(LocalUricTable.Fields.LOCALDATAID);
			
			// 将光标移动到第一行
			c.moveToFirst();
			while (!c.isAfterLast())
			{
				try {
					// LOCALMYID is read as URL-encoded text, so an id such as
					// "2020-01-01+08%3A00%3A00" decodes to "2020-01-01 08:00:00" before parsing.
					String mesurementTime = URLDecoder.decode(c.getString(c.getColumnIndex(LocalUricTable.Fields.LOCALMYID)), "utf-8");
					// Parsing uses the device's default time zone, so the resulting milliseconds
					// depend on that zone. A new formatter is built for each row.
					SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					long time = sf.parse(mesurementTime).getTime();
					Log.e("UricTable","starttime="+startTime+" time="+time+" endTime="+endTime);
					// Both ends are inclusive: a reading exactly at startTime or endTime is kept.
					if(time>=startTime&&time<=endTime){
						double uricValue=Double.parseDouble(c.getString(c.getColumnIndex(LocalUricTable.Fields.LOCALURIC)));
						// "0": values outside 0.1..0.42, "1": values inside, anything else: all
						boolean matches;
						if("0".equals(ifException)){
							// With "0", a value of 0.5 matches because 0.5 <= 0.42 is false, while
							// 0.3 is rejected. NaN also matches here, since both comparisons fail.
							matches = !(uricValue>=0.1) || !(uricValue<=0.42);
						}else{
							// With "1", 0.3 matches and 0.05 does not, because 0.05 < 0.1. Any
							// other value, including null, lets every value through, since
							// !"1".equals(...) is then true.
							matches = !"1".equals(ifException) || !(uricValue<0.1) && !(uricValue>0.42);
						}
						if(matches){
							String localServiceNo = c.getString(lsoIx); // 服务号;
							int localUserSeq = c.getInt(luqIx); // 用户序列号;
							String localSendWay = c.getString(lsyIx); // 发送方式;
							String localUric = c.getString(lucIx);
							String localMyid = c.getString(ldIx);
							int localSendStatu = c.getInt(lsuIx);
							String localifException = c.getString(lieIx);
							String localdiagnosis = c.getString(ldsIx);
							String localpropose = c.getString(proposeIx);
							String localreview = c.getString(reviewIx);
							String localdataId = c.getString(dataIdIx);
							
							// The user-sequence check runs only after the time and range tests, so
							// non-matching users still pay for those tests.
							if(localUserSeq == userSeq){
								LocalUric msg = new LocalUric();
								msg.setServiceNo(localServiceNo);
								msg.setUserSeq(localUserSeq);
								msg.setSendWay(localSendWay);
								msg.setUric(localUric);
								msg.setId(localMyid);
								msg.setSendStatus((byte)localSendStatu);
								msg.setIfException(localifException);
								msg.setDiagnosis(localdiagnosis);
								msg.setPropose(localpropose);
								msg.setReviewString(localreview);
								msg.setDataId(localdataId);
								records.add(msg);
							}
						}
					}else{
						Log.e("UricTable","starttime=conntinue");
					}
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}

				c.moveToNext();// 遍历到所有数据
			}
		}
		closeCurosr(c);
		return records;
	}
	
	/**
	 * Returns every row for the service number whose stored user sequence equals userSeq, in
	 * cursor order, with no time or value filter. An empty list means no row matched or the table
	 * had none.
	 */
	public final List<LocalUric> readLocalUric(String pid, int userSeq)
	{
		List<LocalUric> records = new ArrayList<LocalUric>();
		Cursor c = query(pid);
		if (hasData(c))
		{
			int lsoIx = c.getColumnIndex(LocalUricTable.Fields.LOCALSERVICENO);
			int luqIx = c.getColumnIndex(LocalUricTable.Fields.LOCALUSERSEQ);
			int lsyIx = c.getColumnIndex(LocalUricTable.Fields.LOCALSENDWAY);
			int lucIx = c.getColumnIndex(LocalUricTable.Fields.LOCALURIC);
			int ldIx = c.getColumnIndex(LocalUricTable.Fields.LOCALMYID);
			int lsuIx = c.getColumnIndex(LocalUricTable.Fields.LOCALSENDSTATU);
			int lieIx = c.getColumnIndex(LocalUricTable.Fields.LOCALIFEXCEPTION);
			int ldsIx = c.getColumnIndex(LocalUricTable.Fields.LOCALDIAGNOSIS);
			int proposeIx = c.getColumnIndex(LocalUricTable.Fields.LOCALPROPOSE);
			int reviewIx = c.getColumnIndex(LocalUricTable.Fields.LOCALREVICEW);
			int dataIdIx = c.getColumnIndex(LocalUricTable.Fields.LOCALDATAID);
			
			// 将光标移动到第一行
			c.moveToFirst();
			while (!c.isAfterLast())
			{	
				String localServiceNo = c.getString(lsoIx); // 服务号;
				int localUserSeq = c.getInt(luqIx); // 用户序列号;
				String localSendWay = c.getString(lsyIx); // 发送方式;
				String localUric = c.getString(lucIx);
				String localMyid = c.getString(ldIx);
				int localSendStatu = c.getInt(lsuIx);
				String localifException = c.getString(lieIx);
				String localdiagnosis = c.getString(ldsIx);
				String localpropose = c.getString(proposeIx);
				String localreview = c.getString(reviewIx);
				String localdataId = c.getString(dataIdIx);
				
				// A row whose LOCALUSERSEQ was stored as null reads back as 0 from getInt, so it
				// matches only userSeq 0.
				if(localUserSeq == userSeq){
					LocalUric msg = new LocalUric();
					msg.setServiceNo(localServiceNo);
					msg.setUserSeq(localUserSeq);
					msg.setSendWay(localSendWay);
					msg.setUric(localUric);
					msg.setId(localMyid);
					msg.setSendStatus((byte)localSendStatu);
					msg.setIfException(localifException);
					msg.setDiagnosis(localdiagnosis);
					msg.setPropose(localpropose);
					msg.setReviewString(localreview);
					msg.setDataId(localdataId);
					records.add(msg);
				}

				c.moveToNext();// 遍历到所有数据
			}
		}
		closeCurosr(c);
		return records;
	}
	
	
	/**
	 * Returns every row for the service number, whatever its user sequence.
	 */
	public final List<LocalUric> readLocalUric(String pid)
	{
		List<LocalUric> records = new ArrayList<LocalUric>();
		Cursor c = query(pid);
		if (hasData(c))
		{
			int lsoIx = c.getColumnIndex(LocalUricTable.Fields.LOCALSERVICENO);
			int luqIx = c.getColumnIndex(LocalUricTable.Fields.LOCALUSERSEQ);
			int lsyIx = c.getColumnIndex(LocalUricTable.Fields.LOCALSENDWAY);
			int lucIx = c.getColumnIndex(LocalUricTable.Fields.LOCALURIC);
			int ldIx = c.getColumnIndex(LocalUricTable.Fields.LOCALMYID);
			int lsuIx = c.getColumnIndex(LocalUricTable.Fields.LOCALSENDSTATU);
			int lieIx = c.getColumnIndex(LocalUricTable.Fields.LOCALIFEXCEPTION);
			int ldsIx = c.getColumnIndex(LocalUricTable.Fields.LOCALDIAGNOSIS);
			int proposeIx = c.getColumnIndex(LocalUricTable.Fields.LOCALPROPOSE);
			int reviewIx = c.getColumnIndex(LocalUricTable.Fields.LOCALREVICEW);
			int dataIdIx = c.getColumnIndex(LocalUricTable.Fields.LOCALDATAID);
			
			// 将光标移动到第一行
			c.moveToFirst();
			while (!c.isAfterLast())
			{
				String localServiceNo = c.getString(lsoIx); // 服务号;
				int localUserSeq = c.getInt(luqIx); // 用户序列号;
				String localSendWay = c.getString(lsyIx); // 发送方式;
				String localUric = c.getString(lucIx);
				String localMyid = c.getString(ldIx);
				int localSendStatu = c.getInt(lsuIx);
				String localifException = c.getString(lieIx);
				String localdiagnosis = c.getString(ldsIx);
				String localpropose = c.getString(proposeIx);
				String localreview = c.getString(reviewIx);
				String localdataId = c.getString(dataIdIx);
				
				LocalUric msg = new LocalUric();
				msg.setServiceNo(localServiceNo);
				msg.setUserSeq(localUserSeq);
				msg.setSendWay(localSendWay);
				msg.setUric(localUric);
				msg.setId(localMyid);
				msg.setSendStatus((byte)localSendStatu);
				msg.setIfException(localifException);
				msg.setDiagnosis(localdiagnosis);
				msg.setPropose(localpropose);
				msg.setReviewString(localreview);
				msg.setDataId(localdataId);
				records.add(msg);

				c.moveToNext();// 遍历到所有数据
			}
		}
		closeCurosr(c);
		return records;
	}
	
	/**
	 * Changes only the review column. Every row whose LOCALMYID equals msg.getId() is updated; if
	 * none matches, nothing changes and no row is inserted.
	 */
	public void updateReviewString(LocalUric msg){
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm = new ContentValues();
		Log.e("UricTable","time="+msg.getId()+" review="+msg.getReviewString());
		mVm.put(LocalUricTable.Fields.LOCALREVICEW,msg.getReviewString());
		db.update(getTableName(), mVm, LocalUricTable.Fields.LOCALMYID + "=?",new String[] { msg.getId() });
	}
	
	/**
	 * Overwrites status, proposal, review and data id on every row sharing msg's id. The other
	 * columns keep their stored values.
	 */
	public void updateStateAndPropose(LocalUric msg){
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm = new ContentValues();
		// The byte status is stored in the INTEGER column, so STATE_SEND_NO_SUGAR is written as 2.
		mVm.put(LocalUricTable.Fields.LOCALSENDSTATU, msg.getSendStatus()); 
		mVm.put(LocalUricTable.Fields.LOCALPROPOSE, msg.getPropose()); 
		mVm.put(LocalUricTable.Fields.LOCALREVICEW, msg.getReviewString()); 
		mVm.put(LocalUricTable.Fields.LOCALDATAID, msg.getDataId());
		db.update(getTableName(), mVm, LocalUricTable.Fields.LOCALMYID + "=?",new String[] { msg.getId() });
	}

	/**
	 * True when any row has LOCALMYID equal to myId. The first moveToNext succeeds only if at
	 * least one row matched.
	 */
	public final boolean isExists(String myId)
	{
		boolean retVal = false;
		SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		Cursor cursor = db.query(getTableName(), getProjection(), Fields.LOCALMYID + "=?", new String[] { myId }, null, null, null);
		if (cursor != null)
		{
			if (cursor.moveToNext())
			{
				retVal = true;
				cursor.close();
			}
		}
		return retVal;
	}
	
	/**
	 * Rewrites every column of the rows matching msg's id, including LOCALPID from the pid
	 * argument. LOCALMYID is rewritten with the same value it was matched on. If no row matches,
	 * nothing is inserted.
	 */
	public void updateState(LocalUric msg, String pid){
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm = new ContentValues();			
		mVm.put(LocalUricTable.Fields.LOCALSERVICENO, msg.getServiceNo()); // 服务号
		mVm.put(LocalUricTable.Fields.LOCALUSERSEQ, msg.getUserSeq()); // 用户序列号
		mVm.put(LocalUricTable.Fields.LOCALSENDWAY, msg.getSendWay()); // 发送方式
		mVm.put(LocalUricTable.Fields.LOCALURIC, msg.getUric());
		mVm.put(LocalUricTable.Fields.LOCALPID, pid); // 患者id
		mVm.put(LocalUricTable.Fields.LOCALMYID, msg.getId());
		mVm.put(LocalUricTable.Fields.LOCALSENDSTATU, msg.getSendStatus()); // 发送状态
		mVm.put(LocalUricTable.Fields.LOCALIFEXCEPTION, msg.getIfException()); 
		mVm.put(LocalUricTable.Fields.LOCALDIAGNOSIS, msg.getDiagnosis()); 
		mVm.put(LocalUricTable.Fields.LOCALPROPOSE, msg.getPropose()); 
		mVm.put(LocalUricTable.Fields.LOCALREVICEW, msg.getReviewString()); 
		mVm.put(LocalUricTable.Fields.LOCALDATAID, msg.getDataId());
		Log.i("LocalHeart","localID="+msg.getId());
		db.update(getTableName(), mVm, LocalUricTable.Fields.LOCALMYID + "=?",new String[] { msg.getId() });
	}
	
	/**
	 * Inserts a new row on each call without checking for an existing id, so calling it twice with
	 * one LocalUric creates two rows that later updates and deletes touch together.
	 */
	public final void save(LocalUric msg, String pid)
	{
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm = new ContentValues();
		mVm.put(LocalUricTable.Fields.LOCALSERVICENO, msg.getServiceNo()); // 服务号
		mVm.put(LocalUricTable.Fields.LOCALUSERSEQ, msg.getUserSeq()); // 用户序列号
		mVm.put(LocalUricTable.Fields.LOCALSENDWAY, msg.getSendWay()); // 发送方式
		mVm.put(LocalUricTable.Fields.LOCALURIC, msg.getUric());
		mVm.put(LocalUricTable.Fields.LOCALMYID, msg.getId());
		mVm.put(LocalUricTable.Fields.LOCALPID, pid); // 患者id
		mVm.put(LocalUricTable.Fields.LOCALSENDSTATU, msg.getSendStatus()); // 发送状态
		mVm.put(LocalUricTable.Fields.LOCALIFEXCEPTION, msg.getIfException());
		mVm.put(LocalUricTable.Fields.LOCALDIAGNOSIS, msg.getDiagnosis());
		// Concatenating with "" turns a null proposal into the text "null" instead of a SQL NULL,
		// unlike the update methods, which store null as is.
		mVm.put(LocalUricTable.Fields.LOCALPROPOSE, msg.getPropose()+"");
		mVm.put(LocalUricTable.Fields.LOCALREVICEW, msg.getReviewString());
		mVm.put(LocalUricTable.Fields.LOCALDATAID, msg.getDataId());
		db.insert(getTableName(), null, mVm);
	}
	
	/**
	 * Reads column 1 of each row for this service number (LOCALSERVICENO, by PROJECTION order).
	 * Each row overwrites isLocal, so the result reflects only the last row read, and it is false
	 * when no row exists.
	 */
	public boolean user(String username)
	{
		boolean isLocal = false;
		Cursor cur = query(username);
		while (cur.moveToNext())
		{
			// The query already filtered on this column, so any returned row normally matches,
			// unless the stored value is null, in which case equals would not be reached safely.
			String user = cur.getString(1);
			if (user.equals(username))
			{
				isLocal = true;
			}
			else
			{
				isLocal = false;
			}
		}
		closeCurosr(cur);
		return isLocal;
	}
	
	public final int delete(LocalUric msg)
	{
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		// Returns the number of rows removed: 0 if no row has msg's id, more than 1 if save stored
		// duplicates.
		return db.delete(getTableName(), Fields.LOCALMYID + "=?", new String[] { msg.getId() });
	}
}
