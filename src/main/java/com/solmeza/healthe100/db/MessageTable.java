/*
 * Stores messages in one SQLite table. Each row carries a PID column that scopes it, and a MY_ID
 * column that identifies the message. The singleton supplies the CREATE statement and projection
 * to its AbstractTable base and reaches the database through DataBaseManager's readable and
 * writable handles. Each list reader follows the same pattern: it runs query(Pid), looks up the
 * column indexes by name, walks the cursor building HMessage objects, filters rows in Java by
 * TYPE, STATE, FROMID or CHATTYPE, and then closes the cursor with closeCurosr. Writes either
 * insert a new row, rewrite the rows whose MY_ID matches, set STATE to 1 for a group of rows, or
 * delete rows by PID or MY_ID.
 */
package com.solmeza.healthe100.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.net.packets.RegistUserInfo;
import com.solmeza.healthe100.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：存信息
 */
public class MessageTable extends AbstractTable{

	/**
	 * Holds the column names; _ID is inherited from BaseColumns. The same constants build the
	 * CREATE statement, PROJECTION and every selection. Renaming one changes all of them together,
	 * but a table that already exists keeps its old column name.
	 */
	public static final class Fields implements BaseColumns {
		public static final String TABLE_NAME = "_MESSAGES";
		public static final String SUBJECT = "_SUBJECT";
		public static final String BODY = "_BODY";
		public static final String TYPE = "_TYPE";
		public static final String STATE = "_STATE";
		public static final String TIME = "_TIME";
		public static final String PID = "_PID";
		public static final String MY_ID ="_MID";
		public static final String FRIENDID ="_FRIENDID";
		public static final String FROMID ="_FROMID";
		public static final String FROMINFO ="_FROMINFO";
		public static final String IMAGE ="_IMAGE";
		public static final String NAME = "_NAME";
		public static final String AGRESSIS ="_AGRESSIS";
		public static final String CHATTYPE ="_CHATTYPE";
		public static final String CHATTIME ="_CHATTIME";
		public static final String GROUPID ="_GROUPID";
		
	}

	/**
	 * Lists all 17 columns (_ID plus the 16 named here). The readers locate columns with
	 * getColumnIndex by name, so the order here does not matter. A column left out would make
	 * getColumnIndex return -1 for it.
	 */
	private final static String[] PROJECTION = {
			Fields._ID,Fields.SUBJECT,Fields.BODY,Fields.TYPE,Fields.STATE, Fields.TIME,
			Fields.PID,Fields.MY_ID,Fields.FRIENDID,Fields.FROMID,Fields.FROMINFO,
			Fields.IMAGE,Fields.NAME,Fields.AGRESSIS,Fields.CHATTYPE,Fields.CHATTIME,
			Fields.GROUPID
	};

	/**
	 * Created on the first call to getInstance and reused after that.
	 */
	private static MessageTable instance;

	public static MessageTable getInstance() {
		if (instance == null) {
			instance = new MessageTable();
		}
		return instance;
	}
	
	@Override
	public void create(SQLiteDatabase db) {
        // Builds, for example, "CREATE TABLE _MESSAGES (_ID INTEGER PRIMARY KEY,_SUBJECT
        // TEXT,...,_NAME TEXT);". TYPE and STATE are INTEGER and every other field is TEXT.
        // Because _ID is INTEGER PRIMARY KEY, SQLite assigns it on insert, which is why save never
        // sets it. _NAME is last and carries no trailing comma, so a column appended after it
        // needs a comma added before it.
        StringBuilder sql = new StringBuilder("CREATE TABLE ");
        sql.append(getTableName()).append(" (")
            .append(Fields._ID).append(" INTEGER PRIMARY KEY,")
            .append(Fields.SUBJECT).append(" TEXT,")
            .append(Fields.BODY).append(" TEXT,")
            .append(Fields.TYPE).append(" INTEGER,")
            .append(Fields.STATE).append(" INTEGER,")
            .append(Fields.TIME).append(" TEXT,")
            .append(Fields.PID).append(" TEXT,")
            .append(Fields.MY_ID).append(" TEXT,")
            .append(Fields.FRIENDID).append(" TEXT,")
            .append(Fields.FROMID).append(" TEXT,")
            .append(Fields.FROMINFO).append(" TEXT,")
            .append(Fields.IMAGE).append(" TEXT,")
            .append(Fields.AGRESSIS).append(" TEXT,")
            .append(Fields.CHATTIME).append(" TEXT,")
            .append(Fields.CHATTYPE).append(" TEXT,")
            .append(Fields.GROUPID).append(" TEXT,")
            .append(Fields.NAME).append(" TEXT")
            .append(");");
        // Runs the statement on the db passed in rather than on a handle fetched from
        // DataBaseManager, so it acts on whatever database the caller is creating.
        DataBaseManager.execSQL(db, sql.toString());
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
	 * Returns every row of every PID with no selection or ORDER BY, so row order is whatever
	 * SQLite yields. The caller must close the cursor.
	 */
	public final Cursor query() {
		SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		return db.query(getTableName(), getProjection(), null, null, null, null,
				null);
	}
	
	/**
	 * 描述：返回所有未读信息条数
	 * @param  pid
	 * @return  String
	 *
	 */
	public final String queryMessageAsNoReadCount(String pid) {
		// Fetches the full matching rows and uses the cursor's row count as the result. For
		// example, three rows with this pid and STATE 2 give "3". No matching rows give "0".
		int count = 0;
		SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		// 状态 2 表示未读
		Cursor c =  db.query(getTableName(), getProjection(), Fields.PID + "=? AND " + Fields.STATE + "=?",
				new String[]{pid, String.valueOf(2)}, null, null,
				null);
		// When hasData(c) reports no rows, count stays 0.
		if(hasData(c)){
			count = c.getCount();
		}
		// Runs whether or not rows were found, so the cursor is released on both paths.
		closeCurosr(c);
		return String.valueOf(count);
	}
	
	/**
	 * 描述：查询数据库是否是否有相同数据  true:有  false:无
	 * @param  myId
	 * @return  boolean
	 *
	 */
	public final boolean isExists(String myId){
		// Checks the whole table regardless of PID. myId is bound as a selection argument, and
		// Android refuses a null bind value, so myId must be non-null.
		boolean retVal=false;
		SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		Cursor	cursor = db.query(getTableName(), getProjection(),Fields.MY_ID+"= ?",
		   	   		 new String[]{myId}, null, null, null);

		// On a fresh cursor, moveToNext lands on the first row, so it returns true exactly when at
		// least one row matched.
		if(cursor!=null&&cursor.moveToNext())
		{retVal=true;}
		if(cursor!=null)
		{cursor.close();}
		return retVal;
	}
	
	/**
	 * Every PID-scoped reader starts from this query, which returns all columns of all rows for
	 * the PID in unspecified order. The caller owns the cursor.
	 */
	public final Cursor query(String Pid) {
		SQLiteDatabase db = DataBaseManager.getInstance().getReadableDatabase();
		return db.query(getTableName(), getProjection(), Fields.PID + "=?",
				new String[]{Pid}, null, null,
				null);
	}
	
	/**
	 * Opens a cursor over the entire table only to test whether its count is above zero. This
	 * differs from hasData(Cursor), which the readers call on their own cursor.
	 */
	public final boolean hasData(){
		boolean Iv = Boolean.FALSE;
		Cursor c = query();
		if(c != null){
			if(c.getCount()> 0){
				Iv = (Boolean.TRUE);
			}
			c.close();
		}
		return Iv;
	}
	
	//删除
	@Override
	public final void clear() {
		// Removes the rows of every PID.
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		//全部删除
		db.delete(getTableName(), null, null);
	}

	public final void clear(String pid) {
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		// Removes only the rows whose PID equals pid. Other PIDs are left untouched.
		db.delete(getTableName(), Fields.PID + " = ?", new String[]{pid});
	}
	
	/**
	 * 所有数据
	 * @param Pid
	 * @return
	 */
	public final List<HMessage> readHMessageList(String Pid) {
		// Returns every row of the PID with no filtering, in cursor order. An empty list comes
		// back when there are no rows.
		List<HMessage> messages = new ArrayList<HMessage>();
		Cursor c = query(Pid);
		if(hasData(c)){
			// Column indexes are resolved once before the loop and reused for every row.
			int stIx = c.getColumnIndex(Fields.SUBJECT);
			int byIx = c.getColumnIndex(Fields.BODY);
			int teIx = c.getColumnIndex(Fields.TIME);
			int seIx = c.getColumnIndex(Fields.STATE);
			int tyeIx = c.getColumnIndex(Fields.TYPE);
			int  mIdIx = c.getColumnIndex(Fields.MY_ID);
			int  friendidIx = c.getColumnIndex(Fields.FRIENDID);
			int  fromidIx = c.getColumnIndex(Fields.FROMID);
			int  frominfoIx = c.getColumnIndex(Fields.FROMINFO);
			int  imageIx = c.getColumnIndex(Fields.IMAGE);
			int  nameIx = c.getColumnIndex(Fields.NAME);
			int  agressisIx = c.getColumnIndex(Fields.AGRESSIS);
			int  chatTypeIx = c.getColumnIndex(Fields.CHATTYPE);
			int  chatTimeIx = c.getColumnIndex(Fields.CHATTIME);
			int  groupIdIx = c.getColumnIndex(Fields.GROUPID);
			
			// Rewinds to the first row and advances until past the last, so every row is visited
			// once.
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String subject = c.getString(stIx);
				String body = c.getString(byIx);
				String time = c.getString(teIx);
				int state = c.getInt(seIx);
				int type = c.getInt(tyeIx);
				String mId = c.getString(mIdIx);
				String friendId = c.getString(friendidIx);
				String fromId = c.getString(fromidIx);
				String fromInfo = c.getString(frominfoIx);
				String image = c.getString(imageIx);
				String name = c.getString(nameIx);
				String agressis = c.getString(agressisIx);
				String chatType = c.getString(chatTypeIx);
				String chatTime = c.getString(chatTimeIx);
				String groupId = c.getString(groupIdIx);
				HMessage msg = new HMessage();
				msg.setSubject(subject);
				msg.setBody(body);
				msg.setTime(time);
				msg.setType(type);
				// STATE is read as an int and narrowed to byte. Values from -128 to 127, such as 1
				// and 2, keep their value.
				msg.setState((byte) state);
				// The message id comes from MY_ID. The table's own _ID is selected but never read
				// into HMessage.
				msg.setId(mId);
				msg.setFriendId(friendId);
				msg.setFromId(fromId);
				msg.setFromInfo(fromInfo);
				msg.setImage(image);
				msg.setName(name);
				msg.setAgressis(agressis);
				msg.setChatType(chatType);
				msg.setChatTime(chatTime);
				msg.setGroupId(groupId);
				messages.add(msg);
				c.moveToNext();
			}
		}
		closeCurosr(c);
		return messages;
	}

	

	/**
	 * 好友
	 * @param Pid
	 * @return
	 */
	public final List<HMessage> readHMessageFriendList(String Pid) {
		// Reads all rows of the PID like readHMessageList but keeps only rows whose TYPE is 8. The
		// filtering happens in Java, so every row of the PID is still fetched and decoded.
		List<HMessage> messages = new ArrayList<HMessage>();
		Cursor c = query(Pid);
		if(hasData(c)){
			int stIx = c.getColumnIndex(Fields.SUBJECT);
			int byIx = c.getColumnIndex(Fields.BODY);
			int teIx = c.getColumnIndex(Fields.TIME);
			int seIx = c.getColumnIndex(Fields.STATE);
			int tyeIx = c.getColumnIndex(Fields.TYPE);
			int  mIdIx = c.getColumnIndex(Fields.MY_ID);
			int  friendidIx = c.getColumnIndex(Fields.FRIENDID);
			int  fromidIx = c.getColumnIndex(Fields.FROMID);
			int  frominfoIx = c.getColumnIndex(Fields.FROMINFO);
			int  imageIx = c.getColumnIndex(Fields.IMAGE);
			int  nameIx = c.getColumnIndex(Fields.NAME);
			int  agressisIx = c.getColumnIndex(Fields.AGRESSIS);
			int  chatTypeIx = c.getColumnIndex(Fields.CHATTYPE);
			int  chatTimeIx = c.getColumnIndex(Fields.CHATTIME);
			int  groupIdIx = c.getColumnIndex(Fields.GROUPID);
			
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String subject = c.getString(stIx);
				String body = c.getString(byIx);
				String time = c.getString(teIx);
				int state = c.getInt(seIx);
				int type = c.getInt(tyeIx);
				String mId = c.getString(mIdIx);
				String friendId = c.getString(friendidIx);
				String fromId = c.getString(fromidIx);
				String fromInfo = c.getString(frominfoIx);
				String image = c.getString(imageIx);
				String name = c.getString(nameIx);
				String agressis = c.getString(agressisIx);
				String chatType = c.getString(chatTypeIx);
				String chatTime = c.getString(chatTimeIx);
				String groupId = c.getString(groupIdIx);
				// This is the same test readHMessageMessageList(Pid, 8) performs.
				if(type==8){
				HMessage msg = new HMessage();
				msg.setSubject(subject);
				msg.setBody(body);
				msg.setTime(time);
				msg.setType(type);
				msg.setState((byte) state);
				msg.setId(mId);
				msg.setFriendId(friendId);
				msg.setFromId(fromId);
				msg.setFromInfo(fromInfo);
				msg.setImage(image);
				msg.setName(name);
				msg.setAgressis(agressis);
				msg.setChatType(chatType);
				msg.setChatTime(chatTime);
				msg.setGroupId(groupId);
				messages.add(msg);
				}
				c.moveToNext();
			}
		}
		closeCurosr(c);
		return messages;
	}
	
	/**
	 * 聊天信息
	 * @param chatId
	 * @return
	 */
	public final List<HMessage> readHMessageChatList(String chatId) {
		// Takes a user id, not a PID. It finds that user among the login packet's RegistUserInfo
		// entries and derives the PID from it, then returns that PID's rows of TYPE 6 whose FROMID
		// equals chatId and whose STATE is 2.
		List<HMessage> messages = new ArrayList<HMessage>();
		HEApplication app = HEApplication.getInstance();
		List<RegistUserInfo> tmp = app.getLoginPacket().getRegistUserInfos();
		String LoginUserInfoPid = null;
		// A chatId that StringHelper.isText rejects skips the search, so the PID stays null and an
		// empty list is returned.
		if(StringHelper.isText(chatId)){
			for (int i = 0; i < tmp.size(); i++) {
				if(tmp.get(i).getId().equals(chatId)){
					// The "0" is concatenated as text because the left operand is already a
					// String. For example, service number "S" and sequence 7 give "S_07". The loop
					// does not break, so when several entries match, the last one wins.
					LoginUserInfoPid = tmp.get(i).getUserServiceNo()+"_"+0+tmp.get(i).getUserSeq();
				}
			}
		}
		// When no entry matched, no query runs and the empty list is returned.
		if(StringHelper.isText(LoginUserInfoPid)){
		Cursor c = query(LoginUserInfoPid);
		if(hasData(c)){
			int stIx = c.getColumnIndex(Fields.SUBJECT);
			int byIx = c.getColumnIndex(Fields.BODY);
			int teIx = c.getColumnIndex(Fields.TIME);
			int seIx = c.getColumnIndex(Fields.STATE);
			int tyeIx = c.getColumnIndex(Fields.TYPE);
			int  mIdIx = c.getColumnIndex(Fields.MY_ID);
			int  friendidIx = c.getColumnIndex(Fields.FRIENDID);
			int  fromidIx = c.getColumnIndex(Fields.FROMID);
			int  frominfoIx = c.getColumnIndex(Fields.FROMINFO);
			int  imageIx = c.getColumnIndex(Fields.IMAGE);
			int  nameIx = c.getColumnIndex(Fields.NAME);
			int  agressisIx = c.getColumnIndex(Fields.AGRESSIS);
			int  chatTypeIx = c.getColumnIndex(Fields.CHATTYPE);
			int  chatTimeIx = c.getColumnIndex(Fields.CHATTIME);
			int  groupIdIx = c.getColumnIndex(Fields.GROUPID);
			
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String subject = c.getString(stIx);
				String body = c.getString(byIx);
				String time = c.getString(teIx);
				int state = c.getInt(seIx);
				int type = c.getInt(tyeIx);
				String mId = c.getString(mIdIx);
				String friendId = c.getString(friendidIx);
				String fromId = c.getString(fromidIx);
				String fromInfo = c.getString(frominfoIx);
				String image = c.getString(imageIx);
				String name = c.getString(nameIx);
				String agressis = c.getString(agressisIx);
				String chatType = c.getString(chatTypeIx);
				String chatTime = c.getString(chatTimeIx);
				String groupId = c.getString(groupIdIx);
				// TYPE is tested first, so fromId.equals is reached only for TYPE 6 rows. Those
				// rows are expected to carry a FROMID.
				if(type==6&&fromId.equals(chatId)&&state==2){
				HMessage msg = new HMessage();
				msg.setSubject(subject);
				msg.setBody(body);
				msg.setTime(time);
				msg.setType(type);
				msg.setState((byte) state);
				msg.setId(mId);
				msg.setFriendId(friendId);
				msg.setFromId(fromId);
				msg.setFromInfo(fromInfo);
				msg.setImage(image);
				msg.setName(name);
				msg.setAgressis(agressis);
				msg.setChatType(chatType);
				msg.setChatTime(chatTime);
				msg.setGroupId(groupId);
				messages.add(msg);
				}
				c.moveToNext();
			}
		}
		// Sits inside the if, because the cursor only exists when a PID was found.
		closeCurosr(c);
		}
		return messages;
	}
	
	/**
	 * Keeps only rows whose TYPE is 2, which makes it equivalent to readHMessageMessageList(Pid,
	 * 2). TYPE and STATE are separate columns, so this 2 has nothing to do with the unread STATE
	 * 2.
	 */
	public final List<HMessage> readHMessageDoctorList(String Pid) {
		List<HMessage> messages = new ArrayList<HMessage>();
		Cursor c = query(Pid);
		if(hasData(c)){
			int stIx = c.getColumnIndex(Fields.SUBJECT);
			int byIx = c.getColumnIndex(Fields.BODY);
			int teIx = c.getColumnIndex(Fields.TIME);
			int seIx = c.getColumnIndex(Fields.STATE);
			int tyeIx = c.getColumnIndex(Fields.TYPE);
			int  mIdIx = c.getColumnIndex(Fields.MY_ID);
			int  friendidIx = c.getColumnIndex(Fields.FRIENDID);
			int  fromidIx = c.getColumnIndex(Fields.FROMID);
			int  frominfoIx = c.getColumnIndex(Fields.FROMINFO);
			int  imageIx = c.getColumnIndex(Fields.IMAGE);
			int  nameIx = c.getColumnIndex(Fields.NAME);
			int  agressisIx = c.getColumnIndex(Fields.AGRESSIS);
			int  chatTypeIx = c.getColumnIndex(Fields.CHATTYPE);
			int  chatTimeIx = c.getColumnIndex(Fields.CHATTIME);
			int  groupIdIx = c.getColumnIndex(Fields.GROUPID);
			
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String subject = c.getString(stIx);
				String body = c.getString(byIx);
				String time = c.getString(teIx);
				int state = c.getInt(seIx);
				int type = c.getInt(tyeIx);
				String mId = c.getString(mIdIx);
				String friendId = c.getString(friendidIx);
				String fromId = c.getString(fromidIx);
				String fromInfo = c.getString(frominfoIx);
				String image = c.getString(imageIx);
				String name = c.getString(nameIx);
				String agressis = c.getString(agressisIx);
				String chatType = c.getString(chatTypeIx);
				String chatTime = c.getString(chatTimeIx);
				String groupId = c.getString(groupIdIx);
				if(type==2){
				HMessage msg = new HMessage();
				msg.setSubject(subject);
				msg.setBody(body);
				msg.setTime(time);
				msg.setType(type);
				msg.setState((byte) state);
				msg.setId(mId);
				msg.setFriendId(friendId);
				msg.setFromId(fromId);
				msg.setFromInfo(fromInfo);
				msg.setImage(image);
				msg.setName(name);
				msg.setAgressis(agressis);
				msg.setChatType(chatType);
				msg.setChatTime(chatTime);
				msg.setGroupId(groupId);
				messages.add(msg);
				}
				c.moveToNext();
			}
		}
		closeCurosr(c);
		return messages;
	}
	
	/**
	 * 病历单，诊疗单，检验单，其它单
	 * @param Pid
	 * @param msgtype
	 * @return
	 */
	public final List<HMessage> readHMessageMessageList(String Pid,int msgtype) {
		// A general form of the friend and doctor readers: it keeps rows of the PID whose TYPE
		// equals msgtype. A msgtype stored in no row yields an empty list.
		List<HMessage> messages = new ArrayList<HMessage>();
		Cursor c = query(Pid);
		if(hasData(c)){
			int stIx = c.getColumnIndex(Fields.SUBJECT);
			int byIx = c.getColumnIndex(Fields.BODY);
			int teIx = c.getColumnIndex(Fields.TIME);
			int seIx = c.getColumnIndex(Fields.STATE);
			int tyeIx = c.getColumnIndex(Fields.TYPE);
			int  mIdIx = c.getColumnIndex(Fields.MY_ID);
			int  friendidIx = c.getColumnIndex(Fields.FRIENDID);
			int  fromidIx = c.getColumnIndex(Fields.FROMID);
			int  frominfoIx = c.getColumnIndex(Fields.FROMINFO);
			int  imageIx = c.getColumnIndex(Fields.IMAGE);
			int  nameIx = c.getColumnIndex(Fields.NAME);
			int  agressisIx = c.getColumnIndex(Fields.AGRESSIS);
			int  chatTypeIx = c.getColumnIndex(Fields.CHATTYPE);
			int  chatTimeIx = c.getColumnIndex(Fields.CHATTIME);
			int  groupIdIx = c.getColumnIndex(Fields.GROUPID);
			
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String subject = c.getString(stIx);
				String body = c.getString(byIx);
				String time = c.getString(teIx);
				int state = c.getInt(seIx);
				int type = c.getInt(tyeIx);
				String mId = c.getString(mIdIx);
				String friendId = c.getString(friendidIx);
				String fromId = c.getString(fromidIx);
				String fromInfo = c.getString(frominfoIx);
				String image = c.getString(imageIx);
				String name = c.getString(nameIx);
				String agressis = c.getString(agressisIx);
				String chatType = c.getString(chatTypeIx);
				String chatTime = c.getString(chatTimeIx);
				String groupId = c.getString(groupIdIx);
				// Compares ints, so the match on TYPE is exact.
				if(type== msgtype ){
				HMessage msg = new HMessage();
				msg.setSubject(subject);
				msg.setBody(body);
				msg.setTime(time);
				msg.setType(type);
				msg.setState((byte) state);
				msg.setId(mId);
				msg.setFriendId(friendId);
				msg.setFromId(fromId);
				msg.setFromInfo(fromInfo);
				msg.setImage(image);
				msg.setName(name);
				msg.setAgressis(agressis);
				msg.setChatType(chatType);
				msg.setChatTime(chatTime);
				msg.setGroupId(groupId);
				messages.add(msg);
				}				
				c.moveToNext();
			}
		}
		closeCurosr(c);
		return messages;
	}

	/**
	 * Pid 未读信息
	 * @param Pid
	 * @param msgtype
	 * @return
	 */
	public final List<HMessage> readHMessageMessageReadNoList(String Pid,int msgtype) {
		// Keeps rows of the PID whose TYPE equals msgtype and whose STATE is 2.
		List<HMessage> messages = new ArrayList<HMessage>();
		Cursor c = query(Pid);
		if(hasData(c)){
			int stIx = c.getColumnIndex(Fields.SUBJECT);
			int byIx = c.getColumnIndex(Fields.BODY);
			int teIx = c.getColumnIndex(Fields.TIME);
			int seIx = c.getColumnIndex(Fields.STATE);
			int tyeIx = c.getColumnIndex(Fields.TYPE);
			int  mIdIx = c.getColumnIndex(Fields.MY_ID);
			int  friendidIx = c.getColumnIndex(Fields.FRIENDID);
			int  fromidIx = c.getColumnIndex(Fields.FROMID);
			int  frominfoIx = c.getColumnIndex(Fields.FROMINFO);
			int  imageIx = c.getColumnIndex(Fields.IMAGE);
			int  nameIx = c.getColumnIndex(Fields.NAME);
			int  agressisIx = c.getColumnIndex(Fields.AGRESSIS);
			int  chatTypeIx = c.getColumnIndex(Fields.CHATTYPE);
			int  chatTimeIx = c.getColumnIndex(Fields.CHATTIME);
			int  groupIdIx = c.getColumnIndex(Fields.GROUPID);
			
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String subject = c.getString(stIx);
				String body = c.getString(byIx);
				String time = c.getString(teIx);
				int state = c.getInt(seIx);
				int type = c.getInt(tyeIx);
				String mId = c.getString(mIdIx);
				String friendId = c.getString(friendidIx);
				String fromId = c.getString(fromidIx);
				String fromInfo = c.getString(frominfoIx);
				String image = c.getString(imageIx);
				String name = c.getString(nameIx);
				String agressis = c.getString(agressisIx);
				String chatType = c.getString(chatTypeIx);
				String chatTime = c.getString(chatTimeIx);
				String groupId = c.getString(groupIdIx);
				// Logs the CHATTYPE of every row read, including rows the filter then drops.
				Log.e("Tag", " chatType="+chatType);
				// For example, with msgtype 6, a row with TYPE 6 and STATE 1 is skipped.
				if(type== msgtype &&state==2){
				HMessage msg = new HMessage();
				msg.setSubject(subject);
				msg.setBody(body);
				msg.setTime(time);
				msg.setType(type);
				msg.setState((byte) state);
				msg.setId(mId);
				msg.setFriendId(friendId);
				msg.setFromId(fromId);
				msg.setFromInfo(fromInfo);
				msg.setImage(image);
				msg.setName(name);
				msg.setAgressis(agressis);
				msg.setChatType(chatType);
				msg.setChatTime(chatTime);
				msg.setGroupId(groupId);
				messages.add(msg);
				}				
				c.moveToNext();
			}
		}
		closeCurosr(c);
		return messages;
	}

	/**
	 * 各种科 科室
	 * @param Pid
	 * @param msgtype
	 * @param dataType
	 * @return
	 */
	public final List<HMessage> readHMessageMessageReadNoList(String Pid,int msgtype,String dataType) {
		// Adds a CHATTYPE filter to the two-argument overload. Only rows whose CHATTYPE is
		// non-empty text equal to dataType are kept, and a null dataType matches nothing.
		List<HMessage> messages = new ArrayList<HMessage>();
		Cursor c = query(Pid);
		if(hasData(c)){
			int stIx = c.getColumnIndex(Fields.SUBJECT);
			int byIx = c.getColumnIndex(Fields.BODY);
			int teIx = c.getColumnIndex(Fields.TIME);
			int seIx = c.getColumnIndex(Fields.STATE);
			int tyeIx = c.getColumnIndex(Fields.TYPE);
			int  mIdIx = c.getColumnIndex(Fields.MY_ID);
			int  friendidIx = c.getColumnIndex(Fields.FRIENDID);
			int  fromidIx = c.getColumnIndex(Fields.FROMID);
			int  frominfoIx = c.getColumnIndex(Fields.FROMINFO);
			int  imageIx = c.getColumnIndex(Fields.IMAGE);
			int  nameIx = c.getColumnIndex(Fields.NAME);
			int  agressisIx = c.getColumnIndex(Fields.AGRESSIS);
			int  chatTypeIx = c.getColumnIndex(Fields.CHATTYPE);
			int  chatTimeIx = c.getColumnIndex(Fields.CHATTIME);
			int  groupIdIx = c.getColumnIndex(Fields.GROUPID);
			
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String subject = c.getString(stIx);
				String body = c.getString(byIx);
				String time = c.getString(teIx);
				int state = c.getInt(seIx);
				int type = c.getInt(tyeIx);
				String mId = c.getString(mIdIx);
				String friendId = c.getString(friendidIx);
				String fromId = c.getString(fromidIx);
				String fromInfo = c.getString(frominfoIx);
				String image = c.getString(imageIx);
				String name = c.getString(nameIx);
				String agressis = c.getString(agressisIx);
				String chatType = c.getString(chatTypeIx);
				String chatTime = c.getString(chatTimeIx);
				String groupId = c.getString(groupIdIx);
				Log.e("Tag", " chatType="+chatType+" dataType="+dataType);
				// isText runs before equals, so a null CHATTYPE is rejected without calling a
				// method on it.
				if(type== msgtype &&state==2&&StringHelper.isText(chatType)&&chatType.equals(dataType)){
				HMessage msg = new HMessage();
				msg.setSubject(subject);
				msg.setBody(body);
				msg.setTime(time);
				msg.setType(type);
				msg.setState((byte) state);
				msg.setId(mId);
				msg.setFriendId(friendId);
				msg.setFromId(fromId);
				msg.setFromInfo(fromInfo);
				msg.setImage(image);
				msg.setName(name);
				msg.setAgressis(agressis);
				msg.setChatType(chatType);
				msg.setChatTime(chatTime);
				msg.setGroupId(groupId);
				messages.add(msg);
				}				
				c.moveToNext();
			}
		}
		closeCurosr(c);
		return messages;
	}
	
	
	/**
	 * 描述：更新所有消息为已读状态
	 */
	public final void upadteState(String type,String pid) {
		// Sets STATE to 1 on every row of the PID with the given TYPE, leaving other columns
		// alone. type arrives as a String, but TYPE has INTEGER affinity, so SQLite converts a
		// bound "8" to 8 and it matches stored 8.
		ContentValues mVm = new ContentValues();
		mVm.put(Fields.STATE, 1);
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		// Rows already at STATE 1 are rewritten too. The count of changed rows is not used.
		db.update(getTableName(), mVm, Fields.PID + "=? AND "+Fields.TYPE+"=?", new String[]{pid,type});
	}
	
	/**
	 * Narrows the update to rows whose CHATTYPE also equals dataType. CHATTYPE is TEXT, so that
	 * part is compared as text. This pairs with the three-argument readHMessageMessageReadNoList,
	 * which reads STATE 2 rows by the same three keys.
	 */
	public final void upadteState(String type,String pid,String dataType) {
		ContentValues mVm = new ContentValues();
		mVm.put(Fields.STATE, 1);
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		db.update(getTableName(), mVm, Fields.PID + "=? AND "+Fields.TYPE+"=? AND "+ Fields.CHATTYPE + "=?",
		new String[]{pid,type,dataType});
	}
	
	/**
	 * Replaces every column of each row whose MY_ID equals msg.getId(), including moving it to the
	 * given Pid. If no row matches, nothing changes and nothing is inserted; save is what adds
	 * rows.
	 */
	public final void upadteState(HMessage msg,String Pid) {
		ContentValues mVm = new ContentValues();
		mVm.put(Fields.SUBJECT, msg.getSubject());
		mVm.put(Fields.BODY, msg.getBody()); 
		mVm.put(Fields.TIME, msg.getTime());
		mVm.put(Fields.STATE, msg.getState());
		mVm.put(Fields.TYPE, msg.getType());
		mVm.put(Fields.PID, Pid);
		mVm.put(Fields.MY_ID, msg.getId());
		mVm.put(Fields.FRIENDID, msg.getFriendId());
		mVm.put(Fields.FROMID, msg.getFromId());
		mVm.put(Fields.FROMINFO, msg.getFromInfo());
		mVm.put(Fields.IMAGE, msg.getImage());
		mVm.put(Fields.NAME, msg.getName());
		mVm.put(Fields.AGRESSIS, msg.getAgressis());
		mVm.put(Fields.CHATTYPE, msg.getChatType());
		mVm.put(Fields.CHATTIME, msg.getChatTime());
		mVm.put(Fields.GROUPID, msg.getGroupId());
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		// If several rows share this MY_ID, possibly under different PIDs, all of them are
		// overwritten with the same values.
		db.update(getTableName(), mVm, Fields.MY_ID + "=?", new String[]{msg.getId()});
	}
	
	
	
	
	/**
	 * Always inserts a new row, even if a row with this MY_ID already exists. A caller that must
	 * avoid duplicates can check isExists first and call upadteState instead.
	 */
	public final void save(HMessage msg,String Pid) {
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		ContentValues mVm = new ContentValues();
		mVm.put(Fields.SUBJECT, msg.getSubject());
		mVm.put(Fields.BODY, msg.getBody()); 
		mVm.put(Fields.TIME, msg.getTime());
		mVm.put(Fields.STATE, msg.getState());
		mVm.put(Fields.TYPE, msg.getType());
		mVm.put(Fields.PID, Pid);
		mVm.put(Fields.MY_ID, msg.getId());
		mVm.put(Fields.FRIENDID, msg.getFriendId());
		mVm.put(Fields.FROMID, msg.getFromId());
		mVm.put(Fields.FROMINFO, msg.getFromInfo());
		mVm.put(Fields.IMAGE, msg.getImage());
		mVm.put(Fields.NAME, msg.getName());
		mVm.put(Fields.AGRESSIS, msg.getAgressis());
		mVm.put(Fields.CHATTYPE, msg.getChatType());
		mVm.put(Fields.CHATTIME, msg.getChatTime());
		mVm.put(Fields.GROUPID, msg.getGroupId());
		// _ID is absent from the values, so SQLite assigns the next rowid.
		db.insert(getTableName(), null, mVm);
	}
	
	/**
	 * 单独删除一条
	 * @param msg
	 */
	public final int delete(HMessage msg) {
		// Deletes every row whose MY_ID equals msg.getId(), across all PIDs. It returns the number
		// of rows removed, which is 0 when none matched.
		SQLiteDatabase db = DataBaseManager.getInstance().getWritableDatabase();
		return	db.delete(getTableName(), Fields.MY_ID+"=?", new String[]{ msg.getId()});
			
		}
}
