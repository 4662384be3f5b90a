/*
 * Keeps medication records in a local SQLite table and turns them into DrugManagerModel objects.
 * getAllRecords selects rows by service number, user sequence and data state through query, maps
 * each column into a model, then sorts the list newest first. save inserts a full record. update
 * changes only the state, end day and first extra item of rows found by the _DATAID column, not
 * the _ID primary key.
 */
package com.solmeza.healthe100.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.solmeza.healthe100.mymedication.mod.Day;
import com.solmeza.healthe100.mymedication.mod.DrugManagerModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocalMyMedicationTable extends AbstractTable {
	
	private static LocalMyMedicationTable instance;
	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static LocalMyMedicationTable getInstance() {
		if (instance == null) {
			instance = new LocalMyMedicationTable();
		}
		return instance;
	}
	public static final class Fields implements BaseColumns {
	
		//表名
		public static final String TABLE_NAME = "_MYMEDICATION";
		public static final String SERVICENO = "_SERVICENO";   //当前服务号
		public static final String USERSEQ = "_USERSEQ";		//当前用户SEQ
		public static final String DATESERVICETYPE = "_DATESERVICETYPE";
		public static final String DRUGNAME = "_DRUGNAME";		//药品名称
		public static final String DRUGPERIOD = "_DRUGPERIOD";		//每次摄入
		public static final String DRUGPERIODTIME = "_DRUGPERIODTIME";		//每___时间
		public static final String DRUGPERIODUNIT = "_DRUGPERIODUNIT";		//摄入药品的计量单位
		public static final String ENDDAY = "_ENDDAY";		//结束日期
		public static final String FAMILYID = "_FAMILYID";
		/**
		 * Maps to the _DATAID text column, separate from the BaseColumns _ID integer primary key;
		 * update matches rows on this column.
		 */
		public static final String ID = "_DATAID";
		public static final String ITEM1 = "_ITEM1";
		public static final String ITEM2 = "_ITEM2";
		public static final String ITEM3 = "_ITEM3";
		public static final String MEMO = "_MEMO";		//备注
		public static final String PERIODCOUNT = "_PERIODCOUNT";		//摄取次数
		public static final String SHOWSYSNAME = "_SHOWSYSNAME";
		public static final String STARTDAY = "_STARTDAY";		//开始时间
		public static final String UNIT = "_UNIT";		//摄取药物的量
		
		public static final String DATASTATE = "_DATASTATE";   //数据状态
		public static final String DRUGTYPE = "_DRUGTYPE";
		
		
	}
	
	/**
	 * Every column but _ID is TEXT, including USERSEQ. The int written by save is therefore stored
	 * as text, and query compares it with userSeq converted by userSeq+"".
	 */
	public void create(SQLiteDatabase db) {
		String CREATE_TABLE =
			"CREATE TABLE "
			+ getTableName()
			+ " ("
			+ Fields._ID + " INTEGER PRIMARY KEY,"
			+ Fields.SERVICENO + " TEXT,"
			+ Fields.USERSEQ + " TEXT,"
			+ Fields.DATASTATE + " TEXT,"
			+ Fields.DATESERVICETYPE + " TEXT,"
			+ Fields.DRUGNAME + " TEXT,"
			+ Fields.DRUGPERIOD + " TEXT,"
			+ Fields.DRUGPERIODTIME + " TEXT,"
			+ Fields.DRUGPERIODUNIT + " TEXT,"
			+ Fields.ENDDAY + " TEXT,"
			+ Fields.FAMILYID + " TEXT,"
			+ Fields.ID + " TEXT,"
			+ Fields.ITEM1 + " TEXT,"
			+ Fields.ITEM2 + " TEXT,"
			+ Fields.ITEM3 + " TEXT,"
			+ Fields.DRUGTYPE + " TEXT,"
			+ Fields.MEMO + " TEXT,"
			+ Fields.PERIODCOUNT + " TEXT,"
			+ Fields.SHOWSYSNAME + " TEXT,"
			+ Fields.STARTDAY + " TEXT,"
			+ Fields.UNIT + " TEXT"
			
			+ ");"
		;
		DataBaseManager.execSQL(db, CREATE_TABLE);
	}

	protected String getTableName() {
		return Fields.TABLE_NAME;
	}

	protected String[] getProjection() {
		return PROJECTION;
	}
	
	/**
	 * Column order here differs from create. This is harmless because getAllRecords looks up each
	 * column by name through getColumnIndex.
	 */
	private static final String[] PROJECTION = new String[] {
		Fields._ID,
		Fields.SERVICENO,
		Fields.USERSEQ,
		Fields.DATASTATE,
		Fields.DATESERVICETYPE,
		Fields.DRUGNAME,
		Fields.DRUGPERIOD,
		Fields.DRUGPERIODTIME,
		Fields.DRUGPERIODUNIT,
		Fields.ENDDAY,
		Fields.FAMILYID,
		Fields.DRUGTYPE,
		LocalMyMedicationTable.Fields.ID,
		LocalMyMedicationTable.Fields.ITEM1,
		LocalMyMedicationTable.Fields.ITEM2,
		LocalMyMedicationTable.Fields.ITEM3,
		LocalMyMedicationTable.Fields.MEMO,
		LocalMyMedicationTable.Fields.PERIODCOUNT,
		LocalMyMedicationTable.Fields.SHOWSYSNAME,
		LocalMyMedicationTable.Fields.STARTDAY,
		LocalMyMedicationTable.Fields.UNIT
	};
	
	/**
	 * All three conditions must match. userSeq is turned into a string for binding, and the caller
	 * must close the returned cursor.
	 */
	public final Cursor query(String serviceNo, int userSeq, String dataState) {
		SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		return db.query(getTableName(), PROJECTION, Fields.SERVICENO + " = ? and " + Fields.USERSEQ + " = ? " +
				"and " + Fields.DATASTATE + " = ?", 
		new String[] {serviceNo, userSeq+"",dataState}, null, null, null);
	}
	
	/**
	 * 获得所有的记录
	 * @param dataState	0 正在吃的药  2 停止吃药
	 */
	public List<DrugManagerModel> getAllRecords(final String serviceNo, final int userSeq, final String dataState) {
		// Returns an empty list, never null, when no row matches.
		List<DrugManagerModel> recordList = new ArrayList<DrugManagerModel>();
		Cursor cursor = query(serviceNo, userSeq,dataState);
		// moveToNext from the cursor's start position lands on the first row, so this loop visits
		// each row once. A null cursor skips the loop and yields an empty list.
		while (cursor != null && cursor.moveToNext()) {
			DrugManagerModel record = new DrugManagerModel();
			
			// These three values are copied from the arguments rather than read back, because the
			// query returns only rows where they are equal.
			record.serviceNo = serviceNo;
			record.userSeq = userSeq;
			record.dataState = dataState;
			record.dateServiceType = cursor.getString(cursor.getColumnIndex(LocalMyMedicationTable.Fields.DATESERVICETYPE));
			record.drugName = cursor.getString(cursor.getColumnIndex(LocalMyMedicationTable.Fields.DRUGNAME));
			record.drugPeriod = cursor.getString(cursor.getColumnIndex(LocalMyMedicationTable.Fields.DRUGPERIOD));
			record.drugPeriodTime = cursor.getString(cursor.getColumnIndex(LocalMyMedicationTable.Fields.DRUGPERIODTIME));
			record.drugPeriodUnit = cursor.getString(cursor.getColumnIndex(LocalMyMedicationTable.Fields.DRUGPERIODUNIT));
			// Day is built from the raw column text; a row saved without an end day passes null
			// here.
			record.endDay = new Day(cursor.getString(cursor.getColumnIndex(LocalMyMedicationTable.Fields.ENDDAY)));
			record.familyId = cursor.getString(cursor.getColumnIndex(LocalMyMedicationTable.Fields.FAMILYID));
			record.id = cursor.getString(cursor.getColumnIndex(LocalMyMedicationTable.Fields.ID));
			record.item1 = cursor.getString(cursor.getColumnIndex(LocalMyMedicationTable.Fields.ITEM1));
			record.item2 = cursor.getString(cursor.getColumnIndex(LocalMyMedicationTable.Fields.ITEM2));
			record.item3 = cursor.getString(cursor.getColumnIndex(LocalMyMedicationTable.Fields.ITEM3));
			record.drugType = cursor.getString(cursor.getColumnIndex(LocalMyMedicationTable.Fields.DRUGTYPE));
			record.memo = cursor.getString(cursor.getColumnIndex(LocalMyMedicationTable.Fields.MEMO));
			record.periodCount = cursor.getString(cursor.getColumnIndex(LocalMyMedicationTable.Fields.PERIODCOUNT));
			record.showSysName = cursor.getString(cursor.getColumnIndex(LocalMyMedicationTable.Fields.SHOWSYSNAME));
			record.startDay = new Day(cursor.getString(cursor.getColumnIndex(LocalMyMedicationTable.Fields.STARTDAY)));
			record.unit = cursor.getString(cursor.getColumnIndex(LocalMyMedicationTable.Fields.UNIT));
			
			recordList.add(record);
		}
		if (cursor != null) {
			cursor.close();
		}
		// Sorts descending, so the larger time comes first. With dataState "0", start times 100
		// and 200 compare as 100 < 200 and give 1, so the record starting at 200 is placed first;
		// other states order by end time the same way. Every record carries the same dataState
		// argument, so one field is used for the whole list.
		Collections.sort(recordList, new Comparator<DrugManagerModel>() {
			@Override
			public int compare(DrugManagerModel record1, DrugManagerModel record2) {
				Long record1Time = 0L;
				Long record2Time = 0L;
				if("0".equals(record1.dataState)) {
					// Time strings must parse as longs, or Long.parseLong throws
					// NumberFormatException out of the sort.
					record1Time = Long.parseLong(record1.startDay.time);
					record2Time = Long.parseLong(record2.startDay.time);
				} else {
					record1Time = Long.parseLong(record1.endDay.time);
					record2Time = Long.parseLong(record2.endDay.time);
				}
				
				return (record1Time < record2Time) ? 1 : (record1Time > record2Time) ? -1 : 0;
			}
		});
		return recordList;
	}
	
	/**
	 * 保存一条用药记录
	 */
	public final void save(DrugManagerModel record) {
		// SHOWSYSNAME is not written, so it reads back as null; startDay must be
		// non-null or this throws before inserting.
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(Fields.SERVICENO, record.serviceNo);
		cv.put(Fields.USERSEQ, record.userSeq);
		cv.put(Fields.DATASTATE, record.dataState);
		cv.put(Fields.DATESERVICETYPE, record.dateServiceType);
		cv.put(Fields.DRUGNAME, record.drugName);
		cv.put(Fields.DRUGPERIOD, record.drugPeriod);
		cv.put(Fields.DRUGPERIODTIME, record.drugPeriodTime);
		cv.put(Fields.DRUGPERIODUNIT, record.drugPeriodUnit);
		cv.put(Fields.FAMILYID, record.familyId);
		cv.put(Fields.ID, record.id);
		cv.put(Fields.ITEM1, record.item1);
		cv.put(Fields.ITEM2, record.item2);
		cv.put(Fields.ITEM3, record.item3);
		cv.put(Fields.MEMO, record.memo);
		cv.put(Fields.PERIODCOUNT, record.periodCount);
		cv.put(Fields.UNIT, record.unit);
		cv.put(Fields.STARTDAY, record.startDay.time);
		// With no end day, ENDDAY is left out of the insert and the column stores null.
		if(record.endDay != null) {
			cv.put(Fields.ENDDAY, record.endDay.time);
		}
		cv.put(Fields.DRUGTYPE, record.drugType);
		db.insert(getTableName(), null, cv);
	}
	
	/**
	 * Only DATASTATE, ENDDAY and ITEM1 change, and endDay must be non-null. Every row whose
	 * _DATAID equals record.id is updated; none changes when nothing matches.
	 */
	public final void update(DrugManagerModel record) {
		ContentValues cv = new ContentValues();
		cv.put(Fields.DATASTATE, record.dataState);
		cv.put(Fields.ENDDAY, record.endDay.time);
		cv.put(Fields.ITEM1, record.item1);
		
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		db.update(getTableName(), cv, LocalMyMedicationTable.Fields.ID+" = ?", new String[]{record.id});
	}
	
	
}
