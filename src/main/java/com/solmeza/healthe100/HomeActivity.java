/*
 * Runs the signed-in home screen. onCreate takes the current family member from the application,
 * saves the login packet and that member as JSON, requests the points balance, and builds the
 * header, receivers and tile grids through setupRootLayout. Each onResume recomputes the unread
 * badge. When HEApplication.isMeasurement is set, onResume also rebuilds the tile pages from the
 * member's comma-separated tile selection in the "config" preferences. Three AToolHttp requests
 * fill local tables: history records, missed doctor pushes (saved as HMessage and red-bag rows)
 * and the score. The missed-push callback then calls onResume again. onClick routes tiles to
 * screens, switches members, dials customer service or starts the emergency contact chain, and
 * TeleListener moves that chain forward after each call.
 */
package com.solmeza.healthe100;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.adapter.FamilyMemberAdapter;
import com.solmeza.healthe100.archives.MedicalArchivesActivity;
import com.solmeza.healthe100.bloodlipid.BloodLipidActivity2;
import com.solmeza.healthe100.bloodpress.BloodPressActivity2;
import com.solmeza.healthe100.bmi.BMIActivity;
import com.solmeza.healthe100.data.GetDataModel;
import com.solmeza.healthe100.db.HMessage;
import com.solmeza.healthe100.db.LocalAppDataVO;
import com.solmeza.healthe100.db.LocalAppDataVOHistoryListTable;
import com.solmeza.healthe100.db.LocalRedbagTable;
import com.solmeza.healthe100.db.LocalUserLoginInfo;
import com.solmeza.healthe100.db.LocalUserLoginInfoTable;
import com.solmeza.healthe100.db.MessageTable;
import com.solmeza.healthe100.db.SosSettingNumber;
import com.solmeza.healthe100.db.SosSettingTable2;
import com.solmeza.healthe100.fragment.CheckFragment;
import com.solmeza.healthe100.fragment.FmBloodOxygenFragment;
import com.solmeza.healthe100.fragment.FmCharDataFragment;
import com.solmeza.healthe100.fragment.InterationFragment;
import com.solmeza.healthe100.fragment.MeasureFragment;
import com.solmeza.healthe100.fragment.MySettingFragment;
import com.solmeza.healthe100.healthreport.ReportGuideActivity;
import com.solmeza.healthe100.measuremet.Measurement2Activity;
import com.solmeza.healthe100.mod.HLRedbag;
import com.solmeza.healthe100.mod.ScoreInfoMod;
import com.solmeza.healthe100.mymedication.MyMedicationActivity;
import com.solmeza.healthe100.net.packets.LoginPacket;
import com.solmeza.healthe100.net.packets.RegistUserInfo;
import com.solmeza.healthe100.onlineexpert.OnlineExpertMainActivity;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.GetDataParser;
import com.solmeza.healthe100.parser.GetFailMessageParser;
import com.solmeza.healthe100.parser.SearchIntegralParser;
import com.solmeza.healthe100.redbag.RedbagActivity;
import com.solmeza.healthe100.serving.MessageReceiver;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.HttpHelper;
import com.solmeza.healthe100.utils.LogUtils;
import com.solmeza.healthe100.utils.NetworkHelper;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;
import com.solmeza.healthe100.view.MyViewPager;
import com.solmeza.healthe100.whr.WHRActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.zhulin.android.atools.AToolBitmap;
import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements OnClickListener, OnItemClickListener , OnTouchListener ,OnCheckedChangeListener {

	private final String TAG = "HomeActivity";
	public static final String ENTERACTIVITY = "enteractivity";
	public RegistUserInfo userInfo;
	/**
	 * Shared by all the static preference getters and setters below. Each call rebinds it to the
	 * file that call uses ("userInfo", "loginName" or "loginPwd"), so its value is whichever file
	 * was touched last.
	 */
	private static SharedPreferences sharedPreferences;
	/**
	 * Preference key "userdata_" + service number. getHistoryData sets it before sending its
	 * requests, and CallBackGet reads it again when each response arrives to store the next sync
	 * start time.
	 */
	private String key;
	/**
	 * Assigned by the customer-service click before requestCommit runs. CallBack reads it to cache
	 * and dial the hotline, so it must be set before the request goes out.
	 */
	private String keyCustomerNumber;
	/**
	 * Built in requestFailMessage as "userfailMessage_" + service number + member seq with no
	 * separator. For example "1234" and seq 2 give "userfailMessage_12342". CallBackMessage writes
	 * the last successful fetch time under this key.
	 */
	private String keyFail;
	/**
	 * Members with status "1" shown in the switch dialog. onItemClick indexes it by row position,
	 * so it must stay in the same order as the FamilyMemberAdapter built from it in loadData.
	 */
	List<RegistUserInfo> dataList = new ArrayList<RegistUserInfo>();
	HashMap<String, Object> map = new HashMap<String, Object>();
	View view;
	private Dialog dialog;
	ListView lstView;
	/**
	 * Static mirrors of dataList that loadData refills in the same order. Index i in every one of
	 * these lists describes the same member, and they can be read without this instance.
	 */
	public static List<UsersModel> userListInf = new ArrayList<UsersModel>();
	public static List<String> userListName = new ArrayList<String>();
	public static List<String> userListPhone = new ArrayList<String>();
	public static List<String> userListServiceNo = new ArrayList<String>();
	public static List<Integer> userSeqList = new ArrayList<Integer>();
	public static List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	public static boolean isDownloading = false;// 是否下载
	FamilyMemberAdapter adapter;
	private boolean remindflag=false;
	private boolean isAutoLogin;
	private boolean firstFlag = false;
	private CommentHistoryReceiver br;
	private MessageReceiver br2;
	private TeleListener teleListener;
	TextView messageCountTextView;
	private RelativeLayout messageLayout;
	private RelativeLayout titleHomeLayout;
	TextView messageMenuCountTextView;
	private RelativeLayout messageMenuLayout;
	/**
	 * Last parsed history batch. Each successful CallBackGet response replaces it.
	 */
	private List<GetDataParser.AppDataVO> mDataGet = new ArrayList<GetDataParser.AppDataVO>() ;
	public boolean settingOldNewHeart = false;
	ProgressDialogHelper helper;
	private PopupWindow menuHomePopupWindow;
	/**
	 * Selects between two layouts. When false, the member name goes into tv_username, and the
	 * MyViewPager grids and the phone-state listener are set up. When true, the action-bar title
	 * and the fixed linear-layout tiles are used instead.
	 */
	private boolean isGene = false;
	private Button rightMenuButton;
	
	/**
	 * Tile grids. Grid 1 holds monitoring tiles, grid 2 check tiles, grid 3 interaction tiles
	 * after the fixed view6 page, and grid 4 the personal and service page plus the optional
	 * emergency-call page view8.
	 */
	private MyViewPager mViewPager1;
	private MyViewPager mViewPager2;
	private MyViewPager mViewPager3;
	private MyViewPager mViewPager4;
	
	public AToolBitmap mAToolBitmap;
	private SharedPreferences sp;
	private boolean flagSos =false;
	/**
	 * Unread chat messages and unread red bags. onResume loads them only when tile ids 13 and 17
	 * are in the selection, and passes their sizes to mViewPager3 as badges, with null counting as
	 * 0.
	 */
	private List<HMessage> datalistchat;
	private List<HLRedbag> datalistRedbag;
	/**
	 * Per-type unread message lists refreshed in onResume. Only their sizes are used, as badge
	 * counts on the matching tiles.
	 */
	List<HMessage> datalist1 = new ArrayList<HMessage>();
	List<HMessage> datalist2 = new ArrayList<HMessage>();
	List<HMessage> datalist3 = new ArrayList<HMessage>();
	List<HMessage> datalist4 = new ArrayList<HMessage>();
	List<HMessage> datalist5 = new ArrayList<HMessage>();

	List<HMessage> datalist6 = new ArrayList<HMessage>();
	List<HMessage> datalist7 = new ArrayList<HMessage>();
	List<HMessage> datalist8 = new ArrayList<HMessage>();
	List<HMessage> datalist9 = new ArrayList<HMessage>();
	List<HMessage> datalist10 = new ArrayList<HMessage>();
	private List<GetFailMessageParser.DoctorPushMsgResult> mFailMessage = new ArrayList<GetFailMessageParser.DoctorPushMsgResult>();
	/**
	 * Preference key "userinfo_" + the member's service number, set only when a member exists.
	 * onItemClick stores "serviceNo&userSeq" under it each time the member changes.
	 */
	private String user_key;
	
	/**
	 * The four tab fragments, in the same order as the radio buttons chats, contacts, discover and
	 * me. Pager index i must match radio button i in both onCheckedChanged and onPageSelected.
	 */
	private ArrayList<Fragment> fragmentList;
	private RadioButton radio_chats;
	private RadioButton radio_contacts;
	private RadioButton radio_discover;
	private RadioButton radio_me;

	private ViewPager main_viewPager;
	private RadioGroup main_tab_RadioGroup;
	/**
	 * Emergency contacts still to try, in stored order; index 0 is the contact currently being
	 * called. It is null outside an emergency run (the customer-service click resets it), and in
	 * that state TeleListener does nothing when a call ends.
	 */
	List<SosSettingNumber> luoNew;
	List<SosSettingNumber> luoSosNew;
	/**
	 * True while an emergency call chain is running. loopCall dials only when it is set.
	 * TeleListener clears it on an answered call, on an incoming ring and when the list runs out.
	 */
	public  boolean IS_CALL = false;
	
	/**
	 * Page lists for grids 3 and 4. viewList3 always starts with view6, and viewList4 always
	 * starts with the personal/service page.
	 */
	private List<View> viewList3;
	private List<View> viewList4;
	/**
	 * Press and release animations for the tile buttons. initAnim loads them and onTouch plays
	 * them.
	 */
	private Animation animation;
	private Animation animation2;
	/**
	 * All layout setup depends on having a logged-in member. If the application returns none,
	 * setupRootLayout is skipped, and header fields such as messageLayout and tv_username are
	 * never assigned.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences("config", MODE_PRIVATE);
		setContentView(R.layout.root_home_enjoy3_yanshi);
		userInfo = HEApplication.getInstance().getLoginRegistUserInfo();
		
		if (userInfo != null) {
			// Stores the member seq first, so getUserSeq (used by getPerIntegral and the network
			// callbacks) reports this member.
			setUserSeq(getApplicationContext(), userInfo.userSeq);
			mAToolBitmap = AToolBitmap.create(this);
			verifyUser();
			setupRootLayout();
		}
		
		HEApplication.getInstance().sharedpEnterActivity.getString(ENTERACTIVITY, "0");
		if (userInfo != null) {
			user_key = "userinfo_" + userInfo.userServiceNo;
		}
		// Runs even when there is no member. The request then uses whatever service number and seq
		// the preferences already hold.
		getPerIntegral();

		// When auto-login is enabled, also sets the "canAutoLogin" flag in the same config file.
		isAutoLogin = sp.getBoolean("isAutoLogin", false);
		if(isAutoLogin){
			sp.edit().putBoolean("canAutoLogin", true).commit();
		}
		// Saves the login packet and the selected member as JSON under "loginpacket" and
		// "registeruserinfo". onItemClick rewrites the member entry whenever the member changes.
		Gson gson = new Gson();
		String strLoginpacket = gson.toJson(HEApplication.getInstance().getLoginPacket());
		sp.edit().putString("loginpacket", strLoginpacket).commit();
		String strRegisteruserinfo = gson.toJson(userInfo);
		sp.edit().putString("registeruserinfo", strRegisteruserinfo).commit();
	}

	/**
	 * Binds the bottom tab RadioGroup to onCheckedChanged. It must be paired with InitViewPager,
	 * because onCheckedChanged reads main_viewPager.
	 */
	public void InitView() {
		main_tab_RadioGroup = (RadioGroup) findViewById(R.id.main_tab_RadioGroup);
		radio_chats = (RadioButton) findViewById(R.id.radio_chats);
		radio_contacts = (RadioButton) findViewById(R.id.radio_contacts);
		radio_discover = (RadioButton) findViewById(R.id.radio_discover);
		radio_me = (RadioButton) findViewById(R.id.radio_me);
		main_tab_RadioGroup.setOnCheckedChangeListener(this);
	}

	/**
	 * Builds the four-tab pager with fragments in radio-button order and opens on tab 0. MyListner
	 * keeps the radio buttons in step when the user swipes.
	 */
	public void InitViewPager() {
		main_viewPager = (ViewPager) findViewById(R.id.main_ViewPager);
		fragmentList = new ArrayList<Fragment>();

		Fragment measureFragment = new MeasureFragment();
		Fragment checkFragment = new CheckFragment();
		Fragment interationFragment = new InterationFragment();
		Fragment myFragment = new MySettingFragment();

		fragmentList.add(measureFragment);
		fragmentList.add(checkFragment);
		fragmentList.add(interationFragment);
		fragmentList.add(myFragment);

		main_viewPager.setAdapter(new MyAdapter(getSupportFragmentManager(), fragmentList));
		main_viewPager.setCurrentItem(0);
		main_viewPager.setOnPageChangeListener(new MyListner());
	}
	
	/**
	 * 横向滑动ViewPager的当前位置
	 */
	public class MyListner implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Maps the page index back to its radio button. Checking the button fires
			// onCheckedChanged, which does not move the pager again because the index already
			// matches.
			int current = main_viewPager.getCurrentItem();
			
			switch (current) {
			case 0:
				main_tab_RadioGroup.check(R.id.radio_chats);
				break;
			case 1:
				main_tab_RadioGroup.check(R.id.radio_contacts);
				break;
			case 2:
				main_tab_RadioGroup.check(R.id.radio_discover);
				break;
			case 3:
				main_tab_RadioGroup.check(R.id.radio_me);
				break;

			default:
				break;
			}
		
		}

	}


	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int CheckedId) {
		// An id outside the four cases leaves current at 0, so it selects the first tab.
		int current = 0;
		switch (CheckedId) {
		case R.id.radio_chats:
			current = 0;
			break;
		case R.id.radio_contacts:
			current = 1;
			break;
		case R.id.radio_discover:
			current = 2;
			break;
		case R.id.radio_me:
			current = 3;
			break;

		default:
			break;
		}
		
		// Stops the feedback loop with onPageSelected: a tab that is already showing is not set
		// again.
		if(main_viewPager.getCurrentItem() != current)
			main_viewPager.setCurrentItem(current);
		
		
	}
	
	/**
	 * Serves fragments straight from the supplied list, and getCount reports the list's size. The
	 * list must not change size after the adapter is attached, because nothing here tells the
	 * pager it changed.
	 */
	public class MyAdapter extends FragmentPagerAdapter {
		ArrayList<Fragment> list;

		public MyAdapter(FragmentManager fm, ArrayList<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public int getCount() {
			return list.size();
		}

	}
	
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// For the action-bar overflow menu, calls MenuBuilder's non-public
		// setOptionalIconsVisible(true) by reflection so item icons are drawn. The class-name
		// check keeps the call away from other Menu types, and any reflection failure is only
		// logged.
		if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
			if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
				try {
					Method m = menu.getClass().getDeclaredMethod(
							"setOptionalIconsVisible", Boolean.TYPE);
					m.setAccessible(true);
					m.invoke(menu, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return super.onMenuOpened(featureId, menu);
	}

	/**
	 * Order matters: the action bar first, then views and receivers, then the animations. onTouch
	 * needs the animations loaded before any tile can be pressed.
	 */
	private void setupRootLayout() {
		setupActionBar();
		setupView();
		initAnim();
	}
	
	private void initAnim(){
		animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_anim);
		animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_anim2);
	}

	private TextView tv_username;
 

	/**
	 * Shows the member name cut to five characters plus "..". For example "Alexander" (9
	 * characters) becomes "Alexa..", while "Anna" is shown unchanged. Both the left and the right
	 * action-bar buttons are routed through onClick.
	 */
	private void setupActionBar() {
		String userName;

		if (userInfo.userName.length() > 5) {
			userName = userInfo.userName.substring(0, 5) + "..";
		} else {
			userName = userInfo.userName;
		}

		
		if (!isGene) {			
			tv_username = (TextView) findViewById(R.id.tv_username);
			tv_username.setText(userName);
		}else{
			getActivityHelper().setHomeBarTitle(userName);
		}

		getActivityHelper().setupActionRightButton("", this);

		rightMenuButton = (Button) findViewById(R.id.actionbar_right_btn);
		rightMenuButton.setOnClickListener(this);
		findViewById(R.id.actionbar_left_btn).setOnClickListener(this);
	}

	/**
	 * Refreshes the badge and the member name on every resume. The tile grids are rebuilt only
	 * when isMeasurement was raised by a member switch, logout, exit or a type-9 push. The flag is
	 * cleared first, so a later resume does not rebuild again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		HEApplication app = HEApplication.getInstance();
		// The badge total is unread messages plus unread red bags for the current member. For
		// example "3" messages and 2 red bags give "5", and a total of "0" hides the badge.
		// queryMessageAsNoReadCount must return a numeric string for parseInt.
		String count = MessageTable.getInstance().queryMessageAsNoReadCount(
				app.getLoginUserInfoPid());

		//统计红包新消息条数
		String userId = HEApplication.getInstance().getLoginRegistUserInfo().getId();
		List<HLRedbag> datalist11 = LocalRedbagTable.getInstance().unReadLocalRedbags(userId);
		int redCount=datalist11.size();
		count=redCount+Integer.parseInt(count)+"";
		
		
		messageCountTextView = (TextView) findViewById(R.id.message_num);
		messageCountTextView.setText(count);
		if (count.equals("0")) {
			messageLayout.setVisibility(View.GONE);
		} else {
			messageLayout.setVisibility(View.VISIBLE);
		}

		// Read again because onItemClick or another screen may have changed the selected member
		// since the last resume.
		userInfo = HEApplication.getInstance().getLoginRegistUserInfo();
		
		if(!isGene) {
			String userName;
			if (userInfo.userName.length() > 5) {
				userName = userInfo.userName.substring(0, 5) + "..";
			} else {
				userName = userInfo.userName;
			}
			tv_username.setText(userName);
		}
		if (HEApplication.getInstance().isMeasurement) {
			HEApplication.getInstance().isMeasurement = false;

			// The tile selection is stored per card and member under
			// serviceNo_userSeq_measurement, e.g. "1234_2_measurement", as a comma-separated list
			// of tile ids.
			String measure_key = getServiceNo(this) + "_" + HEApplication.getInstance().getLoginRegistUserInfo().userSeq + "_" + "measurement";
			LogUtils.e("measure_key: "+measure_key);
			String value = getSharedPreferences("config", MODE_PRIVATE).getString(measure_key, "");


			List<Integer> monitorList = new ArrayList<Integer>();
			List<Integer> checkList = new ArrayList<Integer>();
			List<Integer> hudongList = new ArrayList<Integer>();
			boolean 	isHudong2 = false;
			// Sorts ids by range: below 5 and exactly 18 go to monitoring, 5 to 11 go to check, 12
			// turns on the emergency-call page, and anything else goes to interaction. For
			// "1,3,6,12,13" this gives monitorList [1,3], checkList [6], isHudong2 true and
			// hudongList [13]. Every entry must parse as an integer, or parseInt throws.
			if (StringHelper.isText(value)) {
				String[] arrayChecked = value.split(",");
				for (int i = 0, countChecked = arrayChecked.length; i < countChecked; i++) {
					if (Integer.parseInt(arrayChecked[i]) < 5) {
						monitorList.add(Integer.parseInt(arrayChecked[i]));
					} else if (Integer.parseInt(arrayChecked[i]) == 18) {
						monitorList.add(18);
					} else if (Integer.parseInt(arrayChecked[i]) < 12) {
						checkList.add(Integer.parseInt(arrayChecked[i]));
					} else if(Integer.parseInt(arrayChecked[i]) == 12) {
						isHudong2 = true;
					} else {
						hudongList.add(Integer.parseInt(arrayChecked[i]));
					}

					// Ids 13 and 17 also load the lists that badge those interaction tiles. When
					// they are not selected, the lists keep their earlier value, or stay null.
					if (Integer.parseInt(arrayChecked[i]) == 13 ) {
						datalistchat = MessageTable.getInstance().readHMessageMessageReadNoList(app.getLoginUserInfoPid(),4);
					}
					if (Integer.parseInt(arrayChecked[i]) == 17 ) {
						datalistRedbag = LocalRedbagTable.getInstance().unReadLocalRedbags(HEApplication.getInstance().getLoginRegistUserInfo().getId());
					}
				}
			}
			
			// view8 is appended at index 1 only when tile 12 is selected and removed when it is
			// not, so viewList4 always holds one or two pages.
			if (isHudong2) {
				if ( viewList4.size() ==1 ) {
					viewList4.add(view8);
				}
			} else {
				if ( viewList4.size() ==2 ) {
					viewList4.remove(1);
				}
			}
			mViewPager4.setViews(viewList4);
			
			List<Integer> dataNumList2 = new ArrayList<Integer>();
			
			
			// Unread counts per monitoring type. The switch below adds one count per monitoring id
			// in selection order: 1, 2 and 3 take the ECG, blood pressure and oxygen lists, and 4
			// and 5 get 0.
			datalist7 = MessageTable.getInstance().readHMessageMessageReadNoList(app.getLoginUserInfoPid(),9,GlobalConstant.ELEC_HEART);
			datalist8 = MessageTable.getInstance().readHMessageMessageReadNoList(app.getLoginUserInfoPid(),9,GlobalConstant.BLOOD_PRESS);
			datalist9 = MessageTable.getInstance().readHMessageMessageReadNoList(app.getLoginUserInfoPid(),9,GlobalConstant.BLOOD_OXYGEN);
			for (int i = 0; i < monitorList.size(); i++) {
				switch (monitorList.get(i)) {
				case 1:
					dataNumList2.add(datalist7.size());
					break;
				case 2:
					dataNumList2.add(datalist8.size());
					break;
				case 3:
					dataNumList2.add(datalist9.size());
					break;
				case 4:
					dataNumList2.add(0);
					break;
				case 5:
					dataNumList2.add(0);
					break;

				}
			}
			// Pages per grid: 1–3 tiles fit on one page, and 4 or more use two. For example 5
			// monitoring tiles give two pages, and no tiles give an empty list.
			int monitorCount = monitorList.size();
			List<View> viewList2 = new ArrayList<View>();
			if (monitorCount > 0 && monitorCount <= 3 ) {
				viewList2.add(View.inflate(getApplicationContext(), R.layout.view_viewpager, null)) ;
			} else if (monitorCount > 3 ) {
				viewList2.add(View.inflate(getApplicationContext(), R.layout.view_viewpager, null)) ;
				viewList2.add(View.inflate(getApplicationContext(), R.layout.view_viewpager, null)) ;
			} 
			mViewPager1.setViews2(viewList2,monitorList,dataNumList2);
			
			List<View> viewList = new ArrayList<View>();
			// In the switch below, id 9 takes datalist5 (lipid) and id 10 takes datalist4 (BMI).
			// The ids follow tile order, not the list numbering.
			datalist1 = MessageTable.getInstance().readHMessageMessageReadNoList(app.getLoginUserInfoPid(),9,GlobalConstant.BLOOD_SUGAR);
			datalist2 = MessageTable.getInstance().readHMessageMessageReadNoList(app.getLoginUserInfoPid(),9,GlobalConstant.CHOLESTROL);
			datalist3 = MessageTable.getInstance().readHMessageMessageReadNoList(app.getLoginUserInfoPid(),9,GlobalConstant.URIC_ACID);
			datalist4 = MessageTable.getInstance().readHMessageMessageReadNoList(app.getLoginUserInfoPid(),9,GlobalConstant.BMI_TYPE);
			datalist5 = MessageTable.getInstance().readHMessageMessageReadNoList(app.getLoginUserInfoPid(),9,GlobalConstant.BLOOD_LIPID);
			datalist6 = MessageTable.getInstance().readHMessageMessageReadNoList(app.getLoginUserInfoPid(),9,GlobalConstant.WHR);
			
			List<Integer> dataNumList = new ArrayList<Integer>();
			for (int i = 0; i < checkList.size(); i++) {
				switch (checkList.get(i)) {
				case 6:
					dataNumList.add(datalist1.size());
					break;
				case 7:
					dataNumList.add(datalist2.size());
					break;
				case 8:
					dataNumList.add(datalist3.size());
					break;
				case 9:
					dataNumList.add(datalist5.size());
					break;
				case 10:
					dataNumList.add(datalist4.size());
					break;
				case 11:
					dataNumList.add(datalist6.size());
					break;

				}
			}
			
			int checkCount = checkList.size();
			if (checkCount > 0 && checkCount <= 3 ) {
				viewList.add(View.inflate(getApplicationContext(), R.layout.view_viewpager, null)) ;
			} else if (checkCount > 3 ) {
				viewList.add(View.inflate(getApplicationContext(), R.layout.view_viewpager, null)) ;
				viewList.add(View.inflate(getApplicationContext(), R.layout.view_viewpager, null)) ;
			} 
			mViewPager2.setViews2(viewList,checkList,dataNumList);
			
			// view6 is always the first interaction page, and extra pages follow by the same 1–3 /
			// 4+ rule.
			viewList3.clear() ;
			viewList3.add(view6) ;
			int hudongCount = hudongList.size();
			if (hudongCount > 0 && hudongCount <= 3 ) {
				viewList3.add(View.inflate(getApplicationContext(), R.layout.view_viewpager, null)) ;
			} else if (hudongCount > 3 ) {
				viewList3.add(View.inflate(getApplicationContext(), R.layout.view_viewpager, null)) ;
				viewList3.add(View.inflate(getApplicationContext(), R.layout.view_viewpager, null)) ;
			} 
			
			
			mViewPager3.setViews3(viewList3, hudongList, datalistchat == null ? 0 : datalistchat.size() , datalistRedbag == null ? 0 : datalistRedbag.size());
		}
	}

	/**
	 * Registers both receivers on the application context, so they are not released with this
	 * activity's window. They must be unregistered explicitly in onDestroy, onBackPressed,
	 * cancelApp or exit, and the null checks in those paths prevent a second unregister.
	 */
	private void setupView() {

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("commentHomeActivity");
		br = new CommentHistoryReceiver();
		getApplicationContext().registerReceiver(br, intentFilter);
		
		IntentFilter intentFilter2 = new IntentFilter();
		// Push SDK actions limited to the app package category. MessageReceiver handles
		// registration, custom messages, notifications and notification taps.
		intentFilter2.addAction("cn.jpush.android.intent.REGISTRATION");
		intentFilter2.addAction("cn.jpush.android.intent.UNREGISTRATION");
		intentFilter2.addAction("cn.jpush.android.intent.MESSAGE_RECEIVED");// 接收自定义消息后的响应动作
		intentFilter2.addAction("cn.jpush.android.intent.NOTIFICATION_RECEIVED");// 接收到推送后的响应动作
		intentFilter2.addAction("cn.jpush.android.intent.NOTIFICATION_OPENED");// 点击通知栏动作
		intentFilter2.addAction("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK");// 点击富媒体动作
		intentFilter2.addCategory("com.branemex.health.e100");
		br2 = new MessageReceiver();
		getApplicationContext().registerReceiver(br2, intentFilter2);

		
		// Sets the "sound" preference to "1" on first use, when it is missing or empty.
		String soundIs = getSharedPreferences("config", MODE_PRIVATE).getString("sound", "");
		if(!StringHelper.isText(soundIs))
			getSharedPreferences("config", MODE_PRIVATE).edit().putString("sound", "1").commit();
		HEApplication app = HEApplication.getInstance();
		String count = MessageTable.getInstance().queryMessageAsNoReadCount(app.getLoginUserInfoPid());
		
		getActivityHelper().setActionMessageTitle(count);
		

		titleHomeLayout = (RelativeLayout) findViewById(R.id.HomeTitleRelativelayout);
		messageLayout = (RelativeLayout) findViewById(R.id.message_num_bg);
		// Fetches pushes missed while offline. The results are written to MessageTable and then
		// shown through onResume.
		requestFailMessage("");
		
		if(isGene){
			findViewById(R.id.linelayoutSetting).setOnClickListener(this);
			findViewById(R.id.linearlayoutBlooder).setOnClickListener(this);
			findViewById(R.id.linearlayoutbloodpress).setOnClickListener(this);
			findViewById(R.id.linelayoutProductIntroduction).setOnClickListener(this);
			findViewById(R.id.linearlayoutBloodoxygen).setOnClickListener(this);
			findViewById(R.id.linearlayoutelectrocardiogramFragment).setOnClickListener(this);
			findViewById(R.id.linearlayoutChol).setOnClickListener(this);
			findViewById(R.id.linearlayoutUric).setOnClickListener(this);
			findViewById(R.id.linearlayoutDiet).setOnClickListener(this);
			findViewById(R.id.linearlayoutWeight).setOnClickListener(this);
			findViewById(R.id.linelayoutSports).setOnClickListener(this);
			findViewById(R.id.linearlayoutLeavewords).setOnClickListener(this);
			findViewById(R.id.linearlayoutKnowledge).setOnClickListener(this);
			findViewById(R.id.linearlayoutHistory).setOnClickListener(this);
			findViewById(R.id.linearlayoutGene).setOnClickListener(this);

			// History sync runs only if a network is available when the view is set up.
			if (HttpHelper.isNetWorkAvailable(this)) {
				getHistoryData("0");
			}
		} else {	

			LinearLayout ll_choose_user = (LinearLayout) findViewById(R.id.ll_choose_user);
			ll_choose_user.setOnClickListener(this);

			if (HttpHelper.isNetWorkAvailable(this)) {
				getHistoryData("0");
			} 
			mViewPager1 = (MyViewPager) findViewById(R.id.myviewpager1);
			mViewPager2 = (MyViewPager) findViewById(R.id.myviewpager2);
			mViewPager3 = (MyViewPager) findViewById(R.id.myviewpager3);
			// Builds the fixed interaction page view6 and the service pages view7 and view8. Every
			// tile gets this activity as its touch listener (for the animation) and its click
			// listener (for navigation).
			viewList3 = new ArrayList<View>();
			view6 = View.inflate(getApplicationContext(), R.layout.item_jiankanghudong2, null);
			ImageButton iv3_1 = (ImageButton) view6.findViewById(R.id.yiliaodangan) ;
			ImageButton iv3_5 = (ImageButton) view6.findViewById(R.id.jifenduihuan);
			ImageButton iv3_6 = (ImageButton) view6.findViewById(R.id.ib_health_report);
			iv3_1.setOnTouchListener(this);iv3_5.setOnTouchListener(this);iv3_6.setOnTouchListener(this);
			iv3_1.setOnClickListener(this);iv3_5.setOnClickListener(this);iv3_6.setOnClickListener(this);

			mViewPager4 = (MyViewPager) findViewById(R.id.myviewpager4);
			viewList4 = new ArrayList<View>();
			View view7 = View.inflate(getApplicationContext(), R.layout.item_jiankanghudong3, null);
			view8 = View.inflate(getApplicationContext(), R.layout.item_jiankanghudong4, null);
			ImageButton iv4_1 = (ImageButton) view7.findViewById(R.id.gerenzhongxin) ;
			ImageButton iv4_2 = (ImageButton) view7.findViewById(R.id.kehufuwu);
			ImageButton iv4_3 = (ImageButton) view7.findViewById(R.id.bangzhu);
			ImageButton iv4_4 = (ImageButton) view8.findViewById(R.id.jinjihujiao);


			iv4_1.setOnTouchListener(this);iv4_2.setOnTouchListener(this);iv4_3.setOnTouchListener(this);iv4_4.setOnTouchListener(this);
			iv4_1.setOnClickListener(this);iv4_2.setOnClickListener(this);iv4_3.setOnClickListener(this);iv4_4.setOnClickListener(this);

			viewList4.add(view7);
			
			// Listens for call-state changes that drive the emergency call chain. onDestroy stops
			// listening with LISTEN_NONE.
			TelephonyManager mTelephonyMgr;  
	        mTelephonyMgr = (TelephonyManager)   this.getSystemService(Context.TELEPHONY_SERVICE);  
	        teleListener = new TeleListener();
	        mTelephonyMgr.listen(teleListener, PhoneStateListener.LISTEN_CALL_STATE);  

		}
	}

	/**
	 * Undoes setupView's registrations. br and br2 may already be null if a logout or exit path
	 * unregistered them.
	 */
	@Override
	protected void onDestroy() {
		if (br != null) {
			getApplicationContext().unregisterReceiver(br);
			br = null;
		}
		if (br2 != null) {
			getApplicationContext().unregisterReceiver(br2);
			br2 = null;
		}
		if (teleListener != null) {
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(teleListener, PhoneStateListener.LISTEN_NONE);
			teleListener = null;
		}
		super.onDestroy();
	}

	/**
	 * Card-level values (service number, member seq, member name) share the "userInfo" file.
	 * commit() writes synchronously, so a getter called afterwards sees the new value.
	 */
	public static void setServiceNo(Context context, String serviceNo) {
		sharedPreferences = context.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("serviceNo", serviceNo).commit();
	}
	
	public static String getServiceNo(Context context) {
		sharedPreferences = context.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		return sharedPreferences.getString("serviceNo", "");
	}

	/**
	 * Login name and password each live in their own file, "loginName" and "loginPwd", under
	 * "username" and "password". The getters return "" when nothing is stored.
	 */
	public static void setLoginName(Context context, String loginName) {
		sharedPreferences = context.getSharedPreferences("loginName",
				Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("username", loginName).commit();
	}
	
	public static String getLoginName(Context context) {
		sharedPreferences = context.getSharedPreferences("loginName",
				Context.MODE_PRIVATE);
		return sharedPreferences.getString("username", "");
	}
	
	public static void setLoginPwd(Context context, String loginName) {
		sharedPreferences = context.getSharedPreferences("loginPwd",
				Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("password", loginName).commit();
	}
	
	public static String getLoginPwd(Context context) {
		sharedPreferences = context.getSharedPreferences("loginPwd",
				Context.MODE_PRIVATE);
		return sharedPreferences.getString("password", "");
	}

	public static void setUserSeq(Context context, int userSeq) {
		sharedPreferences = context.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		sharedPreferences.edit().putInt("userSeq", userSeq).commit();
	}
	
	public static void setUserName(Context context, String username) {
		sharedPreferences = context.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("username", username).commit();
	}
	
	public static String getUserName(Context context) {
		sharedPreferences = context.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		return sharedPreferences.getString("username", "");
	}

	/**
	 * Returns 0 when no seq has been stored yet.
	 */
	public static int getUserSeq(Context context) {
		sharedPreferences = context.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		return sharedPreferences.getInt("userSeq", 0);
	}


	/**
	 * Set by the first back press and cleared 2000 ms later; a second press while it is set quits
	 * the app.
	 */
	private boolean isExit;
	/**
	 * Handles no messages. It exists only to post the delayed reset of isExit on the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	/**
	 * Two presses within 2000 ms quit the app. The first press sets isExit and shows a toast, and
	 * a delayed task clears the flag. A second press in that window stops push, unregisters the
	 * receivers, finishes every tracked activity, clears notifications and kills the process.
	 * super.onBackPressed is never called.
	 */
	@Override
	public void onBackPressed() {
		if (isExit) {
			JPushInterface.stopPush(this);
			if (br != null) {
				getApplicationContext().unregisterReceiver(br);
				br = null;
			}
			if (br2 != null) {
				getApplicationContext().unregisterReceiver(br2);
				br2 = null;
			}
			for (Activity ac : HEApplication.getInstance().getActivities()) 
				ac.finish();
			
			NotificationManager notiManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			notiManager.cancelAll();
			
			android.os.Process.killProcess(android.os.Process.myPid()); 
		}else {
			isExit = true;
			Utils.Toast(getApplicationContext(), "再按一次退出应用");

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		}
	}
	
	/**
	 * Adds the fragment over R.id.container and records the transaction on the back stack under
	 * "HomeActivity".
	 */
	public void addFragmentOfBlooderOxygen() {
		FmBloodOxygenFragment fmBloodgerFragment = new FmBloodOxygenFragment();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.addToBackStack("HomeActivity");
		fragmentTransaction.add(R.id.container, fmBloodgerFragment).commit();
	}

	public void addFragmentOfElectrocardiogram() {
	}
	public void addFragmentOfHistory() {
		FmCharDataFragment mFmHistoryFragment = new FmCharDataFragment();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.addToBackStack("HomeActivity");
		fragmentTransaction.add(R.id.container, mFmHistoryFragment).commit();
	}


	
	/**
	 * Reads the remote config value "isPassDute". When it is "0", shows a warning that cannot be
	 * dismissed by touching outside, with the configured message. Both the button and any cancel
	 * path finish this activity.
	 */
	private void verifyUser() {
		String isOn = MobclickAgent.getConfigParams(this, "isPassDute");
		String message = MobclickAgent.getConfigParams(this, "message");
		if (isOn.equals("0")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setTitle("警告");
			builder.setMessage(message);
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0,int arg1) {
					finish();
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			builder.show();
		}
	}
	
	
	/**
	 * Inflates the member list and creates the dialog without showing it. It must run before
	 * loadData, which shows the dialog and fills lstView.
	 */
	private void userViewDisplay() {
		view = LayoutInflater
				.from(HomeActivity.this)
				.inflate(R.layout.fm_users_fragmentmenu2,
						(ViewGroup) findViewById(R.id.layout_users_dialog));
		dialog = new AlertDialog.Builder(HomeActivity.this).create();

		lstView = (ListView) view.findViewById(R.id.listViewMenu);
		lstView.setOnItemClickListener(HomeActivity.this);	
	}
	
	/**
	 * Shows the dialog first, so its window exists, then sizes it to 90% of the display width
	 * (1080 px gives 972) with wrap-content height. Clearing FLAG_ALT_FOCUSABLE_IM allows the soft
	 * keyboard to appear for the window. The inflated view is set as content last.
	 */
	private void userViewDialog() {
		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		params.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.9);
		params.height = LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setContentView(view);
	}
	
	/**
	 * Puts the member name in the action-bar title, using the same five-character rule as
	 * setupActionBar.
	 */
	private void setTile() {
		String userName;

		if (userInfo != null && userInfo.userName.length() > 5) {
			userName = userInfo.userName.substring(0, 5) + "..";
		} else {
			userName = userInfo.userName;
		}
		if (userName != null) {
			getActivityHelper().setHomeBarTitle(userName);
		}
	}
	
	/**
	 * Switches member. The chosen row becomes the application's member and is saved again as JSON,
	 * as the seq and under user_key. The points balance and unread badge are then refreshed, and
	 * isMeasurement forces a tile rebuild.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position,
			long id) {
		RegistUserInfo selct = dataList.get(position);
		HEApplication.getInstance().setLoginRegistUserInfo(selct);
		userInfo = selct;
		Gson gson = new Gson();
		String strRegisteruserinfo = gson.toJson(userInfo);
		sp.edit().putString("registeruserinfo", strRegisteruserinfo).commit();
		
		if(!isGene) {
			String userName;

			if (userInfo.userName.length() > 5) {
				userName = userInfo.userName.substring(0, 5) + "..";
			} else {
				userName = userInfo.userName;
			}
			tv_username.setText(userName);
		} 
		setUserSeq(getApplicationContext(), userInfo.getUserSeq());

		dialog.cancel();
		sp.edit().putString(user_key, userInfo.userServiceNo + "&" + userInfo.userSeq).commit();
		getPerIntegral();
		HEApplication app = HEApplication.getInstance();
		String count = MessageTable.getInstance().queryMessageAsNoReadCount(
				app.getLoginUserInfoPid());
		messageCountTextView = (TextView) findViewById(R.id.message_num);
		messageCountTextView.setText(count);
		if (count.equals("0")) {
			messageLayout.setVisibility(View.GONE);
		} else {
			messageLayout.setVisibility(View.VISIBLE);
		}
		
		HEApplication.getInstance().isMeasurement = true;
		// On this member's first visit (the flag defaults to true when absent),
		// Measurement2Activity opens to choose tiles. Otherwise onResume is called directly to
		// rebuild the grids for the new member.
		String key = getServiceNo(this) + "_" + userInfo.userSeq + "_" + "isFirstMeasurement";
		boolean isFirst = getSharedPreferences("config", MODE_PRIVATE).getBoolean(key, true);
		if (isFirst) {
			Intent intent = new Intent(HomeActivity.this,Measurement2Activity.class);
			intent.putExtra("serviceNo", getServiceNo(this));
			intent.putExtra("userSeq", selct.getUserSeq()+"");
			intent.putExtra("isFirstMeasurement" ,true);
			startActivity(intent);
		} else {
			HEApplication.getInstance().isMeasurement = true;
			onResume();
		}

		// Fetches missed pushes again, now keyed by the new member's seq.
		requestFailMessage("");
		
	}

	/**
	 * When offline, the login packet is rebuilt from JSON stored locally for this service number.
	 * If no local record exists, a toast is shown and the method returns without filling the list.
	 */
	private void loadData() {
		HEApplication app = HEApplication.getInstance();
		if (!NetworkHelper.isNetworkAvailable(getApplicationContext())) {
			if (!LocalUserLoginInfoTable.getInstance().searchServiceNo(
					getServiceNo(this))) {
				Toast.makeText(this, "本地没有该卡号信息，请联网", Toast.LENGTH_SHORT)
				.show();
				return;
			} else {
				List<LocalUserLoginInfo> localUserInfos = new ArrayList<LocalUserLoginInfo>();
				localUserInfos = LocalUserLoginInfoTable.getInstance()
						.readLocalUserInfoServiceNo(getServiceNo(this));
				LocalUserLoginInfo hro;
				hro = new LocalUserLoginInfo();
				// Each local row overwrites the packet, so the last row for this service number
				// wins.
				for (int i = 0; i < localUserInfos.size(); i++) {
					hro.setLocalUserName(localUserInfos.get(i)
							.getLocalUserName());
					hro.setLocalUserPassword(localUserInfos.get(i)
							.getLocalUserPassword());
					hro.setLocalArg(localUserInfos.get(i).getLocalArg());

					LoginPacket packet = JSON.parseObject(hro.getLocalArg(),
							LoginPacket.class);

					HEApplication.getInstance().setLoginPacket(packet);
				}
			}
		}
		// Without a login packet there is no member list, so the home screen closes.
		if (app.getLoginPacket() == null) {
			finish();

		} else {
			List<RegistUserInfo> tmp = app.getLoginPacket().getRegistUserInfos();
			
			dataList.clear();
			// More than one member shows the picker. With one, Utils.showOnlyOneUser is called
			// instead, but the lists are still rebuilt. In both branches only members with status
			// "1" are listed.
			if (tmp != null && tmp.size() > 1) {
				userViewDialog();
				for (RegistUserInfo registUserInfo : tmp) {
					if (registUserInfo != null
							&& registUserInfo.status.equals("1")) {
						dataList.add(registUserInfo);
					}
				}
				
				// 服务器获取的用户列表显示在Listview中
				userListInf.clear();
				adapter = new FamilyMemberAdapter(this, dataList);
				lstView.setAdapter(adapter);
				userListName.clear();
				userListPhone.clear();
				userSeqList.clear();
				userListServiceNo.clear();
				// Refills the static per-member lists in dataList order, so positions line up with
				// the adapter rows.
				for (Iterator<RegistUserInfo> iterator = dataList.iterator(); iterator
						.hasNext();) {
					RegistUserInfo registUserInfo = iterator
							.next();
					UsersModel um = new UsersModel();
	
					um.userSeq = registUserInfo.userSeq;
	
					um.userName = registUserInfo.userName;
	
					um.serviceNo = registUserInfo.userServiceNo;
	
					um.mobiePhone = registUserInfo.mobiePhone;
	
					map.put("userName", um.userName);
					map.put("userPhone", um.userSeq);
					
					data.add(map);
					userListInf.add(um);
					userListName.add(um.userName);
					userListPhone.add(um.mobiePhone);
					userSeqList.add(um.userSeq);
					userListServiceNo.add(um.serviceNo);
				}
			
			} else {
				Utils.showOnlyOneUser(this);
				for (RegistUserInfo registUserInfo : tmp) {
					if (registUserInfo != null
							&& registUserInfo.status.equals("1")) {
						dataList.add(registUserInfo);
					}
				}
				// 服务器获取的用户列表显示在Listview中
				userListInf.clear();
				adapter = new FamilyMemberAdapter(this, dataList);
				lstView.setAdapter(adapter);
				userListName.clear();
				userListPhone.clear();
				userSeqList.clear();
				userListServiceNo.clear();
				for (Iterator<RegistUserInfo> iterator = dataList.iterator(); iterator
						.hasNext();) {
					RegistUserInfo registUserInfo = iterator
							.next();
					UsersModel um = new UsersModel();

					um.userSeq = registUserInfo.userSeq;

					um.userName = registUserInfo.userName;

					um.serviceNo = registUserInfo.userServiceNo;

					um.mobiePhone = registUserInfo.mobiePhone;

					map.put("userName", um.userName);
					map.put("userPhone", um.userSeq);
					
					data.add(map);
					userListInf.add(um);
					userListName.add(um.userName);
					userListPhone.add(um.mobiePhone);
					userSeqList.add(um.userSeq);
					userListServiceNo.add(um.serviceNo);
				}
			}
			Utils.setListViewHeightBasedOnChildren(lstView);
		}

	}

	

	/**
	 * Most tiles only choose an Intent, which is started once after the switch. Cases that act
	 * directly (member switch, menu, customer service) leave mIm null. Several older tiles first
	 * copy the member seq into preferences, so getUserSeq matches the current member before the
	 * screen opens.
	 */
	@Override
	public void onClick(View v) {
		Intent mIm = null;
		switch (v.getId()) {
		// get user data start
		case R.id.actionbar_left_btn:
		case R.id.ll_choose_user:
			userViewDisplay();
			loadData();
			break;
			// get user data end

		// action bar start
		case R.id.actionbar_right_btn:
			showMenu();
			break;
		// action bar end

		case R.id.xuetang:
			mIm = new Intent(this, GlucUaCholActivity2.class);
			break;
		case R.id.dangucun:
			mIm = new Intent(this, CholActivity2.class);
			break;
		case R.id.niaosuan:
			mIm = new Intent(this, UaActivity2.class);
			break;
		case R.id.xuezhi:
			mIm = new Intent(this, BloodLipidActivity2.class);
			break;
			
		case R.id.bmi:
			mIm = new Intent(this, BMIActivity.class);
			break;
			
		case R.id.linearlayoutelectrocardiogramFragment:
			
			userInfo = HEApplication.getInstance().getLoginRegistUserInfo();
			setUserSeq(getApplicationContext(), userInfo.userSeq);
			
			// The "new_old_state" preference chooses between the two ECG entry screens.
			if(HEApplication.getInstance().sharedpNewOld.getBoolean("new_old_state", false)) {
				mIm = new Intent(this, TestMenuActivity.class);
			} else {
				mIm = new Intent(this, HeartElecActivity.class);
			}
			
			break;
		case R.id.linearlayoutbloodpress:
			userInfo = HEApplication.getInstance().getLoginRegistUserInfo();
			setUserSeq(getApplicationContext(), userInfo.userSeq);
			mIm = new Intent(this, BloodPressActivity.class);
			break;
		case R.id.linearlayoutBlooder:
			userInfo = HEApplication.getInstance().getLoginRegistUserInfo();
			setUserSeq(getApplicationContext(), userInfo.userSeq);
			mIm = new Intent(this, GlucUaCholActivity.class);
			break;
		case R.id.linearlayoutBloodoxygen:
			userInfo = HEApplication.getInstance().getLoginRegistUserInfo();
			setUserSeq(getApplicationContext(), userInfo.userSeq);
			mIm = new Intent(this, BloodOxygenActivity.class);

			break;
		case R.id.linearlayoutFreedBack:
			mIm = new Intent(this, ReportActivity_r2.class);

			break;

		case R.id.linearlayoutHistory:
			
			// LoginActivity.B100_enjoy_status chooses which history screen opens.
			if(LoginActivity.B100_enjoy_status) {
				mIm = new Intent(this, HeartHistoryRecord.class);
			} else {
			mIm = new Intent(this, HistoryRecordActivity_r2.class);
			}
			break;
		case R.id.linelayoutSetting:
			mIm = new Intent(this, SettingActivity.class);
			break;
		case R.id.zaixianzhuanjia:
			mIm = new Intent(this, OnlineExpertMainActivity.class);
			mIm.putExtra("onlinequery", true);
			break;
		case R.id.jiankanghudong:
			mIm = new Intent(this, HealthContactActivity.class);
			break;
		case R.id.fujinyiliao:
			mIm = new Intent(this, NearbyHospitalActivity.class);
			break;
			
		case R.id.jifenduihuan:
			mIm = new Intent(this, IntegralExchangeActivity.class);
			break;
			
		case R.id.ib_health_report://健康报告入口
			mIm = new Intent(this, ReportGuideActivity.class);
			break;
			
		case R.id.jiatingyisheng:
			mIm = new Intent(this, MedicalArchivesActivity.class);

			break;
			
			//医疗档案
		case R.id.yiliaodangan:
			mIm = new Intent(this, MedicalArchivesActivity.class);
			
			break;
			
		case R.id.gerenzhongxin:
			mIm = new Intent(this, X100PersonalInfoActivity.class);
			
			break;
			
		// Customer service. luoSosNew is reset to null so TeleListener does not continue an
		// emergency chain. The hotline is then requested, and CallBack dials it, falling back to a
		// cached number.
		case R.id.kehufuwu:
			
			luoSosNew = null;
			
			keyCustomerNumber = "customerNumber_"+getServiceNo(this);

			getSharedPreferences("config", MODE_PRIVATE).getString(keyCustomerNumber, "");
			requestCommit();
			
			break;
			
		case R.id.bangzhu:
			mIm = new Intent(this, HelpUserActivity.class);
			
			break;
		// Emergency call. With no stored contacts, SosSettingActivity2 opens to set them up.
		// Otherwise entries whose name equals the literal "电话号码" are dropped, the first remaining
		// entry is dialled with ACTION_CALL, and IS_CALL starts the chain that TeleListener
		// continues. If every entry was dropped, the setup screen opens instead.
		case R.id.jinjihujiao:
			
			List<SosSettingNumber> luoSos=null;
			luoSos=new ArrayList<SosSettingNumber>();
			luoSosNew=new ArrayList<SosSettingNumber>();
			if (SosSettingTable2.getInstance().search(getServiceNo(this))) {
				luoSos=SosSettingTable2
						.getInstance().readSosSettingNum(getServiceNo(this));
	
				if (luoSos.size() <= 0) {// 本地没有存储条目
					mIm = new Intent(this, SosSettingActivity2.class);
				}else{//已经有存储条目
					Log.e("HomeActivity", "luoSosData="+luoSos.size()+luoSos.get(0).sosName);
					
						luoSosNew.clear();
						for (int i = 0; i < luoSos.size(); i++) {
							Log.e("Sos", "hro list size = "+luoSos.size()+luoSos.get(i).getSosName()+luoSos.get(i).getSosNumber());
							if (!luoSos.get(i).getSosName().equals("电话号码")) {
								
								luoSosNew.add(luoSos.get(i));
							}
						}
						if (luoSosNew.size() > 0) {
							Log.e("Sos", "luoSosNew = "+luoSosNew.get(0).getSosName()+luoSosNew.get(0).getSosNumber()+luoSosNew.get(0).getSospriority());
							mIm = new Intent();
							mIm.setAction(Intent.ACTION_CALL);
							mIm.setData(Uri.parse("tel:"
							+ luoSosNew.get(0).getSosName()));
							mIm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							
							IS_CALL = true;
							
						} else {
							mIm = new Intent(this, SosSettingActivity2.class);
						}
					
				}
				
			} else {//没有存储条目
				mIm = new Intent(this, SosSettingActivity2.class);
				
			}
			
			break;
			
		case R.id.xindian:
			mIm = new Intent(this, HeartElecActivity2.class);
			break;
			
		case R.id.xueya:
			mIm = new Intent(this, BloodPressActivity2.class);
			break;
		case R.id.xueyang:
			mIm = new Intent(this, X100BloodOxygenActivity.class);
			break;
			
		case R.id.shuimian:
			mIm = new Intent(this, X100SleepMonitorActivity.class);
			break;
		case R.id.iv_xinlvfenxi:
			mIm = new Intent(this, DisplayPointReportActivity.class);
			break;
			
		case R.id.whr:
			mIm = new Intent(this, WHRActivity.class);
			break;
			
		case R.id.wodeyongyao:
			mIm = new Intent(this, MyMedicationActivity.class);
			
			break;
			
		case R.id.redbag:
			mIm = new Intent(this, RedbagActivity.class);
			
			break;
			
		case R.id.switchuser:
			userViewDisplay();
			loadData();
			
			break;
			
		case R.id.linearlayoutGlucUaCholFragment:
			mIm = new Intent(this, GlucUaCholActivity.class);

			break;
		case R.id.connect_doctor:
			mIm = new Intent(this, ConnectToDoctorActivity2.class);
			break;
		case R.id.settingsLayout:
			mIm = new Intent(this, SystemSettingActivity.class);
			break;

		case R.id.linearlayoutChol:
			userInfo = HEApplication.getInstance().getLoginRegistUserInfo();
			setUserSeq(getApplicationContext(), userInfo.userSeq);
			mIm = new Intent(this, CholActivity.class);
			break;
		case R.id.linearlayoutUric:
			userInfo = HEApplication.getInstance().getLoginRegistUserInfo();
			setUserSeq(getApplicationContext(), userInfo.userSeq);
			

			mIm = new Intent(this, UaActivity.class);
			break;
		case R.id.linearlayoutmessage:
			mIm = new Intent(this, HelpUserActivity.class);
			break;
		case R.id.constitutionLayout:
			mIm = new Intent(this, PersonalConstitutionActivity.class);
			break;
			
		case R.id.MyUseDrugLayout:
			mIm = new Intent(this, MyUseMedicationActivity.class);
			break;
			
		case R.id.linearlayoutGene:
			mIm = new Intent(this, GeneActivity.class);
			break;
			
		case R.id.linelayoutProductIntroduction:
			mIm = new Intent(this, ProductIntroductionActivity.class);
			break;
			
		case R.id.linearlayoutDiet:
			mIm = new Intent(this, DietMonitorActivity.class);
			break;
			
		case R.id.linearlayoutWeight:
			mIm = new Intent(this, PersonalConstitutionActivity.class);
			break;
			
		case R.id.linelayoutSports:
			mIm = new Intent(this, SportsMonitorActivity.class);
			break;
			
		case R.id.linearlayoutLeavewords:
			mIm = new Intent(this, OnlineConsultationForGeneActivity.class);
			break;
		case R.id.linearlayoutKnowledge:
			mIm = new Intent(this, KnowledgeActivity.class);
			break;
		}
		if (mIm != null) {
			startActivity(mIm);
		}
	}

	/**
	 * Any "commentHomeActivity" broadcast runs onResume again to refresh the badge. The grids are
	 * rebuilt only if isMeasurement is set.
	 */
	class CommentHistoryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("commentHomeActivity")) {
				HomeActivity.this.onResume();
			}
		}
	}
	
	/**
	 * 1获取用户数据
	 */
	private void getHistoryData(String type) {
		
		// Starts from the time stored under key after the last successful sync, or from the fixed
		// default time on the first run. The same start time is sent for six data types, and
		// CallBackGet handles each answer separately.
		key = "userdata_" + getServiceNo(this);
		String startTime = getSharedPreferences("config", MODE_PRIVATE).getString(key, "");
		if (!StringHelper.isText(startTime)) {
	
			String time = "2014-08-01 23:59:59";
			requestGetData("0",time);
			requestGetData("1",time);
			requestGetData("2",time);
			requestGetData("3",time);
			requestGetData("8",time);
			requestGetData("9",time);
		} else {
			String time = startTime;
			requestGetData("0",time);
			requestGetData("1",time);
			requestGetData("2",time);
			requestGetData("3",time);
			requestGetData("8",time);
			requestGetData("9",time);
		}
	}
	
	/**
	 * Sends the service number, data type and start time as JSON in a GET_HISTORY_DATA request.
	 * The member seq is not sent, so CallBackGet stamps records with the seq stored in preferences
	 * when the response arrives.
	 */
	public void requestGetData(String dataType,String startTime) {
		GetDataModel model = new GetDataModel();
		String serviceNo = getServiceNo(this);
		model.setServiceNo(serviceNo);
		model.setDataType(dataType);
		model.setDate(startTime);

		Gson gson = new Gson();
		String string = gson.toJson(model, GetDataModel.class);
		Log.e("BPgetData", "String=" + string);
		BaseParam param = new BaseParam();
		param.putService("GET_HISTORY_DATA");
		param.putInfo(string);
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new CallBackGet());
	}
	
	 
	
	/**
	 * Parses the history batch. Failures change nothing, so the next sync starts from the previous
	 * time.
	 */
	private class CallBackGet extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String response) {
			super.onSuccess(response);
			GetDataParser parser = new GetDataParser();
			Log.i("BloodPress", "arg0=" + response);
			mDataGet = (List<GetDataParser.AppDataVO>) parser.parser(response);

			if (parser.status == BaseParser.SUCCESS_CODE) {

				// The current time is saved as the next start before the records are stored, so
				// even an empty successful batch moves the sync point forward. Any of the six
				// responses can write it.
				getSharedPreferences("config", MODE_PRIVATE).edit().putString(
						key,
						DateTimeFormatter.formatAsSqlDateTime(Long
								.parseLong(System.currentTimeMillis() + ""))).commit();

				if (mDataGet != null && mDataGet.size() > 0) {
					LocalAppDataVO msg = null;
					String serviceNo = getServiceNo(HomeActivity.this);
					int userSeq = getUserSeq(HomeActivity.this);
					for (int index = 0; index < mDataGet.size(); index++) {
						msg = new LocalAppDataVO();
						msg.setServiceNo(serviceNo);
						msg.setUserSeq(userSeq);
						msg.setId(mDataGet.get(index).id);
						msg.setDateType(mDataGet.get(index).dateType);
						msg.setIfException(mDataGet.get(index).ifException);
						msg.setHigh(mDataGet.get(index).high);
						msg.setLow(mDataGet.get(index).low);
						msg.setPulse(mDataGet.get(index).pulse);
						msg.setSpo2(mDataGet.get(index).spo2);
						msg.setPr(mDataGet.get(index).pr);
						msg.setSugar(mDataGet.get(index).sugar);

						msg.setInputPeriod(mDataGet.get(index).inputPeriod);
						msg.setHeartRate(mDataGet.get(index).heartRate);
						msg.setHeartData(mDataGet.get(index).heartData);
						msg.setDeviceType(mDataGet.get(index).deviceType);

						msg.setSendDateTime(mDataGet.get(index).sendDateTime);

						msg.setCholestero(mDataGet.get(index).cholestero);
						msg.setUric(mDataGet.get(index).uric);

						msg.setMeasurementTime(mDataGet.get(index).measurementTime);

						msg.setIfTranslation(mDataGet.get(index).ifTranslation);
						msg.setDiagnosis(mDataGet.get(index).diagnosis);
						// Deletes and then saves each record, so a record that already exists is
						// replaced rather than duplicated.
						LocalAppDataVOHistoryListTable.getInstance().delete(msg);
						LocalAppDataVOHistoryListTable.getInstance().save(msg);
					}
				}
			}
			
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
		}

	}
	
	/**
	 * Returns false so the touch still reaches the click listener. A press plays animation, and a
	 * release or cancel plays animation2.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	v.startAnimation(animation);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        	v.startAnimation(animation2);
            break;
		}
		return false;
	}
	
	
	/**
	 * Dials only while IS_CALL is set, so once TeleListener stops the chain, no further call is
	 * placed.
	 */
	void loopCall( String PHONENUMBER  ) {

		if (IS_CALL) {

			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + PHONENUMBER));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(intent);//去拨打电话
		}

	}
	
	
	/**
	 * Sets the device ringer to silent through AudioManager.
	 */
	private void endcall(Context context) {  
		AudioManager manager = (AudioManager) context  
				.getSystemService(Service.AUDIO_SERVICE);  
		manager.setRingerMode(AudioManager.RINGER_MODE_SILENT);  
	}  
	
	/**
	 * Builds a new popup on every call, with settings, logout, exit and message entries. Each
	 * handler closes the popup after acting.
	 */
	private void showMenu(){
		LayoutInflater mLayoutInflater=(LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);


		View menuView=mLayoutInflater.inflate(R.layout.activity_home_intro_menu, null, true);
		// Measured up front so getMeasuredWidth is available to position the popup before it is
		// shown.
		menuView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TextView setting=(TextView) menuView.findViewById(R.id.menuhomesetting);
		setting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent mIn = new Intent(HomeActivity.this, SystemSettingActivity.class);
				startActivity(mIn);
				menuHomePopupWindow.dismiss();
			}
		});
		TextView cancel=(TextView) menuView.findViewById(R.id.menuhomecancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				cancelApp();
				menuHomePopupWindow.dismiss();
			}
		});
		TextView exit=(TextView) menuView.findViewById(R.id.menuhomeexit);
		exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				exit();
				menuHomePopupWindow.dismiss();
			}
		});
		TextView message=(TextView) menuView.findViewById(R.id.menuhomemessage);
		message.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent mIn = new Intent(HomeActivity.this,
						MessageListClassifyActivity.class);
				startActivity(mIn);
				menuHomePopupWindow.dismiss();
			}
		});
		menuView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		menuHomePopupWindow=new PopupWindow(menuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		// A background drawable is needed for the PopupWindow to respond to outside touches on
		// older platform versions.
		ColorDrawable cd = new ColorDrawable(0x000000);
		menuHomePopupWindow.setBackgroundDrawable(cd);

		int[] location = new int[2];
		menuView.getLocationOnScreen(location);

		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		int titleBarHeight = getWindow().findViewById(
				android.R.id.content).getTop() - statusBarHeight;

		WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = mWindowManager.getDefaultDisplay().getWidth();// 屏幕宽度
		int screenHeight = mWindowManager.getDefaultDisplay().getHeight();// 屏幕高度

		Log.e("HomeActivity",
				"statusBarHeight****" + statusBarHeight + "\n"
						+ "titleBarHeight" + titleBarHeight + "\n"
						+ "screenWidth" + screenWidth + "\n" + "screenHeight"
						+ screenHeight + "\n"
						+ "menuView.getMeasuredWidth():" + menuView.getMeasuredWidth()
						+ "\n" + "titleLayout.getMeasuredWidth()):"
						+ titleHomeLayout.getMeasuredWidth());
		
		// Places the popup below the title bar, right-aligned with a 25 px margin. For example a
		// title width of 1080 and a menu width of 300 give x = 755, with y = title height + 48.
		menuHomePopupWindow.showAtLocation(titleHomeLayout, Gravity.NO_GRAVITY,titleHomeLayout.getMeasuredWidth()-menuView.getMeasuredWidth()-25, titleHomeLayout.getMeasuredHeight()+48);
		menuHomePopupWindow.setTouchable(true);
		menuHomePopupWindow.setFocusable(true);
		menuHomePopupWindow.setOutsideTouchable(true);

		// Outside touches close the popup and are consumed.
		menuHomePopupWindow.setTouchInterceptor(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					menuHomePopupWindow.dismiss();

					return true;
				}
				return false;
			}
		});
		HEApplication app = HEApplication.getInstance();
		String count = MessageTable.getInstance().queryMessageAsNoReadCount(app.getLoginUserInfoPid());
		messageMenuCountTextView = (TextView) menuView.findViewById(R.id.message_num_menudo);
		messageMenuLayout = (RelativeLayout) menuView.findViewById(R.id.message_num_bg_menu);
		
		messageMenuCountTextView.setText(count);
		// The menu badge counts unread messages only, without red bags. When the count is
		// non-zero, the header badge is hidden and the popup shows the count.
		if (count.equals("0")) {
			messageMenuLayout.setVisibility(View.GONE);
		} else {
			messageMenuLayout.setVisibility(View.VISIBLE);
			messageLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Logs out. Raises isMeasurement so the next home screen rebuilds its grids, stops push and
	 * unregisters both receivers. Then clears the application's login packet and member, opens
	 * LoginActivity with isCanel set, clears notifications and finishes.
	 */
	private void cancelApp() {
		HEApplication.getInstance().isMeasurement = true;
		JPushInterface.stopPush(HomeActivity.this);
		if (br != null) {
			getApplicationContext().unregisterReceiver(br);
			br = null;
		}
		if (br2 != null) {
			getApplicationContext().unregisterReceiver(br2);
			br2 = null;
		}
		HEApplication.getInstance().setLogin(false);
		HEApplication.getInstance().setLoginPacket(null);
		HEApplication.getInstance().setLoginRegistUserInfo(null);
		
		Intent mIm = new Intent(HomeActivity.this, LoginActivity.class);
		HEApplication.getInstance().isCanel = true;
		startActivity(mIm);
		
		NotificationManager notiManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		notiManager.cancelAll();
		finish();
	}
	
	/**
	 * Asks for confirmation. "是" performs the same shutdown as a double back press, and "否" only
	 * closes the dialog.
	 */
	private void exit() {
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("是否退出?")
				.setNegativeButton("否", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						HEApplication.getInstance().isMeasurement = true;
						JPushInterface.stopPush(HomeActivity.this);
						if (br != null) {
							getApplicationContext().unregisterReceiver(br);
							br = null;
						}
						if (br2 != null) {
							getApplicationContext().unregisterReceiver(br2);
							br2 = null;
						}
						NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						notiManager.cancelAll();
						for (Activity ac : HEApplication.getInstance().getActivities())
							ac.finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}).create();
		dialog.show();
	}
	
	/**
	 * Sends GET_SYSTEM with an empty SecretDateModel; both fields are null, which Gson leaves out
	 * of the JSON. CallBack dials the hotline found in the reply.
	 */
	private void requestCommit() {
		SecretDateModel model = new SecretDateModel();
		Gson gson = new Gson();
		String string = gson.toJson(model, SecretDateModel.class);
		BaseParam param = new BaseParam();
		param.putService("GET_SYSTEM");
		param.putInfo(string);
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param,
				new CallBack());
	}

	/**
	 * Request body for GET_SYSTEM. No field is set before it is serialized, so the request carries
	 * an empty object.
	 */
	private class SecretDateModel {
		private String userId;
		private String privacy;
		public String getUserId() {
			return userId;
		}
		public void setUserId(String userId) {
			this.userId = userId;
		}
		public String getPrivacy() {
			return privacy;
		}
		public void setPrivacy(String privacy) {
			this.privacy = privacy;
		}

		
	}
	/**
	 * On success, caches the new hotline under keyCustomerNumber and then dials it. A failed
	 * status or a network error falls back to the cached number, and with nothing cached a toast
	 * asks for a network connection.
	 */
	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String response) {
			super.onSuccess(response);
			CustomerServiceParser parser = new CustomerServiceParser();
			parser.parser(response);
			try {
				Log.e("XXX", URLDecoder.decode(response, "utf-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			if (parser.status == BaseParser.SUCCESS_CODE) {

				getSharedPreferences("config", MODE_PRIVATE).edit().putString(keyCustomerNumber, parser.hotline+"").commit();
				
				Intent mIm = new Intent();
				mIm.setAction(Intent.ACTION_CALL);
				mIm.setData(Uri.parse("tel:"
						+ getSharedPreferences("config", MODE_PRIVATE).getString(keyCustomerNumber, "")));
				startActivity(mIm);
				
			} else {
				if (!StringHelper.isText(getSharedPreferences("config", MODE_PRIVATE).getString(keyCustomerNumber, ""))) {
					Utils.Toast(HomeActivity.this, "第一次使用，请使用网络请求客户电话");
				} else {
					Intent mIm = new Intent();
					mIm.setAction(Intent.ACTION_CALL);
					mIm.setData(Uri.parse("tel:"
							+ getSharedPreferences("config", MODE_PRIVATE).getString(keyCustomerNumber, "")));
					startActivity(mIm);
				}
			}

		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			if (!StringHelper.isText(getSharedPreferences("config", MODE_PRIVATE).getString(keyCustomerNumber, ""))) {
				Utils.Toast(HomeActivity.this, "第一次使用，请使用网络请求客户电话");
			} else {
				Intent mIm = new Intent();
				mIm.setAction(Intent.ACTION_CALL);
				mIm.setData(Uri.parse("tel:"
						+ getSharedPreferences("config", MODE_PRIVATE).getString(keyCustomerNumber, "")));
				startActivity(mIm);
			}
		}

	}
	
	
	/**
	 * Shows a loading dialog that only GetPerIntegralCallBack dismisses, on both success and
	 * failure. The request carries the service number and seq held in preferences.
	 */
	private void getPerIntegral() {
		helper = new ProgressDialogHelper(HomeActivity.this);
		helper.showLoading("正在加载数据，请稍后...");

		RequestScore scoreModel = new RequestScore();
		scoreModel.setServiceNo(getServiceNo(this));
		scoreModel.setUserSeq(getUserSeq(this));
		Gson gson = new Gson();
		String string = gson.toJson(scoreModel, RequestScore.class);
		BaseParam param = new BaseParam();
		param.putService(GlobalConstant.USER_SCORE_INFO);
		param.putInfo(string);
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param,
				new GetPerIntegralCallBack());
	}
	
	/**
	 * Request body for the score lookup: card service number and member seq.
	 */
	public class RequestScore {
		private String serviceNo;
		private int userSeq;
		public String getServiceNo() {
			return serviceNo;
		}
		public void setServiceNo(String serviceNo) {
			this.serviceNo = serviceNo;
		}
		public int getUserSeq() {
			return userSeq;
		}
		public void setUserSeq(int userSeq) {
			this.userSeq = userSeq;
		}
	}
	
	
	/**
	 * Resets DEFAULTSCORE2 first so no earlier member's score remains. It then becomes the first
	 * record's score on success with data, and "0" otherwise.
	 */
	private class GetPerIntegralCallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String response) {
			super.onSuccess(response);
			SearchIntegralParser parser = new SearchIntegralParser() {};
			List<ScoreInfoMod> scoreInfoList = parser.parser(response);
			
			HEApplication.DEFAULTSCORE2 = "0";
			if (parser.status == BaseParser.SUCCESS_CODE) {
				if (scoreInfoList.size() > 0) {
					HEApplication.DEFAULTSCORE2 = scoreInfoList.get(0).getScoreNum();
				}
			} else {
				HEApplication.DEFAULTSCORE2 = "0";
			}

			helper.dismissDialog();

		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			HEApplication.DEFAULTSCORE2 = "0";
			helper.dismissDialog();
		}

	}
	
	/**
	 * Sets status from errorCode (-1 when absent) and reads the hotline from result.hotline,
	 * URL-decoding both. Returns its input unchanged.
	 */
	public class CustomerServiceParser{
		public static final int SUCCESS_CODE = 1;
		public String result;
		public String error = "";
		public String sessionId;
		public int status = -1;// 未知数据
		public JSONObject joObject;
		public String service;
		public String hotline;
		public String advisoryCount;

		public Object parser(String ret) {
			try {
				joObject = new JSONObject(ret);
				status = joObject.optInt("errorCode", -1);

				error = joObject.optString("errorMsg", "解析出错");

				result = joObject.optString("result", "");
				result = Uri.decode(result);

				// If "result" is not an object or has no "hotline", this throws JSONException. The
				// catch block then resets status to -1 with a format-error message.
				hotline=joObject.getJSONObject("result").getString("hotline");
				hotline = Uri.decode(hotline);
				
				
				service = joObject.optString("service", "");

				sessionId = joObject.optString("sessionId", "");

				error = Uri.decode(error);

				Log.d("net", " eror" + error);

			} catch (JSONException e) {
				e.printStackTrace();
				status = -1;
				error = "服务器返回数据格式出错";
				Log.d("net", " error" + error);
			}
			return ret;
		}
	}
	
	
	/**
	 * Returns the duration, in seconds, of the most recent outgoing call in the call log (newest
	 * first, limit 1). Returns 0 when there is none or the query returns null. TeleListener treats
	 * 0 as an unanswered call. Reading the call log needs the call-log permission.
	 */
	public Long getPhoneTimeIsCall(Context ctx) {
		Cursor cursor = null;
		ContentResolver cr = ctx.getContentResolver();
		long time=0;
		cursor = cr.query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls.DURATION }, CallLog.Calls.TYPE+ "=" + CallLog.Calls.OUTGOING_TYPE, null, "date desc limit 1");
		
		if (cursor != null && cursor.moveToFirst()) {
			time=cursor.getLong(0);
		}
		return  time;
	}
	
	
	/**
	 * Rebuilds keyFail for the current member, then sends GET_DOCTOR_FAILPUSH with the service
	 * number, seq and the fixed dateTime literal.
	 */
	public void requestFailMessage(String startTime) {
		keyFail = "userfailMessage_" + getServiceNo(this) + getUserSeq(this);
		String startTimeFail = getSharedPreferences("config", MODE_PRIVATE).getString(keyFail, "");
		GetFailMessageModel model = new GetFailMessageModel();
		String serviceNo = getServiceNo(this);
		int userSeq = getUserSeq(this);
		model.setServiceNo(serviceNo);
		model.setUserSeq(userSeq);
		model.setDateTime("2015-05-06 23:59:59");

		Gson gson = new Gson();
		String string = gson.toJson(model, GetFailMessageModel.class);
		Log.e("FailMessage", "String=" + string);
		BaseParam param = new BaseParam();
		param.putService("GET_DOCTOR_FAILPUSH");
		param.putInfo(string);
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new CallBackMessage());
	}
	/**
	 * Request body for missed pushes. Gson serializes the public fields dateTime, serviceNo and
	 * userSeq.
	 */
	public class GetFailMessageModel {

		public String dateTime;
		public String serviceNo;
		public Integer userSeq;
		public String getDateTime() {
			return dateTime;
		}
		public void setDateTime(String dateTime) {
			this.dateTime = dateTime;
		}
		public String getServiceNo() {
			return serviceNo;
		}
		public void setServiceNo(String serviceNo) {
			this.serviceNo = serviceNo;
		}
		public Integer getUserSeq() {
			return userSeq;
		}
		public void setUserSeq(Integer userSeq) {
			this.userSeq = userSeq;
		}
		
		
	}
	
	/**
	 * Each pushed message is a '^'-separated string, and field 1 holds its type. Types 8, 9, 2 and
	 * 4 take their member and sender fields from fixed positions. Type 3 and unknown types are
	 * skipped. Type 10 is stored as a red bag unless its id already exists, and is then also saved
	 * as a message.
	 */
	private class CallBackMessage extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String response) {
			super.onSuccess(response);
			GetFailMessageParser parser = new GetFailMessageParser();
			
			try {
				Log.e("HomeActivity", URLDecoder.decode(response,"utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			mFailMessage  = (List<GetFailMessageParser.DoctorPushMsgResult>) parser.parser(response);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				if (mFailMessage != null && mFailMessage.size() > 0) {
					// The fetch time is saved only when at least one message came back.
					getSharedPreferences("config", MODE_PRIVATE).edit().putString(
							keyFail,
							DateTimeFormatter.formatAsSqlDateTime(Long
									.parseLong(System.currentTimeMillis() + ""))).commit();

					HMessage hro = null;
					int userSeq = getUserSeq(HomeActivity.this);

					for (int j = 0; j < mFailMessage.size(); j++) {
						String mMessage = mFailMessage.get(j).msgContent;
						
						
						// split takes a regex, so the caret is escaped.
						String[] messageStr = mMessage.split("\\^");
						Log.e("HomeActivity", "messageStr=" + messageStr[0]+"messageStrSize="+mFailMessage.size());

						hro = new HMessage();
						String LoginUserInfoPid = null;

						String fromId = null;
						String image = null;
						String name = null;
						String chatTime = null;
						String chatType = null;
						String groupId = null;
		
						String userSeqDo = null;
						String friendId = null;
						String fromInfo = null;
						String messageType = null;
						String messageBody = null;
						

						// Strings with fewer than three fields are not stored.
						if (messageStr.length > 2) {

							for (int i = 0; i < messageStr.length; i++)
								Log.i("HomeActivity", "onReceive1"+ messageStr[i]);

							messageBody = messageStr[0];
							messageType = messageStr[1];
							
							// Type 8 needs at least seven fields: member seq, friend, sender and
							// sender info come from fields 3–6, and an image from field 7 when
							// present.
							if (messageType.equals("8")) {//promulgator

								userSeqDo = messageStr[3];
								friendId = messageStr[4];
								fromId = messageStr[5];
								fromInfo = messageStr[6];
								if (messageStr.length > 7) {
									image = messageStr[7];
								}
								
							}
							else if (messageType.equals("9")) {//scoreMessage

								// Type 9 raises isMeasurement so the grids are rebuilt on the next
								// onResume. It needs at least eight fields: chat time 3, chat type
								// 4, member seq 6 and friend 7.
								HEApplication.getInstance().isMeasurement = true;
								
								userSeqDo = messageStr[6];
								friendId = messageStr[7];
								chatTime = messageStr[3];
								chatType = messageStr[4];
								
							}  else if (messageType.equals("2")) {//article

								String info2 = messageStr[2];
								String info3 = messageStr[3];
								userSeqDo = messageStr[5];
								
							} else if ("4".equals(messageType)) {//doctorMassage

								userSeqDo= messageStr[2];
								String info3 = messageStr[3];
								
							} else if ("3".equals(messageType)) {//rmindMessage

								String info2 = messageStr[2];
								String info3 = messageStr[3];
								continue;

							} else if(messageType.equals("10")){//receiveRedbag
								
								// Red-bag fields: record id 0, red-bag id 2, money 3, text 4, date
								// 5, sender id 6, sender name 7. Image path, owner id and owner
								// name (8–10) are read only when more than eight fields exist. The
								// red bag is stored with status "2" and unread.
								String id2 = messageStr[0];
								String money = messageStr[3];
								String userId2 = messageStr[6];
								String name2 = messageStr[7];
								String status2 = "2";
								String date = messageStr[5];
								String Messagecontext = messageStr[4];
								String redbagId = messageStr[2];
								String imagePath = null;
								String ownerId = null;
								String ownerName = null;
								String readStatus = "0";
								if (messageStr.length > 8) {
									imagePath = messageStr[8];
									ownerId = messageStr[9];
									ownerName = messageStr[10];
								}
								
								String bagType = "1";
								
			                    HLRedbag tempRedbag = new HLRedbag();
			                    tempRedbag.setMoney(money);
			                    tempRedbag.setUserId(userId2);
			                    tempRedbag.setName(name2);
			                    tempRedbag.setPath(imagePath);
			                    tempRedbag.setStatus(status2);
			                    tempRedbag.setDate(date);
			                    tempRedbag.setContext(Messagecontext);
			                    tempRedbag.setId(redbagId);
			                    tempRedbag.setReadStatus(readStatus);
			                    tempRedbag.setOwnerId(ownerId);
			                    tempRedbag.setOwnerName(ownerName);
			                    tempRedbag.setBagType(bagType);
			                    Log.e("HomeActivity", "Getid1="+redbagId+"money="+money);
			                    //本地是不是已经存有红包消息
			                    boolean is_have = LocalRedbagTable.getInstance().dataExist(redbagId);
			                    
			                    // A red-bag id already in LocalRedbagTable skips the whole
			                    // message, including the message-table save below.
			                    if (is_have) {
			                    	Log.e("HomeActivity", "Getid2="+redbagId);
									continue ;
			                    }
			                    Log.e("HomeActivity", "Getid3="+redbagId);
			                    dealRedbag(tempRedbag);
			                    
							} else {
								continue;
							}

							// 保存数据库
							hro.setBody(messageBody);
							if(!StringHelper.isText(messageType)) {
								hro.setType(12);
							} else {
								hro.setType(Integer.valueOf(messageType));
							}
							// msgCreateDate serves as both time and id. MessageTable.isExists
							// checks it, so the same push is never saved twice.
							hro.setTime(mFailMessage.get(j).msgCreateDate);
							hro.setId(mFailMessage.get(j).msgCreateDate);
							hro.setState((byte)2);
							hro.setFriendId(friendId);
							hro.setFromId(fromId); 
							hro.setFromInfo(fromInfo);
							hro.setImage(image);
							hro.setName(name);
							hro.setAgressis("0");
							hro.setChatType(chatType);
							hro.setChatTime(chatTime);
							hro.setGroupId(groupId);
							hro.setSubject("医百分");
							
							HEApplication app = HEApplication.getInstance();
							List<RegistUserInfo> tmp = app.getLoginPacket().getRegistUserInfos();
							// Owner pid format is service number + "_0" + seq: "1234" with seq 2
							// gives "1234_02". A matching sender id overwrites it, and the last
							// match wins.
							if (StringHelper.isText(fromId)) {
								for (int i = 0; i < tmp.size(); i++) {
									if (tmp.get(i).getId().equals(fromId)) {
										LoginUserInfoPid = tmp.get(i).getUserServiceNo()+ "_" + "0" + tmp.get(i).getUserSeq();

									}
								}
							}
							// With no member seq, the message is saved under the current login
							// pid. With a seq and a sender id, it goes to the registered member
							// whose id equals fromId (the pid stays null if none matches). With a
							// seq but no sender, it goes to getLoginUserInfoPidUserNum() followed
							// by the seq.
							if (!StringHelper.isText(userSeqDo) ) {
								if (!MessageTable.getInstance().isExists(mFailMessage.get(j).msgCreateDate)) {
									MessageTable
											.getInstance()
											.save(hro,
													app.getLoginUserInfoPid());
								}

							} else {
								if (StringHelper.isText(fromId)) {
									for (int i = 0; i < tmp.size(); i++) {
										if (tmp.get(i).getId().equals(fromId)) {
											LoginUserInfoPid = tmp.get(i).getUserServiceNo() + "_"+ "0" + tmp.get(i).getUserSeq();
											Log.e("Tag", " LoginUserPidlist =" + LoginUserInfoPid);
										}
									}

									if (!MessageTable.getInstance().isExists(mFailMessage.get(j).msgCreateDate)) {
										MessageTable.getInstance() .save(hro, LoginUserInfoPid);
									}
								} else {// 说明没有指定fromId
									if (!MessageTable.getInstance().isExists(mFailMessage.get(j).msgCreateDate)) {
										MessageTable
												.getInstance()
												.save(hro,
														app.getLoginUserInfoPidUserNum()+ userSeqDo);

									}
								}
							}

							
						} else {
							String id2 = messageStr[0];

						}
					}
					// Refreshes once after the whole batch. The grids are rebuilt only if a type-9
					// message raised isMeasurement.
					HomeActivity.this.onResume();
				}
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
		}
	}
	
	/**
	 * Red bags sent by the current member are dropped. Any other is saved as unread ("0"), so
	 * onResume counts it in the badge.
	 */
	private void dealRedbag(HLRedbag jpushRedbag){
		String currentUserId = HEApplication.getInstance().getLoginRegistUserInfo().getId();
		String currentActName = HEApplication.getInstance().getRunningActivityName();
		String jpushRecId = jpushRedbag.getOwnerId();
		String jpushSendId = jpushRedbag.getUserId();
		
		Log.e("HomeActivity", "当前用户id:"+currentUserId+"  推送发送人Id:"+jpushSendId+"  推送指定接收人Id:"+jpushRecId+"  当前Activity:"+currentActName);
		LocalRedbagTable localRedbagTable = LocalRedbagTable.getInstance();
		//首先判断是不是当前发送红包人
		if(jpushSendId.equals(currentUserId)){
			Log.e("HomeActivity", "是当前发送红包用户 【不予存储 不予广播  不予提示】 ");
		}else{
			//非当前发送红包人 则进行存储
			Log.e("HomeActivity", "非当前发送红包接收用户 【给予存储 未读 不予广播  不予提示】 ");
			jpushRedbag.setReadStatus("0");
			localRedbagTable.save(jpushRedbag);
			
		}
	}

	/**
	 * view6 is the fixed first interaction page. view8 holds the emergency-call tile that onResume
	 * adds to or removes from viewList4.
	 */
	private View view6;
	private View view8;

	/**
	 * When the phone returns to idle, waits 700 ms on the callback thread and then checks the last
	 * outgoing call. A duration above 0 ends the chain. Otherwise the first contact is removed and
	 * the next one is dialled. With contacts A, B and C and A unanswered, A is removed and B is
	 * dialled, and when the list is empty IS_CALL turns false.
	 */
	class TeleListener extends PhoneStateListener{  
		public void onCallStateChanged(int state, String incomingNumber) {    
			super.onCallStateChanged(state, incomingNumber);  

			switch (state) {    
			case TelephonyManager.CALL_STATE_IDLE:
				Log.e(TAG, "CALL_STATE_IDLE");  

				try {
					Thread.sleep(700);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// luoSosNew is null until an emergency click has run, so ordinary calls returning
				// to idle do not redial.
				if (luoSosNew != null ) {
					Log.e(TAG, "CALL_STATE_IDLE loop" + IS_CALL + "luoSosNewSize="+luoSosNew.size());
					Log.e(TAG, "CALL_STATE_TIME=" + getPhoneTimeIsCall(HomeActivity.this));
					if (getPhoneTimeIsCall(HomeActivity.this) > 0 ) {
						IS_CALL = false;
					} else {
						
						if (luoSosNew.size() != 0)
							luoSosNew.remove(0);
						
						if (luoSosNew.size() == 0) {
							IS_CALL = false;
							
						} else {
							loopCall(luoSosNew.get(0).getSosName());
						}
					}
				}
				
				break;
			case TelephonyManager.CALL_STATE_RINGING:  

				Log.e(TAG, "CALL_STATE_RINGING");
				// An incoming ring stops any further dialling in the chain.
				IS_CALL = false;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:  

				Log.e(TAG, "CALL_STATE_OFFHOOK");  

				flagSos = true;
				break;  

			}  
		}  
	}; 
}
