/*
 * Stores medication entries for users in one SQLite table and maps them to and from
 * LocalAddUserMedication objects. A single shared instance, reached through getInstance, builds
 * the table in create. The other methods open the database through DataBaseManager on each call.
 * Reads filter by the service number column and return either cursors or a list built row by row;
 * updateState and delete find rows by the LOCALMYID column, while save always inserts a new row.
 * Column names live in Fields and must stay in step across create, PROJECTION, save, updateState
 * and the reader.
 */
package com.solmeza.healthe100.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

public class LocalAddUserMedicationTable extends AbstractTable {

	/**
	 * Shared instance, created lazily by getInstance and then kept for the life of the process.
	 */
	private static LocalAddUserMedicationTable instance;

	/**
	 * The first call builds the instance; every later call returns that same object.
	 */
	public static LocalAddUserMedicationTable getInstance() {
		if (instance == null) {
			instance = new LocalAddUserMedicationTable();
		}
		return instance;
	}

	/**
	 * Column names for the table; implementing BaseColumns supplies _ID, which create makes the
	 * integer primary key.
	 */
	public static final class Fields implements BaseColumns {
		
		public static final String TABLE_NAME = "_LocalAddUserMedicationTable";

		public static final String LOCALSERVICENO = "_LOCALSERVICENO";
		public static final String LOCALUSERSEQ = "_LOCALUSERSEQ";
		public static final String LOCALMEDICATIONTYPE = "_LOCALMEDICATIONTYPE";
		public static final String LOCALMEDICATIONNAME = "_LOCALMEDICATIONNAME";
		public static final String LOCALMEDICATIONFREQUENCY = "_LOCALMEDICATIONFREQUENCY";
		public static final String LOCALMEDICATIONFREQUENCYTYPE = "_LOCALMEDICATIONFREQUENCYTYPE";
		public static final String LOCALMEDICATIONFREQUENCYDATA = "_LOCALMEDICATIONFREQUENCYDATA";
		public static final String LOCALMEDICATIONMEASUREMENT = "_LOCALMEDICATIONMEASUREMENT";
		public static final String LOCALMEDICATIONTYPETIME = "_LOCALMEDICATIONTYPETIME";
		public static final String LOCALMEDICATIONTYPEDATA = "_LOCALMEDICATIONTYPEDATA";
		public static final String LOCALUSEMEDICATIONDATA = "_LOCALUSEMEDICATIONDATA";
		public static final String LOCALMYID = "_LOCALMYID";

	}

	@Override
	public void create(SQLiteDatabase database) {
		final StringBuilder sb = new StringBuilder();

		sb.append("CREATE TABLE ");
		sb.append(getTableName());
		sb.append(" ");
		sb.append("(");
		// Because _ID is INTEGER PRIMARY KEY, SQLite fills it with the row id when save leaves it
		// out of the values.
		sb.append(Fields._ID);
		sb.append(" INTEGER PRIMARY KEY,");

		sb.append(Fields.LOCALSERVICENO);
		sb.append(" TEXT,");
		// The user sequence is the only INTEGER value column; every other value column is TEXT and
		// is read back with getString.
		sb.append(Fields.LOCALUSERSEQ);
		sb.append(" INTEGER,");
		sb.append(Fields.LOCALMEDICATIONTYPE);
		sb.append(" TEXT,");
		sb.append(Fields.LOCALMEDICATIONNAME);
		sb.append(" TEXT,");
		sb.append(Fields.LOCALMEDICATIONFREQUENCY);
		sb.append(" TEXT,");
		sb.append(Fields.LOCALMEDICATIONFREQUENCYTYPE);
		sb.append(" TEXT,");
		sb.append(Fields.LOCALMEDICATIONFREQUENCYDATA);
		sb.append(" TEXT,");
		
		sb.append(Fields.LOCALMEDICATIONMEASUREMENT);
		sb.append(" TEXT,");
		sb.append(Fields.LOCALMEDICATIONTYPETIME);
		sb.append(" TEXT,");
		sb.append(Fields.LOCALMEDICATIONTYPEDATA);
		sb.append(" TEXT,");
		sb.append(Fields.LOCALUSEMEDICATIONDATA);
		sb.append(" TEXT,");
		// The last column has no trailing comma, so a column added after it must also add a comma
		// here.
		sb.append(Fields.LOCALMYID);
		sb.append(" TEXT");

		sb.append(");");

		DataBaseManager.execSQL(database, sb.toString());
	}

	@Override
	protected String getTableName() {
		return Fields.TABLE_NAME;
	}

	/**
	 * Lists the same columns as create, in the same order; the reader looks columns up by name, so
	 * the order matters only to code that reads by position.
	 */
	private static final String[] PROJECTION = { Fields._ID,
			Fields.LOCALSERVICENO, Fields.LOCALUSERSEQ,
			Fields.LOCALMEDICATIONTYPE, Fields.LOCALMEDICATIONNAME,
			Fields.LOCALMEDICATIONFREQUENCY,
			Fields.LOCALMEDICATIONFREQUENCYTYPE,
			Fields.LOCALMEDICATIONFREQUENCYDATA,
			Fields.LOCALMEDICATIONMEASUREMENT, Fields.LOCALMEDICATIONTYPETIME,
			Fields.LOCALMEDICATIONTYPEDATA, Fields.LOCALUSEMEDICATIONDATA,
			Fields.LOCALMYID };

	@Override
	protected String[] getProjection() {
		return PROJECTION;
	}

	// 查询数据
	public final Cursor query() {
		// Returns every row, unfiltered and unsorted, so the row order is whatever SQLite yields.
		final SQLiteDatabase database = DataBaseManager.getInstance()
				.getReadableDatabase();
		return database.query(getTableName(), getProjection(), null, null,
				null, null, null);
	}

	// 查询数据
	public final Cursor query(final String mLocalServiceNo) {

		final SQLiteDatabase database = DataBaseManager.getInstance()
				.getReadableDatabase();

		// The service number is bound as an argument rather than joined into the SQL text, so
		// quotes inside it cannot change the statement.
		return database.query(getTableName(), getProjection(),
				Fields.LOCALSERVICENO + "=?", new String[] { mLocalServiceNo },
				null, null, null);
	}

	/**
	 * Runs the unfiltered query only to count rows, then closes the cursor; an empty table or a
	 * null cursor gives false. Example: two saved rows give a count of 2, so the result is true.
	 */
	public final boolean hasData() {
		boolean flag = false;
		final Cursor cursor = query();
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				flag = true;
			}
			cursor.close();
		}
		return flag;
	}

	/**
	 * Passes the cursor to the base class hasData(Cursor), then closes it.
	 */
	public final boolean search(String mLocalServiceNo) {

		// Uses the same service-number filter as readLocalAddUserMedication, so the two agree on
		// which rows exist.
		final Cursor cursor = query(mLocalServiceNo);
		boolean has = hasData(cursor);
		closeCurosr(cursor);
		return has;
	}

	/**
	 * Deletes all rows but keeps the table and its schema, so create need not run again.
	 */
	@Override
	public final void clear() {
		final SQLiteDatabase database = DataBaseManager.getInstance()
				.getWritableDatabase();
		database.delete(getTableName(), null, null);
	}

	// 读取用户的用药记录
	public final List<LocalAddUserMedication> readLocalAddUserMedication(
			String mServiceNo) {

		// Starts empty and is returned even when nothing matches, so callers get an empty list
		// rather than null.
		final List<LocalAddUserMedication> records = new ArrayList<LocalAddUserMedication>();

		final Cursor cursor = query(mServiceNo);
		if (hasData(cursor)) {

			// Column indices are looked up once before the loop and reused for every row; _ID is
			// never read, so the built objects carry no row id.
			final int lsoIx = cursor
					.getColumnIndex(LocalAddUserMedicationTable.Fields.LOCALSERVICENO);
			final int luqIx = cursor
					.getColumnIndex(LocalAddUserMedicationTable.Fields.LOCALUSERSEQ);
			final int lmtyIx = cursor
					.getColumnIndex(LocalAddUserMedicationTable.Fields.LOCALMEDICATIONTYPE);
			final int lmnaIx = cursor
					.getColumnIndex(LocalAddUserMedicationTable.Fields.LOCALMEDICATIONNAME);
			final int lmfIx = cursor
					.getColumnIndex(LocalAddUserMedicationTable.Fields.LOCALMEDICATIONFREQUENCY);

			final int lmfeIx = cursor
					.getColumnIndex(LocalAddUserMedicationTable.Fields.LOCALMEDICATIONFREQUENCYTYPE);
			final int lmfaIx = cursor
					.getColumnIndex(LocalAddUserMedicationTable.Fields.LOCALMEDICATIONFREQUENCYDATA);
			
			
			final int lmmIx = cursor
					.getColumnIndex(LocalAddUserMedicationTable.Fields.LOCALMEDICATIONMEASUREMENT);
			final int ldIx = cursor
					.getColumnIndex(LocalAddUserMedicationTable.Fields.LOCALMYID);
			final int lmteIx = cursor
					.getColumnIndex(LocalAddUserMedicationTable.Fields.LOCALMEDICATIONTYPETIME);
			final int lmtaIx = cursor
					.getColumnIndex(LocalAddUserMedicationTable.Fields.LOCALMEDICATIONTYPEDATA);
			final int lmaIx = cursor
					.getColumnIndex(LocalAddUserMedicationTable.Fields.LOCALUSEMEDICATIONDATA);

			// Walks from the first row until past the last, building one object per row in cursor
			// order.
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {

				final String localServiceNo = cursor.getString(lsoIx);
				final int localUserSeq = cursor.getInt(luqIx);
				final String localMedicationType = cursor.getString(lmtyIx);

				final String localMedicationName = cursor.getString(lmnaIx);
				final String localMedicationFrequency = cursor.getString(lmfIx);

				final String localMedicationFrequencyType = cursor.getString(lmfeIx);
				final String localMedicationFrequencyData = cursor.getString(lmfaIx);

				final String localMedicationMeasurement = cursor.getString(lmmIx);
				final String localMyid = cursor.getString(ldIx);
				
				final String localMedicationTypeTime = cursor.getString(lmteIx);
				final String localMedicationTypeData = cursor.getString(lmtaIx);
				final String localUseMedicationData = cursor.getString(lmaIx);

				final LocalAddUserMedication msg = new LocalAddUserMedication();

				msg.setServiceNo(localServiceNo);
				msg.setUserSeq(localUserSeq);
				msg.setMedicationType(localMedicationType);
				msg.setMedicationName(localMedicationName);
				msg.setMedicationFrequency(localMedicationFrequency);

				msg.setMedicationFrequencyType(localMedicationFrequencyType);
				msg.setMedicationFrequencyData(localMedicationFrequencyData);

				
				
				msg.setMedicationMeasurement(localMedicationMeasurement);
				// The object's id comes from LOCALMYID, the same key that updateState and delete
				// match on.
				msg.setId(localMyid);
				msg.setMedicationTypeTime(localMedicationTypeTime);
				msg.setMedicationTypeData(localMedicationTypeData);
				msg.setUsemedicationData(localUseMedicationData);

				records.add(msg);
				cursor.moveToNext();
			}
		}
		// Runs whether or not rows were found, so the cursor is closed on both paths.
		closeCurosr(cursor);
		return records;
	}

	/**
	 * Rewrites every value column of each row whose LOCALMYID equals the object's id, including
	 * that id column itself with the same value; if no row matches, nothing changes.
	 */
	public void updateState(LocalAddUserMedication mAddLocalUser) {

		final SQLiteDatabase database = DataBaseManager.getInstance()
				.getWritableDatabase();

		ContentValues mVm = new ContentValues();

		mVm.put(Fields.LOCALSERVICENO, mAddLocalUser.getServiceNo());
		mVm.put(Fields.LOCALUSERSEQ, mAddLocalUser.getUserSeq());
		mVm.put(Fields.LOCALMEDICATIONTYPE, mAddLocalUser.getMedicationType());
		mVm.put(Fields.LOCALMEDICATIONNAME, mAddLocalUser.getMedicationName());
		mVm.put(Fields.LOCALMEDICATIONFREQUENCY,
				mAddLocalUser.getMedicationFrequency());
		mVm.put(Fields.LOCALMEDICATIONFREQUENCYTYPE,
				mAddLocalUser.getMedicationFrequencyType());
		mVm.put(Fields.LOCALMEDICATIONFREQUENCYDATA,
				mAddLocalUser.getMedicationFrequencyData());
		mVm.put(Fields.LOCALMEDICATIONMEASUREMENT, mAddLocalUser.getMedicationMeasurement());

		mVm.put(Fields.LOCALMEDICATIONTYPETIME, mAddLocalUser.getMedicationTypeTime());
		mVm.put(Fields.LOCALMYID, mAddLocalUser.getId());
		mVm.put(Fields.LOCALMEDICATIONTYPEDATA, mAddLocalUser.getMedicationTypeData());
		mVm.put(Fields.LOCALUSEMEDICATIONDATA, mAddLocalUser.getUsemedicationData());

		// LOCALMYID has no unique constraint, so if save stored the same id twice, both rows are
		// updated together.
		database.update(getTableName(), mVm, Fields.LOCALMYID + "=?",
				new String[] { mAddLocalUser.getId() });
	}

	/**
	 * Always inserts a new row and never checks for an existing LOCALMYID, so calling it twice
	 * with one object leaves two rows.
	 */
	public final void save(LocalAddUserMedication mAddLocalUser) {

		final SQLiteDatabase database = DataBaseManager.getInstance()
				.getWritableDatabase();

		final ContentValues values = new ContentValues();

		values.put(Fields.LOCALSERVICENO, mAddLocalUser.getServiceNo());
		values.put(Fields.LOCALUSERSEQ, mAddLocalUser.getUserSeq());
		values.put(Fields.LOCALMEDICATIONTYPE,
				mAddLocalUser.getMedicationType());
		values.put(Fields.LOCALMEDICATIONNAME,
				mAddLocalUser.getMedicationName());
		values.put(Fields.LOCALMEDICATIONFREQUENCY,
				mAddLocalUser.getMedicationFrequency());

		values.put(Fields.LOCALMEDICATIONFREQUENCYTYPE,
				mAddLocalUser.getMedicationFrequencyType());
		values.put(Fields.LOCALMEDICATIONFREQUENCYDATA,
				mAddLocalUser.getMedicationFrequencyData());

		values.put(Fields.LOCALMEDICATIONMEASUREMENT,
				mAddLocalUser.getMedicationMeasurement());
		values.put(Fields.LOCALMEDICATIONTYPETIME, mAddLocalUser.getMedicationTypeTime());
		values.put(Fields.LOCALMYID, mAddLocalUser.getId());
		values.put(Fields.LOCALMEDICATIONTYPEDATA, mAddLocalUser.getMedicationTypeData());
		values.put(Fields.LOCALUSEMEDICATIONDATA, mAddLocalUser.getUsemedicationData());

		database.insert(getTableName(), null, values);
	}

	/**
	 * Removes every row whose LOCALMYID equals the object's id and returns how many were removed,
	 * 0 when none matched.
	 */
	public final int delete(LocalAddUserMedication mAddLocalUser) {

		final SQLiteDatabase database = DataBaseManager.getInstance()
				.getWritableDatabase();

		return database.delete(getTableName(), Fields.LOCALMYID
				+ "=?", new String[] { mAddLocalUser.getId() });
	}

}
