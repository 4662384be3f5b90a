/*
 * Stores LocalBloodPressReadHelp records in one SQLite table with five data columns plus an
 * auto-assigned row id, reached through a lazily created shared instance. Every method fetches the
 * database from DataBaseManager at call time, so the class keeps no connection of its own. create
 * builds the table; save and updateState write rows; readLocalBloodPressReadHelp turns rows with a
 * given service number back into objects; delete removes rows by the LOCALMYID value. Reads select
 * by service number while update and delete select by LOCALMYID, so a record is found through one
 * column and changed through another.
 */
package com.solmeza.healthe100.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

public class LocalBloodPressReadHelpTable extends AbstractTable {

	private static LocalBloodPressReadHelpTable instance;

	/**
	 * Builds the instance on the first call and hands back that same object afterwards; the null
	 * check has no locking around it.
	 */
	public static LocalBloodPressReadHelpTable getInstance() {
		if (null == instance) {
			instance = new LocalBloodPressReadHelpTable();
		}

		return instance;
	}

	/**
	 * Column order here fixes cursor indices: _ID is 0 and LOCALSERVICENO is 1, which user()
	 * depends on.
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
		// Produces CREATE TABLE _LocalBloodPressReadHelpTable (_id INTEGER PRIMARY
		// KEY,_LOCALSERVICENO TEXT,_LOCALUSERSEQ INTEGER,_LOCALTYPE TEXT,_LOCALARG0
		// TEXT,_LOCALMYID TEXT); LOCALMYID has no uniqueness constraint, so saving the same id
		// twice adds two rows.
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
	 * The pid argument is compared with the service-number column and bound as a parameter rather
	 * than concatenated into the SQL.
	 */
	public final Cursor query(String pid) {
		SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		return db.query(getTableName(), getProjection(),
				Fields.LOCALSERVICENO + "=?", new String[] { pid }, null, null,
				null);
	}

	/**
	 * Counts every row in the table regardless of service number and closes its own cursor, so the
	 * caller gets only the flag.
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

	public final List<LocalBloodPressReadHelp> readLocalBloodPressReadHelp(
			String pid) {
		List<LocalBloodPressReadHelp> records = new ArrayList<LocalBloodPressReadHelp>();

		Cursor c = query(pid);

		// When nothing matches, the loop is skipped and an empty list is returned rather than
		// null.
		if (hasData(c)) {

			// Indices are looked up by column name once, before the loop, so they do not depend on
			// PROJECTION order.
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

				LocalBloodPressReadHelp msg = new LocalBloodPressReadHelp();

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
	 * Selects rows by LOCALMYID and rewrites all five columns; with no matching row nothing is
	 * changed or inserted, and with several matching rows all are overwritten.
	 */
	public void updateState(LocalBloodPressReadHelp msg) {
		SQLiteDatabase db = DataBaseManager.getInstance()
				.getWritableDatabase();
		ContentValues mVm = new ContentValues();
		mVm.put(LocalBloodPressReadHelpTable.Fields.LOCALSERVICENO,
				msg.getServiceNo());
		mVm.put(LocalBloodPressReadHelpTable.Fields.LOCALUSERSEQ,
				msg.getUserSeq());
		mVm.put(LocalBloodPressReadHelpTable.Fields.LOCALTYPE, msg.getType());
		mVm.put(LocalBloodPressReadHelpTable.Fields.LOCALARG0, msg.getArg0());
		mVm.put(LocalBloodPressReadHelpTable.Fields.LOCALMYID, msg.getId());
		db.update(getTableName(), mVm, Fields.LOCALMYID + "=?",
				new String[] { msg.getId() });

	}

	public final void save(LocalBloodPressReadHelp msg) {
		SQLiteDatabase db = DataBaseManager.getInstance()
				.getWritableDatabase();
		ContentValues mVm = new ContentValues();

		mVm.put(LocalBloodPressReadHelpTable.Fields.LOCALSERVICENO,
				msg.getServiceNo());
		mVm.put(LocalBloodPressReadHelpTable.Fields.LOCALUSERSEQ,
				msg.getUserSeq());
		mVm.put(LocalBloodPressReadHelpTable.Fields.LOCALTYPE, msg.getType());
		mVm.put(LocalBloodPressReadHelpTable.Fields.LOCALARG0, msg.getArg0());
		mVm.put(LocalBloodPressReadHelpTable.Fields.LOCALMYID, msg.getId());

		// _ID is left out so SQLite assigns it; the insert's return value is not checked.
		db.insert(getTableName(), null, mVm);
	}

	/**
	 * Fetches rows whose service number equals username, then compares column 1 (the service
	 * number, by PROJECTION order) row by row; the flag reflects only the last row read, and no
	 * rows gives false.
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
	 * Returns the number of rows removed, which is zero when no row holds that id.
	 */
	public final int delete(LocalBloodPressReadHelp msg) {
		SQLiteDatabase db = DataBaseManager.getInstance()
				.getWritableDatabase();
		return db.delete(getTableName(), Fields.LOCALMYID + "=?",
				new String[] { msg.getId() });
	}

	/**
	 * These column names match those in LocalBloodPressReadTable; only TABLE_NAME differs.
	 */
	public static final class Fields implements BaseColumns {
		public static final String TABLE_NAME = "_LocalBloodPressReadHelpTable";

		public static final String LOCALSERVICENO = "_LOCALSERVICENO";
		public static final String LOCALUSERSEQ = "_LOCALUSERSEQ";
		public static final String LOCALTYPE = "_LOCALTYPE";
		public static final String LOCALARG0 = "_LOCALARG0";
		public static final String LOCALMYID = "_LOCALMYID";

	}
}
