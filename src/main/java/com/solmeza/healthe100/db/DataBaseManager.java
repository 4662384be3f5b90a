/*
 * A lazily built singleton on the application context opens the database file. The first open runs
 * create on every listed table; a version rise runs migrate on each, which for AbstractTable
 * tables drops and rebuilds them. Table classes reach the database through getInstance and share
 * this one helper.
 */
package com.solmeza.healthe100.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solmeza.healthe100.HEApplication;

/**
 * The app's one SQLite database: creates every table on first open and hands out the database
 * that the table classes read and write.
 */
public class DataBaseManager extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "healthe100.db";
	/**
	 * Raising this makes onUpgrade run for each table on the next open.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static DataBaseManager instance;

	/**
	 * Only the tables listed here are created or migrated, in this order; a table class left out
	 * never gets its table.
	 */
	private final DatabaseTable[] tables = { DiseaseTable.getInstance(),
			EcgValueTable.getInstance(), HeartRecordPoTable.getInstance(),
			KeyValueTable.getInstance(), LocalAddUserMedicationTable.getInstance(),
			LocalAppDataVOHistoryListTable.getInstance(),
			LocalBloodHistroyRecordTable.getInstance(), LocalBloodLipidTable.getInstance(),
			LocalBloodOxygenReadHelpTable.getInstance(),
			LocalBloodOxygenReadTable.getInstance(), LocalBloodOxygenTable.getInstance(),
			LocalBloodPressReadHelpTable.getInstance(),
			LocalBloodPressReadTable.getInstance(), LocalBloodPressTable.getInstance(),
			LocalBloodSugarTable.getInstance(), LocalBmiTable.getInstance(),
			LocalCholReadHelpTable.getInstance(), LocalCholReadTable.getInstance(),
			LocalCholTable.getInstance(), LocalGlucReadHelpTable.getInstance(),
			LocalGlucReadTable.getInstance(), LocalHCChatTable.getInstance(),
			LocalHCGroupTable.getInstance(), LocalHCJpushChatTable.getInstance(),
			LocalHCMainTable.getInstance(), LocalHeartElecTable.getInstance(),
			LocalHeartListTable.getInstance(), LocalMyMedicationTable.getInstance(),
			LocalPersonInfoDataTable.getInstance(),
			LocalRecentMeasureDataTable.getInstance(), LocalRedbagTable.getInstance(),
			LocalSleepMonitorTable.getInstance(), LocalUaReadHelpTable.getInstance(),
			LocalUaReadTable.getInstance(), LocalUricTable.getInstance(),
			LocalUserLoginInfoTable.getInstance(), LocalWhrTable.getInstance(),
			MessageCollectionTable.getInstance(), MessageTable.getInstance(),
			SosSettingTable.getInstance(), SosSettingTable2.getInstance(),
			WidgetsTable.getInstance() };

	private DataBaseManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * synchronized so two threads cannot build two helpers over the same file.
	 */
	public static synchronized DataBaseManager getInstance() {
		if (instance == null) {
			instance = new DataBaseManager(HEApplication.getInstance());
		}
		return instance;
	}

	public static void execSQL(SQLiteDatabase db, String sql) {
		db.execSQL(sql);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs once, when the database file does not exist yet.
		for (DatabaseTable table : tables) {
			table.create(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every table gets the old version; newVersion is not passed on.
		for (DatabaseTable table : tables) {
			table.migrate(db, oldVersion);
		}
	}
}
