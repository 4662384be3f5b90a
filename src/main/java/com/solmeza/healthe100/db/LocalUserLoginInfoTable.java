/*
 * Keeps locally remembered login records (user name, password, service number and an extra
 * argument) in one SQLite table and maps its rows to LocalUserLoginInfo objects. A single shared
 * instance builds the table in create, and each other method opens a readable or writable database
 * from DataBaseManager on its own. Reads go through the query methods, which filter by user name
 * or service number; search, searchServiceNo and the two read methods build on them and close
 * their cursors. Writes come through save, upadte, delete and clear, which change rows directly.
 */
package com.solmeza.healthe100.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: LocalUserLoginInfoTable
 * @Description: 记录本地登录用户信息
 * 
 */

public class LocalUserLoginInfoTable extends AbstractTable{

	/**
	 * Created lazily on the first getInstance call; every later call returns this same object.
	 */
	private static LocalUserLoginInfoTable instance = null;

	/**
	 * The column order here fixes cursor positions, so index 0 is _ID and index 1 is the user
	 * name; user relies on that index.
	 */
	private static final String[] PROJECTION = new String[] { Fields._ID,
			Fields.LOCALUSERNAME, Fields.LOCALUSERPASSWORD,Fields.LOCALSERVICENO,Fields.LOCALARG };

	/**
	 * Gets the single instance of LocalUserLoginInfoTable.
	 * 
	 * @return single instance of LocalUserLoginInfoTable
	 */
	public static LocalUserLoginInfoTable getInstance() {
		if (instance == null) {
			instance = new LocalUserLoginInfoTable();
		}
		return instance;
	}
	
	/* (non-Javadoc)
	 * @see com.solmeza.healthe100.db.AbstractTable#create(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void create(SQLiteDatabase database) {
		// _ID is an INTEGER PRIMARY KEY, so SQLite fills it in on insert; no other column is
		// unique, so two rows may share a user name or service number.
		String createStatement = "CREATE TABLE " + getTableName()
				+ " (" + Fields._ID + " INTEGER PRIMARY KEY," + Fields.LOCALUSERNAME
				+ " TEXT," + Fields.LOCALUSERPASSWORD + " TEXT," + Fields.LOCALSERVICENO
				+ " TEXT," + Fields.LOCALARG + " TEXT);";
		DataBaseManager.execSQL(database, createStatement);
	}

	/* (non-Javadoc)
	 * @see com.solmeza.healthe100.db.AbstractTable#getTableName()
	 */
	@Override
	protected String getTableName() {
		return Fields.TABLE_NAME;
	}

	/* (non-Javadoc)
	 * @see com.solmeza.healthe100.db.AbstractTable#getProjection()
	 */
	@Override
	protected String[] getProjection() {
		return PROJECTION;
	}
	
	/**
	 * Load.
	 * 
	 * @return the cursor
	 */
	public final Cursor query() {
		final SQLiteDatabase database = DataBaseManager.getInstance().getReadableDatabase();
		// With no selection this cursor spans every row; the caller owns it and must close it.
		return database.query(getTableName(), getProjection(), null, null, null, null,null);
	}
	
	/**
	 * Load.
	 * 
	 * @return the cursor
	 */
	public final Cursor query(String localUserName) {
		final SQLiteDatabase database = DataBaseManager.getInstance().getReadableDatabase();
		// The name is passed as a bound argument, so it is matched as a literal value and may
		// contain quotes.
		return database.query(getTableName(), getProjection(), Fields.LOCALUSERNAME + "=?", new String[] {localUserName}, null, null,null);
	}
	/**
	 * Check if the table has any data.
	 * 
	 * @return true, if successful
	 */
	public final boolean hasData() {
		// Boolean.FALSE and Boolean.TRUE are unboxed into the primitive here; the result is true
		// once the table holds at least one row, whoever it belongs to.
		boolean retVal = Boolean.FALSE;

		final Cursor cursor = query();
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				retVal = Boolean.TRUE;
			}
			cursor.close();
		}
		return retVal;
	}
	
	/**
	 * 查询某用户名是否存在
	 * @param localUserName
	 * @return
	 */
	public final boolean search(String localUserName) {
		// The cursor is closed before returning, so only the yes or no answer leaves this method.
		Cursor cursor=query(localUserName);
		boolean has = hasData(cursor);
		closeCurosr(cursor);
		return has;
	}
	/**
	 * 查询某服务编号是否存在
	 * @param localServiceNo
	 * @return
	 */
	public final boolean searchServiceNo(String localServiceNo) {
		Cursor cursor=queryServiceNo(localServiceNo);
		boolean has = hasData(cursor);
		closeCurosr(cursor);
		return has;
	}

	public final Cursor queryServiceNo(String localServiceNo) {
		final SQLiteDatabase database = DataBaseManager.getInstance().getReadableDatabase();
		// Same shape as query(String), but it filters on the service number column; the caller
		// must close the cursor.
		return database.query(getTableName(), getProjection(), Fields.LOCALSERVICENO + "=?", new String[] {localServiceNo}, null, null,null);
	}
	/* (non-Javadoc)
	 * @see com.solmeza.healthe100.db.AbstractTable#clear()
	 */
	@Override
	public final void clear(){
		final SQLiteDatabase database = DataBaseManager.getInstance().getWritableDatabase();
		// A null where clause removes all rows but keeps the table itself.
		database.delete(getTableName(), null, null);
	}
	
	/**
	 * 按服务编号读取登录信息
	 * @param localserviceNo
	 * @return
	 */
	public final List<LocalUserLoginInfo> readLocalUserInfoServiceNo(String localserviceNo){
		List<LocalUserLoginInfo> mLocalUser=new ArrayList<LocalUserLoginInfo>();
		Cursor cursor=queryServiceNo(localserviceNo);
		// The rows are read only when this check passes; otherwise the empty list is returned.
		if(hasData(cursor)){
			int leIx = cursor.getColumnIndex(LocalUserLoginInfoTable.Fields.LOCALUSERNAME);
			int ldIx = cursor.getColumnIndex(LocalUserLoginInfoTable.Fields.LOCALUSERPASSWORD);
			int lsoIx = cursor.getColumnIndex(LocalUserLoginInfoTable.Fields.LOCALSERVICENO);
			int lgIx = cursor.getColumnIndex(LocalUserLoginInfoTable.Fields.LOCALARG);
			// The index check is against false rather than a moveToNext loop, so the first row is
			// visited before the first advance.
			cursor.moveToFirst();
			while(cursor.isAfterLast()==false){
				String localUserName=cursor.getString(leIx);
				String localUserPassword=cursor.getString(ldIx);
				String localServiceNo=cursor.getString(lsoIx);
				String localArg=cursor.getString(lgIx);
				LocalUserLoginInfo msg=new LocalUserLoginInfo();
				msg.setLocalUserName(localUserName);
				msg.setLocalUserPassword(localUserPassword);
				msg.setLocalServiceNo(localServiceNo);
				msg.setLocalArg(localArg);
				mLocalUser.add(msg);
				cursor.moveToNext();
			}
		}
		// The cursor is closed on both paths, and an empty list comes back when nothing matched.
		// The objects built here get no id, unlike those from readLocalUserInfo.
		closeCurosr(cursor);
		return mLocalUser;
		
	}
	/**
	 * 按用户名读取登录信息
	 * @return
	 */
	public final List<LocalUserLoginInfo> readLocalUserInfo(String localusername){
		List<LocalUserLoginInfo> mLocalUser=new ArrayList<LocalUserLoginInfo>();
		Cursor cursor=query(localusername);
		if(hasData(cursor)){
			int leIx = cursor.getColumnIndex(LocalUserLoginInfoTable.Fields.LOCALUSERNAME);
			int ldIx = cursor.getColumnIndex(LocalUserLoginInfoTable.Fields.LOCALUSERPASSWORD);
			int lsoIx = cursor.getColumnIndex(LocalUserLoginInfoTable.Fields.LOCALSERVICENO);
			int lgIx = cursor.getColumnIndex(LocalUserLoginInfoTable.Fields.LOCALARG);
			// The id is read only here, so pass objects from this method to delete, which matches
			// rows by id.
			int idIx = cursor.getColumnIndex(LocalUserLoginInfoTable.Fields._ID);
			cursor.moveToFirst();
			while(cursor.isAfterLast()==false){
				String localUserName=cursor.getString(leIx);
				String localUserPassword=cursor.getString(ldIx);
				String localServiceNo=cursor.getString(lsoIx);
				String localArg=cursor.getString(lgIx);
				LocalUserLoginInfo msg=new LocalUserLoginInfo();
				msg.setLocalUserName(localUserName);
				msg.setLocalUserPassword(localUserPassword);
				msg.setLocalServiceNo(localServiceNo);
				msg.setLocalArg(localArg);
				msg.setId(cursor.getString(idIx));
				mLocalUser.add(msg);
				cursor.moveToNext();
			}
		}
		closeCurosr(cursor);
		return mLocalUser;
		
	}
	/**
	 * 按服务编号更新本地参数
	 * @param msg
	 * @param localarg
	 */
	public final void upadte(LocalUserLoginInfo msg,String localarg){
		final ContentValues mVm = new ContentValues();
		mVm.put(Fields.LOCALARG, localarg);
		// Writing the service number back with the same value leaves it unchanged, so only the
		// argument column really changes.
		mVm.put(Fields.LOCALSERVICENO, msg.getLocalServiceNo());
		SQLiteDatabase database=DataBaseManager.getInstance().getWritableDatabase();
		// Every row sharing the service number is updated; for example, two rows with service
		// number S both get the new argument.
		database.update(getTableName(), mVm, Fields.LOCALSERVICENO +"=?", new String[]{msg.getLocalServiceNo()});
	}
	
	/**
	 * save a local user login info.
	 *
	 * @param msg the login info need to insert into db
	 * @param localarg the local argument stored with the login info
	 */
	public final void save(LocalUserLoginInfo msg,String localarg) {
		
		final SQLiteDatabase database = DataBaseManager.getInstance().getWritableDatabase();
		
		final ContentValues mVm = new ContentValues();
		mVm.put(Fields.LOCALUSERNAME, msg.getLocalUserName());
		mVm.put(Fields.LOCALUSERPASSWORD, msg.getLocalUserPassword());
		mVm.put(Fields.LOCALARG, localarg);
		mVm.put(Fields.LOCALSERVICENO, msg.getLocalServiceNo());
		// No _ID is given, so SQLite assigns the next row id; the insert result is not checked.
		database.insert(getTableName(), null, mVm);
	}
	
	/**
	 * @Title:user  
	 * @Description: 查询用户名登录信息
	 * @param username
	 * @return boolean
	 */
	public boolean user(String username) {
		boolean isLocal = false;
		Cursor cur = query(username);
		// isLocal is set again on each row, so the answer comes from the last row; no rows gives
		// false.
		while(cur.moveToNext()){
			// Index 1 is the user name column according to PROJECTION.
			String user = cur.getString(1);
			if(user.equals(username)){
				isLocal = true;
			}else{
				isLocal = false;
			}
		}
		closeCurosr(cur);
		return isLocal;
	}
	
	/**
	 * delete a local login user.
	 * 
	 * @param msg the login info which need deleted
	 * @return the int
	 */
	public final int delete(final LocalUserLoginInfo msg) {

		final SQLiteDatabase database = DataBaseManager.getInstance().getWritableDatabase();
		// Returns the number of rows removed, which is 0 when no row has this id.
		return database.delete(getTableName(), Fields._ID + "=?", new String[] { msg.getId() });
	}

	
	/**
	 * Define the field of the _LocalUserLoginInfo table.
	 */
	public static final class Fields implements BaseColumns{
		
		/** The Constant TABLE_NAME. */
		public static final String TABLE_NAME = "_LocalUserLoginInfo";
		/** The Constant LOCALUSERNAME. */
		public static final String LOCALUSERNAME = "_LOCALUSERNAME";
		/** The Constant LOCALUSERPASSWORD. */
		public static final String LOCALUSERPASSWORD = "_LOCALUSERPASSWORD";
		/** The Constant LOCALSERVICENO. */
		public static final String LOCALSERVICENO = "_LOCALSERVICENO";
		/** The Constant LOCALARG. */
		public static final String LOCALARG = "_LOCALARG";
		
	}

}
