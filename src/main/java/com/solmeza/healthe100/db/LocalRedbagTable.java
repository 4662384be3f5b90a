/*
 * Stores red bag records in a local SQLite table and maps rows to and from HLRedbag objects. One
 * shared instance from getInstance creates the table. Each query or write asks DataBaseManager's
 * shared instance for a readable or writable database. Reads go through cursor helpers that filter
 * either by receiver ID plus read status ("1" read, "0" unread) or by red bag ID, and
 * readLocalRedbags and unReadLocalRedbags turn those cursors into HLRedbag lists. save inserts a
 * full row, while update and updateState change only some columns of the rows whose red bag ID
 * matches.
 */
package com.solmeza.healthe100.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.solmeza.healthe100.mod.HLRedbag;

import java.util.ArrayList;
import java.util.List;

public class LocalRedbagTable extends AbstractTable {
	private static final String TAG = "LocalRedbagTable";

	/**
	 * Column names used by every query and write. The create statement spells the same names out
	 * separately, so renaming a constant here also means changing the literal in create, or
	 * queries will hit a missing column.
	 */
	public static final class Fields implements BaseColumns {
		public static final String TABLE_NAME = "_LocalRedbagTable";

		public static final String LOCALSERVICENO = "_LOCALSERVICENO";// 服务器编号
		public static final String LOCALUSERSEQ = "_LOCALUSERSEQ";// 本地用户
		public static final String LOCALREDBAGID = "_LOCALREDBAGID";// 红包编号
		public static final String LOCALSENDID = "_LOCALSENDID";// 发送人ID
		public static final String LOCALSNAME = "_LOCALSNAME";// 发送人昵称
		public static final String LOCALSTIME = "_LOCALSTIME";// 发送时间
		public static final String LOCALRECVID = "_LOCALRECVID";// 接收者ID
		public static final String LOCALRNAME = "_LOCALRNAME";// 接收者昵称
		public static final String LOCALRTIME = "_LOCALRTIME";// 打开时间
		public static final String LOCALWORTH = "_LOCALWORTH";// 金额
		public static final String LOCALMESS = "_LOCALMESS";// 寄语
		public static final String LOCALPATH = "_LOCALPATH";// 头像
		public static final String LOCALSSTATUS = "_LOCALSSTATUS";// 是否收发本人红包
		public static final String LOCALRSTATUS = "_LOCALRSTATUS";// 是否已阅
		public static final String LOCALREDTYPE = "_LOCALREDTYPE";// 红包类别
	}

	/**
	 * Same order as the create statement, and the numeric comments give each column's position in
	 * the cursor. The read methods look columns up by name, so they do not depend on these
	 * positions.
	 */
	private static final String[] PROJECTION = new String[] {
			Fields._ID,//0
			Fields.LOCALSERVICENO,//1
			Fields.LOCALUSERSEQ,//2
			Fields.LOCALREDBAGID,//3
			Fields.LOCALSENDID,//4
			Fields.LOCALSNAME,//5
			Fields.LOCALSTIME,//6
			Fields.LOCALRECVID,//7
			Fields.LOCALRNAME,//8
			Fields.LOCALRTIME,//9
			Fields.LOCALWORTH,//10
			Fields.LOCALMESS,//11
			Fields.LOCALPATH,//12
			Fields.LOCALSSTATUS,//13
			Fields.LOCALRSTATUS,//14
			Fields.LOCALREDTYPE//15
	};

	private static LocalRedbagTable sInstance;

	/**
	 * Creates the instance on the first call. Every later call returns that same object.
	 */
	public static LocalRedbagTable getInstance() {
		if (sInstance == null)
			sInstance = new LocalRedbagTable();
		return sInstance;
	}

	@Override
	public void create(SQLiteDatabase db) {
		// The user sequence column is INTEGER and every other column is TEXT, including money and
		// times. Comparing or sorting those in SQL therefore works on strings, not numbers.
		final String sql = "CREATE TABLE " + getTableName()
				+ " (_id INTEGER PRIMARY KEY,"
				+ "_LOCALSERVICENO TEXT,"
				+ "_LOCALUSERSEQ INTEGER,"
				+ "_LOCALREDBAGID TEXT,"
				+ "_LOCALSENDID TEXT,"
				+ "_LOCALSNAME TEXT,"
				+ "_LOCALSTIME TEXT,"
				+ "_LOCALRECVID TEXT,"
				+ "_LOCALRNAME TEXT,"
				+ "_LOCALRTIME TEXT,"
				+ "_LOCALWORTH TEXT,"
				+ "_LOCALMESS TEXT,"
				+ "_LOCALPATH TEXT,"
				+ "_LOCALSSTATUS TEXT,"
				+ "_LOCALRSTATUS TEXT,"
				+ "_LOCALREDTYPE TEXT);";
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
	 * No selection and no order clause, so it returns every row of every user in whatever order
	 * SQLite yields.
	 */
	public final Cursor query() {
		SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		return db.query(getTableName(), getProjection(), null, null, null,
				null, null);
	}

	/**
	 * Despite the name, the filter also requires read status "1". It returns only the bags
	 * received by ownerId that are already read, and unread bags are left out.
	 */
	public final Cursor queryUser(String ownerId) {
		SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		return db.query(getTableName(),
				getProjection(),
				Fields.LOCALRECVID + "=? and " + Fields.LOCALRSTATUS + "=?",
				new String[] { ownerId, "1" }, null, null, null);
	}

	public final Cursor query(String id) {
		SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		return db.query(getTableName(), getProjection(), Fields.LOCALREDBAGID
				+ "=?", new String[] { id }, null, null, null);
	}

	public final Cursor queryUnRead(String ownerId) {
		SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		// Uses a literal 0 instead of a bound argument. SQLite applies the column's TEXT affinity
		// to the literal, so it compares as "0" and matches rows saved with read status "0".
		return db.query(getTableName(), getProjection(), Fields.LOCALRECVID
				+ "=? and " + Fields.LOCALRSTATUS + "=0",
				new String[] { ownerId }, null, null, null);
	}

	/**
	 * Closes its own cursor. Returns true when the table has at least one row for any user.
	 */
	public final boolean hasData() {
		boolean hasData = false;
		Cursor c = query();
		if (c != null) {
			if (c.getCount() > 0)
				hasData = true;
			c.close();
		}
		return hasData;
	}

	/**
	 * Goes through queryUser, so it looks only at read bags. A user whose received bags are all
	 * unread gives false.
	 */
	public final boolean userExist(String userId) {
		Cursor c = queryUser(userId);
		boolean res = hasData(c);
		closeCurosr(c);
		return res;
	}

	/**
	 * Looks rows up by red bag ID. save does not check for an existing ID, so callers can use this
	 * beforehand to avoid duplicates.
	 */
	public final boolean dataExist(String redbagId) {
		Cursor c = query(redbagId);
		boolean res = hasData(c);
		closeCurosr(c);
		return res;
	}

	@Override
	public final void clear() {
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		// Removes every row for all users. The table itself stays.
		db.delete(getTableName(), null, null);
	}

	/**
	 * 读取本地红包
	 */
	public final ArrayList<HLRedbag> readLocalRedbags(String userid) {
		// Returns an empty list, not null, when the user has no read bags.
		ArrayList<HLRedbag> records = new ArrayList<HLRedbag>();
		Cursor c = queryUser(userid);
		if (hasData(c)) {
			// Each index is looked up once by column name before the loop, so the loop does not
			// depend on PROJECTION order.
			int ltimeIx = c.getColumnIndex(Fields.LOCALREDBAGID);
			int lsendIx = c.getColumnIndex(Fields.LOCALSENDID);
			int lstartIx = c.getColumnIndex(Fields.LOCALSNAME);
			int lendIx = c.getColumnIndex(Fields.LOCALSTIME);
			int ldurx = c.getColumnIndex(Fields.LOCALRECVID);
			int lvalIx = c.getColumnIndex(Fields.LOCALRNAME);
			int lsp02Ix = c.getColumnIndex(Fields.LOCALRTIME);
			int lprIx = c.getColumnIndex(Fields.LOCALWORTH);
			int llabelIx = c.getColumnIndex(Fields.LOCALMESS);
			int lpathIx = c.getColumnIndex(Fields.LOCALPATH);
			int lselfIx = c.getColumnIndex(Fields.LOCALSSTATUS);
			int lreadIx = c.getColumnIndex(Fields.LOCALRSTATUS);
			int ltypeIx = c.getColumnIndex(Fields.LOCALREDTYPE);
			// The service number and user sequence columns are never read back, so those values
			// are not restored on the objects.
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				String sendId = c.getString(lsendIx);
				String sendName = c.getString(lstartIx);
				String sendTime = c.getString(lendIx);
				String recvId = c.getString(ldurx);
				String recvName = c.getString(lvalIx);
				String recvTime = c.getString(lsp02Ix);
				String worth = c.getString(lprIx);
				String message = c.getString(llabelIx);
				String bagStatus = c.getString(lselfIx);
				String readStatus = c.getString(lreadIx);
				String bagType = c.getString(ltypeIx);
				String hlRedbagId = c.getString(ltimeIx);
				String path = c.getString(lpathIx);

				// Sender columns go to userId, name and date, and receiver columns go to ownerId
				// and ownerName. The open time goes to openDate.
				HLRedbag localParam = new HLRedbag();
				localParam.setUserId(sendId);
				localParam.setName(sendName);
				localParam.setDate(sendTime);
				localParam.setOpenDate(recvTime);
				localParam.setOwnerId(recvId);
				localParam.setOwnerName(recvName);
				localParam.setMoney(worth);
				localParam.setContext(message);
				localParam.setStatus(bagStatus);
				localParam.setId(hlRedbagId);
				localParam.setReadStatus(readStatus);
				localParam.setBagType(bagType);
				localParam.setPath(path);
				records.add(localParam);
			}
		}
		closeCurosr(c);
		return records;
	}

	/**
	 * 获取未读红包
	 * 
	 * @param userId
	 */
	public final List<HLRedbag> unReadLocalRedbags(String userId) {
		// Same row-to-object mapping as readLocalRedbags, but over the queryUnRead rows, so it
		// yields the bags received by userId whose read status is 0.
		List<HLRedbag> records = new ArrayList<HLRedbag>();
		Cursor c = queryUnRead(userId);
		if (hasData(c)) {

			int moneyIx = c.getColumnIndex(Fields.LOCALWORTH);
			int userIdIx = c.getColumnIndex(Fields.LOCALSENDID);
			int nameIx = c.getColumnIndex(Fields.LOCALSNAME);
			int pathIx = c.getColumnIndex(Fields.LOCALPATH);
			int statusIx = c.getColumnIndex(Fields.LOCALSSTATUS);
			int dateIx = c.getColumnIndex(Fields.LOCALSTIME);
			int odateIx = c.getColumnIndex(Fields.LOCALRTIME);
			int messIx = c.getColumnIndex(Fields.LOCALMESS);
			int idIx = c.getColumnIndex(Fields.LOCALREDBAGID);
			int readIx = c.getColumnIndex(Fields.LOCALRSTATUS);
			int ownerIdIx = c.getColumnIndex(Fields.LOCALRECVID);
			int onameIx = c.getColumnIndex(Fields.LOCALRNAME);
			int bagTypeIx = c.getColumnIndex(Fields.LOCALREDTYPE);

			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				String money = c.getString(moneyIx);
				String userId_ = c.getString(userIdIx);
				String name = c.getString(nameIx);
				String path = c.getString(pathIx);
				String status = c.getString(statusIx);
				String date = c.getString(dateIx);
				String openDate = c.getString(odateIx);
				String content = c.getString(messIx);
				String id = c.getString(idIx);
				String readStatus = c.getString(readIx);
				String owneId = c.getString(ownerIdIx);
				String ownerName = c.getString(onameIx);
				String bagType = c.getString(bagTypeIx);
				HLRedbag localParam = new HLRedbag();
				localParam.setMoney(money);
				localParam.setUserId(userId_);
				localParam.setName(name);
				localParam.setPath(path);
				localParam.setStatus(status);
				localParam.setDate(date);
				localParam.setOpenDate(openDate);
				localParam.setContext(content);
				localParam.setId(id);
				localParam.setReadStatus(readStatus);
				localParam.setOwnerId(owneId);
				localParam.setOwnerName(ownerName);
				localParam.setBagType(bagType);
				records.add(localParam);
			}
		}
		closeCurosr(c);
		return records;
	}

	/**
	 * 保存
	 * 
	 * @param hlRedbag
	 */

	public final long save(HLRedbag hlRedbag) {
		// Inserts unconditionally. Saving the same red bag ID twice adds a second row, and later
		// delete, update and updateState calls by that ID then affect both rows.
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm = new ContentValues();
		mVm.put(Fields.LOCALSERVICENO, "");// 服务器编号
		mVm.put(Fields.LOCALUSERSEQ, "");// 本地用户
		mVm.put(Fields.LOCALREDBAGID, hlRedbag.getId());// 红包编号
		mVm.put(Fields.LOCALSENDID, hlRedbag.getUserId());// 发送人ID
		mVm.put(Fields.LOCALSNAME, hlRedbag.getName());// 发送人昵称
		mVm.put(Fields.LOCALSTIME, hlRedbag.getDate());// 发送时间
		mVm.put(Fields.LOCALRECVID, hlRedbag.getOwnerId());// 接收者ID
		mVm.put(Fields.LOCALRNAME, hlRedbag.getOwnerName());// 接收者昵称
		mVm.put(Fields.LOCALRTIME, hlRedbag.getOpenDate());// 打开时间
		mVm.put(Fields.LOCALWORTH, hlRedbag.getMoney());// 金额
		mVm.put(Fields.LOCALMESS, hlRedbag.getContext());// 寄语
		mVm.put(Fields.LOCALPATH, hlRedbag.getPath());// 头像
		mVm.put(Fields.LOCALSSTATUS, hlRedbag.getStatus());// 是否收发本人红包
		mVm.put(Fields.LOCALRSTATUS, hlRedbag.getReadStatus());// 已读状态,1：已读；0：未读
		mVm.put(Fields.LOCALREDTYPE, hlRedbag.getBagType());// 红包类别
		// Android's insert returns the new row ID, or -1 on error. That value is logged and passed
		// back unchanged.
		long insertRes = db.insert(getTableName(), null, mVm);
		Log.e(TAG, "insertRes:" + insertRes);
		return insertRes;
	}

	/**
	 * 删除红包
	 * 
	 * @param redbagId
	 */
	public final int delete(String redbagId) {
		// Returns the number of rows removed, which is 0 when no row has that ID.
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		return db.delete(getTableName(), Fields.LOCALREDBAGID + "=?",
				new String[] { redbagId });

	}

	/**
	 * Only the avatar path, open time, self status and read status are rewritten, on every row
	 * matching the bag's ID. Sender, receiver, money, message and type keep their saved values.
	 * Returns the number of rows changed.
	 */
	public final int update(HLRedbag hlRedbag) {
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm = new ContentValues();
		mVm.put(Fields.LOCALPATH, hlRedbag.getPath());// 头像
		mVm.put(Fields.LOCALRTIME, hlRedbag.getOpenDate());// 打开时间
		mVm.put(Fields.LOCALSSTATUS, hlRedbag.getStatus());// 是否收发本人红包
		mVm.put(Fields.LOCALRSTATUS, hlRedbag.getReadStatus());// 已读状态,1：已读；0：未读
		int updateRes = db.update(getTableName(), mVm, Fields.LOCALREDBAGID
				+ "=?", new String[] { hlRedbag.getId() });
		Log.e(TAG, "updateRes:" + updateRes);
		return updateRes;
	}

	/**
	 * 更新状态
	 * 
	 * @param hlRedbag
	 */
	public final int updateState(HLRedbag hlRedbag) {
		// Marks the bag read with "1" no matter what hlRedbag's own read status holds, and only
		// its ID is used. Afterwards the bag drops out of queryUnRead and shows up in queryUser
		// and readLocalRedbags for its receiver.
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm = new ContentValues();
		mVm.put(Fields.LOCALRSTATUS, "1");// 已读
		int updateRes = db.update(getTableName(), mVm, Fields.LOCALREDBAGID
				+ "=?", new String[] { hlRedbag.getId() });
		Log.e(TAG, "updateRes:" + updateRes);
		return updateRes;
	}

}
