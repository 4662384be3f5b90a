package com.solmeza.healthe100.utils;

import com.solmeza.healthe100.mod.AppUserRegistInfo;
import com.solmeza.healthe100.mod.FamilyUserFriend;
import com.solmeza.healthe100.mod.GroupMemberMod;
import com.solmeza.healthe100.mod.ScoreRecordObject;
import com.solmeza.healthe100.mod.ServiceDoctor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App-wide codes (service names, data type codes, profile flags, broadcast actions) and the
 * state that screens hand to each other through static fields.
 */
public class GlobalConstant {

	/** Service names of the points (积分) and archive services. */
	public static final String USER_SCORE_INFO = "USER_SCORE_INFO";
	public static final String USER_SCORE_HANDSEL = "USER_SCORE_HANDSEL";
	public static final String USER_SCORE_PRODUCT = "USER_SCORE_PRODUCT";
	public static final String USER_SCORE_BUY = "USER_SCORE_BUY";
	public static final String USER_SCORE_RECORD = "USER_SCORE_RECORD";
	public static final String GET_PERSON_HISTORY = "GET_PERSON_HISTORY";
	public static final String GET_HEALTHREPORT_HISTORY = "GET_HEALTHREPORT_HISTORY";

	/** "type" of a points record: exchanged, given, earned by measuring, received. */
	public static final String USER_SCORE_EX = "EX";
	public static final String USER_SCORE_SEND = "SEND";
	public static final String USER_SCORE_MEASURE = "MEASURE";
	public static final String USER_SCORE_REC = "REC";

	/** Measurement data type codes (dateType / dataType). */
	public static final String ELEC_HEART = "0";
	public static final String BLOOD_PRESS = "1";
	public static final String BLOOD_OXYGEN = "2";
	public static final String BLOOD_SUGAR = "3";
	public static final String BMI_TYPE = "7";
	public static final String CHOLESTROL = "8";
	public static final String URIC_ACID = "9";
	public static final String BLOOD_LIPID = "11";
	public static final String WHR = "12";

	/** Keys of the physical-exam data of a medical archive entry. */
	public static final String MEDICAL_TEMP_TYPE = "temp";
	public static final String MEDICAL_PRESS_TYPE = "press";
	public static final String MEDICAL_OXYGEN_TYPE = "oxygen";
	public static final String MEDICAL_SUGAR_TYPE = "sugar";
	public static final String MEDICAL_ELEC_TYPE = "elec";
	public static final String MEDICAL_LIQUID_TYPE = "liquid";

	/** Profile values as the server stores them. */
	public static final String GENTLEMEN = "0";
	public static final String BEAUTY = "1";
	public static final String HAD_MARRIED = "1";
	public static final String NO_MARRIED = "0";
	public static final String HAD_SMOKE = "1";
	public static final String NO_SMOKE = "0";
	public static final String HAD_DRINK = "1";
	public static final String NO_DRINK = "0";

	/** Member types in a chat group, and the add/delete codes of the group services. */
	public static final String USER_TYPE = "1";
	public static final String DOCTOR_TYPE = "2";
	public static final String ADD_GROUP = "1";
	public static final String DEL_GROUP = "2";

	/** Chat type of a pushed chat message that belongs to a group. */
	public static final String GROUP_CHAT = "3";

	/** Broadcast actions. */
	public static final String UNREAD_NUM_ACTION = "com.solmeza.healthe100.unread.num";
	public static final String SCORE_HAS_MODIFIED = "com.solmeza.healthe100.score.modified";

	/** Sound ids of the blood lipid items read aloud. */
	public static final int NUM_ZONGDANGUCUN = 1;
	public static final int NUM_GANYOUSANZHI = 2;
	public static final int NUM_GAOMIDUDANBAI = 3;
	public static final int NUM_DIMIDUDANBAI = 4;

	/** Media volume needed to hear the spoken results, and the user's volume to restore. */
	public static final int NEED_MUSIC_SOUNDS = 10;
	public static int MOBILE_MUSIC_SOUNDS;

	/** Contacts of the current user for the health contact (健康互联) screens. */
	public static List<AppUserRegistInfo> familyList = new ArrayList<AppUserRegistInfo>();
	public static List<FamilyUserFriend> friendList = new ArrayList<FamilyUserFriend>();
	public static List<ServiceDoctor> doctorList = new ArrayList<ServiceDoctor>();
	public static ArrayList<GroupMemberMod> addMembers = new ArrayList<GroupMemberMod>();

	/** Contacts of the current user for the red bag screens. */
	public static List<AppUserRegistInfo> redFamilyList = new ArrayList<AppUserRegistInfo>();
	public static List<FamilyUserFriend> redFriendList = new ArrayList<FamilyUserFriend>();
	public static List<ServiceDoctor> redDoctorList = new ArrayList<ServiceDoctor>();

	public static List<ScoreRecordObject> globalScoreRecordList = new ArrayList<ScoreRecordObject>();

	public static String CREATE_GROUP_ID = "";
	public static String DELETE_GROUP_ID = "";
	public static String MEMBER_IDS = "";
	public static boolean HEALTH_CHAT_FLAG;
	public static int GROUP_CLICKED_INDEX;
	/** 2 while chatting with a doctor, 0 otherwise. */
	public static int CHAT_OBJECT_TYPE;
	/** Id of the contact whose chat window is open. */
	public static String toChatUserId;
	/** Notification id last shown per receiver-plus-sender key. */
	public static Map<String, Integer> allNotificationMap = new HashMap<String, Integer>();

	/** "0" while the recent data may be commented on. */
	public static String REVIEW_COMMON_FLAG = "0";
	public static String RECENT_DATA_ID = "";
	public static int RECENT_DATA_INDEX;
	public static int RECENT_DATA_CLICK;

	public static String ADD_MEMBER_FLAG = "";
	public static String ADD_MEMBER_FLAG2 = "";
	/** New picture path after the own profile was modified, "" when none is pending. */
	public static String MODIFY_PERSONAL_INFO = "";
	public static String bindServerOrg = "";
}
