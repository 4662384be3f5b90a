/*
 * Lets the logged-in user enter or receive a saturation and pulse reading. The reading is checked
 * against server-supplied rule tables, saved locally, uploaded, and shown in a paged list of past
 * readings. onCreate builds the list header, loads local rows and then syncs newer server records
 * into the local table, and every save, sync or comment rebuilds the list through
 * showLocalRecords. A commit runs from the button through getAlorithm, and sometimes
 * getAlorithmHelp, into sendBoxy. Upload callbacks and onResume retries mark rows sent by matching
 * the returned session id. Device connection states arrive through onEcgStateChange and are
 * handled on mHandler.
 */
package com.solmeza.healthe100;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.bluetooh.core.DeviceListActivity;
import com.solmeza.bluetooh.core.HEBluetoothManager;
import com.solmeza.bluetooh.core.X100HEBluetoothManager;
import com.solmeza.common.GetAlorimthm;
import com.solmeza.healthe100.adapter.X100BloodOxygenAdapter;
import com.solmeza.healthe100.data.CharDataModel;
import com.solmeza.healthe100.data.Disease;
import com.solmeza.healthe100.db.DiseaseTable;
import com.solmeza.healthe100.db.HMessage;
import com.solmeza.healthe100.db.LocalBloodOxygen;
import com.solmeza.healthe100.db.LocalBloodOxygenRead;
import com.solmeza.healthe100.db.LocalBloodOxygenReadHelp;
import com.solmeza.healthe100.db.LocalBloodOxygenReadHelpTable;
import com.solmeza.healthe100.db.LocalBloodOxygenReadTable;
import com.solmeza.healthe100.db.LocalBloodOxygenTable;
import com.solmeza.healthe100.db.MessageTable;
import com.solmeza.healthe100.imp.EcgObserver;
import com.solmeza.healthe100.mod.CommonMod;
import com.solmeza.healthe100.mod.DataReviewObject;
import com.solmeza.healthe100.net.packets.RegistUserInfo;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.BloodPressHelpListParser;
import com.solmeza.healthe100.parser.BloodPressHelpListParser.MonitorInfoHelp;
import com.solmeza.healthe100.parser.BloodPressReadListParser;
import com.solmeza.healthe100.parser.BloodPressReadListParser.Monitorinfo;
import com.solmeza.healthe100.parser.ChartDataParser;
import com.solmeza.healthe100.parser.CommonRecentDataParser;
import com.solmeza.healthe100.product.core.BtSpo2RuiKang;
import com.solmeza.healthe100.product.core.X100Communicate;
import com.solmeza.healthe100.product.core.X100EcgFactory;
import com.solmeza.healthe100.request.BaseRequest;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.HttpHelper;
import com.solmeza.healthe100.utils.NetworkHelper;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;
import com.loopj.android.image.EgretImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * The activity is its own click, touch, list-item and device-state listener, so one switch on view
 * ids in onClick serves every registered button and layout.
 */
public class X100BloodOxygenActivity extends X100BaseActivity implements View.OnClickListener,EcgObserver, AdapterView.OnItemClickListener, View.OnTouchListener {

	private String TAG = X100BloodOxygenActivity.class.getSimpleName();
	private ProgressDialogHelper helper;
	/**
	 * Upper bound of the current sync request as a millisecond string. SyncCallBack stores it,
	 * formatted, as the start of the next sync, so it is set before the request goes out.
	 */
	private String endTime;
	/**
	 * Read in onCreate and used by the sync path; serviceNO below is read again in initData and
	 * used by the local tables, analysis and callbacks.
	 */
	private String serviceNo;
	private int userSeq;
	/**
	 * Preferences key of the form bloodoxygen_<serviceNo>_<userSeq>, so each user and service
	 * keeps its own last-sync time.
	 */
	private String key;
	private TextView username;//顶部用户名称
	private TextView usersex;//顶部用户性别
	private ImageView usersexImage;
	private EgretImageView usericon;//顶部用户头像
	private Button switchuser;
	private TextView scores;
	private RegistUserInfo userInfo;
    private String userIconPath;

	private TextView userNameTV;
	private ImageView genderIV;
	private ImageView userImageView;

	/**
	 * Device link object; null until a connection succeeds, and reset to null by Init_Bluetooth
	 * before each new search.
	 */
	private X100Communicate mEgretBpOxyDevice = null; 

	/**
	 * Saturation text of the last commit; the rule matching parses it as a double, and it also
	 * goes into the saved row and the upload.
	 */
	private String saturValue;

	/**
	 * Millisecond timestamp of the last commit, kept as a string. It is the upload's
	 * measurementTime, and its seconds-level formatted form is the local row id.
	 */
	private String time;

	private String serviceNO;
	/**
	 * Time of the last throttled toast. Validation and network toasts appear only when 3000 or
	 * 3500 ms have passed since then, so repeated taps do not stack messages.
	 */
	private long fTime=0;
	private ProgressDialogHelper progressDialogHelper;
	
	private LayoutInflater factory; 

	private View allMemberView; 

	private Button backButton;

	private Button helpButton;

	private EditText saturationEditText;

	private EditText pulsRateEditText;

	private Button commitButton;

	private Button moreRecordsButton;

	private String plusValue;

	private TextView titileTextView;

	private String currentScore;

	private LinearLayout ll_history;

	private ListView bloodOxygenListView;

	/**
	 * All local records of the current user, sorted newest first; the list shows a prefix of it
	 * held in list2.
	 */
	private List<LocalBloodOxygen> localBloodOxygens=new ArrayList<LocalBloodOxygen>();

	private X100BloodOxygenAdapter bloodOxygenAdapter;
	/**
	 * Set to localBloodOxygens.size() on each rebuild and compared with list2.size() to detect
	 * that the last page is shown.
	 */
	private int listSize;// 数据的总个数
	/**
	 * Page n copies indices n*10 to n*10+9 from localBloodOxygens.
	 */
	private int step;// 已加载的页数
	private LinearLayout ll_click_load;// 显示加载更多的View
	private LinearLayout ll_loading;//显示正在加载数据的View
	private TextView tv_footer_view;//显示加载更多的提示文本
	/**
	 * True while list2 is shorter than the full list; the load-more handler clears it once both
	 * sizes match.
	 */
	private boolean isMore;//是否加载更多
	/**
	 * Backing list of the adapter: the rows actually shown, grown ten at a time from
	 * localBloodOxygens.
	 */
	private List<LocalBloodOxygen> list2 =new ArrayList<LocalBloodOxygen>();
	/**
	 * Server data id of the record being commented on. The commentDo broadcast sets it, and
	 * toCommentSend refuses to send without it.
	 */
	private String dataId;

	private RelativeLayout toChatLayout;

	private RelativeLayout toCommentLayout;

	private EditText commentContext;
	/**
	 * JSON array text of the record's existing reviews; CommonCallBack appends the new comment to
	 * it.
	 */
	private String dataCommentBefore;

	private LinearLayout connectToDeviceLL;

	/**
	 * Last values from the device broadcast; 0 is the default when an extra is missing.
	 */
	private int saturationParam=0;
	private int plusParam=0;
	/**
	 * Rule lists parsed from cached or downloaded tables. They are reassigned on every analysis
	 * and shared by the offline path and the network callbacks.
	 */
	List<BloodPressReadListParser.Monitorinfo> monitorInfoList=new ArrayList<BloodPressReadListParser.Monitorinfo>();
	List<BloodPressHelpListParser.MonitorInfoHelp> monitorInfoHelpList=new ArrayList<BloodPressHelpListParser.MonitorInfoHelp>();
	/**
	 * "1" when saturation or pulse falls outside the normal bands checked on commit, else "0". It
	 * is stored with the row and sent with the upload.
	 */
	private String ifException;
	/**
	 * Seconds-level time of the last analysed reading. A commit whose formatted time equals it is
	 * dropped, which keeps row ids unique.
	 */
	private String measurementTime;
	/**
	 * Comma-separated codes of the matching rule: empty means the rule's frontInfo is the
	 * diagnosis, and null means no rule matched.
	 */
	private String dynamicInfo;
	/**
	 * Code picked from dynamicInfo and looked up in the help tables.
	 */
	private String dynamic;
	/**
	 * Diagnosis template of the matching rule; placeholders are filled in before it is shown.
	 */
	private String frontInfo;

	/**
	 * Handles two of the actions registered in initData: live readings from the device and
	 * requests to open the comment bar. The other registered actions reach this method but cause
	 * no change.
	 */
	private BroadcastReceiver bloodOxygenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if(action.equals("egret.current.blood.oxygen.receive")){

				saturationParam = intent.getIntExtra("bloodOxygen", 0);//获取饱和度
				plusParam = intent.getIntExtra("plusData", 0);//获取脉率

				// 0 and 255 count as no valid reading, so the input fields keep their previous
				// text.
				if(saturationParam !=0 && saturationParam != 255){

					saturationEditText.setText(saturationParam+"");
					pulsRateEditText.setText(plusParam+"");
					Log.e(TAG,"boParam:"+saturationParam+"   plusParam:"+plusParam);
				}else{
					Log.e(TAG,"当前返回数据结果无效...");
				}


			}else if(action.equals("commentDo")){// 弹出评论条
				Log.e(TAG, "弹出评论条"+intent.getStringExtra("dataComment"));
				// The extras name the record and, for a reply, the comment being answered. They
				// stay in fields until toCommentSend and CommonCallBack use them.
				dataId = intent.getStringExtra("dataComment");

				dataCommentBefore = intent.getStringExtra("dataCommentBefore");
				commentDataMeasureTime = intent.getStringExtra("dataCommentMeauseTime");
				datareplyId = intent.getStringExtra("datareplyId");
				dataName = intent.getStringExtra("dataName");

				// With a reply target the hint names the person being answered; otherwise it is a
				// plain comment.
				if(StringHelper.isText(dataName)){
					commentContext.setHint("回复"+dataName);
				}else{
					commentContext.setHint("评论");
				}
				toCommentLayout.setVisibility(View.VISIBLE);
				// Focus is requested so the user can type right away in the bar that was just
				// shown.
				commentContext.setFocusableInTouchMode(true);
				commentContext.requestFocus();
			}
		}
	};
	/**
	 * Unread comment messages, read in initView to decide whether the badge shows and what count
	 * it displays.
	 */
	List<HMessage> datalistcomment=new ArrayList<HMessage>();
	private TextView countTextView;
	private String datareplyId;
	private String dataName;
	private boolean isNoAdd=true;
	private TextView scoresTV;
	/**
	 * Measurement time of the commented record; CommonCallBack uses it to find the local row whose
	 * reviews it updates.
	 */
	private String commentDataMeasureTime;

	/**
	 * Press and release scale animations, loaded once in initAnim and reused by onTouch.
	 */
	private Animation animation;

	private Animation animation2;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		helper = new ProgressDialogHelper(this);
		// The service number and user sequence must be known before initData and SyncNet2Local,
		// which query local and server records by them.
		serviceNo = HomeActivity.getServiceNo(this);
		userSeq =HomeActivity.getUserSeq(this);
		// initView must run before initData, whose showLocalRecords fills the views it looks up.
		// The sync runs last so its callback rebuilds a list that already has an adapter.
		setContentView(R.layout.x100_activity_blood_oxygen);
		initView();
		UserInfo();
		initAnim();
		initData();
		SyncNet2Local();

	}

	/**
	 * Requests server records newer than the last sync. With a stored time the window runs from
	 * that time to a far-future date; on first use it runs from 1990 to now.
	 */
	private void SyncNet2Local() {
		key = "bloodoxygen_" + serviceNo + "_" + userSeq;
		// An empty string is the default when no sync has completed for this user.
		String key2 = getSharedPreferences("config", Context.MODE_PRIVATE).getString(key, "");
		// endTime is set to now before either branch, because SyncCallBack saves it as the next
		// start.
		endTime = System.currentTimeMillis() + "";
		if (StringHelper.isText(key2)) {
			requestData(GlobalConstant.BLOOD_OXYGEN, key2,
					DateTimeFormatter.formatAsStringDateTime2("2100-01-01 00:00:00")
							.getTime() + "");
		} else {
			requestData(GlobalConstant.BLOOD_OXYGEN, "1990-01-01 00:00:00", endTime);
		}

	}

	/**
	 * Builds a chart-data query for one data type and time window, with both bounds as millisecond
	 * strings, and posts it as GET_CHART_DATA. key is a date-time text such as 1990-01-01
	 * 00:00:00, parsed into the begin time.
	 */
	public void requestData(String type, String key, String endTime) {

		CharDataModel model = new CharDataModel(this);
		model.setServiceNo(serviceNo);
		model.setUserSeq(userSeq);
		model.setDataType(type);
		model.setCharType("0");
		model.setBeginDateTime(DateTimeFormatter.formatAsStringDateTime2(key)
				.getTime() + "");
		model.setEndDateTime(endTime);
		final Gson gson = new Gson();
		String string = gson.toJson(model, CharDataModel.class);

		BaseParam param = new BaseParam();
		param.putService("GET_CHART_DATA");
		Log.e("TAG", "String=" + string);
		param.putInfo(string);

		// Without a network nothing is posted and no callback runs, so the list keeps what
		// initData loaded locally.
		if (NetworkHelper.isNetworkAvailable(getApplicationContext()) == true) {
			new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param,
					new SyncCallBack());
		}

	}




	/**
	 * Binds the top user bar, loads the avatar from the stored picture path with a default image,
	 * and attaches both click and press-animation listeners to the switch-user button before
	 * setUserInfo2 fills in the texts.
	 */
	private void UserInfo() {
		userInfo = HEApplication.getInstance().getLoginRegistUserInfo();
		username = (TextView) findViewById(R.id.username);
		usersex = (TextView) findViewById(R.id.usersex);
		usericon = (EgretImageView )findViewById(R.id.usericon);
		userIconPath = HEApplication.getInstance().getLoginRegistUserInfo().picturePath;
		Log.e(TAG, " 血氧测试  个人头像:"+userIconPath);
		usericon.setImageUrl(userIconPath ,R.drawable.person_default,R.drawable.person_default);
		usersexImage = (ImageView) findViewById(R.id.usersexImage);
		switchuser = (Button) findViewById(R.id.switchuser);
		switchuser.setOnClickListener(this);
		switchuser.setOnTouchListener(this);
		scores = (TextView) findViewById(R.id.scores);
		setUserInfo2();
	}

	/**
	 * Fills the top bar from the logged-in user and saves that user's sequence number through
	 * HomeActivity. Sex "0" shows the male label and icon, and any other value shows the female
	 * ones.
	 */
	private void setUserInfo2() {
		userInfo = HEApplication.getInstance().getLoginRegistUserInfo();
		if (userInfo != null) {
			HomeActivity.setUserSeq(getApplicationContext(), userInfo.userSeq);
			username.setText(userInfo.getUserName());
			if (userInfo.getSex().equals("0")) {
				usersex.setText("男");
				usersexImage.setImageResource(R.drawable.userman);
			} else {
				usersex.setText("女");
				usersexImage.setImageResource(R.drawable.userwomen);
			}
			// The score shows the application-wide default score, which CallBack replaces after an
			// upload returns one.
			scores.setText(HEApplication.DEFAULTSCORE2);
		}
	}




	/**
	 * The form, buttons and history controls live in a separately inflated view added as the list
	 * header, so they scroll with the records and every list position is shifted by one. A footer
	 * with load-more and loading states is added as well; it starts invisible, and
	 * showLocalRecords decides when it shows.
	 */
	private void initView() {

		factory = LayoutInflater.from(this);
		allMemberView = factory.inflate(R.layout.bloodoxy_list_itemtop, null);
		countTextView = (TextView) allMemberView.findViewById(R.id.newCommentText);
		HEApplication application=HEApplication.getInstance();
		// Reads the unread messages selected by these arguments for the logged-in user; the badge
		// appears only when at least one exists.
		datalistcomment=MessageTable.getInstance().readHMessageMessageReadNoList(application.getLoginUserInfoPid(),9,"2");
		Collections.sort(datalistcomment);
		if(datalistcomment.size()>0){
			countTextView.setVisibility(View.VISIBLE);
			countTextView.setText("有"+datalistcomment.size()+"条新评论");
		}
		countTextView.setOnClickListener(this);
		toChatLayout = (RelativeLayout) findViewById(R.id.bloodoxygenRelativelayout06);
		toCommentLayout = (RelativeLayout) findViewById(R.id.bloodoxygenRelativelayout);
		commentContext = (EditText) findViewById(R.id.bloodoxygenEditText);

		ll_history = (LinearLayout) allMemberView.findViewById(R.id.ll_history);
		backButton = (Button) allMemberView.findViewById(R.id.ImageView01);
		helpButton  = (Button) allMemberView.findViewById(R.id.ImageView02);
		saturationEditText = (EditText) allMemberView.findViewById(R.id.EditText01);
		pulsRateEditText = (EditText) allMemberView.findViewById(R.id.EditText02);
		commitButton = (Button) allMemberView.findViewById(R.id.Button01);
		moreRecordsButton = (Button) allMemberView.findViewById(R.id.Button02);

		titileTextView = (TextView) allMemberView.findViewById(R.id.TextView01);
		connectToDeviceLL = (LinearLayout) allMemberView.findViewById(R.id.Linearlayout01);
		scoresTV = (TextView) allMemberView.findViewById(R.id.scores);

		bloodOxygenListView = (ListView)findViewById(R.id.ListView01);
		bloodOxygenListView.setOnItemClickListener(this);

		helpButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		moreRecordsButton.setOnClickListener(this);
		connectToDeviceLL.setOnClickListener(this);

		View footerView = View.inflate(getApplicationContext(), R.layout.footer_load_more, null);
		tv_footer_view=(TextView) footerView.findViewById(R.id.tv_footer_view);
		ll_loading = (LinearLayout) footerView.findViewById(R.id.ll_loading);
		ll_click_load = (LinearLayout) footerView.findViewById(R.id.ll_click_load);
		ll_click_load.setOnClickListener(this);
		// Header and footer are added here, before showLocalRecords calls setAdapter; adding a
		// header after setAdapter throws on older platform versions.
		bloodOxygenListView.addFooterView(footerView);
		bloodOxygenListView.addHeaderView(allMemberView);
		ll_click_load.setVisibility(View.INVISIBLE);

	}




	/**
	 * Runs on the UI thread after a delayed load-more step and handles every message the same way.
	 * When no pages remain, the footer is disabled and labelled as finished. Otherwise the adapter
	 * is refreshed and the footer closes once list2 holds every record. In both cases the loading
	 * view gives way to the load-more view again.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			if(!isMore){
				ll_click_load.setEnabled(false);
				tv_footer_view.setText("数据加载完毕");
				if (listSize == list2.size()) {
					if (localBloodOxygens != null) {
						localBloodOxygens.clear();
					}
				}
			} else {
				bloodOxygenAdapter.notifyDataSetChanged();// 刷新记录集合数据显示集合的改变
				if (listSize == list2.size()) {// 若已显示的条数和记录个数一样时
					isMore = false;// 不是加载数据
					ll_click_load.setEnabled(false);// 设置按钮不可用
					tv_footer_view.setText("数据加载完毕");
				}
			}

			ll_click_load.setVisibility(View.VISIBLE);
			ll_loading.setVisibility(View.INVISIBLE);
		};
	};

	/**
	 * Sets the title and score and registers the broadcast receiver, then shows local records.
	 */
	private void initData() {
		titileTextView.setText("血氧");
		scoresTV.setText(HEApplication.DEFAULTSCORE2);
		progressDialogHelper = new ProgressDialogHelper(this);

		serviceNO = HomeActivity.getServiceNo(this);
		userSeq = HomeActivity.getUserSeq(this);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("receive finish");
		intentFilter.addAction("receive rsp");
		intentFilter.addAction("blood.oxygen.selected.timelabel");
		intentFilter.addAction("egret.current.blood.oxygen.receive");
		intentFilter.addAction("commentDo");

		// From Android 13 a receiver registered at run time must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED limits it to broadcasts sent by this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(bloodOxygenReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(bloodOxygenReceiver, intentFilter);
		}
		
		showLocalRecords();
	}

	/**
	 * Reloads the user's records, sorts them newest first and rebuilds the first page. With 10 or
	 * fewer records all go into list2 and the footer closes. With more, the first 10 are copied,
	 * isMore is set and step becomes 1. A new adapter is set on every call, so paging restarts at
	 * the top after each save, sync or comment.
	 */
	private void showLocalRecords() {
		localBloodOxygens = LocalBloodOxygenTable.getInstance().readLocalBloodOxygen(serviceNO, userSeq+"");
		Collections.sort(localBloodOxygens, new Comparator<LocalBloodOxygen>() {// 按时间进行降序排序

			@Override
			public int compare(LocalBloodOxygen h1, LocalBloodOxygen h2) {
				int result = 0;

				Long long1;
				Long long2;
				try {
					long1 = DateTimeFormatter.SQL_DATA_TIME_FORMAT.parse(h1.getId()).getTime();
					long2 = DateTimeFormatter.SQL_DATA_TIME_FORMAT.parse(h2.getId()).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
					return 0;
				}


				long time = long1 - long2;
				if (time < 0) {
					result = 1;
				} else if (time > 0) {
					result = -1;
				}
				return result;
			}
		});
		list2.clear();
		step=0;
		int showCounts=10;
		// Example: 23 records exceed one page, so list2 gets indices 0 to 9 and isMore is true.
		listSize= localBloodOxygens.size();
		if (listSize <= showCounts) {// 当记录的个数小于等于一页要显示的条数时

			for (int i = 0; i < listSize; i++) {// 先将所有的集合数据保存
				list2.add(localBloodOxygens.get(i));
			}
			isMore = false;
			ll_click_load.setEnabled(false);
			tv_footer_view.setText("数据加载完毕");
		} else {
			isMore = true;
			for (int i = 0; i < showCounts; i++) {//将第一页的数据保存
				list2.add(localBloodOxygens.get(i));
			}
			step++;
		}
		// With no records the history header and the footer are hidden; otherwise both are shown.
		if(list2.size()==0){
			ll_history.setVisibility(View.GONE);
			ll_click_load.setVisibility(View.INVISIBLE);
			bloodOxygenAdapter = new X100BloodOxygenAdapter(X100BloodOxygenActivity.this, list2);
			bloodOxygenListView.setAdapter(bloodOxygenAdapter);
		}else{
			ll_history.setVisibility(View.VISIBLE);
			ll_click_load.setVisibility(View.VISIBLE);
			bloodOxygenAdapter = new X100BloodOxygenAdapter(X100BloodOxygenActivity.this, list2);
			bloodOxygenListView.setAdapter(bloodOxygenAdapter);
		}

	}

	@Override
	public void onClick(View v) {
		Intent mIn ;
		switch (v.getId()) {
			case R.id.switchuser:

				Intent in4 = new Intent(getApplicationContext(),
						HealthContactActivity.class);
				startActivity(in4);
				break;
			// Reloads the full record list into the field without rebuilding list2 or the adapter,
			// so the visible list does not change.
			case R.id.scores:
				localBloodOxygens = LocalBloodOxygenTable.getInstance().readLocalBloodOxygen(serviceNO, userSeq+"");
				break;
			// Marks the messages of this category as read, hides the badge and sets the
			// application's measurement flag before opening the new-comment screen.
			case R.id.newCommentText:

				mIn = new Intent(this, NewCommentActivity.class);
				toCommentLayout.setVisibility(View.GONE);
				HEApplication application=HEApplication.getInstance();
				MessageTable.getInstance().upadteState("9", application.getLoginUserInfoPid(),"2");
				countTextView.setVisibility(View.GONE);
				HEApplication.getInstance().isMeasurement=true;
				startActivity(mIn);
				 break;
			case R.id.Button01:
				// Commit is disabled at once so a second tap cannot start another analysis while
				// one is running; the rejection paths and the network callbacks enable it again.
				X100BloodOxygenActivity.this.commitButton.setEnabled(false);
				saturValue = saturationEditText.getText().toString().trim();
				plusValue = pulsRateEditText.getText().toString().trim();
				if(!StringHelper.isText(saturValue)){
					X100BloodOxygenActivity.this.commitButton.setEnabled(true);
					// Empty-field toasts are throttled to one per 3.5 s through fTime, and the
					// button is enabled again before leaving the case.
					if (System.currentTimeMillis() - fTime >= 3500) {
						fTime = System.currentTimeMillis();
						Utils.Toast(this, "请输入饱和度");
					}
					break ;
				}
				if(!StringHelper.isText(plusValue)){
					X100BloodOxygenActivity.this.commitButton.setEnabled(true);
					if (System.currentTimeMillis() - fTime >= 3500) {
						fTime = System.currentTimeMillis();
						Utils.Toast(this, "请输入脉率");
					}
					break ;
				}
				// Saturation must lie between 50 and 100 inclusive, and below 95 the reading is
				// flagged. Example: 93 passes validation but sets ifException to "1".
				int baohedu =Integer.parseInt(saturValue);
				if(baohedu > 100 || baohedu < 50){
					X100BloodOxygenActivity.this.commitButton.setEnabled(true);
					if (System.currentTimeMillis() - fTime >= 3000) {
						fTime = System.currentTimeMillis();
						Utils.Toast(this, "输入的饱和度的值的范围必须在50到100之间");
					}
					break ;
				}
				ifException="0";
				if(baohedu<95){
					ifException="1";
				}
				// Pulse must be at least 30 and below 150, and outside 60 to 100 it is flagged. So
				// saturation 96 with pulse 105 is abnormal even though the saturation is normal.
				int pulse =Integer.parseInt(plusValue);
				if(pulse >= 150 || pulse < 30){
					X100BloodOxygenActivity.this.commitButton.setEnabled(true);
					if (System.currentTimeMillis() - fTime >= 3000) {
						fTime = System.currentTimeMillis();

						Utils.Toast(this, "输入的脉率的值的范围必须在30到200之间");
					}
					break ;

				}
				if(pulse<60||pulse>100){
					ifException="1";
				}
				if( HEApplication.getInstance().getmNetWorkStatusWiFi() == 2 ||
						(HEApplication.getInstance().getmNetWorkStatusWiFi() == 1 && HEApplication.getInstance().getmNetWorkStatusMobile()==0)){
					HEApplication.getInstance().settingWifi(true);
				}else if(HEApplication.getInstance().getmNetWorkStatusMobile() == 1){
					HEApplication.getInstance().settingMobile(true);
				}

				// The reading time is taken now. If its seconds-level form equals the last
				// analysed measurementTime, the commit is dropped, so two taps in the same second
				// cannot produce two rows with the same id.
				time = System.currentTimeMillis()+"";
				String tempMeasurTime=DateTimeFormatter.formatAsSqlDateTime(Long.parseLong(time));
				if(!tempMeasurTime.equals(measurementTime)){
					getAlorithm();

				}else{
					Log.e(TAG, "同一秒时间时间数据不予保存:"+"tempMeasurTime:"+tempMeasurTime+"  saturValue:"+saturValue+"  plusValue:"+plusValue);
				}


				break;
			case R.id.Button02:

				mIn = new Intent( this ,X100BloodOxygensHistoryActivity.class);
				toCommentLayout.setVisibility(View.GONE);
				startActivity(mIn);


				break;
			case R.id.ImageView01:
				doWithBack();
				break;
			case R.id.ImageView02:

				mIn = new Intent( this ,X100BloodOxygenHelpActivity.class);
				mIn.putExtra("type", 1);
				startActivity(mIn);

				break;
			// Shows the loading view and, after one second, copies the next page of up to ten
			// records. With 23 records and step 1, indices 10 to 19 are added and step becomes 2.
			// The next tap adds 20 to 22 and then stops at the size check, which also keeps i
			// inside the list.
			case R.id.ll_click_load:

				ll_click_load.setVisibility(View.INVISIBLE);//隐藏显示加载更多
				ll_loading.setVisibility(View.VISIBLE);//显示正在加载的View

				handler.postDelayed(new Runnable() {// 设置延时，使得用户可以看到正在刷新的效果

					@Override
					public void run() {
						if (isMore) {// 若为true表示要加载更多数据
							for (int i = step * 10 ; i < (step + 1) * 10;
								 i++) {
								// Stops as soon as every record is shown, so a short last page
								// never reads past the end.
								if (list2.size() == localBloodOxygens.size()) {// 控制加载数据的量
									break;
								}
								list2.add(localBloodOxygens.get(i));// 在原来的集合数据基础上再添加新的数据
							}
							step++;// 已显示的次数

						}
						// The message goes to handler, which refreshes the adapter and updates the
						// footer.
						handler.sendEmptyMessage(5);// 发送handler
					}
				}, 1000);

				break;
			case R.id.Linearlayout01:
				Log.i( TAG , "case R.id.TextView01:" );
				// Branches on the manager's thread flags. With the receive thread running, an
				// existing device is re-initialised and reconnected, or a fresh search starts if
				// there is none. While a connect attempt runs, only a toast appears. In every
				// other case a search starts.
				if(X100HEBluetoothManager.receiveThreadFlag){
					if(mEgretBpOxyDevice != null){

						mEgretBpOxyDevice.init();
						mEgretBpOxyDevice.connect(true);
						Log.e(TAG, X100HEBluetoothManager.receiveThreadFlag+"当前设备已经连接  直接发送命令请求...");
					}else{
						Init_Bluetooth();
						Log.e(TAG, X100HEBluetoothManager.receiveThreadFlag+"发送 初始化蓝牙设备  连接请求...");
					}
				}else if(X100HEBluetoothManager.connectThreadFlag){

					Toast.makeText(getApplicationContext(),"正在连接设备...", Toast.LENGTH_LONG).show();
					Log.e(TAG, "当前设备已经开始连接  不再发送连接请求...");
				}else{
					Toast.makeText(getApplicationContext(),"开始连接设备", Toast.LENGTH_LONG).show();
					Init_Bluetooth();
					Log.e(TAG, "发送 初始化蓝牙设备  连接请求...");
				}


				break;

			default:
				break;
		}
	}

	/**
	 * Chooses between cached and fresh analysis rules. Without a connection it parses each cached
	 * rule set of type "2", applies it at once and then enables commit again. With a connection it
	 * hides the keyboard and requests GET_ALGORITHM; CallBackGet caches the reply and applies it.
	 */
	private void getAlorithm() {
		if (!HEApplication.isConnect(this)) {
			List<LocalBloodOxygenRead> luo = new ArrayList<LocalBloodOxygenRead>();
			luo = LocalBloodOxygenReadTable.getInstance().readLocalBloodOxygenRead(serviceNO);
			Log.e(TAG,"查询本地血氧数据 luo.size()"+luo.size());
			// With an empty cache the loop does nothing, so no row is saved or uploaded while
			// offline until a rule set has been downloaded once.
			for (int i = 0; i < luo.size(); i++) {
				LocalBloodOxygenRead hrn = new LocalBloodOxygenRead();
				if (luo.get(i).getType().equals("2")) {
					BloodPressReadListParser parser = new BloodPressReadListParser();
					monitorInfoList = (List<Monitorinfo>) parser.parser(luo.get(i).getArg0());
					if (parser.status == BaseParser.SUCCESS_CODE) {
						Monitorinfo monitorInfo =new BloodPressReadListParser.Monitorinfo();

						if (monitorInfoList != null && monitorInfoList.size() >0) {
							dynamicInfo=null;
							// A rule applies when the saturation is above largerThanHigh (if set)
							// and at most lessThanHigh (if set). Example: bounds 94 and 100 accept
							// 96 and reject 94. Each match overwrites dynamicInfo and frontInfo,
							// so the last matching rule in the list wins.
							for (Monitorinfo minfo : monitorInfoList) {
								if ( !(StringHelper.isText(minfo.getLargerThanHigh()) && Double.parseDouble(saturValue) <= Double.parseDouble(minfo.getLargerThanHigh()))) {
									if (!(StringHelper.isText(minfo.getLessThanHigh()) && Double.parseDouble(saturValue) > Double.parseDouble(minfo.getLessThanHigh()))) {
										if(StringHelper.isText(monitorInfo.getId())){
										}else{
											Log.e(TAG, "ifException="+minfo.getIfException()+"code="+minfo.getDynamicInfo());
											dynamicInfo=minfo.getDynamicInfo();
											frontInfo=minfo.getFrontInfo();
										}
									}
								}
							}
							// An empty code list means the rule's own text is the diagnosis.
							// Placeholders are stripped and %% becomes the saturation followed by
							// a percent sign. The reading is then saved and uploaded, the display
							// screen opens with it, and the fields are cleared.
							if("".equals(dynamicInfo)){
								frontInfo=frontInfo.replace("%s：", "");
								frontInfo=frontInfo.replace("s", "");
								frontInfo=frontInfo.replace("%%", saturValue+"%");
								Log.e(TAG, "frontInfo="+frontInfo);
								measurementTime=DateTimeFormatter.formatAsSqlDateTime(Long.parseLong(time));
								sendBoxy(ifException,frontInfo,measurementTime);
								Intent  mIn =new Intent( this ,X100BloodOxygenDisplayActivity.class);
								LocalBloodOxygen record = new LocalBloodOxygen();
								record.setSpo2(saturValue);
								record.setPr(plusValue);
								record.setDiagnosis(frontInfo);
								record.setId(measurementTime);
								mIn.putExtra("record", record);

								startActivity(mIn);
								saturationEditText.setText("");
								pulsRateEditText.setText("");
							}else if(dynamicInfo != null){
								//找到match  不为空
								String[] sq =dynamicInfo.split(",");
								int randomNo=(int)(Math.random()*(sq.length-1));
								dynamic=sq[randomNo];
								Log.e(TAG, "LocaldynamicInfo="+dynamicInfo+sq.length+dynamic);
								getAlorithmHelp();
							}
						}
					}
				}	}
			// Reached after the cached path whether or not a rule matched, so the button works
			// again offline.
			X100BloodOxygenActivity.this.commitButton.setEnabled(true);
			return ;
		}else{

			GetAlorimthm model =new GetAlorimthm();
			model.setDataType("2");
			final Gson gson = new Gson();
			String string = gson.toJson(model,GetAlorimthm.class);

			BaseParam param = new BaseParam();
			param.putService("GET_ALGORITHM");

			param.putInfo(string);

			Utils.setHideInputMethod(this);
			new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new CallBackGet());
		}
	}
	/**
	 *
	 * @param ifException 是否异常数据
	 * @param diagnosis 诊断结果
	 * @param measurementTime 测量时间
	 */
	private void sendBoxy(String ifException, String diagnosis, String measurementTime) {

		// Saves the reading locally as unsent, rebuilds the list so the new row appears at once,
		// then uploads it. If the upload fails, the row stays unsent until onResume sends it
		// again.
		final Gson gson = new Gson();

		String serviceNo = HomeActivity.getServiceNo(this);
		int userSeq = HomeActivity.getUserSeq(this);
		BloodOxygent model = new BloodOxygent(this);
		model.setServiceNo(serviceNo);
		model.setUserSeq(userSeq);
		model.spo2 = saturValue;
		model.pr= plusValue;
		LocalBloodOxygen msg= new LocalBloodOxygen();
		msg.setServiceNo(serviceNo);
		msg.setUserSeq(userSeq);
		msg.setSendWay("1");
		msg.setSpo2(saturValue);
		msg.setPr(plusValue);
		Log.i("BloodOxy",
				"IdDate=" + DateTimeFormatter.formatAsSqlDateTime2(System.currentTimeMillis()));

		// The row id is the seconds-level measurement time, and the same value goes out as
		// sessionId; the callbacks find the row by comparing ids with the decoded sessionId of the
		// reply.
		msg.setId(measurementTime);//本地保存的字段，秒数
		msg.setSendStatus(LocalBloodOxygen.STATE_SEND_NO_Oxygen);
		msg.setIfException(ifException);
		msg.setDiagnosis(diagnosis);

		HEApplication app = HEApplication.getInstance();
		LocalBloodOxygenTable.getInstance().save(msg,
				app.getLoginUserInfoPid());
		showLocalRecords();
		//模型参数
		model.setMeasurementTime(time);
		model.setIfException(ifException);
		// Percent signs are written as %25, the URL-encoded form of %, so the diagnosis text keeps
		// them once decoded.
		model.setDiagnosis(diagnosis.replace("%", "%25"));
		BaseParam param = new BaseParam();
		String string = gson.toJson(model, BloodOxygent.class);
		param.put("sessionId", msg.getId());
		param.putService("SEND_BLOOD_OXY_CH");
		param.putInfo(string);
		Log.e("上传之血氧信息:", string);

		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new CallBack());
	}

	/**
	 * Upload body serialized by Gson, so the field names are the JSON keys; the service number and
	 * user sequence come through BaseRequest setters. Neither upload path in this class sets
	 * sendWay, so it goes out as 0.
	 */
	private class BloodOxygent extends BaseRequest {

		public String spo2;
		public String pr;
		public int sendWay;
		public BloodOxygent(Context context) {
			super(context);
		}
		public String ifException;
		public String diagnosis;
		public String measurementTime;
		public String getIfException() {
			return ifException;
		}
		public void setIfException(String ifException) {
			this.ifException = ifException;
		}
		public String getDiagnosis() {
			return diagnosis;
		}
		public void setDiagnosis(String diagnosis) {
			this.diagnosis = diagnosis;
		}
		public String getMeasurementTime() {
			return measurementTime;
		}
		public void setMeasurementTime(String measurementTime) {
			this.measurementTime = measurementTime;
		}
		public String getSpo2() {
			return spo2;
		}
		public void setSpo2(String spo2) {
			this.spo2 = spo2;
		}
		public String getPr() {
			return pr;
		}
		public void setPr(String pr) {
			this.pr = pr;
		}
		public int getSendWay() {
			return sendWay;
		}
		public void setSendWay(int sendWay) {
			this.sendWay = sendWay;
		}

	}

	/**
	 * Handles the reply to a fresh upload. It enables commit again, stores a returned score as the
	 * shared default score, and marks the row whose id equals the decoded sessionId as sent. It
	 * also writes a Disease entry of type 1 stamped with the current time.
	 */
	private class CallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			X100BloodOxygenActivity.this.commitButton.setEnabled(true);
			BaseParser parser = new BaseParser() {
			};
			parser.parser(arg0);

			if (parser.status == BaseParser.SUCCESS_CODE) {
				currentScore = parser.backScore;
				Log.e(TAG, "血氧数据 提交成功 arg0:"+Uri.decode(arg0));


				// An empty score leaves the previous score on screen and in the shared default.
				if(StringHelper.isText(currentScore)){
					scoresTV.setText(currentScore);
					HEApplication.DEFAULTSCORE2 =currentScore;
				}else{
					Log.e(TAG, "积分返回失败...currentScore:"+currentScore);
				}

				// The sessionId is decoded as UTF-8, which every Java platform supports.
				String URLSessionId = null;
				try {
					Log.i("BloodOxy callback", "sessionId = "+parser.sessionId+URLDecoder.decode(parser.sessionId,"UTF-8")+parser.status);
					URLSessionId = URLDecoder.decode(parser.sessionId,"UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				List<LocalBloodOxygen> luo = new ArrayList<LocalBloodOxygen>();
				HEApplication app = HEApplication.getInstance();
				luo = LocalBloodOxygenTable.getInstance().readLocalBloodOxygen(serviceNO, userSeq+"");
				// The Disease entry is written only when the user has at least one local record.
				if(luo.size()>0){
				for (int i = 0; i < luo.size(); i++) {
					LocalBloodOxygen hrn = new LocalBloodOxygen();
					Log.i("BloodOxy callback", "MyID= "+luo.get(i).getId()+"URl="+URLSessionId);
					if (luo.get(i).getId().equals(URLSessionId)) {
						luo.get(i).setSendStatus(LocalBloodOxygen.STATE_SEND_Oxygen);
						LocalBloodOxygenTable.getInstance().updateState(luo.get(i), app.getLoginUserInfoPid());
					}
				}

				Disease disease = new Disease();
				disease.setType(1);
				disease.setTime(DateTimeFormatter.formatAsSqlTimeDisease(System
						.currentTimeMillis()));
				DiseaseTable dt = DiseaseTable.getInstance();
				dt.writeDisease(disease,
						HEApplication.getInstance().getLoginUserInfoPid());
				}
			} else {
				// An unparsable reply shows a toast; commit was already enabled at the top.
				Utils.Toast(X100BloodOxygenActivity .this, "解析失败");
				Log.e(TAG, "解析失败");
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Log.e(TAG, "提交失败");
			X100BloodOxygenActivity.this.commitButton.setEnabled(true);
		}
	}
	/**
	 * Starts a fresh device search. A nonzero result from the existence check means the phone has
	 * no Bluetooth, and the method ends there. Otherwise the device object is dropped, this
	 * activity subscribes to state changes, the name filter is reset to one device name and any
	 * running server is closed. If Bluetooth is off, the enable dialog opens (request 1);
	 * otherwise the device list opens (request 0) and state 100 is announced.
	 */
	void Init_Bluetooth()
	{
		int ret = X100HEBluetoothManager.Check_Bluetooth_Exist(this);

		if(ret != 0){
			Toast.makeText(getApplicationContext(), "手机没有蓝牙设备,无法与设备通信", Toast.LENGTH_LONG).show();
			return;
		}else{
			mEgretBpOxyDevice = null;
			HEApplication.getInstance().addEcgObserver(this);
			X100HEBluetoothManager.BtDeviceClassType = "";
			HEBluetoothManager.clearBtDeviceName();
			X100HEBluetoothManager.addBtDeviceName("HW-X100", "X100BloodOxygenCommunicate");

			X100HEBluetoothManager.Close_Bluetooth_Server();

			if(!X100HEBluetoothManager.IsBluetoothOpen())
			{
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, 1);
			}else{

				// 启动查询需要连接的蓝牙设备的Activity
				Intent serverIntent = new Intent(X100BloodOxygenActivity.this, X100DeviceListActivity.class);
				startActivityForResult(serverIntent, 0);
				HEApplication.getInstance().notifyEcgState(100,"开始查询当前手机已经配对的设备...");
			}
		}
	}

	/**
	 * Called on state 105. It creates the device object from the chosen class type when none
	 * exists, registers it with the manager as the communication object, then initialises it and
	 * opens the link.
	 */
	private  void  startConnectDevice(){
		if(mEgretBpOxyDevice == null && "" != X100HEBluetoothManager.BtDeviceClassType){
			mEgretBpOxyDevice = X100EcgFactory.getEcgInstance(X100HEBluetoothManager.BtDeviceClassType);
		}
		X100HEBluetoothManager.setCommunicateObject(mEgretBpOxyDevice);//设置获取当前 设备连接对象

		if(mEgretBpOxyDevice != null){
			mEgretBpOxyDevice.init();
			mEgretBpOxyDevice.connect(true);
		}
	}


	/**
	 * Handles connection states posted by onEcgStateChange on the UI thread that created it, so
	 * its toasts run there whatever thread reported the state. Only 105 starts the device link and
	 * only 111 closes the server. Several failure states call the application's Wi-Fi setting and
	 * swallow any exception it throws.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case 100:
					// Each case reads msg.obj, which onEcgStateChange always sets to the state
					// text.
					Log.e(TAG, "BEGIN_SEARCH_PAIRED_DEVICE："+msg.obj.toString());
					break;
				case 101:
					Log.e(TAG, "PLEASE_OPEN_BLUETOOTH："+msg.obj.toString());
					Toast.makeText(X100BloodOxygenActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
					try {
						HEApplication.getInstance().settingWifi(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 102:
					Log.e(TAG, "BEGIN_CONNECTED_PAIRED_DEVICE："+msg.obj.toString());

					break;
				case 103:
					Log.e(TAG, "RECONNECT_WITH_NOPAIRED_DEVICE："+msg.obj.toString());
					try {
						HEApplication.getInstance().settingWifi(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 104:
					Log.e(TAG, "RECONNECT_WITH_EMPTY_MACADDRESS："+msg.obj.toString());

					break;
				case 105:
					startConnectDevice();
					Toast.makeText(X100BloodOxygenActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
					Log.e(TAG, "CONNECT_TO_DEVICE_SUCCESS："+msg.obj.toString());

					break;
				case 106:
					Log.e(TAG, "CONNECT_TO_DEVICE_FAIL："+msg.obj.toString());

					break;
				case 107:
					Log.e(TAG, "RECONNECT_TO_DEVICE_FAIL："+msg.obj.toString());
					try {
						HEApplication.getInstance().settingWifi(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 108:
					Log.e(TAG, "CURRENT_CONNECTED_BREAKOFF："+msg.obj.toString());
					try {
						HEApplication.getInstance().settingWifi(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 110:
					Log.e(TAG, "CURRNET_SLAVE_BROKEOFF："+msg.obj.toString());
					try {
						HEApplication.getInstance().settingWifi(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 111:
					X100HEBluetoothManager.Close_Bluetooth_Server();
					Log.e(TAG, "GIVEUP_RECONNECT_WITH_LEAVE："+msg.obj.toString());
					try {
						HEApplication.getInstance().settingWifi(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		}
	};

	/**
	 * Builds and sends one command frame: header, token, a body-length byte, the command, its
	 * parameter and a checksum. Nothing is sent without a device object or when the header or
	 * token is null.
	 */
	private  void  ruiKangSendOneParamCmd(byte command, byte param){

		if(mEgretBpOxyDevice == null){
			return;
		}
		int bodyLength = 3;
		int cmdLength = 4 + bodyLength;

		// The buffer holds 7 bytes and four of them follow the header and token, so those two
		// together must be at most 3 bytes or the copy throws.
		byte[] data = new byte[cmdLength];
		if (data == null)
			return;

		int index = 0;
		byte[] head = BtSpo2RuiKang.getCmdHead();
		if (head == null)
			return;

		System.arraycopy(head, 0, data, index, head.length);
		index += head.length;

		byte[] cmdToken = BtSpo2RuiKang.getCmdTokenPOx();
		if (cmdToken == null)
			return;

		System.arraycopy(cmdToken, 0, data, index, cmdToken.length);
		index += cmdToken.length;

		data[index++] = (byte)(bodyLength);//命令的长度
		data[index++] = command;//命令参数1 开始或者结束
		data[index++] = param;//命令参数2  采样间隔
		// The checksum covers bytes 0 to index-1, everything written so far, and is appended as
		// the final byte.
		byte crc = BtSpo2RuiKang.getCRC(data, index);//计算校验和
		data[index++] = crc;

		mEgretBpOxyDevice.send(data);
	}

	/**
	 * Position 0 is the header and positions past list2 belong to the footer, so only 1 to
	 * list2.size() open a record. Position 1 maps to list2[0]. The record goes as an extra, and
	 * the screen starts with request 101, which onActivityResult has no case for.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {

		// 位置0为列表头部
		if(arg2 < 1 || arg2 > list2.size()){
			return ;
		}
		int position = arg2 - 1;
		Intent intent = new Intent(getApplicationContext(), X100BloodOxygenDisplayActivity.class);
		intent.putExtra("record", list2.get(position));
		startActivityForResult(intent, 101);

	}

	/**
	 * Fills a second user bar held in its own view fields, including an icon chosen from the
	 * user's year and sex. It then reloads the list for the refreshed user sequence.
	 */
	private void setUserInfo() {
		userInfo = HEApplication.getInstance().getLoginRegistUserInfo();
		if (userInfo != null) {
			HomeActivity.setUserSeq(getApplicationContext(), userInfo.userSeq);
			userNameTV.setText(userInfo.getUserName());
			if (userInfo.getSex().equals("0")) {

				genderIV.setImageResource(R.drawable.userman);
			} else {

				genderIV.setImageResource(R.drawable.userwomen);
			}
			userImageView.setImageResource(Utils.getIconByYear(
					userInfo.year, userInfo.sex));
			userSeq = HomeActivity.getUserSeq(this);
			scoresTV.setText(HEApplication.DEFAULTSCORE2);
			showLocalRecords();
		}
	}
	/**
	 * Both here and in doWithBack the receiver field is set to null after unregistering, so
	 * leaving through back does not unregister it twice.
	 */
	@Override
	protected void onDestroy() {

		Log.i( TAG , "onDestroy" );
		if(bloodOxygenReceiver != null){
			unregisterReceiver(bloodOxygenReceiver);
			bloodOxygenReceiver = null;
		}

		super.onDestroy();

		progressDialogHelper.cancelCountTimer();
		progressDialogHelper.dismissDialog();
		if(progressDialogHelper != null){
			progressDialogHelper = null;

		}

	}
	/**
	 * Back first closes an open comment bar; only a later press leaves the screen.
	 */
	@Override
	public void onBackPressed() {

		if(toCommentLayout.getVisibility()==View.VISIBLE){
			toCommentLayout.setVisibility(View.GONE);
		} else{
			doWithBack();
		}

	}

	/**
	 * Leaves the screen. It disconnects the device and unregisters the receiver, then announces
	 * state 111 and unsubscribes from state changes. Finally it closes the Bluetooth server and
	 * finishes.
	 */
	private void doWithBack(){
		if(mEgretBpOxyDevice != null){
			mEgretBpOxyDevice.init();
			mEgretBpOxyDevice.connect(false);

		}

		if(bloodOxygenReceiver != null){
			unregisterReceiver(bloodOxygenReceiver);
			Log.e(TAG, "onBackPressed unregisterReceiver(bloodOxygenReceiver)");
			bloodOxygenReceiver = null;
		}

		HEApplication.getInstance().notifyEcgState(111,"离开当前页面，放弃重新连接之尝试！");
		HEApplication.getInstance().delEcgObserver(this);
		X100HEBluetoothManager.Close_Bluetooth_Server();
		finish();
	}

	/**
	 * The state number becomes msg.what and the text becomes msg.obj, which the mHandler cases
	 * depend on.
	 */
	@Override
	public void onEcgStateChange(int iState,String msg) {
		Message message = mHandler.obtainMessage(iState);
		message.obj = msg;
		mHandler.sendMessage(message);
		Log.e(TAG, iState+"onEcgStateChange:"+msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Request 0 comes from either device list; confirming connects to the chosen server
			// and announces 102, and cancelling announces 103.
			case 0:	//蓝牙设备配对列表点击确定后的返回
			{
				if (resultCode==Activity.RESULT_OK) {
					X100HEBluetoothManager.Connect_To_Server();
					HEApplication.getInstance().notifyEcgState(102,"开始同当前配对手机进行连接通信！");
				}else{
					HEApplication.getInstance().notifyEcgState(103,"未找到已配对的蓝牙设备，请配对后，重新测量！");
				}
				break;
			}
			case 1:  //请求打开本地蓝牙设备的返回
			{
				// After Bluetooth is turned on, this branch opens DeviceListActivity, while
				// Init_Bluetooth opens X100DeviceListActivity; both report back under request 0.
				if (resultCode==Activity.RESULT_OK) {
					// 启动查询设备Activity
					Intent serverIntent = new Intent(X100BloodOxygenActivity.this, DeviceListActivity.class);
					startActivityForResult(serverIntent, 0);
				}else{
					HEApplication.getInstance().notifyEcgState(101,"请先行打开蓝牙，重新测量！");
				}
				break;
			}
		}
	}

	//获取血氧数据辅助策略表
	private void getAlorithmHelp() {
		List<LocalBloodOxygenReadHelp> luo = new ArrayList<LocalBloodOxygenReadHelp>();
		HEApplication app = HEApplication.getInstance();

		luo = LocalBloodOxygenReadHelpTable.getInstance().readLocalBloodOxygenReadHelp(serviceNO);
		if(luo.size()>0){
			for (int i = 0; i < luo.size(); i++) {
				LocalBloodOxygenReadHelp hrn = new LocalBloodOxygenReadHelp();
				if (luo.get(i).getType().equals("2")) {
					BloodPressHelpListParser parser = new BloodPressHelpListParser();
					monitorInfoHelpList = (List<MonitorInfoHelp>) parser.parser(luo.get(i).getArg0());
					if (parser.status == BaseParser.SUCCESS_CODE) {
						MonitorInfoHelp monitorInfo =new BloodPressHelpListParser.MonitorInfoHelp();
						if (monitorInfoHelpList != null && monitorInfoHelpList.size() >0) {
							for (int i2 = 0; i2 < monitorInfoHelpList.size(); i2++) {
								if (monitorInfoHelpList.get(i2).code.equals(dynamic)) {

									// The measurement time is derived from the commit's timestamp
									// here, so the saved row, the upload and the display share one
									// id.
									measurementTime=DateTimeFormatter.formatAsSqlDateTime(Long.parseLong(time));
									frontInfo=frontInfo.replace("%s：", "");
									frontInfo=frontInfo.replace("s", "");
									frontInfo=frontInfo.replace("%%", saturValue+"%");
									sendBoxy(ifException,monitorInfoHelpList.get(i2).info,measurementTime);
									Intent  mIn =new Intent( this ,X100BloodOxygenDisplayActivity.class);
									LocalBloodOxygen record = new LocalBloodOxygen();
									record.setSpo2(saturValue);
									record.setPr(plusValue);
									record.setDiagnosis(frontInfo);
									record.setId(measurementTime);
									mIn.putExtra("record", record);
									startActivity(mIn);
									saturationEditText.setText("");
									pulsRateEditText.setText("");
									// Stops at the first matching entry in each table so one table
									// cannot save the reading twice.
									break;
								}
							}
						}
						Log.e("BloodPress", "LocalMonitorInfoHelp");
					}
				}	}
			return;
		}else{

			GetAlorimthm model =new GetAlorimthm();
			model.setDataType("2");
			final Gson gson = new Gson();
			String string = gson.toJson(model,GetAlorimthm.class);

			BaseParam param = new BaseParam();
			param.putService("GET_ALGORITHM_HELP");
			param.putInfo(string);

			Utils.setHideInputMethod(this);
			new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new CallBackGetHelp());
		}
	}
	/**
	 * Saves the whole reply as a cached help table with a current-time id, so later offline
	 * commits can resolve codes, then searches it for dynamic just like the cached path. A failure
	 * enables commit again and shows a throttled prompt to connect.
	 */
	private class CallBackGetHelp extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);

			BloodPressHelpListParser parser = new BloodPressHelpListParser();
			monitorInfoHelpList = (List<MonitorInfoHelp>) parser.parser(arg0);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				LocalBloodOxygenReadHelp msg = new LocalBloodOxygenReadHelp();
				msg.setServiceNo(serviceNO);
				msg.setUserSeq(userSeq);
				msg.setType("2");
				msg.setArg0(arg0);
				msg.setId(DateTimeFormatter.formatAsSqlDateTime(System
						.currentTimeMillis()));
				// 写入数据库
				LocalBloodOxygenReadHelpTable.getInstance()
						.save(msg);
				new BloodPressHelpListParser.MonitorInfoHelp();
				if (monitorInfoHelpList != null && monitorInfoHelpList.size() >0) {
					for (int i = 0; i < monitorInfoHelpList.size(); i++) {
						if (monitorInfoHelpList.get(i).code.equals(dynamic)) {

							measurementTime=DateTimeFormatter.formatAsSqlDateTime(Long.parseLong(time));

							frontInfo=frontInfo.replace("%s：", "");
							frontInfo=frontInfo.replace("s", "");
							frontInfo=frontInfo.replace("%%", saturValue+"%");
							sendBoxy(ifException,monitorInfoHelpList.get(i).info,measurementTime);
							Intent  mIn =new Intent( X100BloodOxygenActivity.this ,X100BloodOxygenDisplayActivity.class);
							LocalBloodOxygen record = new LocalBloodOxygen();
							record.setSpo2(saturValue);
							record.setPr(plusValue);
							record.setDiagnosis(frontInfo);
							record.setId(measurementTime);
							mIn.putExtra("record", record);
							startActivity(mIn);
							saturationEditText.setText("");
							pulsRateEditText.setText("");
							break;
						}
					}
				}
				try {
					Log.e("BloodPress callback", "Helparg0 = "+URLDecoder.decode(arg0,"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

		}
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			X100BloodOxygenActivity.this.commitButton.setEnabled(true);
			if (System.currentTimeMillis() - fTime >= 3000) {
				fTime = System.currentTimeMillis();
				Utils.Toast(X100BloodOxygenActivity.this, "上传数据，请连接网络!");
			}

		}

	}

	/**
	 * Caches the rule reply as type "2" with a current-time id before using it, so getAlorithm can
	 * work offline later, then applies the same bound matching as the cached path. When no rule
	 * matches, commit is enabled again; when one matches, the save or the help lookup continues.
	 */
	private class CallBackGet extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);

			BloodPressReadListParser parser = new BloodPressReadListParser();
			monitorInfoList = (List<Monitorinfo>) parser.parser(arg0);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				LocalBloodOxygenRead msg = new LocalBloodOxygenRead();
				msg.setServiceNo(serviceNO);
				msg.setUserSeq(userSeq);
				msg.setType("2");
				msg.setArg0(arg0);
				msg.setId(DateTimeFormatter.formatAsSqlDateTime(System
						.currentTimeMillis()));
				// 写入数据库
				LocalBloodOxygenReadTable.getInstance()
						.save(msg);
				Monitorinfo monitorInfo =new BloodPressReadListParser.Monitorinfo();

				if (parser.status == BaseParser.SUCCESS_CODE) {
					if (monitorInfoList != null && monitorInfoList.size() >0) {
						dynamicInfo=null;
						for (Monitorinfo minfo : monitorInfoList) {
							if (!(StringHelper.isText(minfo.getLargerThanHigh()) && Double.parseDouble(saturValue) <= Double.parseDouble(minfo.getLargerThanHigh()))) {
								if (!(StringHelper.isText(minfo.getLessThanHigh()) && Double.parseDouble(saturValue) > Double.parseDouble(minfo.getLessThanHigh()))) {
									if(StringHelper.isText(monitorInfo.getId())){
									}else{
										Log.e(TAG, "ifException="+minfo.getIfException()+"code="+minfo.getDynamicInfo());
										dynamicInfo=minfo.getDynamicInfo();
										frontInfo=minfo.getFrontInfo();
									}
								}
							}
						}
						Log.e(TAG, "LocalifException="+ifException+"code1="+dynamicInfo+"frontInfo="+frontInfo);
						// Same three outcomes as the offline path: an empty code list saves at
						// once, codes lead to a help lookup, and no match leaves nothing saved.
						if("".equals(dynamicInfo)){
							frontInfo=frontInfo.replace("%s：", "");
							frontInfo=frontInfo.replace("s", "");
							frontInfo=frontInfo.replace("%%", saturValue+"%");
							Log.e(TAG, "frontInfo="+frontInfo);
							measurementTime=DateTimeFormatter.formatAsSqlDateTime(Long.parseLong(time));

							sendBoxy(ifException,frontInfo,measurementTime);
							Intent  mIn =new Intent( X100BloodOxygenActivity.this ,X100BloodOxygenDisplayActivity.class);
							LocalBloodOxygen record = new LocalBloodOxygen();
							record.setSpo2(saturValue);
							record.setPr(plusValue);
							record.setDiagnosis(frontInfo);
							record.setId(measurementTime);
							mIn.putExtra("record", record);

							startActivity(mIn);
							saturationEditText.setText("");
							pulsRateEditText.setText("");
						}else if(dynamicInfo != null){
							//找到match  不为空
							String[] sq =dynamicInfo.split(",");
							int randomNo=(int)(Math.random()*(sq.length-1));
							dynamic=sq[randomNo];
							Log.e(TAG, "LocaldynamicInfo="+dynamicInfo+sq.length+dynamic);
							getAlorithmHelp();
						}else{
							X100BloodOxygenActivity.this.commitButton.setEnabled(true);
						}
						try {
							Log.e("BloodPress callback", "arg0 = "+URLDecoder.decode(arg0,"UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
			}

		}
		/**
		 * A network failure enables commit again and shows a throttled prompt; nothing is saved
		 * locally.
		 */
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);

			X100BloodOxygenActivity.this.commitButton.setEnabled(true);
			if (System.currentTimeMillis() - fTime >= 3000) {
				fTime = System.currentTimeMillis();
				Utils.Toast(X100BloodOxygenActivity .this, "上传数据，请连接网络!");
			}

		}

	}

	/**
	 * Parses the local row id format back into a Date, so onResume can send the same millisecond
	 * time a fresh upload carries. A new formatter is built on each call.
	 */
	private Date DateTimeChange(String time) throws ParseException {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.parse(time);
	}

	/**
	 * With a network, every local row still unsent is posted again as SEND_BLOOD_OXY_CH with its
	 * id as sessionId, and CallBackSend marks it sent. Without a network the local rows are only
	 * read and logged.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.i("LocalBloodSugar", "onResume() ");
		if (!HttpHelper.isNetWorkAvailable(this)) {
			if (LocalBloodOxygenTable.getInstance().search(
					HomeActivity.getServiceNo(this))) {
				List<LocalBloodOxygen> luo = new ArrayList<LocalBloodOxygen>();
				luo = LocalBloodOxygenTable.getInstance()
						.readLocalBloodOxygen(HomeActivity.getServiceNo(this),userSeq+"");
				LocalBloodOxygen hrn = new LocalBloodOxygen();
				if (luo.size() > 0) {
					Log.i("LocalBloodSugar", "hro list size = " + luo.size()
							+ (int) luo.get(0).getSendStatus());
					HEApplication app = HEApplication.getInstance();


					for (int i = 0; i < luo.size(); i++) {
						hrn = new LocalBloodOxygen();
					}
					Log.i("LocalBloodSugar", "hro list size = " + luo.size()
							+ (int) luo.get(0).getSendStatus());
					return;
				}
			}
		} else {
			List<LocalBloodOxygen> luo = new ArrayList<LocalBloodOxygen>();
			luo = LocalBloodOxygenTable.getInstance()
					.readLocalBloodOxygen(HomeActivity.getServiceNo(this),userSeq+"");
			LocalBloodOxygen hrn = new LocalBloodOxygen();
			Log.i("Bloodsugar", "localstatu= " + luo.size());
			if (luo.size() > 0) {
				HEApplication app = HEApplication.getInstance();
				for (int i = 0; i < luo.size(); i++) {
					if (luo.get(i).getSendStatus() == LocalBloodOxygen.STATE_SEND_NO_Oxygen) {

						BloodOxygent model =new BloodOxygent(this);
						model.setServiceNo(luo.get(i).getServiceNo());
						model.setUserSeq(luo.get(i).getUserSeq());
						model.setSpo2(luo.get(i).getSpo2());
						model.setPr( luo.get(i).getPr());

						model.setIfException(luo.get(i).getIfException());
						// Same %25 escaping as sendBoxy, so resent and fresh uploads carry the
						// diagnosis alike.
						model.setDiagnosis(luo.get(i).getDiagnosis().replace("%", "%25"));
						// If the id does not parse, measurementTime stays unset and the upload is
						// still posted.
						try {
							model.setMeasurementTime(DateTimeChange(luo.get(i).getId())
									.getTime() + "");
						} catch (ParseException e) {
							e.printStackTrace();
						}



						final Gson gson = new Gson();
						String string = gson.toJson(model,BloodOxygent.class);
						System.out.println(string);
						BaseParam param = new BaseParam();
						param.put("sessionId", luo.get(i).getId());
						param.putService("SEND_BLOOD_OXY_CH");
						param.putInfo(string);

						new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new CallBackSend());

					}
				}
			}

		}

	}

	/**
	 * Both animations are loaded once here; onTouch reuses them for every press.
	 */
	private void initAnim() {
		//加载动画
		animation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.scale_anim);
		animation2 = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.scale_anim2);

	}

	/**
	 * Returns false so the event still reaches the click listener after the animation starts.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.startAnimation(animation);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				v.startAnimation(animation2);
				break;
		}
		return false;
	}




	/**
	 * Posts the typed comment for dataId as USER_FRIEND_DATAREVIEW, adding datareplyId when this
	 * is a reply. An empty text or a missing dataId stops with a toast and leaves the bar open.
	 * Otherwise the field is cleared, the bar hidden and the keyboard toggled before the reply
	 * arrives.
	 */
	public void toCommentSend(View v) {
		String context = commentContext.getEditableText().toString().trim();
		if (context.isEmpty()) {
			Toast.makeText(this, "请输入评论内容!", Toast.LENGTH_LONG).show();
		} else {
			HEApplication app = HEApplication.getInstance();
			String tempUserId = app.getLoginRegistUserInfo().getId();
			CommonMod commonMod = new CommonMod();
			commonMod.setUserId(tempUserId);
			if (!StringHelper.isText(dataId)) {
				Utils.Toast(X100BloodOxygenActivity.this, "数据Id不存在");
			} else {
				commonMod.setDataId(dataId);
				commonMod.setContext(context);
				commonMod.setUserType("1");
				if(StringHelper.isText(datareplyId)){
					commonMod.setReplyId(datareplyId);
				}

				final Gson gson = new Gson();
				String string = gson.toJson(commonMod, CommonMod.class);
				Log.e(TAG, "血糖评论依据:" + string);
				BaseParam param = new BaseParam();
				param.putService("USER_FRIEND_DATAREVIEW");

				param.putInfo(string);

				new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new CommonCallBack(context));

				commentContext.setText("");
				toCommentLayout.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}

		}

	}
	/**
	 * Keeps the sent text so that, on success, a local copy of the comment can be appended to the
	 * record's review list.
	 */
	private class CommonCallBack extends AjaxCallBack<String> {
		private String commonContent;

		public CommonCallBack(String context) {

			commonContent = context;
		}

		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			Log.e(TAG, "arg0:" + Uri.decode(arg0));

			CommonRecentDataParser parser = new CommonRecentDataParser() {
			};
			parser.parser(arg0);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				Toast.makeText(X100BloodOxygenActivity.this, "评论成功", Toast.LENGTH_LONG).show();
				DataReviewObject addReviewObject = new DataReviewObject();
				addReviewObject.setId("");
				HEApplication app = HEApplication.getInstance();
				addReviewObject.setName(app.getLoginRegistUserInfo().getUserName());
				// Without a reply target the stored review gets an empty reply id.
				if(!StringHelper.isText(datareplyId)){
					addReviewObject.setReplyId("");
				}else{
					addReviewObject.setReplyId(datareplyId);
				}
				addReviewObject.setContext(commonContent);
				addReviewObject.setCreateTime(DateTimeFormatter.formatAsSqlDateTime(System.currentTimeMillis()));

				addReviewObject.setUserId(app.getLoginRegistUserInfo().getId());
				addReviewObject.setType("1");
				final Gson gson = new Gson();
				String localData = gson.toJson(addReviewObject, DataReviewObject.class);

				Log.e(TAG, "最近数据更新之前 gson格式化后:" + localData);
				// Appends the new review to the stored JSON array by dropping the closing bracket
				// and adding it back. Example: [] becomes [{new}], while [{a}] becomes
				// [{a},{new}].
				String dataReviewAll = dataCommentBefore.replace("]", "");
				dataReviewAll = dataReviewAll + ("[]".equals(dataCommentBefore) ? "" : ",") + localData + "]";

				Log.e(TAG, "最近数据添加评论gson格式化后:" + dataReviewAll +" time="+commentDataMeasureTime);
				// The local row is found by the measurement time from the broadcast; when no row
				// matches, the update is skipped but the list is still rebuilt.
				if (LocalBloodOxygenTable.getInstance().isExists(commentDataMeasureTime)) {
					LocalBloodOxygen msg = new LocalBloodOxygen();
					msg.setReviewString(dataReviewAll);
					msg.setId(commentDataMeasureTime);
					LocalBloodOxygenTable.getInstance().updateReviewString(msg);
				}
				showLocalRecords();

			} else {
				String error = parser.error;
				Log.e(TAG, "解析失败:" + error);
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Log.e(TAG, "请求失败");
		}
	}

	/**
	 * Handles the reply to an upload sent again from onResume. It enables commit again and closes
	 * the progress dialog. On success it marks the row with the decoded sessionId as sent and,
	 * when rows exist, writes a Disease entry. A failure leaves the row unsent for the next
	 * resume.
	 */
	private class CallBackSend extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String arg0) {

			super.onSuccess(arg0);
			X100BloodOxygenActivity.this.commitButton.setEnabled(true);
			progressDialogHelper.dismissDialog();

			System.out.println(arg0);
			BaseParser parser = new BaseParser() {};
			parser.parser(arg0);

			if (parser.status == BaseParser.SUCCESS_CODE) {
				String URLSessionId = null;
				try {
					Log.i("BloodOxy callback", "sessionId = "+parser.sessionId+URLDecoder.decode(parser.sessionId,"UTF-8")+parser.status);
					URLSessionId = URLDecoder.decode(parser.sessionId,"UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				List<LocalBloodOxygen> SSw = new ArrayList<LocalBloodOxygen>();
				HEApplication app = HEApplication.getInstance();
				SSw = LocalBloodOxygenTable.getInstance().readLocalBloodOxygen(serviceNO, userSeq+"");
				LocalBloodOxygen hrn = new LocalBloodOxygen();
				if(SSw.size()>0){
				for (int i = 0; i < SSw.size(); i++) {
					hrn = new LocalBloodOxygen();
					Log.i("BloodOxy callback", "MyID= "+SSw.get(i).getId()+"URl="+URLSessionId);
					if (SSw.get(i).getId().equals(URLSessionId)) {
						SSw.get(i).setSendStatus(LocalBloodOxygen.STATE_SEND_Oxygen);
						LocalBloodOxygenTable.getInstance().updateState(SSw.get(i), app.getLoginUserInfoPid());
					}
				}

				Disease disease = new Disease();
				disease.setType(1);
				disease.setTime(DateTimeFormatter.formatAsSqlTimeDisease(System.currentTimeMillis()));
				DiseaseTable dt = DiseaseTable.getInstance();
				dt.writeDisease(disease, HEApplication.getInstance().getLoginUserInfoPid());
			}}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
		}

	}


	/**
	 * Merges server records into the local table, keyed by measurement time. On success with data,
	 * the request's endTime is saved first as the next sync start. The list is rebuilt afterwards
	 * whatever the outcome.
	 */
	private class SyncCallBack extends AjaxCallBack<String> {
		private List<ChartDataParser.CharDataLST> mData;

		@Override
		public void onSuccess(String result) {
			super.onSuccess(result);
			helper.dismissDialog();
			ChartDataParser parser = new ChartDataParser();
			mData = (List<ChartDataParser.CharDataLST>) parser.parser(result);

			Collections.sort(mData);

			if (parser.status == BaseParser.SUCCESS_CODE) {
				if (mData != null && mData.size() > 0) {
					getSharedPreferences("config", Context.MODE_PRIVATE)
							.edit()
							.putString(
									key,
									DateTimeFormatter
											.formatAsSqlDateTime(Long
													.parseLong(endTime))).commit();
					for (ChartDataParser.CharDataLST record : mData) {
						// A server record without a local row is inserted as already sent, and its
						// abnormal flag is recomputed: saturation below 95, or pulse outside 60 to
						// 100. Example: 97 and 110 give "1". An existing row is marked sent if
						// needed and receives the server's propose text, reviews and data id.
						LocalBloodOxygen item = LocalBloodOxygenTable.getInstance().getBOById(record.dataKV.measurementTime);
						if (item == null) {
							LocalBloodOxygen msg = new LocalBloodOxygen();
							msg.setServiceNo(serviceNo);
							msg.setUserSeq(userSeq);
							msg.setSendWay("1");
							msg.setSpo2(record.dataKV.spo2);
							msg.setPr(record.dataKV.pr);
							msg.setId(record.dataKV.measurementTime);
							msg.setSendStatus(LocalBloodOxygen.STATE_SEND_Oxygen);
							msg.setReviewString(record.dataKV.reviewString);
							msg.setDataId(record.dataKV.id);
							String ifException = "0";
							if (Double.parseDouble(record.dataKV.spo2)< 95) {
								ifException = "1";
							}else if (Double.parseDouble(record.dataKV.pr) <60 ||Double.parseDouble(record.dataKV.pr)> 100) {
								ifException = "1";
							}
							msg.setIfException(ifException);
							msg.setDiagnosis(record.dataKV.diagnosis);
							msg.setPropose(record.dataKV.propose);
							HEApplication app = HEApplication.getInstance();
							LocalBloodOxygenTable.getInstance().save(msg,
									app.getLoginUserInfoPid());
						} else {
							if (item.getSendStatus() == LocalBloodOxygen.STATE_SEND_NO_Oxygen) {
								LocalBloodOxygenTable.getInstance().updateState(
										LocalBloodOxygen.STATE_SEND_Oxygen,
										item.getId());
							}
							LocalBloodOxygenTable.getInstance().updateProposeDo(
									record.dataKV.propose, item.getId(),
									record.dataKV.reviewString, record.dataKV.id);
						}
					}
				}
			}
			showLocalRecords();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			helper.dismissDialog();
			// On failure a network toast appears and the local records are still shown.
			Utils.Toast(getApplicationContext(),"网络连接不可用，请检查网络设置");
			showLocalRecords();
		}

	}

	/**
	 * Same success handling as CallBackSend, marking the returned row sent and writing a Disease
	 * entry; on failure it also closes the dialog and enables commit again.
	 */
	private class UploadBOCallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			X100BloodOxygenActivity.this.commitButton.setEnabled(true);
			progressDialogHelper.dismissDialog();

			System.out.println(arg0);
			BaseParser parser = new BaseParser() {};
			parser.parser(arg0);

			if (parser.status == BaseParser.SUCCESS_CODE) {
				String URLSessionId = null;
				try {
					Log.i("BloodOxy callback", "sessionId = "+parser.sessionId+URLDecoder.decode(parser.sessionId,"UTF-8")+parser.status);
					URLSessionId = URLDecoder.decode(parser.sessionId,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				HEApplication app = HEApplication.getInstance();
				List<LocalBloodOxygen> luo = LocalBloodOxygenTable.getInstance().readLocalBloodOxygen(serviceNO, userSeq+"");
				if(luo.size()>0){
					for (int i = 0; i < luo.size(); i++) {
						Log.i("BloodOxy callback", "MyID= "+luo.get(i).getId()+"URl="+URLSessionId);
						if (luo.get(i).getId().equals(URLSessionId)) {
							luo.get(i).setSendStatus(LocalBloodOxygen.STATE_SEND_Oxygen);
							LocalBloodOxygenTable.getInstance().updateState(luo.get(i), app.getLoginUserInfoPid());
						}
					}

					Disease disease = new Disease();
					disease.setType(1);
					disease.setTime(DateTimeFormatter.formatAsSqlTimeDisease(System.currentTimeMillis()));
					DiseaseTable dt = DiseaseTable.getInstance();
					dt.writeDisease(disease, HEApplication.getInstance().getLoginUserInfoPid());
				}
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			progressDialogHelper.dismissDialog();
			X100BloodOxygenActivity.this.commitButton.setEnabled(true);
		}

	}

}
