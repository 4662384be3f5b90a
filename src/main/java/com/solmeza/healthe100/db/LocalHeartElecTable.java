/*
 * Stores heart-electrocardiogram records in one SQLite table and maps them to and from
 * LocalHeartElec objects. One shared instance, obtained through getInstance, defines the table in
 * create and opens the database through DataBaseManager on each call. Readers select rows by the
 * service-number column, then filter in Java by user sequence. One reader also filters by a time
 * window decoded from the client id column and by a 60–100 heart-rate band. Updates and
 * single-record deletes match rows on the client-defined id column rather than the _id primary
 * key; save inserts, and clear removes every row.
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
 * Table definition and data access for the records. The parent AbstractTable supplies the
 * hasData(Cursor) and closeCurosr helpers used below.
 */
public class LocalHeartElecTable extends AbstractTable {

	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static LocalHeartElecTable instance;

	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static LocalHeartElecTable getInstance() {
		if (instance == null) {
			instance = new LocalHeartElecTable();
		}
		return instance;
	}

	/**
	 * Column order of every cursor this class opens, which is not the order used in create. user()
	 * reads position 1, which is _LOCALSERVICENO, so inserting or reordering entries here changes
	 * what that read returns. The spelling _LOCALDATAYTES must keep matching
	 * Fields.LOCALDATABYTES.
	 */
	private static final String[] PROJECTION = { "_id", "_LOCALSERVICENO",
			"_LOCALUSERSEQ", "_LOCALHEARTRATE", "_LOCALGROUPNO",
			"_LOCALHEARTDATA", "_LOCALDEVICETYPE", "_LOCALDIAGNOSEINFO",
			"_LOCALHEARTDRAWPRO", "_LOCALMYID", "_LOCALPID", "_LOCALSENDSTATU",
			"_LOCALDATAYTES", "_LOCALTEMPECGTOTAL", "_LOCALPROPOSE",
			"_LOCALRECORDID", "_LOCALIFTRANSLATION","_LOCALREVICEW"};

	/**
	 * Column-name constants, with _ID inherited from BaseColumns. Each value must match its entry
	 * in PROJECTION and in create, or reads and writes name a column the table does not have.
	 */
	public static final class Fields implements BaseColumns {
		public static final String TABLE_NAME = "_LocalHeartElecTable";
		public static final String LOCALSERVICENO = "_LOCALSERVICENO"; // 服务序列
		public static final String LOCALUSERSEQ = "_LOCALUSERSEQ"; // 用户序列
		public static final String LOCALHEARTRATE = "_LOCALHEARTRATE"; // 心率
		public static final String LOCALGROUPNO = "_LOCALGROUPNO"; // 组号
		public static final String LOCALHEARTDATA = "_LOCALHEARTDATA"; // 心电图数据
		public static final String LOCALDEVICETYPE = "_LOCALDEVICETYPE"; // 设备类型
		public static final String LOCALDIAGNOSEINFO = "_LOCALDIAGNOSEINFO"; // 诊断信息
		public static final String LOCALHEARTDRAWPRO = "_LOCALHEARTDRAWPRO"; // 测量时图形
		public static final String LOCALMYID = "_LOCALMYID"; // 客户端自定义ID
		public static final String LOCALPID = "_LOCALPID"; // 记录主人id
		public static final String LOCALSENDSTATU = "_LOCALSENDSTATU"; // 发送状态
		public static final String LOCALDATABYTES = "_LOCALDATAYTES"; // 数据类型
		public static final String LOCALTEMPECGTOTAL = "_LOCALTEMPECGTOTAL"; // 心电数据字节
		public static final String LOCALPROPOSE = "_LOCALPROPOSE"; // 分析建议
		public static final String LOCALRECORDID= "_LOCALRECORDID"; // 报告ID
		public static final String LOCALIFTRANSLATION= "_LOCALIFTRANSLATION"; // 是否翻译
		public static final String LOCALREVICEW= "_LOCALREVICEW"; // 复核信息
	}

	@Override
	public void create(SQLiteDatabase db) {
		// Builds and runs the CREATE TABLE statement. _ID is INTEGER PRIMARY KEY, so SQLite
		// assigns it whenever save omits it. The ECG byte payload is stored as BLOB, and heart
		// rate, group number, user sequence, data type and send status are INTEGER.
		final StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE ");
		builder.append(getTableName());
		builder.append(" (");
		builder.append(Fields._ID + " INTEGER PRIMARY KEY" + ",");
		builder.append(Fields.LOCALSERVICENO + " TEXT" + ",");
		builder.append(Fields.LOCALUSERSEQ + " INTEGER" + ",");
		builder.append(Fields.LOCALHEARTRATE + " INTEGER" + ",");
		builder.append(Fields.LOCALGROUPNO + " INTEGER" + ",");
		builder.append(Fields.LOCALHEARTDATA + " TEXT" + ",");
		builder.append(Fields.LOCALDEVICETYPE + " TEXT" + ",");
		builder.append(Fields.LOCALDIAGNOSEINFO + " TEXT" + ",");
		builder.append(Fields.LOCALHEARTDRAWPRO + " TEXT" + ",");
		builder.append(Fields.LOCALMYID + " TEXT" + ",");
		builder.append(Fields.LOCALPID + " TEXT" + ",");
		builder.append(Fields.LOCALTEMPECGTOTAL + " BLOB" + ",");
		builder.append(Fields.LOCALDATABYTES + " INTEGER" + ",");
		builder.append(Fields.LOCALREVICEW + " TEXT" + ",");
		builder.append(Fields.LOCALPROPOSE + " TEXT" + ",");
		builder.append(Fields.LOCALRECORDID + " TEXT" + ",");
		builder.append(Fields.LOCALIFTRANSLATION + " TEXT" + ",");
		// This column's suffix closes the column list, so a new column has to be appended before
		// this line and also added to PROJECTION and Fields.
		builder.append(Fields.LOCALSENDSTATU + " INTEGER" + "" + ");");
		DataBaseManager.execSQL(db, builder.toString());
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
	 * 查询对应的数据
	 * 
	 * @return Cursor
	 */
	public final Cursor query() {
		// Returns every row with no filter and no ORDER BY. The caller owns the cursor and must
		// close it.
		final SQLiteDatabase db = DataBaseManager.getInstance()
				.getReadableDatabase();
		return db.query(getTableName(), getProjection(), null, null, null,
				null, null);
	}

	public final Cursor query(final String pid) {
		// Matches the argument against the service-number column, not the LOCALPID column. The
		// three readers, search and user all reach rows through this method.
		final SQLiteDatabase db = DataBaseManager.getInstance()
				.getReadableDatabase();
		return db.query(getTableName(), getProjection(), Fields.LOCALSERVICENO
				+ "=?", new String[] { pid }, null, null, null);
	}

	/**
	 * 数据库是否对应数据
	 * 
	 * @return Boolean
	 */
	public final boolean hasData() {
		// True only when the unfiltered table holds at least one row. The cursor is closed here
		// whether or not rows were found.
		boolean hasData = Boolean.FALSE;
		final Cursor c = query();
		if (c != null) {
			if (c.getCount() > 0) {
				hasData = Boolean.TRUE;
			}
			c.close();
		}
		return hasData;
	}

	/**
	 * 数据库是否对应数据
	 * 
	 * @return Boolean
	 */
	public final boolean search(final String pid) {
		// Passes the filtered cursor to the inherited hasData(Cursor) check and then to
		// closeCurosr, so no cursor reaches the caller.
		final Cursor c = query(pid);
		boolean has = hasData(c);
		closeCurosr(c);
		return has;
	}

	/**
	 * 清除对应表的全部数据
	 */
	@Override
	public final void clear() {
		// A null where clause deletes every row. The table itself and its _id sequence stay in
		// place.
		final SQLiteDatabase db = DataBaseManager.getInstance()
				.getWritableDatabase();
		db.delete(getTableName(), null, null);
	}

	/**
	 * 获取时间范围内指定用户的数据
	 */
	public final List<LocalHeartElec> readLocalDateHeartElec(String pid,
			int userSeq, long startTime, long endTime, String ifException) {
		// Keeps only rows for the service number pid that pass three tests: a time within
		// [startTime, endTime], a heart rate within the ifException band, and a user sequence
		// equal to userSeq. Output follows cursor order, which has no ORDER BY.
		List<LocalHeartElec> records = new ArrayList<>();
		final Cursor c = query(pid);
		if (hasData(c)) {
			// Column indexes are resolved once before the loop and reused for every row.
			int lsoIx = c.getColumnIndex(Fields.LOCALSERVICENO);
			int luqIx = c.getColumnIndex(Fields.LOCALUSERSEQ);
			int lheIx = c.getColumnIndex(Fields.LOCALHEARTRATE);
			int lgoIx = c.getColumnIndex(Fields.LOCALGROUPNO);
			int lhaIx = c.getColumnIndex(Fields.LOCALHEARTDATA);
			int ldeIx = c.getColumnIndex(Fields.LOCALDEVICETYPE);
			int ldoIx = c.getColumnIndex(Fields.LOCALDIAGNOSEINFO);
			int lhoIx = c.getColumnIndex(Fields.LOCALHEARTDRAWPRO);
			int ldIx = c.getColumnIndex(Fields.LOCALMYID);
			int lsuIx = c.getColumnIndex(Fields.LOCALSENDSTATU);
			int ldyIx = c.getColumnIndex(Fields.LOCALDATABYTES);
			int ltetIx = c.getColumnIndex(Fields.LOCALTEMPECGTOTAL);
			int proposeIx = c.getColumnIndex(Fields.LOCALPROPOSE);
			int recordIdIx = c.getColumnIndex(Fields.LOCALRECORDID);
			int iftranslationIx = c.getColumnIndex(Fields.LOCALIFTRANSLATION);
			int reviewIx = c.getColumnIndex(Fields.LOCALREVICEW);

			c.moveToFirst();
			while (!c.isAfterLast()) {
				try {
					// The client id column also carries the measurement time. It is URL-decoded as
					// UTF-8 and parsed with the pattern yyyy-MM-dd HH:mm:ss in the device's
					// default time zone to epoch milliseconds. A ParseException or
					// UnsupportedEncodingException skips only this row, because moveToNext runs
					// after the try block.
					String measurementTime = URLDecoder.decode(
							c.getString(c.getColumnIndex(Fields.LOCALMYID)),
							"utf-8");
					SimpleDateFormat sf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					long time = sf.parse(measurementTime).getTime();
					Log.e("heartTable", "starttime=" + startTime + " time="
							+ time + " endTime=" + endTime);
					// Both bounds are inclusive. A time equal to endTime is kept, while a time one
					// millisecond later goes to the else branch and is only logged.
					if (time >= startTime && time <= endTime) {
						// For the band test the rate is read as text and parsed as a double. The
						// field stored on the record below is read again with getInt.
						double heartValue = Double.parseDouble(c.getString(c
								.getColumnIndex(Fields.LOCALHEARTRATE)));
						boolean matches;
						// With "0", rates outside 60–100 pass: 59 or 101 pass, while 60 and 100
						// fail. With "1", rates from 60 to 100 inclusive pass. Any other value,
						// including null, passes every rate.
						if ("0".equals(ifException)) {
							// 心率不在60-100之间
							matches = !(heartValue >= 60) || !(heartValue <= 100);
						} else if ("1".equals(ifException)) {
							// 心率在60-100之间
							matches = !(heartValue < 60) && !(heartValue > 100);
						} else {
							matches = true;
						}
						if (matches) {
							// Every column is read before the user-sequence check, so rows of
							// other users are still read in full before being dropped.
							String localServiceNo = c.getString(lsoIx);
							int localUserSeq = c.getInt(luqIx);
							int localHeartRate = c.getInt(lheIx);
							int localGroupNo = c.getInt(lgoIx);
							String localHeartData = c.getString(lhaIx);
							String localDeviceType = c.getString(ldeIx);
							String localDiagnoseInfo = c.getString(ldoIx);
							String localHeartDrawPro = c.getString(lhoIx);
							String localMyid = c.getString(ldIx);
							int localSendStatu = c.getInt(lsuIx);
							int localDataTypes = c.getInt(ldyIx);
							byte[] localTempEcgTotal = c.getBlob(ltetIx);
							String localpropose = c.getString(proposeIx);
							String localrecordid = c
									.getString(recordIdIx);
							String localiftranslation = c
									.getString(iftranslationIx);
							String localreview = c
									.getString(reviewIx);

							// User sequence is compared here in Java, after the time and rate
							// tests, rather than in the SQL where clause.
							if (localUserSeq == userSeq) {
								LocalHeartElec msg = new LocalHeartElec();
								msg.setServiceNo(localServiceNo);
								msg.setUserSeq(localUserSeq);
								msg.setHeartRate(localHeartRate);
								msg.setGroupNo(localGroupNo);
								msg.setHeartData(localHeartData);
								msg.setDeviceType(localDeviceType);
								msg.setDiagnoseInfo(localDiagnoseInfo);
								msg.setHeartDrawPro(localHeartDrawPro);
								msg.setId(localMyid);
								// The stored send status is narrowed to byte, so values outside
								// -128..127 wrap. For example, a stored 300 becomes 44.
								msg.setSend_statu((byte) localSendStatu);
								msg.setDataTypes(localDataTypes);
								msg.setTempecgtotal(localTempEcgTotal);
								msg.setPropose(localpropose);
								msg.setRecordId(localrecordid);
								msg.setIfTranslation(localiftranslation);
								msg.setReviewString(localreview);
								records.add(msg);
							}
						}
					} else {
						Log.e("heartTable", "starttime=conntinue");
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Sits outside the try so the cursor advances even after a caught exception;
				// without this the loop would not end.
				c.moveToNext();
			}
		}
		// Runs on both paths, including when no row matched the service number.
		closeCurosr(c);
		return records;
	}

	/**
	 * 获取指定用户的数据
	 */
	public final List<LocalHeartElec> readLocalHeartElec(String pid,
			int local_user_sequence) {
		// Uses the same column-to-field mapping as the time-window reader, but filters only by
		// user sequence. Returns an empty list when nothing matches.
		List<LocalHeartElec> records = new ArrayList<>();
		final Cursor c = query(pid);
		if (hasData(c)) {
			int lsoIx = c.getColumnIndex(Fields.LOCALSERVICENO);
			int luqIx = c.getColumnIndex(Fields.LOCALUSERSEQ);
			int lheIx = c.getColumnIndex(Fields.LOCALHEARTRATE);
			int lgoIx = c.getColumnIndex(Fields.LOCALGROUPNO);
			int lhaIx = c.getColumnIndex(Fields.LOCALHEARTDATA);
			int ldeIx = c.getColumnIndex(Fields.LOCALDEVICETYPE);
			int ldoIx = c.getColumnIndex(Fields.LOCALDIAGNOSEINFO);
			int lhoIx = c.getColumnIndex(Fields.LOCALHEARTDRAWPRO);
			int ldIx = c.getColumnIndex(Fields.LOCALMYID);
			int lsuIx = c.getColumnIndex(Fields.LOCALSENDSTATU);
			int ldyIx = c.getColumnIndex(Fields.LOCALDATABYTES);
			int ltetIx = c.getColumnIndex(Fields.LOCALTEMPECGTOTAL);
			int proposeIx = c.getColumnIndex(Fields.LOCALPROPOSE);
			int recordIdIx = c.getColumnIndex(Fields.LOCALRECORDID);
			int iftranslationIx = c.getColumnIndex(Fields.LOCALIFTRANSLATION);
			int reviewIx = c.getColumnIndex(Fields.LOCALREVICEW);

			c.moveToFirst();
			while (!c.isAfterLast()) {
				String localServiceNo = c.getString(lsoIx);
				int localUserSeq = c.getInt(luqIx);
				int localHeartRate = c.getInt(lheIx);
				int localGroupNo = c.getInt(lgoIx);
				String localHeartData = c.getString(lhaIx);
				String localDeviceType = c.getString(ldeIx);
				String localDiagnoseInfo = c.getString(ldoIx);
				String localHeartDrawPro = c.getString(lhoIx);
				String localMyid = c.getString(ldIx);
				int localSendStatu = c.getInt(lsuIx);
				int localDataTypes = c.getInt(ldyIx);
				byte[] localTempEcgTotal = c.getBlob(ltetIx);
				String localpropose = c.getString(proposeIx);
				String localrecordid = c
						.getString(recordIdIx);
		        String localiftranslation = c
		        		.getString(iftranslationIx);
		        String localreview = c
		        		.getString(reviewIx);

				// Rows for the same service number but with a different user sequence are skipped.
				if (localUserSeq == local_user_sequence) {
					LocalHeartElec msg = new LocalHeartElec();
					msg.setServiceNo(localServiceNo);
					msg.setUserSeq(localUserSeq);
					msg.setHeartRate(localHeartRate);
					msg.setGroupNo(localGroupNo);
					msg.setHeartData(localHeartData);
					msg.setDeviceType(localDeviceType);
					msg.setDiagnoseInfo(localDiagnoseInfo);
					msg.setHeartDrawPro(localHeartDrawPro);
					msg.setId(localMyid);
					msg.setSend_statu((byte) localSendStatu);
					msg.setDataTypes(localDataTypes);
					msg.setTempecgtotal(localTempEcgTotal);
					msg.setPropose(localpropose);
					msg.setRecordId(localrecordid);
			        msg.setIfTranslation(localiftranslation);
			        msg.setReviewString(localreview);
					records.add(msg);
				}
				c.moveToNext();
			}
		}
		closeCurosr(c);
		return records;
	}

	/**
	 * 获取对应的全部数据
	 */
	public final List<LocalHeartElec> readLocalHeartElec(String pid) {
		// Maps every row for the service number into a record, with no user, time or rate filter.
		List<LocalHeartElec> records = new ArrayList<>();
		final Cursor c = query(pid);
		if (hasData(c)) {
			int lsoIx = c.getColumnIndex(Fields.LOCALSERVICENO);
			int luqIx = c.getColumnIndex(Fields.LOCALUSERSEQ);
			int lheIx = c.getColumnIndex(Fields.LOCALHEARTRATE);
			int lgoIx = c.getColumnIndex(Fields.LOCALGROUPNO);
			int lhaIx = c.getColumnIndex(Fields.LOCALHEARTDATA);
			int ldeIx = c.getColumnIndex(Fields.LOCALDEVICETYPE);
			int ldoIx = c.getColumnIndex(Fields.LOCALDIAGNOSEINFO);
			int lhoIx = c.getColumnIndex(Fields.LOCALHEARTDRAWPRO);
			int ldIx = c.getColumnIndex(Fields.LOCALMYID);
			int lsuIx = c.getColumnIndex(Fields.LOCALSENDSTATU);
			int ldyIx = c.getColumnIndex(Fields.LOCALDATABYTES);
			int ltetIx = c.getColumnIndex(Fields.LOCALTEMPECGTOTAL);
			int proposeIx = c.getColumnIndex(Fields.LOCALPROPOSE);
			int recordIdIx = c.getColumnIndex(Fields.LOCALRECORDID);
			int iftranslationIx = c.getColumnIndex(Fields.LOCALIFTRANSLATION);
			int reviewIx = c.getColumnIndex(Fields.LOCALREVICEW);

			c.moveToFirst();
			while (!c.isAfterLast()) {
				String localServiceNo = c.getString(lsoIx);
				int localUserSeq = c.getInt(luqIx);
				int localHeartRate = c.getInt(lheIx);
				int localGroupNo = c.getInt(lgoIx);
				String localHeartData = c.getString(lhaIx);
				String localDeviceType = c.getString(ldeIx);
				String localDiagnoseInfo = c.getString(ldoIx);
				String localHeartDrawPro = c.getString(lhoIx);
				String localMyid = c.getString(ldIx);
				int localSendStatu = c.getInt(lsuIx);
				int localDataTypes = c.getInt(ldyIx);
				byte[] localTempEcgTotal = c.getBlob(ltetIx);
				String localpropose = c.getString(proposeIx);
				String localrecordid = c
						.getString(recordIdIx);
		        String localiftranslation = c
		        		.getString(iftranslationIx);
		        String localreview = c
		        		.getString(reviewIx);

				LocalHeartElec msg = new LocalHeartElec();
				msg.setServiceNo(localServiceNo);
				msg.setUserSeq(localUserSeq);
				msg.setHeartRate(localHeartRate);
				msg.setGroupNo(localGroupNo);
				msg.setHeartData(localHeartData);
				msg.setDeviceType(localDeviceType);
				msg.setDiagnoseInfo(localDiagnoseInfo);
				msg.setHeartDrawPro(localHeartDrawPro);
				msg.setId(localMyid);
				msg.setSend_statu((byte) localSendStatu);
				msg.setDataTypes(localDataTypes);
				msg.setTempecgtotal(localTempEcgTotal);
				msg.setPropose(localpropose);
				msg.setRecordId(localrecordid);
		        msg.setIfTranslation(localiftranslation);
		        msg.setReviewString(localreview);
				records.add(msg);
				c.moveToNext();
			}
		}

		closeCurosr(c);
		return records;
	}

	/**
	 * 更新表的数据
	 * 
	 * @param msg
	 */
	public void updateReviewString(LocalHeartElec msg) {
		// Rewrites only the review column on every row whose client id equals msg.getId(). When no
		// row matches, nothing changes and no row is inserted.
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm = new ContentValues();
		mVm.put(Fields.LOCALREVICEW, msg.getReviewString());
		db.update(getTableName(), mVm, Fields.LOCALMYID + "=?",
				new String[] { msg.getId() });
	}

	/**
	 * 更新表的数据
	 * 
	 * @param msg
	 */
	public void updateStateAndPropose(LocalHeartElec msg) {
		// Writes send status, proposal, report id, translation flag and review in one update. The
		// measurement columns and the ECG payload are left as stored.
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm = new ContentValues();
		mVm.put(Fields.LOCALSENDSTATU, msg.getSend_statu());
		mVm.put(Fields.LOCALPROPOSE, msg.getPropose());
		mVm.put(Fields.LOCALRECORDID, msg.getRecordId());
        mVm.put(Fields.LOCALIFTRANSLATION, msg.getIfTranslation());
        mVm.put(Fields.LOCALREVICEW, msg.getReviewString());
		db.update(getTableName(), mVm, Fields.LOCALMYID + "=?",
				new String[] { msg.getId() });
	}

	/**
	 * 更新表的数据
	 * 
	 * @param msg
	 */
	public void updateStateAndIfTranslation(LocalHeartElec msg) {
		// Writes only the translation flag column, matched on the client id. Status and review
		// stay as stored.
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm = new ContentValues();
        mVm.put(Fields.LOCALIFTRANSLATION, msg.getIfTranslation());
		db.update(getTableName(), mVm, Fields.LOCALMYID + "=?",
				new String[] { msg.getId() });
	}

	/**
	 * True when at least one row has a client id equal to id. On a fresh cursor, moveToNext lands
	 * on the first row if one exists.
	 */
	public final boolean isExists(String id) {
		boolean retVal = false;
		final SQLiteDatabase db = DataBaseManager.getInstance()
				.getReadableDatabase();
		final Cursor cursor = db.query(getTableName(), getProjection(),
				Fields.LOCALMYID + "=?", new String[] { id }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				retVal = true;
			}
			cursor.close();
		}
		return retVal;
	}

	/**
	 * 更新表的数据
	 * 
	 * @param msg
	 */
	public void updateState(LocalHeartElec msg, String pid) {
		// Overwrites every column except _id on rows matching msg's client id, and stores pid in
		// the LOCALPID column. Writing LOCALMYID back with the same value keeps the match key
		// unchanged. If no row matches, nothing is inserted.
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm = new ContentValues();
		mVm.put(Fields.LOCALSERVICENO, msg.getServiceNo());
		mVm.put(Fields.LOCALUSERSEQ, msg.getUserSeq());
		mVm.put(Fields.LOCALHEARTRATE, msg.getHeartRate());
		mVm.put(Fields.LOCALGROUPNO, msg.getGroupNo());
		mVm.put(Fields.LOCALHEARTDATA, msg.getHeartData());
		mVm.put(Fields.LOCALDEVICETYPE, msg.getDeviceType());
		mVm.put(Fields.LOCALDIAGNOSEINFO, msg.getDiagnoseInfo());
		mVm.put(Fields.LOCALHEARTDRAWPRO, msg.getHeartDrawPro());
		mVm.put(Fields.LOCALPID, pid);
		mVm.put(Fields.LOCALMYID, msg.getId());
		mVm.put(Fields.LOCALSENDSTATU, msg.getSend_statu());
		mVm.put(Fields.LOCALTEMPECGTOTAL, msg.getTempecgtotal());
		mVm.put(Fields.LOCALDATABYTES, msg.getDataTypes());
		mVm.put(Fields.LOCALPROPOSE, msg.getPropose());
		mVm.put(Fields.LOCALRECORDID, msg.getRecordId());
        mVm.put(Fields.LOCALIFTRANSLATION, msg.getIfTranslation());
        mVm.put(Fields.LOCALREVICEW, msg.getReviewString());
		Log.e("LocalHeart", "localID=" + msg.getId());
		db.update(getTableName(), mVm, Fields.LOCALMYID + "=?",
				new String[] { msg.getId() });
	}

	/**
	 * 保存表的数据
	 * 
	 * @param user
	 * @param pid
	 */
	public final void save(LocalHeartElec user, String pid) {

		// Inserts a new row, and SQLite assigns _id. No lookup for an existing row with the same
		// client id is made here; isExists performs that lookup. pid goes to the LOCALPID column.
		final SQLiteDatabase db = DataBaseManager.getInstance()
				.getWritableDatabase();
		final ContentValues mVm = new ContentValues();
		mVm.put(Fields.LOCALSERVICENO, user.getServiceNo());
		mVm.put(Fields.LOCALUSERSEQ, user.getUserSeq());
		mVm.put(Fields.LOCALHEARTRATE, user.getHeartRate());
		mVm.put(Fields.LOCALGROUPNO, user.getGroupNo());
		mVm.put(Fields.LOCALHEARTDATA, user.getHeartData());
		mVm.put(Fields.LOCALDEVICETYPE, user.getDeviceType());
		mVm.put(Fields.LOCALDIAGNOSEINFO, user.getDiagnoseInfo());
		mVm.put(Fields.LOCALHEARTDRAWPRO, user.getHeartDrawPro());
		mVm.put(Fields.LOCALMYID, user.getId());
		mVm.put(Fields.LOCALPID, pid);
		mVm.put(Fields.LOCALSENDSTATU, user.getSend_statu());
		mVm.put(Fields.LOCALTEMPECGTOTAL, user.getTempecgtotal());
		mVm.put(Fields.LOCALDATABYTES, user.getDataTypes());
		// A null proposal (no doctor has read the recording) is stored as NULL, as the update
		// methods store it.
		mVm.put(Fields.LOCALPROPOSE, user.getPropose());
		mVm.put(Fields.LOCALRECORDID, user.getRecordId());
        mVm.put(Fields.LOCALIFTRANSLATION, user.getIfTranslation());
        mVm.put(Fields.LOCALREVICEW, user.getReviewString());
		db.insert(getTableName(), null, mVm);
	}

	/**
	 * Looks up rows by service number through query(id) and compares column 1 with id. Column 1 is
	 * the service number, according to PROJECTION. Because the query already requires equality,
	 * flag ends true when any row exists and false when none does. With several rows, the last row
	 * decides the result.
	 */
	public boolean user(String id) {
		boolean flag = false;
		String user;
		Cursor cur = this.query(id);
		while (cur.moveToNext()) {
			user = cur.getString(1);
			if (user.equals(id)) {
				flag = true;
			} else {
				flag = false;
			}
		}
		closeCurosr(cur);
		return flag;
	}

	/**
	 * 删除数据
	 * 
	 * @param user
	 * @return 删除的行数
	 */
	public final int delete(LocalHeartElec user) {
		// Deletes every row whose client id equals user.getId() and returns how many rows were
		// removed, which is 0 when none match.
		final SQLiteDatabase db = DataBaseManager.getInstance()
				.getWritableDatabase();
		return db.delete(getTableName(), Fields.LOCALMYID + "=?",
				new String[] { user.getId() });
	}
}
