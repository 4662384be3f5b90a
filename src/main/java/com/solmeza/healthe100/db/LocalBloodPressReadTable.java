/*
 * Stores LocalBloodPressRead records in a SQLite table whose columns match those of
 * LocalBloodPressReadHelpTable, under a different table name, through one lazily created instance.
 * The database comes from DataBaseManager on every call rather than being held. create defines the
 * schema, save inserts, readLocalBloodPressRead rebuilds objects for one service number, and
 * updateState and delete act on rows matched by LOCALMYID. Because lookups key on service number
 * and changes key on LOCALMYID, a caller needs both values to read a record and then modify it.
 */
package com.solmeza.healthe100.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

public class LocalBloodPressReadTable extends AbstractTable {

	private static LocalBloodPressReadTable instance;

	/**
	 * Creates the object on first use and returns the same one after that; no locking guards the
	 * null check.
	 */
	public static LocalBloodPressReadTable getInstance() {
		if (null == instance) {
			instance = new LocalBloodPressReadTable();
		}

		return instance;
	}

	/**
	 * _ID sits at index 0 and LOCALSERVICENO at index 1; user() reads index 1 directly, so
	 * reordering this array changes what it compares.
	 */
	private static final String[] PROJECTION = new String[] {
			BaseColumns._ID,
			// 服务号
			Fields.LOCALSERVICENO,
			// 用户ID
			Fields.LOCALUSERSEQ,
			Fields.LOCALTYPE,
			Fields.LOCALARG0,
			Fields.LOCALMYID };

	@Override
	public void create(SQLiteDatabase db) {
		// Builds CREATE TABLE _LocalBloodPressReadTable (_id INTEGER PRIMARY KEY,_LOCALSERVICENO
		// TEXT,_LOCALUSERSEQ INTEGER,_LOCALTYPE TEXT,_LOCALARG0 TEXT,_LOCALMYID TEXT); nothing
		// makes LOCALMYID unique, so repeated saves of one id produce duplicate rows.
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ");
		sb.append(getTableName());
		sb.append(" (");
		sb.append(BaseColumns._ID);
		sb.append(" INTEGER PRIMARY KEY,");

		sb.append(Fields.LOCALSERVICENO);
		sb.append(" TEXT,");

		sb.append(Fields.LOCALUSERSEQ);
		sb.append(" INTEGER,");

		sb.append(Fields.LOCALTYPE);
		sb.append(" TEXT,");

		sb.append(Fields.LOCALARG0);
		sb.append(" TEXT,");

		sb.append(Fields.LOCALMYID);
		sb.append(" TEXT");

		sb.append(");");

		DataBaseManager.execSQL(db, sb.toString());
	}

	@Override
	protected String getTableName() {
		return Fields.TABLE_NAME;
	}

	@Override
	protected String[] getProjection() {
		return PROJECTION;
	}

	public final Cursor query() {
		SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		return db.query(getTableName(), getProjection(), null, null, null,
				null, null);
	}

	/**
	 * Although named pid, the argument filters on the service-number column and is passed as a
	 * bound parameter.
	 */
	public final Cursor query(String pid) {
		SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		return db.query(getTableName(), getProjection(),
				Fields.LOCALSERVICENO + "=?", new String[] { pid }, null, null,
				null);
	}

	/**
	 * Checks the whole table, not one service number, and closes the cursor before returning.
	 */
	public final boolean hasData() {
		boolean ret = Boolean.FALSE;
		Cursor c = query();
		if (c != null) {
			if (c.getCount() > 0) {
				ret = Boolean.TRUE;
			}
			c.close();
		}
		return ret;
	}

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

	public final List<LocalBloodPressRead> readLocalBloodPressRead(String pid) {
		List<LocalBloodPressRead> records = new ArrayList<LocalBloodPressRead>();

		Cursor c = query(pid);

		// No matching rows means the list comes back empty, not null.
		if (hasData(c)) {

			// Indices come from column names once up front, so they stay correct even if
			// PROJECTION is reordered.
			int lsoIx = c.getColumnIndex(Fields.LOCALSERVICENO);
			int luqIx = c.getColumnIndex(Fields.LOCALUSERSEQ);
			int ltIx = c.getColumnIndex(Fields.LOCALTYPE);
			int la0Ix = c.getColumnIndex(Fields.LOCALARG0);
			int ldIx = c.getColumnIndex(Fields.LOCALMYID);

			c.moveToFirst();

			while (false == c.isAfterLast()) {

				String localServiceNo = c.getString(lsoIx);
				int localUserSeq = c.getInt(luqIx);
				String localType = c.getString(ltIx);
				String localArg0 = c.getString(la0Ix);
				String localMyid = c.getString(ldIx);

				LocalBloodPressRead msg = new LocalBloodPressRead();

				msg.setServiceNo(localServiceNo);
				msg.setUserSeq(localUserSeq);
				msg.setType(localType);
				msg.setArg0(localArg0);
				msg.setId(localMyid);
				records.add(msg);

				c.moveToNext();
			}
		}

		closeCurosr(c);

		return records;
	}

	/**
	 * Overwrites every column of each row whose LOCALMYID matches; a missing id changes nothing
	 * and adds no row, and duplicated ids are all updated.
	 */
	public void updateState(LocalBloodPressRead msg) {
		SQLiteDatabase db = DataBaseManager.getInstance()
				.getWritableDatabase();
		ContentValues mVm = new ContentValues();
		mVm.put(LocalBloodPressReadTable.Fields.LOCALSERVICENO,
				msg.getServiceNo());
		mVm.put(LocalBloodPressReadTable.Fields.LOCALUSERSEQ, msg.getUserSeq());
		mVm.put(LocalBloodPressReadTable.Fields.LOCALTYPE, msg.getType());
		mVm.put(LocalBloodPressReadTable.Fields.LOCALARG0, msg.getArg0());
		mVm.put(LocalBloodPressReadTable.Fields.LOCALMYID, msg.getId());
		db.update(getTableName(), mVm, Fields.LOCALMYID + "=?",
				new String[] { msg.getId() });

	}

	public final void save(LocalBloodPressRead msg) {
		SQLiteDatabase db = DataBaseManager.getInstance()
				.getWritableDatabase();
		ContentValues mVm = new ContentValues();

		mVm.put(LocalBloodPressReadTable.Fields.LOCALSERVICENO,
				msg.getServiceNo());
		mVm.put(LocalBloodPressReadTable.Fields.LOCALUSERSEQ, msg.getUserSeq());
		mVm.put(LocalBloodPressReadTable.Fields.LOCALTYPE, msg.getType());
		mVm.put(LocalBloodPressReadTable.Fields.LOCALARG0, msg.getArg0());
		mVm.put(LocalBloodPressReadTable.Fields.LOCALMYID, msg.getId());

		// _ID is omitted so SQLite fills it in; a failed insert is not reported to the caller.
		db.insert(getTableName(), null, mVm);
	}

	/**
	 * Queries by service number equal to username and then checks column 1, the service number, of
	 * each row; only the last row decides the result, and an empty result returns false.
	 */
	public boolean user(String username) {
		boolean isLocal = false;
		Cursor cur = query(username);
		String user = "";
		while (cur.moveToNext()) {
			user = cur.getString(1);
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
	 * Returns how many rows were deleted, zero when none carries that id.
	 */
	public final int delete(LocalBloodPressRead msg) {
		SQLiteDatabase db = DataBaseManager.getInstance()
				.getWritableDatabase();
		return db.delete(getTableName(), Fields.LOCALMYID + "=?",
				new String[] { msg.getId() });
	}

	/**
	 * Same column names as in LocalBloodPressReadHelpTable, differing only in TABLE_NAME.
	 */
	public static final class Fields implements BaseColumns {
		public static final String TABLE_NAME = "_LocalBloodPressReadTable";

		public static final String LOCALSERVICENO = "_LOCALSERVICENO";
		public static final String LOCALUSERSEQ = "_LOCALUSERSEQ";
		public static final String LOCALTYPE = "_LOCALTYPE";
		public static final String LOCALARG0 = "_LOCALARG0";
		public static final String LOCALMYID = "_LOCALMYID";

	}
}
