/*
 * Runs an ECG measurement screen: it links a Bluetooth heart monitor, joins the received frames
 * into one byte record, stores it in a local table, uploads it to a cloud endpoint, and lists the
 * user's history with paging and comments. Device and Bluetooth states arrive as numeric codes
 * through onEcgStateChange, and onHandleMessage turns them into dialogs. An inner broadcast
 * receiver drives the rest: a "receive finish" broadcast triggers assembly, saving and graph
 * display; a connectivity change triggers upload of unsent rows; a "commentDo" broadcast opens the
 * comment panel. SyncNet2Local pulls server records since the last saved sync point and merges
 * them locally, then BpHistory rebuilds the list and sendLocalData posts rows still marked unsent.
 * Upload callbacks match the echoed sessionId against local row ids to set each row's send status.
 */
package com.solmeza.healthe100;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.bluetooh.core.DeviceListActivity;
import com.solmeza.bluetooh.core.FileHelper;
import com.solmeza.bluetooh.core.HEBluetoothManager;
import com.solmeza.bluetooh.core.HeartDataType;
import com.solmeza.common.DataUtil;
import com.solmeza.ecg.core.EcgDataProFactory;
import com.solmeza.ecg.core.EcgGraphActivity;
import com.solmeza.healthe100.adapter.FamilyUserMenuAdapter;
import com.solmeza.healthe100.adapter.HeartRecordListAdapter;
import com.solmeza.healthe100.data.Disease;
import com.solmeza.healthe100.db.DiseaseTable;
import com.solmeza.healthe100.db.HMessage;
import com.solmeza.healthe100.db.LocalHeartElec;
import com.solmeza.healthe100.db.LocalHeartElecTable;
import com.solmeza.healthe100.db.MessageTable;
import com.solmeza.healthe100.imp.EcgObserver;
import com.solmeza.healthe100.mod.CommonMod;
import com.solmeza.healthe100.mod.DataReviewObject;
import com.solmeza.healthe100.mod.ScoreInfoMod;
import com.solmeza.healthe100.net.packets.HeartHistoryListData;
import com.solmeza.healthe100.net.packets.RegistUserInfo;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.CommonRecentDataParser;
import com.solmeza.healthe100.parser.HealthListParser;
import com.solmeza.healthe100.parser.SearchIntegralParser;
import com.solmeza.healthe100.product.core.Communicate;
import com.solmeza.healthe100.product.core.EcgFactory;
import com.solmeza.healthe100.request.BaseRequest;
import com.solmeza.healthe100.utils.Base64;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.NetworkHelper;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;
import com.loopj.android.image.EgretImageView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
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
 * Implements EcgObserver so the application object can push device state codes into this screen.
 * OnItemClickListener serves the user-switch list, and OnTouchListener gives the switch button its
 * press animation.
 */
public class HeartElecActivity2 extends BaseActivity implements View.OnClickListener,
		EcgObserver, AdapterView.OnItemClickListener, View.OnTouchListener {
	private String TAG = HeartElecActivity2.class.getSimpleName();

	public static final boolean ENABLE_ECG_FACTORY = true;
	/**
	 * Network type codes. Of these, this class compares only NETWORKTYPE_WAP, against the mobile
	 * status reported by the application object.
	 */
	public static final int NETWORKTYPE_INVALID = 0;
	public static final int NETWORKTYPE_WAP = 1;
	public static final int NETWORKTYPE_2G = 2;
	public static final int NETWORKTYPE_3G = 3;
	public static final int NETWORKTYPE_WIFI = 4;

	/**
	 * Target file name for WriteDataToSDCard. CreateSDFile must have run first, because it assigns
	 * the fileHelper that writing uses.
	 */
	private static final String FileName = "蓝牙数据.txt";
	/**
	 * Group number stored with every new local record. This class never changes it from 1.
	 */
	int test_time_of_today = 1;
	public static FileHelper fileHelper;
	public static TextView debug_list;
	private TextView connect;
	/**
	 * Received frames, shared statically. The connect click and start() clear it, and the receiver
	 * concatenates and then clears it after a valid transfer.
	 */
	public static java.util.List<HeartDataType> listArray;
	public static boolean sendagain_statu = true;
	public static boolean localstatulist = false;
	/**
	 * JSON of the last upload, kept for send_heart_again. A successful upload or resend sets it
	 * back to null.
	 */
	private static String heart_data;
	/**
	 * Concatenated bytes of the latest measurement. It stays null until a valid transfer, and the
	 * graph buttons do nothing while it is null.
	 */
	byte[] temp_ecg_total = null;
	/**
	 * Index of the next frame TimerThread broadcasts. It advances by 2 and wraps to 0 once it
	 * reaches the size of listArray.
	 */
	int start_count = 0;
	private ProgressDialogHelper mProgressDialogHelper = null;
	/**
	 * Created lazily in startConnectDevice. Its data protocol object is serialized to JSON both
	 * for the graph screen and for the stored record.
	 */
	private Communicate mEcgDevice = null;
	TextView scores;
    private ImageView usersexImage;

	public static int mNetWorkType = 0;

	/**
	 * Connectivity changes start at most one upload pass per waitTime, counted from touchTime, the
	 * time of the last pass that ran.
	 */
	private long waitTime = 5000;
	private long touchTime = 0;
	/**
	 * Gates automatic uploads: a connectivity change calls sendHeartData only while this is true
	 * and statue is false. sendHeartData sets statue when it posts a row, and CallBack clears it
	 * again.
	 */
	public boolean sendHeartSta = true;

	/**
	 * Server records from the last sync reply, sorted by their natural order before merging.
	 */
	private List<HealthListParser.HeartRecord> mData = new ArrayList<HealthListParser.HeartRecord>();
	private ListView mListView;
	private HeartRecordListAdapter HeartAdapter;
	private LinearLayout record_layout, ll_loading;
	private ScrollView scrollview;
	private String endTime;
	private String key;
	private ProgressDialogHelper mProgressDialogHelperRequest;
	/**
	 * list holds every local row, newest first. list2 is the visible page, which the footer click
	 * grows by 10 rows at a time from list.
	 */
	List<HeartHistoryListData> list = new ArrayList<HeartHistoryListData>();
	List<HeartHistoryListData> list2 = new ArrayList<HeartHistoryListData>();
	/**
	 * Rows read by the last BpHistory run. sendLocalData walks them to find unsent records.
	 */
	List<LocalHeartElec> luo = null;
	private LinearLayout ll_click_load;
	private TextView tv_footer_view;
	/**
	 * Number of 10-row pages already copied into list2.
	 */
	private int step = 0;
	/**
	 * Size of list at the last rebuild. Paging ends once list2 reaches it.
	 */
	private int listSize;
	private View allMemberView;
	private TextView countTextView;
	List<HMessage> datalistcomment = new ArrayList<HMessage>();
	private RelativeLayout toChatLayout;// 聊天
	private RelativeLayout toCommentLayout;// 评论
	private Button heartHistory;
	private EditText commentContext;// 评论内容
	private String dataId;// 用于上传到服务器，标示唯一用户
	private String datareplyId;// 用于被回复人的id
	/**
	 * dataName becomes the reply hint. dataCommentBefore is the JSON array of existing reviews
	 * that CommonCallBack extends.
	 */
	private String dataName;
	private String dataCommentBefore;
	private String userIconPath;
	public String serviceNo;
	int userSeq;
	/**
	 * 16-second timer started together with the progress dialog. It closes the dialog if no data
	 * arrives.
	 */
	private MyCountTimer myCountTimer;
	/**
	 * Measurement time of the record being commented. It is the key used to write the new review
	 * string into the local table.
	 */
	private String commentDataMeasureTime;
	private boolean isNoAdd = true;
	private boolean statue = false;

	FamilyUserMenuAdapter adapter;
	Dialog dialog;
	private NetworkInfo info;
	private ConnectivityManager connectivityManager;
	BroadcastReceiver br;
	ProgressDialog mProgressDialog;
	private Context ctx;
	WifiManager wifiManager;

	List<RegistUserInfo> dataList = new ArrayList<RegistUserInfo>();
	RegistUserInfo userInfo;
	private TextView username;
	private TextView usersex;
	private TextView userage;
	private EgretImageView usericon;
	private Button switchuser;
	private Animation animation;
	private Animation animation2;
	/**
	 * True while list still holds rows beyond list2. BpHistory and the paging handler set it.
	 */
	private boolean isMore = true;
	ProgressDialogHelper dialogHelper;

	private LayoutInflater factory;
	boolean flag_time_thread;// 线程标志
	/**
	 * TimerThread broadcasts frames only while this is true. setupView sets it to false.
	 */
	private boolean mbEnableEcgPlayer;
	private TimerThread mTimerThread;
	private List<ScoreInfoMod> scoreInfoList;
	/**
	 * Registers this activity as an ECG observer; onDestroy removes it with delEcgObserver. Then
	 * it builds the views, which also starts the first history sync.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_heart_elec2);
		serviceNo = HomeActivity.getServiceNo(this);
		userSeq = HomeActivity.getUserSeq(this);
		// Runs only on a fresh start, not when the activity is recreated from saved state.
		if (null == savedInstanceState) {
			registerBroadcast();
		}
		HEApplication.getInstance().addEcgObserver(this);

		setupRootLayout();

		// Clears any connection dialog and forgets the device object, so the next
		// startConnectDevice builds a new one from the current class type.
		dismissDialog();
		mEcgDevice = null;
		// Resets the manager's class type and name table, then registers two Bluetooth
		// name-to-type pairs for later device matching.
		HEBluetoothManager.BtDeviceClassType = "";
		HEBluetoothManager.clearBtDeviceName();
		HEBluetoothManager.addBtDeviceName("finltop", "E100");
		HEBluetoothManager.addBtDeviceName("HW-B100", "B100");
	}

	/**
	 * Handles the state codes posted through onEcgStateChange: 10 connecting, 15 start, 11 connect
	 * timeout, 14 receive success, 13 receive timeout. The helper is created lazily because
	 * dismissDialog sets it to null.
	 */
	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		if (mProgressDialogHelper == null) {
			mProgressDialogHelper = new ProgressDialogHelper(this);
		}
		switch (msg.what) {
		// Stops any earlier ticker, then shows a loading ticker for 121000 ms with 1000 ms ticks,
		// which is up to 121 one-second ticks.
		case 10:// 正在连接
			mProgressDialogHelper.cancelCountTimer();
			mProgressDialogHelper.dismissDialog();
			mProgressDialogHelper.showLoadingTicker((String) (msg.obj), 121000, 1000);
			break;

		case 15:// 开始连接
			// Starts the device link, then replaces the ticker with the progress dialog and its
			// 16-second timer.
			startConnectDevice();
			mProgressDialogHelper.cancelCountTimer();
			mProgressDialogHelper.dismissDialog();
			showProgressDialog(getResources().getString(R.string.progress_title), getResources().getString(R.string.progress_message));
			break;
		case 11: {// 连接超时
			Log.i(TAG, "case BluetoothMsgId.BH_CONNECT_OVERTIME:");
			// Closes the Bluetooth link and turns Wi-Fi back on; a failure there is only printed.
			// The dialog then stays up with a button carrying the message text.
			HEBluetoothManager.Close_Bluetooth_Server();
			try {
				HEApplication.getInstance().settingWifi(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mProgressDialogHelper.cancelCountTimer();
			mProgressDialogHelper.showLoadingButton((String) (msg.obj));
		}
			break;

		case 14:// 接收成功
			// A finished transfer closes the link and removes the ticker dialog entirely.
			HEBluetoothManager.Close_Bluetooth_Server();
			mProgressDialogHelper.cancelCountTimer();
			mProgressDialogHelper.dismissDialog();
			break;

		case 13:// 接收超时
			Log.i(TAG, "case BluetoothMsgId.BH_RECEIVE_OVERTIME:");
			// Same handling as the connect timeout: close the link, restore Wi-Fi, and show the
			// message with a button.
			HEBluetoothManager.Close_Bluetooth_Server();
			try {
				HEApplication.getInstance().settingWifi(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mProgressDialogHelper.cancelCountTimer();
			mProgressDialogHelper.showLoadingButton((String) (msg.obj));
			break;

		default:
			break;
		}
	}

	protected void showProgressDialog(String title, String message) {
		// The dialog can be cancelled with back but not by touching outside it. The old timer is
		// cancelled before a new one starts, so only one timer runs.
		mProgressDialog = ProgressDialog.show(this, title, message, true, true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		mProgressDialog.show();
		if (myCountTimer != null) {
			myCountTimer.cancel();
		}
		// 16000 ms with 1000 ms ticks. MyCountTimer gives up once fewer than 2000 ms remain, so
		// without data the dialog closes after about 14 seconds.
		myCountTimer = new MyCountTimer((16 * 1000), 1 * 1000);
		myCountTimer.start();
	}

	private void showDisplay() {
		Toast toast = Toast.makeText(this, "没有数据，请重新测量后获取!", Toast.LENGTH_SHORT);
		toast.show();
	}

	protected void dissProgressDialog() {
		// The timer is cancelled here only together with a dialog that is still showing.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			myCountTimer.cancel();
		}
	}

	@Override
	public void onEcgStateChange(int state, String msg) {
		// Wraps the state code in the message's what field and the text in obj. These are the same
		// codes that onHandleMessage switches on.
		Message message = obtainMessage(state);
		message.obj = msg;
		sendUiMessage(message);
	}

	private void setupRootLayout() {
		setupView();
		setupActionBar();
	}

	public void dismissDialog() {
		// Setting the helper to null makes onHandleMessage build a fresh one on the next state.
		if (mProgressDialogHelper != null) {
			mProgressDialogHelper.dismissDialog();
		}
		mProgressDialogHelper = null;
	}

	public void showProgressDialog(String message, Context ctx, boolean isCancel) {

	}

	private void setupView() {
		// Order matters here. The header views are found on allMemberView, which is added as the
		// list header before the adapter is set. The receiver registered here is unregistered in
		// onDestroy. SyncNet2Local runs last because its callbacks use the adapter, footer and
		// record layout prepared above.
		factory = LayoutInflater.from(HeartElecActivity2.this);
		allMemberView = factory.inflate(R.layout.heart_list_itemtop, null);
		countTextView = (TextView) allMemberView.findViewById(R.id.newCommentText);
		HEApplication app = HEApplication.getInstance();
		// Reads the logged-in user's messages matching 9 and "0", the same pair that onClick later
		// marks with upadteState. The badge shows only for a count above zero; for example, 3
		// shows "有3条新评论".
		datalistcomment = MessageTable.getInstance().readHMessageMessageReadNoList(app.getLoginUserInfoPid(), 9, "0");
		Collections.sort(datalistcomment);
		if (datalistcomment.size() > 0) {
			countTextView.setVisibility(View.VISIBLE);
			countTextView.setText("有" + datalistcomment.size() + "条新评论");
		}
		countTextView.setOnClickListener(this);
		Init_Bluetooth();
		initAnim();
		mProgressDialogHelperRequest = new ProgressDialogHelper(this);
		mTimerThread = new TimerThread();
		mbEnableEcgPlayer = false;

		debug_list = (TextView) allMemberView.findViewById(R.id.debug_list);
		listArray = new ArrayList<HeartDataType>();

		connect = (TextView) allMemberView.findViewById(R.id.ConnectButton);
		// Clears old frames, closes any previous link, and posts state 10 so the ticker appears
		// before the Bluetooth flow. Request code 1 asks to enable Bluetooth first; code 0 opens
		// the device picker. onActivityResult handles both.
		connect.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick(View v)");
				statue = false;
				listArray.clear();

				HEBluetoothManager.Close_Bluetooth_Server();

				HEApplication.getInstance().notifyEcgState(10, "正在连接...");

					if (!HEBluetoothManager.IsBluetoothOpen())// 查看蓝牙是否打开
					{
						Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);// 如果没有打开，弹出一个小窗口，让用户选择是够打开蓝牙
						startActivityForResult(enableIntent, 1);
					} else {
						Intent serverIntent = new Intent(HeartElecActivity2.this, DeviceListActivity.class);
						startActivityForResult(serverIntent, 0);// 打开设备选择界面
					}
			}
		});

		TextView start = (TextView) allMemberView.findViewById(R.id.StartButton);
		// Starts the link directly, without the picker, using whatever class type the manager
		// already holds.
		start.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startConnectDevice();
			}
		});
		// 注册广播
		IntentFilter intentFilter = new IntentFilter();
		// Three actions feed the inner receiver: the end of a data transfer, connectivity changes,
		// and comment requests.
		intentFilter.addAction("receive finish");
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction("commentDo");
		br = new BroadcastReceiver();
		// From API 33 the receiver is registered as not exported to other apps; system broadcasts
		// such as the connectivity change still reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(br, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(br, intentFilter);
		}

		scores = (TextView)allMemberView.findViewById(R.id.scores);
		Button lookHeartBeatPic = (Button) allMemberView.findViewById(R.id.lookHeartPic);
		// Opens the graph with the raw concatenated bytes. The protocol JSON is added only for
		// device types 0 and 1.
		lookHeartBeatPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(temp_ecg_total != null){
					Intent serverIntent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putByteArray("Requst.Draw.EcgGraph.Key.Ecg.Data", temp_ecg_total);
					if (mEcgDevice != null) {
						Gson gson = new Gson();
						String strEcgDataPro = gson.toJson((EcgDataProFactory) mEcgDevice.getDataPro(), EcgDataProFactory.class);
						switch (mEcgDevice.getDeviceType()) {
						case 0:
						case 1:
							mBundle.putString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro", strEcgDataPro);
							break;
						default:
							break;
						}
					}
					serverIntent.putExtras(mBundle);
					serverIntent.setClass(HeartElecActivity2.this, EcgGraphActivity.class);
					startActivity(serverIntent);
				}
			}
		});

		UserInfo();
		// Everything found on allMemberView lives in the list header, while the list itself and
		// the comment panel are found on the activity layout.
		heartHistory = (Button) allMemberView
				.findViewById(R.id.btnHearthistory);
		heartHistory.setOnClickListener(this);
		record_layout = (LinearLayout) allMemberView.findViewById(R.id.record_heartlayout);
		mListView = (ListView) findViewById(R.id.HeartListView);
		HeartAdapter = new HeartRecordListAdapter(this);
		// The footer carries the load-more button and spinner that the paging code in onClick and
		// the handler switch between.
		View footerView = View.inflate(getApplicationContext(), R.layout.footer_load_more, null);
		tv_footer_view = (TextView) footerView.findViewById(R.id.tv_footer_view);
		ll_loading = (LinearLayout) footerView.findViewById(R.id.ll_loading);
		ll_click_load = (LinearLayout) footerView.findViewById(R.id.ll_click_load);
		ll_click_load.setOnClickListener(this);
		mListView.addFooterView(footerView);
		// Header and footer are added before setAdapter.
		mListView.addHeaderView(allMemberView);
		mListView.setAdapter(HeartAdapter);
		
		toChatLayout = (RelativeLayout) findViewById(R.id.heartRelativelayout06);
		toCommentLayout = (RelativeLayout) findViewById(R.id.heartRelativelayout);
		// 评论内容
		commentContext = (EditText) findViewById(R.id.heartEditText);
		SyncNet2Local();// 网络和本地同步
	}

	private void UserInfo() {
		// Binds the profile views in the header. setUserInfo at the end fills them, so these
		// lookups must come first.
		userInfo = HEApplication.getInstance().getLoginRegistUserInfo();
		username = (TextView) allMemberView.findViewById(R.id.username);
		usersex = (TextView) allMemberView.findViewById(R.id.usersex);
		userage = (TextView) allMemberView.findViewById(R.id.userage);
		usericon = (EgretImageView) allMemberView.findViewById(R.id.usericon);
		userIconPath = (HEApplication.getInstance()
				.getLoginRegistUserInfo().picturePath);
		usericon.setImageUrl(userIconPath, R.drawable.person_default,
				R.drawable.person_default);
		switchuser = (Button) allMemberView.findViewById(R.id.switchuser);
		switchuser.setOnClickListener(this);
		switchuser.setOnTouchListener(this);
		scores = (TextView)allMemberView.findViewById(R.id.scores);
        usersexImage = (ImageView) allMemberView.findViewById(R.id.usersexImage);
		setUserInfo();
	}

	@Override
	public void onResume() {
		super.onResume();
		BpHistory();
		userInfo = HEApplication.getInstance().getLoginRegistUserInfo();
	}

	/**
	 * Reads the current service number, then handles offline and online cases separately. Offline,
	 * stored rows are only read and logged. Online, each row still marked unsent is posted.
	 */
	public void sendHeartData() {

		serviceNo = HomeActivity.getServiceNo(this);
		if (!NetworkHelper.isNetworkAvailable(getApplicationContext())) {
			// Without a network, the stored rows are only read and logged; nothing is posted.
			if (LocalHeartElecTable.getInstance().search(HomeActivity.getServiceNo(this))) {

				List<LocalHeartElec> luo = new ArrayList<LocalHeartElec>();

				luo = LocalHeartElecTable.getInstance().readLocalHeartElec(HomeActivity.getServiceNo(this));

				LocalHeartElec msg = new LocalHeartElec();
				if (luo.size() > 0) {
					Log.i("HeartElec", "hro list size = " + luo.size() + luo.get(0).getSend_statu());
					HEApplication.getInstance();
					for (int i = 0; i < luo.size(); i++) {
						msg = new LocalHeartElec();
						Log.i("HeartElec", "hro list size ..= " + luo.size() + msg.getSend_statu() + luo.get(i).getDeviceType());
					}
					Log.i("HeartElec", "hro list size = " + luo.size() + luo.get(0).getSend_statu());
				}
			}
		} else {
			List<LocalHeartElec> luo = new ArrayList<LocalHeartElec>();

			luo = LocalHeartElecTable.getInstance().readLocalHeartElec(HomeActivity.getServiceNo(this));
			LocalHeartElec msg = new LocalHeartElec();
			// An empty table re-enables automatic sending by setting sendHeartSta.
			if (luo.size() <= 0) {
				sendHeartSta = true;
			} else {

				Log.i("HeartElec", "hro list size = " + luo.size() + luo.get(0).getSend_statu());
				HEApplication.getInstance();

				for (int i = 0; i < luo.size(); i++) {
					msg = new LocalHeartElec();
					Log.i("HeartElec", "hrolocalTimeId = " + luo.get(i).getId());
					// Posts every row still marked STATE_SEND_NO, passing its id both as sessionId
					// and as the measurement time. CallBack can then find the same row from the
					// echoed sessionId.
					if (luo.get(i).getSend_statu() == LocalHeartElec.STATE_SEND_NO) {
						statue = true;
						Send_HeartBeatData(luo.get(i).getId(), luo.get(i).getServiceNo(), luo.get(i).getUserSeq(),
								luo.get(i).getHeartRate(), luo.get(i).getGroupNo(), 1, 1, luo.get(i).getHeartData(),
								luo.get(i).getDeviceType(), luo.get(i).getDiagnoseInfo(),
								luo.get(i).getHeartDrawPro(), luo.get(i).getId());

						sendDataID = luo.get(i).getId();

						Log.i("HeartElec", "hro localstatu = " + localstatulist);
					}
				}
			}
		}
	}
	/**
	 * Id of the last row posted by sendHeartData.
	 */
	public String sendDataID;

	private void setupActionBar() {
		// The back button finishes and the right button opens the help screen; both go through
		// onClick.
		Button back = (Button) allMemberView.findViewById(R.id.actionbar_left_btn);
		Button Help = (Button) allMemberView.findViewById(R.id.actionbar_right_btn);
		back.setOnClickListener(this);
		Help.setOnClickListener(this);

		TextView tx = (TextView) allMemberView.findViewById(R.id.actionbar_compat_text);
		tx.setText("心电");

	}

	private void startConnectDevice() {

		// Reuses an existing device object; otherwise asks EcgFactory for one matching the
		// manager's class type. The object is registered with the manager even when null, and init
		// runs before connect.
		if (mEcgDevice == null && "" != HEBluetoothManager.BtDeviceClassType) {
			mEcgDevice = EcgFactory.getEcgInstance(HEBluetoothManager.BtDeviceClassType);
		}
		HEBluetoothManager.setCommunicateObject(mEcgDevice);
		if (mEcgDevice != null) {
			mEcgDevice.init();
			mEcgDevice.connect();
		}
	}

	public static void SendQuaryBluetoothWorkModeCommand() {
		// Static entry that clears frames and posts state 15 through start().
		start();
	}

	public void CreateSDFile(String fileName) {
		// Creates the log file on external storage when one is present, and writes a start marker.
		// WriteDataToSDCard depends on the fileHelper assigned here.
		fileHelper = new FileHelper(this);
		if (fileHelper.hasSD()) {
			try {
				fileHelper.createSDFile(fileName).getAbsolutePath();
				WriteDataToSDCard("---------a new beginning----------\r\n");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void WriteDataToSDCard(String data) {
		// Every entry gets a CRLF appended before it is written to FileName.
		fileHelper.writeSDFile(data + "\r\n", FileName);
	}

	/**
	 * Turns device alarm codes 0 to 9 into Chinese findings joined by "、". Other codes are
	 * skipped, repeated codes repeat their phrase, and null gives an empty string. For example,
	 * {8, 9} gives "疑似心动过缓、疑似室性早搏", and {0} gives "心电图未见异常".
	 */
	String parseDiagnoseInfo(byte alarmList[]) {
		boolean getInfo = false;
		StringBuilder strDiagnose = new StringBuilder();
		String str = "";
		if (alarmList != null) {
			for (int i = 0; i < alarmList.length; ++i) {
				switch (alarmList[i]) {
				case 0:
				{
					// getInfo records that a phrase is already present, so the separator appears
					// between phrases and never before the first one.
					if (getInfo) {
						strDiagnose.append("、");
					}
					getInfo = true;
					strDiagnose.append("心电图未见异常");
				}

					break;

				case 1:
				{
					if (getInfo) {
						strDiagnose.append("、");
					}
					getInfo = true;
					strDiagnose.append("疑似室性心动过速");
				}

					break;

				case 2:
				{
					if (getInfo) {
						strDiagnose.append("、");
					}
					getInfo = true;
					strDiagnose.append("疑似长间歇");
				}

					break;

				case 3:
				{
					if (getInfo) {
						strDiagnose.append("、");
					}
					getInfo = true;
					strDiagnose.append("疑似宽QRS波群性质待定");
				}

					break;

				case 4:
				{
					if (getInfo) {
						strDiagnose.append("、");
					}
					getInfo = true;
					strDiagnose.append("疑似ST段抬高");
				}

					break;

				case 5:
				{
					if (getInfo) {
						strDiagnose.append("、");
					}
					getInfo = true;
					strDiagnose.append("疑似ST段压低");
				}

					break;

				case 6:
				{
					if (getInfo) {
						strDiagnose.append("、");
					}
					getInfo = true;
					strDiagnose.append("疑似室早RonT");
				}

					break;

				case 7:
				{
					if (getInfo) {
						strDiagnose.append("、");
					}
					getInfo = true;
					strDiagnose.append("疑似心动过速");
				}

					break;

				case 8:
				{
					if (getInfo) {
						strDiagnose.append("、");
					}
					getInfo = true;
					strDiagnose.append("疑似心动过缓");
				}

					break;

				case 9:
				{
					if (getInfo) {
						strDiagnose.append("、");
					}
					getInfo = true;
					strDiagnose.append("疑似室性早搏");
				}

					break;

				default:
					break;
				}
			}
			str = strDiagnose.toString();
		}
		return str;
	}

	/**
	 * Classifies the telephony network type. It returns true for the EVDO, HSPA and UMTS families,
	 * eHRPD and LTE. It returns false for 1xRTT, CDMA, EDGE, GPRS, iDEN, unknown and any unlisted
	 * type.
	 */
	private static boolean isFastMobileNetwork(Context context) {
		boolean isFast = false;
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		switch (telephonyManager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			isFast = false; // ~ 50-100 kbps
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			isFast = false; // ~ 14-64 kbps
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			isFast = false; // ~ 50-100 kbps
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			isFast = true; // ~ 400-1000 kbps
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			isFast = true; // ~ 600-1400 kbps
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			isFast = false; // ~ 100 kbps
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			isFast = true; // ~ 2-14 Mbps
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			isFast = true; // ~ 700-1700 kbps
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			isFast = true; // ~ 1-23 Mbps
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			isFast = true; // ~ 400-7000 kbps
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			isFast = true; // ~ 1-2 Mbps
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			isFast = true; // ~ 5 Mbps
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			isFast = true; // ~ 10-20 Mbps
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			isFast = false; // ~25 kbps
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			isFast = true; // ~ 10+ Mbps
			break;
		// Unknown
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
		default:
			isFast = false;
			break;
		}
		return isFast;
	}

	private void registerBroadcast() {
	}

	private void sendBroadcastMsg(String action, Bundle bundle) {
		// Sends an app broadcast carrying the bundle. The one-argument overload below uses the
		// timeover action, which TimerThread posts frames on.
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}

	private void sendBroadcastMsg(Bundle bundle) {
		sendBroadcastMsg("com.solmeza.bluetooth.connect.timeover.Broadcast.Action", bundle);
	}

	private Date DateTimeChange(String time) throws ParseException {
		// Parses "yyyy-MM-dd HH:mm:ss" in the default time zone. Any other format throws
		// ParseException; callers print it and leave measurementTime unset.
		Date d = null;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		d = df.parse(time);
		return d;
	}

	void Send_HeartBeatData(String id, String serviceNo, int userSeq, int heartBeat, int groupNo, int size, int packSeq,
			String ECG, String deviceType, String diagnoseInfo, String strEcgDataPro, String time) {
		// Builds the SEND_ECG_DATA_CH upload from the given values, keeps its JSON for a resend,
		// and posts it with a CallBack that uses id as the sessionId.
		HeartBeatModel hbModel = new HeartBeatModel();
		hbModel.SetServiceNo(serviceNo);
		hbModel.SetUserSeq(userSeq);
		// Fixed request flags: send way "0", only-heart-rate "0", data form "1".
		hbModel.SetSendWay("0");
		hbModel.SetHeartRate(heartBeat + "");
		hbModel.SetOnlySendHR("0");
		hbModel.SetHeartDataForm("1");
		hbModel.SetGroupNo(groupNo + "");
		hbModel.SetPackNum(size);
		hbModel.SetPackSeq(packSeq);
		hbModel.SetHeartData(ECG);
		hbModel.setHeartDrawPro(strEcgDataPro);
		try {
			// The time string becomes epoch milliseconds as text. On a parse failure
			// measurementTime stays null.
			hbModel.setMeasurementTime("" + DateTimeChange(time).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A null device type or diagnosis becomes an empty string, so the JSON carries the key
		// with an empty value.
		if (deviceType != null) {
			hbModel.setDeviceType(deviceType);
		} else {
			hbModel.setDeviceType("");
		}
		if (diagnoseInfo != null) {
			hbModel.setDiagnoseInfo(diagnoseInfo);
		} else {
			hbModel.setDiagnoseInfo("");
		}
		// The diagnosis text comes from heartRate and the exception flag from heartIfException.
		// For example, 110 bpm gives the "偏高" sentence and flag "1".
		hbModel.setDiagnosis(heartRate(heartBeat + ""));
		hbModel.setIfException(heartIfException(heartBeat));

		Gson gson = new Gson();
		String popdata = gson.toJson(hbModel, HeartBeatModel.class);
		System.out.println("sendData=" + popdata);
		BaseParam param = new BaseParam();
		// The server echoes sessionId, and CallBack URL-decodes it to find the local row whose id
		// equals it.
		param.put("sessionId", id);
		param.putService("SEND_ECG_DATA_CH");
		param.putInfo(popdata);

		// Keeps the JSON for send_heart_again and marks that no resend is pending until a callback
		// says otherwise.
		heart_data = popdata;
		sendagain_statu = false;

		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new CallBack());
		String resultUrl = AToolHttp.getUrlWithQueryString("http://203.0.113.10:29203/api/mCloud?", param);
	}

	private String heartIfException(int heartRate) {

		// Returns "0" for 60 to 100 inclusive and "1" otherwise. For example, 59 and 101 both give
		// "1", while 60 and 100 give "0".
		String ifException = "0";
		if (heartRate >= 60 && heartRate <= 100) {
			ifException = "0";
		} else if (heartRate > 100) {
			ifException = "1";
		} else if (heartRate < 60) {
			ifException = "1";
		}
		return ifException;

	}

	private String heartRate(String heartRate) {
		String tem = "";
		// Uses the same 60 to 100 bounds to choose the sentence; for example, "75" gives the
		// "心率正常" text. Non-numeric input makes Integer.valueOf throw NumberFormatException.
		int i = Integer.valueOf(heartRate).intValue();
		if (i >= 60 && i <= 100) {
			tem = "您本次监测心率为" + i + "，心率正常 。正常成年人心率范围60~100";
		} else if (i > 100) {
			tem = "您本次监测心率为" + i + "，心率偏高 。正常成年人心率范围60~100";
		} else if (i < 60) {
			tem = "您本次监测心率为" + i + "，心率偏低 。正常成年人心率范围60~100";
		} else {
			tem = heartRate;
		}
		return tem;
	}

	public void send_heart_again() {
		// Reposts the last kept JSON under the SEND_ECG_DATA service, without a sessionId;
		// CallBackAgain handles the reply.
		BaseParam param = new BaseParam();
		param.putService("SEND_ECG_DATA");
		param.putInfo(heart_data);

		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new CallBackAgain());
	}

	void Init_Bluetooth() {
		// Any nonzero result from Check_Bluetooth_Exist shows a long toast. Setup then continues
		// either way.
		int init_value = HEBluetoothManager.Check_Bluetooth_Exist(this);
		if (init_value != 0) {
			Toast.makeText(getApplicationContext(), "手机没有蓝牙设备", Toast.LENGTH_LONG).show();
		}
	}

	public static void SendCommandByBluetooth(byte[] command) {
		// Writes the command first, then arms the response timeout only when a link is up.
		HEBluetoothManager.WriteToBluetoothDevice(command);
		if (HEBluetoothManager.IsBluetoothConnected()) {
			HEBluetoothManager.Start_Timer_Out();
		}
	}

	@Override
	public void onDestroy() {

		// Closes the Bluetooth link and unregisters the receiver from setupView. It ends
		// TimerThread's loop by clearing its flag, turns Wi-Fi back on when the application
		// reports Wi-Fi status 2, and removes the observer added in onCreate.
		Log.i(TAG, "onDestroy()");
		dismissDialog();
		HEBluetoothManager.Close_Bluetooth_Server();
		super.onDestroy();
		unregisterReceiver(br);
		flag_time_thread = false;

		if(2 == HEApplication.getInstance().getmNetWorkStatusWiFi())
		{
			HEApplication.getInstance().settingWifi(true);
		}
		HEApplication.getInstance().delEcgObserver(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 is the device picker: OK starts the connection, and any other result posts
		// state 13, which closes the link and shows a retry button. Request 1 is the Bluetooth
		// enable prompt: OK opens the picker, and any other result posts state 13.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0: {// 选择设备返回
			if (resultCode == RESULT_OK) {
				HEBluetoothManager.Connect_To_Server();// 同时连接设备
			}
			// 未找到已配对的蓝牙设备
			else {
				HEApplication.getInstance().notifyEcgState(13, "未找到已配对的蓝牙设备，请配对后，重新测量！");
			}
			break;
		}

		case 1:// 开启蓝牙返回
		{
			if (resultCode == RESULT_OK) {
				Intent serverIntent = new Intent(HeartElecActivity2.this, DeviceListActivity.class);
				startActivityForResult(serverIntent, 0);// 打开设备选择界面
			} else// 没有打开蓝牙程序
			{
				HEApplication.getInstance().notifyEcgState(13, "请打开蓝牙，重新测量！");
			}
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {

		// Dispatches clicks from the header, the footer and the comment badge by view id.
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.actionbar_right_btn: {
			Intent m = new Intent(this, HeartElec2HelpActivity.class);
			startActivity(m);
			break;
		}
		case R.id.newCommentText: {

			// Opening the comments marks those messages read with the same 9 and "0" arguments
			// that setupView counted. It also hides the badge and the comment panel, and sets the
			// application's isMeasurement flag.
			Intent mIntent = new Intent(this, NewCommentActivity.class);
			toCommentLayout.setVisibility(View.GONE);
			HEApplication app = HEApplication.getInstance();
			MessageTable.getInstance().upadteState("9", app.getLoginUserInfoPid(), "0");
			countTextView.setVisibility(View.GONE);
			HEApplication.getInstance().isMeasurement = true;
			startActivity(mIntent);
		}
			break;
		case R.id.ll_click_load:

			// Shows the spinner, then after one second copies the next 10 rows from list into
			// list2 and lets handler refresh the footer. Example with 23 rows: BpHistory shows 0
			// to 9 and sets step to 1. Clicks then add 10 to 19, then 20 to 22, where the size
			// check ends the loop and handler sees 23 equal to listSize.
			ll_click_load.setVisibility(View.INVISIBLE);
			ll_loading.setVisibility(View.VISIBLE);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					if (isMore) {
						for (int i = step * 10; i < (step + 1) * 10; i++) {
							if (list2.size() != list.size()) {
								list2.add(list.get(i));
							} else {
								break;
							}
						}
						step++;
					}

					handler.sendEmptyMessage(0);
				}
			}, 1000);
			break;
		case R.id.btnHearthistory:
			Intent mIm = new Intent(this, HeartHistoryRecord2.class);
			toCommentLayout.setVisibility(View.GONE);
			startActivity(mIm);
			break;
		case R.id.switchuser: {
			// The dialog helper is only created here; the user is picked in the contact screen.
			if (dialogHelper == null) {
				dialogHelper = new ProgressDialogHelper(this);
			}
			Intent mImn = new Intent(this, HealthContactActivity.class);
			startActivity(mImn);
		}
			break;
		default:
			break;
		}
	}// end of onClick

	public static void start() {
		// Clears frames and posts state 15, which onHandleMessage turns into startConnectDevice
		// plus the 16-second progress dialog.
		listArray.clear();
		HEApplication.getInstance().notifyEcgState(15, "开始连接");
	}

	private void lookHeart(int average, String time) {
		// Opens the graph for the current measurement, converting temp_ecg_total by the protocol's
		// sample width. Width 4 gives one int per 4 bytes, width 2 gives one short per 2 bytes,
		// and any other width passes the raw bytes. Without a device object no samples are
		// attached.
		if(temp_ecg_total != null){
			Intent serverIntent = new Intent();
			Bundle mBundle = new Bundle();
			if (mEcgDevice != null) {
				Gson gson = new Gson();
				String strEcgDataPro = gson.toJson((EcgDataProFactory) mEcgDevice.getDataPro(), EcgDataProFactory.class);
				switch (mEcgDevice.getDeviceType()) {
				case 0:
				case 1:
					mBundle.putString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro", strEcgDataPro);
					break;
				default:
					break;
				}

				// Example: 12 bytes with width 4 become 3 ints, passed to getU32Value in byte
				// order i+3, i+2, i+1, i. With width 2 the same 12 bytes become 6 shorts.
				switch (((EcgDataProFactory)mEcgDevice.getDataPro()).getDataBytes()) {
				case 4:
				{
					int[] inputS32DataBuf = null;
					if ((null != temp_ecg_total) && (4 <= temp_ecg_total.length)) {
						inputS32DataBuf = new int[temp_ecg_total.length / 4];
						for (int i = 0, j = 0; i < temp_ecg_total.length; i += 4, j++) {
							inputS32DataBuf[j] = (int) DataUtil.getU32Value(temp_ecg_total[i + 3], temp_ecg_total[i + 2], temp_ecg_total[i + 1],
									temp_ecg_total[i + 0]);
						}
					}
					mBundle.putIntArray("Requst.Draw.EcgGraph.Key.Ecg.Data", inputS32DataBuf);
				}
					break;
				case 2:
				{
					short[] inputS16DataBuf = null;
					if ((null != temp_ecg_total) && (2 <= temp_ecg_total.length)) {
						inputS16DataBuf = new short[temp_ecg_total.length / 2];
						for (int i = 0, j = 0; i < temp_ecg_total.length; i += 2, j++) {
							inputS16DataBuf[j] = (short) DataUtil.getU16Value(temp_ecg_total[i + 1], temp_ecg_total[i + 0]);
						}
					}
					Log.i("ECG", " temp_ecg_total = " + temp_ecg_total.length + "  inputS16DataBuf = " + inputS16DataBuf.length);
					mBundle.putShortArray("Requst.Draw.EcgGraph.Key.Ecg.Data", inputS16DataBuf);
				}
					break;
				default:
					mBundle.putByteArray("Requst.Draw.EcgGraph.Key.Ecg.Data", temp_ecg_total);
					break;
				}
			}
				mBundle.putString("heartRate", average + "");
			mBundle.putString("recordTime", time);
			mBundle.putString("ifTranslation", "0");
			serverIntent.putExtras(mBundle);
			serverIntent.setClass(HeartElecActivity2.this, EcgGraphActivity.class);
			startActivity(serverIntent);
		}
	}

	private void lookHeart(byte[] temp_ecg_total, String strEcgDataPro, int dataBytes, int average, String time) {
		// Same conversion, but from explicit bytes, protocol JSON and width, as saved with a
		// record. It also sets the application's ifTranslation to "0". Samples and protocol are
		// attached only when a device object exists.
		if(temp_ecg_total != null){
			byte byteBuf[] = temp_ecg_total;
			Log.i("ECGHart", " temp_ecg_total1 = " + temp_ecg_total.length);
			Intent serverIntent = new Intent();
			Bundle mBundle = new Bundle();
			if (mEcgDevice != null) {
				mBundle.putString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro", strEcgDataPro);

				switch (dataBytes) {
				case 4:
				{
					int[] inputS32DataBuf = null;
					if ((null != byteBuf) && (4 <= byteBuf.length)) {
						inputS32DataBuf = new int[byteBuf.length / 4];
						for (int i = 0, j = 0; i < byteBuf.length; i += 4, j++) {
							inputS32DataBuf[j] = (int) DataUtil.getU32Value(byteBuf[i + 3], byteBuf[i + 2], byteBuf[i + 1],
									byteBuf[i + 0]);
						}
					}
					mBundle.putIntArray("Requst.Draw.EcgGraph.Key.Ecg.Data", inputS32DataBuf);
				}
					break;

				case 2:
				{
					short[] inputS16DataBuf = null;
					if ((null != byteBuf) && (2 <= byteBuf.length)) {
						inputS16DataBuf = new short[byteBuf.length / 2];
						for (int i = 0, j = 0; i < byteBuf.length; i += 2, j++) {
							inputS16DataBuf[j] = (short) DataUtil.getU16Value(byteBuf[i + 1], byteBuf[i + 0]);
						}
					}
					Log.e("ECG", " temp_ecg_total = " + byteBuf.length + "  inputS16DataBuf = " + inputS16DataBuf.length);
					mBundle.putShortArray("Requst.Draw.EcgGraph.Key.Ecg.Data", inputS16DataBuf);
				}
					break;
				default:
					mBundle.putByteArray("Requst.Draw.EcgGraph.Key.Ecg.Data", byteBuf);
					break;
				}
			}
				mBundle.putString("heartRate", average + "");
			mBundle.putString("recordTime", time);
			mBundle.putString("ifTranslation", "0");

			HEApplication.getInstance().ifTranslation = "0";
			serverIntent.putExtras(mBundle);
			serverIntent.setClass(HeartElecActivity2.this, EcgGraphActivity.class);
			startActivity(serverIntent);
		}

	}

	private void settingWifi(boolean state) {
		// Calls setWifiEnabled only when the current state differs from the requested one.
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		if(wifiManager.isWifiEnabled() != state)
		{
			wifiManager.setWifiEnabled(state);
		}
	}



	/**
	 * Inner receiver registered in setupView. It runs on the main thread and reads and writes the
	 * activity's fields directly.
	 */
	class BroadcastReceiver extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("receive finish")) // 广播
			{
				// Only the "receive data valid" message is handled. Other values, such as the
				// "receive data text" that CallBack sends, do nothing here.
				String cmd = intent.getStringExtra("receive_data_msg");
				final String serviceNo = MainActivity.getServiceNo(context);
				final int userSeq = MainActivity.getUserSeq(context);
				if (cmd.equals("receive data valid")) {
					int total_frame = HeartElecActivity2.listArray.size();
					int average = 0;
					temp_ecg_total = null;
					byte[] alarmList = null;
					// Returns without saving when there are no frames or when all frames are
					// empty.
					if (total_frame != 0) {
						int k = 0;
						int len = 0;
						// 计算整个字节数据的长度
						for (int i = 0; i < total_frame; i++) {
							len = len + HeartElecActivity2.listArray.get(i)
									.GetECG_Byte().length;
						}
						if (len != 0) {
							// 设置心电字节数组
							temp_ecg_total = new byte[len];
							int m = 0;
							// 计算平均心跳、和拼接心电字节数组
							for (k = 0; k < total_frame; k++) {
								average = average
										+ HeartElecActivity2.listArray.get(k)
												.GetHeartBeat();

								byte[] tmpAlarmList = HeartElecActivity2.listArray.get(k).getAlarmList();
								if ((alarmList == null) && (tmpAlarmList != null)) {
									alarmList = new byte[tmpAlarmList.length];
									System.arraycopy(tmpAlarmList, 0, alarmList, 0,
											tmpAlarmList.length);
								}

								for (int i = 0; i < HeartElecActivity2.listArray
										.get(k).GetECG_Byte().length; i++, m++) {
									temp_ecg_total[m] = HeartElecActivity2.listArray
											.get(k).GetECG_Byte()[i];

								}

							}
							// Cleared so the next transfer starts from an empty list.
							HeartElecActivity2.listArray.clear();
						} else {
							return;
						}

					} else {
						return;
					}


					final String diagnoseInfo = parseDiagnoseInfo(alarmList);

					// The Base64 text is URL-encoded before it is stored and uploaded.
					String strTmp = Base64.encode(temp_ecg_total);

					String ECG = null;
					try {
						ECG = URLEncoder.encode(strTmp, "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}



					boolean bRxSuccess = true;
					if (bRxSuccess) {
						// Turns Wi-Fi back on, and mobile data too when the mobile status equals
						// NETWORKTYPE_WAP. It then posts state 14 and closes the progress dialog,
						// which also stops its timer.
						try {
							HEApplication.getInstance().settingWifi(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(NETWORKTYPE_WAP == HEApplication.getInstance().getmNetWorkStatusMobile())
						{
							HEApplication.getInstance().settingMobile(true);
						}
						HEApplication.getInstance().notifyEcgState(
								14, "接收成功！");
						dissProgressDialog();
					} else {
						HEApplication.getInstance().notifyEcgState(
								13,
								"接收超时，请重新测试");
					}


					final int sum = average;
					final String ecgData = ECG;
					final byte[] ecgBytes = temp_ecg_total;
					// Saves the row with average = sum / frames; beats of 70, 72 and 74 give 216 /
					// 3 = 72. The id is the current time as an SQL datetime; it later serves as
					// sessionId and measurement time. The row starts unsent. SyncNet2Local then
					// pulls and uploads, and lookHeart opens the graph. Any exception is printed
					// and the remaining steps are skipped.
					final Runnable save = new Runnable() {
						@Override
						public void run() {
							temp_ecg_total = ecgBytes;
							try {
								// 保存到本地数据库
								Gson gson = new Gson();
								String strEcgDataPro = gson.toJson((EcgDataProFactory) mEcgDevice.getDataPro(), EcgDataProFactory.class);
								LocalHeartElec msg;
								int average = sum / total_frame;
								msg = new LocalHeartElec();
								msg.setServiceNo(serviceNo);
								msg.setUserSeq(userSeq);
								msg.setHeartRate(average);
								msg.setGroupNo(test_time_of_today);
								msg.setHeartData(ecgData);
								msg.setDeviceType(HEBluetoothManager.BtDeviceClassType);
								msg.setDiagnoseInfo(diagnoseInfo);
								msg.setHeartDrawPro(strEcgDataPro);
								msg.setId(DateTimeFormatter.formatAsSqlDateTime(System.currentTimeMillis()));

								msg.setSend_statu(LocalHeartElec.STATE_SEND_NO);// 未发送标识符
								msg.setDataTypes(((EcgDataProFactory)mEcgDevice.getDataPro()).getDataBytes());
								msg.setTempecgtotal(temp_ecg_total);
								HEApplication app = HEApplication.getInstance();
								LocalHeartElecTable.getInstance().save(msg, app.getLoginUserInfoPid());
								SyncNet2Local();// 网络与本地数据库同步
								Log.i("HeartElec", "LocalHeartElec save");

								lookHeart(temp_ecg_total, msg.getHeartDrawPro(),
										((EcgDataProFactory) mEcgDevice.getDataPro()).getDataBytes(), average, msg.getId());

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					// 等待4秒（网络开启）后在主线程保存，不阻塞主线程
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(4000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							runOnUiThread(save);
						}
					}.start();
				}
			}

			// 网络变化监听
			else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

				// Connectivity events start at most one upload pass every 5000 ms, and only on an
				// available network. For example, events at 0 s, 3 s and 6 s run, skip and run. A
				// pass also needs sendHeartSta to be true and statue false.
				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				info = connectivityManager.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {

					long currentTime = System.currentTimeMillis();
					if (currentTime - touchTime >= waitTime) {
						touchTime = currentTime;
						if (sendHeartSta && !statue) {
							sendHeartData();
						}
					}
				}
			} else if (action.equals("commentDo")) {
				// Stores the target record's id, prior reviews JSON, measurement time and reply
				// target, and sets the hint. It then shows the panel and focuses the input;
				// toCommentSend reads these values.
				Log.e(TAG, "弹出评论条" + intent.getStringExtra("dataComment"));
				dataId = intent.getStringExtra("dataComment");
				dataCommentBefore = intent.getStringExtra("dataCommentBefore");
				commentDataMeasureTime = intent.getStringExtra("dataCommentMeauseTime");
				datareplyId = intent.getStringExtra("datareplyId");
				dataName = intent.getStringExtra("dataName");
				if (StringHelper.isText(dataName)) {
					commentContext.setHint("回复" + dataName);
				} else {
					commentContext.setHint("评论");
				}

				toCommentLayout.setVisibility(View.VISIBLE);

				commentContext.setFocusableInTouchMode(true);
				commentContext.requestFocus();
			}
		}
	}

	/**
	 * Handles replies to the SEND_ECG_DATA_CH posts from Send_HeartBeatData and sendBP2Net.
	 */
	private class CallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String content) {
			// Clearing these flags first lets the next connectivity change try again, whatever the
			// outcome.
			sendHeartSta = true;
			statue = false;
			BaseParser parser = new BaseParser() {
			};
			parser.parser(content);
			// On success, it fetches the score, marks the matching row sent, broadcasts the end of
			// sending, and writes a type-2 entry to the disease table.
			if (parser.status == BaseParser.SUCCESS_CODE) {
				// 获取积分
				getPerIntegral();
				String localTime = null;
				localstatulist = true;
				try {
					Log.i("HeartElec callback", "sessionId = "
							+ URLDecoder.decode(parser.sessionId, "UTF-8")
							+ parser.status);
					localTime = java.net.URLDecoder.decode(parser.sessionId,
							"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				List<LocalHeartElec> luo = new ArrayList<LocalHeartElec>();
				HEApplication app = HEApplication.getInstance();
				luo = LocalHeartElecTable.getInstance().readLocalHeartElec(
						serviceNo);
				LocalHeartElec msg = new LocalHeartElec();

				if (luo.size() <= 0) {
					return;
				} else {

					for (int i = 0; i < luo.size(); i++) {
						msg = new LocalHeartElec();
						Log.e("HeartElec callback", "MyID= " + luo.get(i).getId() + " URl=" + localTime);
						// Rows match when their id equals the decoded sessionId. Only matching
						// rows change; a reply for one id marks just that row STATE_SEND.
						if ((luo.get(i).getId()).equals(localTime)) {
							luo.get(i).setSend_statu(
									LocalHeartElec.STATE_SEND);
							LocalHeartElecTable.getInstance().updateState(
									luo.get(i), app.getLoginUserInfoPid());
						}
					}

					// This broadcast reaches the inner receiver, but its message is not "receive
					// data valid", so no new record is assembled.
					Intent intent = new Intent("receive finish");
					intent.putExtra("receive_data_msg", "receive data text");
					sendBroadcast(intent);

					Disease disease = new Disease();
					disease.setType(2);
					disease.setTime(DateTimeFormatter
							.formatAsSqlTimeDisease(System.currentTimeMillis()));
					DiseaseTable dt = DiseaseTable.getInstance();
					dt.writeDisease(disease, HEApplication.getInstance()
							.getLoginUserInfoPid());

					sendagain_statu = false;
					heart_data = null;
				}
			} else {
				// On a non-success status, the matching row is set back to STATE_SEND_NO, so
				// sendLocalData or the next connectivity pass posts it again.
				sendagain_statu = true;
				String localTime = null;
				try {
					Log.i("HeartElec callback", "sessionId = "
							+ URLDecoder.decode(parser.sessionId, "UTF-8")
							+ parser.status);
					localTime = java.net.URLDecoder.decode(parser.sessionId,
							"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				List<LocalHeartElec> luo = new ArrayList<LocalHeartElec>();
				HEApplication app = HEApplication.getInstance();
				luo = LocalHeartElecTable.getInstance().readLocalHeartElec(
						serviceNo);
				LocalHeartElec msg = new LocalHeartElec();
				if (luo.size() <= 0) {
					return;
				} else {

					for (int i = 0; i < luo.size(); i++) {
						msg = new LocalHeartElec();
						Log.e("HeartElec callback", "MyID= " + luo.get(i).getId() + " URl=" + localTime);
						if ((luo.get(i).getId()).equals(localTime)) {
							luo.get(i).setSend_statu(
									LocalHeartElec.STATE_SEND_NO);
							LocalHeartElecTable.getInstance().updateState(
									luo.get(i), app.getLoginUserInfoPid());
						}
					}
				}

			}
			super.onSuccess(content);
		}

		@Override
		public void onFailure(Throwable error, int errorNo, String strMsg) {
			// On transport failure the row status is left as it was, and all three flags return to
			// their retry state.
			super.onFailure(error, errorNo, strMsg);
			sendagain_statu = true;
			sendHeartSta = true;
			statue = false;
		}

	}

	private class CallBackAgain extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String content) {
			// On success it toasts and writes the same type-2 entry. It passes updateState a row
			// holding only STATE_SEND, with no id, and clears heart_data. Any other status, or a
			// failure, leaves a resend pending.
			BaseParser parser = new BaseParser() {
			};
			parser.parser(content);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				Utils.Toast(HeartElecActivity2.this, "数据重发成功");
				Disease disease = new Disease();
				disease.setType(2);
				disease.setTime(DateTimeFormatter
						.formatAsSqlTimeDisease(System.currentTimeMillis()));
				DiseaseTable dt = DiseaseTable.getInstance();
				dt.writeDisease(disease, HEApplication.getInstance()
						.getLoginUserInfoPid());
				LocalHeartElec msg = new LocalHeartElec();
				msg.setSend_statu(LocalHeartElec.STATE_SEND);
				HEApplication app = HEApplication.getInstance();
				LocalHeartElecTable.getInstance().updateState(msg,
						app.getLoginUserInfoPid());
				heart_data = null;
				sendagain_statu = false;
			} else {
				sendagain_statu = true;
			}
			super.onSuccess(content);
		}

		@Override
		public void onFailure(Throwable error, int errorNo, String strMsg) {
			super.onFailure(error, errorNo, strMsg);
			sendagain_statu = true;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Makes the tapped entry of dataList the logged-in user and refreshes the header. It then
		// closes the picker dialog and resyncs history for that user.
		RegistUserInfo selct = dataList.get(arg2);
		HEApplication.getInstance().setLoginRegistUserInfo(selct);
		userInfo = selct;
		setUserInfo();

		if (dialog != null) {
			dialog.cancel();
		}
		SyncNet2Local();

	}

	/**
	 * 将本地历史数据显示
	 *
	 * @param heartData:心电数据
	 * @param strDataPro:数据协议（单位、频率）
	 * @param measureTime:测量时间
	 */
	private void LocalDownHeart(byte[] heartData, String deviceType, String strDataPro, String heartRate, String measureTime) {
		// The protocol JSON is attached only when a device object exists and its type is 0 or 1.
		if(heartData != null){
			Intent serverIntent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putByteArray("Requst.Draw.EcgGraph.Key.Ecg.Data", heartData);
			if (mEcgDevice != null) {
				switch (mEcgDevice.getDeviceType()) {
				case 0:
				case 1:
					mBundle.putString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro", strDataPro);
					break;
				default:
					break;
				}
			}
			mBundle.putString("diaproposedata", "");
			mBundle.putString("heartRate", heartRate);
			mBundle.putString("recordTime", measureTime);
			serverIntent.putExtras(mBundle);
			serverIntent.setClass(HeartElecActivity2.this, EcgGraphActivity.class);
			startActivity(serverIntent);
		}
	}

	private void setUserInfo() {
		// Also stores the user's sequence through HomeActivity, where SyncNet2Local and BpHistory
		// read it. A sex equal to GENTLEMEN shows "男" and the man icon; anything else shows the
		// female one. The score shows the cached DEFAULTSCORE2 until GetPerIntegralCallBack
		// updates it.
		userInfo = HEApplication.getInstance().getLoginRegistUserInfo();
		if (userInfo != null) {
			HomeActivity.setUserSeq(getApplicationContext(),
					userInfo.userSeq);
			username.setText(userInfo.getUserName());
			if (userInfo.getSex().equals(GlobalConstant.GENTLEMEN)) {
				usersex.setText("男");
                usersexImage.setImageResource(R.drawable.userman);
			} else {
				usersex.setText("女");
                usersexImage.setImageResource(R.drawable.userwomen);
			}
			scores.setText(""+HEApplication.DEFAULTSCORE2);
		}
	}

	/**
	 * Progress-dialog watchdog started by showProgressDialog. onFinish does nothing; the timeout
	 * work happens in onTick.
	 */
	class MyCountTimer extends CountDownTimer {

		/**
		 * @param millisInFuture
		 *            -----倒计时时长
		 * @param countDownInterval
		 *            ------间隔时间，
		 */
		public MyCountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onTick(long millisUntilFinished) {

			// Once fewer than 2000 ms remain, it closes the dialog, which also cancels this timer.
			// It then shows the no-data toast and closes the Bluetooth link.
			if (millisUntilFinished < 2000) {
				dissProgressDialog();
				Toast toast = Toast.makeText(HeartElecActivity2.this, "没有数据，请重新测量后获取!", Toast.LENGTH_SHORT);
				toast.show();
				HEBluetoothManager.Close_Bluetooth_Server();

			} else {
				String s = String.valueOf((int) (millisUntilFinished / 1000));

			}

		}
	}

	/**
	 * Builds up to the 10 rows last in table order, walking backwards; 15 rows yield indices 14
	 * down to 5. The items go to the adapter.
	 */
	private void HeartHistory() {
		List<HeartHistoryListData> list = new ArrayList<HeartHistoryListData>();

		userSeq = HomeActivity.getUserSeq(this);
		if (LocalHeartElecTable.getInstance().search(HomeActivity.getServiceNo(this))) {
			List<LocalHeartElec> luo = new ArrayList<LocalHeartElec>();
			luo = LocalHeartElecTable.getInstance().readLocalHeartElec(
					HomeActivity.getServiceNo(this), userSeq);
			if (luo.size() <= 0) {
				record_layout.setVisibility(View.GONE);
			} else {
				list.clear();
				if (luo.size() <= 10) {
					for (int i = luo.size() - 1; i >= 0; i--) {
						Log.i("LocalChol",
								"list size = " + luo.size()
										+ luo.get(i).getHeartRate() + "MTime="
										+ luo.get(i).getId() + "type="
										+ luo.get(i).getDataTypes());
						HeartHistoryListData item = new HeartHistoryListData();
						item.idTime = luo.get(i).getId();
						item.heartRate = luo.get(i).getHeartRate() + "";
						item.recordId = luo.get(i).getRecordId();
						item.ifTranslation = luo.get(i).getIfTranslation();
						item.temp_ecg_total = luo.get(i).getTempecgtotal();
						item.strEcgDataPro = luo.get(i).getHeartDrawPro();
						item.dataBytes = luo.get(i).getDataTypes();
						item.reviewString = luo.get(i).getReviewString();
						item.propose = luo.get(i).getPropose();
						list.add(item);
					}
				} else {

					for (int i = luo.size() - 1; i >= 0; i--) {

						// Stops once 10 rows are taken: with 15 rows, i = 4 gives 15 - 4 = 11 >
						// 10.
						if (luo.size() - i > 10) {
							break;
						}
						HeartHistoryListData item = new HeartHistoryListData();
						item.idTime = luo.get(i).getId();
						item.heartRate = luo.get(i).getHeartRate() + "";
						item.recordId = luo.get(i).getRecordId();
						item.ifTranslation = luo.get(i).getIfTranslation();
						item.temp_ecg_total = luo.get(i).getTempecgtotal();
						item.strEcgDataPro = luo.get(i).getHeartDrawPro();
						item.dataBytes = luo.get(i).getDataTypes();
						item.reviewString = luo.get(i).getReviewString();
						item.propose = luo.get(i).getPropose();
						list.add(item);
					}
				}

				record_layout.setVisibility(View.VISIBLE);
				HeartAdapter.addList(list);
				mListView.setAdapter(HeartAdapter);
				HeartAdapter.notifyDataSetChanged();

			}
		}
	}

	private void initAnim() {

		animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_anim);
		animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_anim2);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (!isMore) {
				Utils.Toast(getApplicationContext(), "没有更多数据了");
				ll_click_load.setEnabled(false);
				tv_footer_view.setText("数据加载完毕");
				if (list != null) {
					list.clear();
				}
			} else {
				HeartAdapter.notifyDataSetChanged();
				if (listSize == list2.size()) {
					isMore = false;
					ll_click_load.setEnabled(false);
					tv_footer_view.setText("数据加载完毕");
				}
			}

			ll_click_load.setVisibility(View.VISIBLE);
			ll_loading.setVisibility(View.INVISIBLE);

		}

	};

	/**
	 * Scales down on press and back on release or cancel. Returning false lets the click still
	 * reach onClick.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			view.startAnimation(animation);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			view.startAnimation(animation2);
			break;
		}

		return false;
	}

	/**
	 * 网络数据与本地数据库同步
	 */
	private void SyncNet2Local() {
		// Uses one key per service number and user sequence in the "config" prefs; service "A1"
		// with user 2 gives "heart_A1_2". With a saved value, the query runs from it to a fixed
		// far-future end. Without one, it runs from a fixed early start to now. SyncCallBack saves
		// now as the next start after a non-empty reply.
		serviceNo = HomeActivity.getServiceNo(this);
		userSeq = HomeActivity.getUserSeq(this);
		key = "heart_" + serviceNo + "_" + userSeq;
		String startTime = getSharedPreferences("config",
				Context.MODE_PRIVATE).getString(key, "");
		endTime = System.currentTimeMillis() + "";

		if (StringHelper.isText(startTime)) {
			long todayTime = DateTimeFormatter
					.formatAsStringDateTime2("2100-01-01 00:00:00").getTime();

			requestData(startTime, todayTime + "");
		} else {
			requestData("1990-01-01 00:00:00", endTime);
		}
	}

	/**
	 * 获取数据同步方法
	 *
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 */
	public void requestData(String startTime, String endTime) {
		Log.e(TAG, "requestdata。。。");
		// Shows the loading dialog, which every path closes. Offline, BpHistory closes it; online,
		// SyncCallBack calls BpHistory; the second network check closes it directly.
		mProgressDialogHelperRequest
				.showLoading("数据加载中，请稍后...");

		if (!NetworkHelper.isNetworkAvailable(getApplicationContext())) {
			Utils.Toast(getApplicationContext(), "网络连接不可用，请检查网络设置");
			BpHistory();
		} else {

			HealthListModel model = new HealthListModel(
					this);
			serviceNo = HomeActivity.getServiceNo(this);
			userSeq = HomeActivity.getUserSeq(this);
			model.setServiceNo(serviceNo);
			model.setUserSeq(userSeq);

			// Begin and end times go through DateTimeFormatter before serialization.
			// HealthListModel's field names become the JSON keys.
			model.SetBeginDateTime(DateTimeFormatter
					.formatDateNoHour(startTime));
			model.SetEndDateTime(DateTimeFormatter.formatNextTime(endTime));
			model.SetMaxRecordPer(-1);// 短时间内同步全部数据

			Gson gson = new Gson();
			String json = gson.toJson(model, HealthListModel.class);

			BaseParam param = new BaseParam();
			param.putService("GET_HEARTLIST");
			param.putInfo(json);

			if (!NetworkHelper.isNetworkAvailable(getApplicationContext())) {
				mProgressDialogHelperRequest
						.dismissDialog();
				return;
			} else {
				new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new SyncCallBack());
			}
		}
	}

	/**
	 * Merges server records into the local table by measurement time. Existing rows get status,
	 * proposal, record id, translation flag and reviews. New rows are inserted as already sent,
	 * without ECG bytes. Success and failure both then rebuild the list and upload unsent rows.
	 */
	private class SyncCallBack extends AjaxCallBack<String>
	{

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			try {
				Log.e("XXX", URLDecoder.decode(content, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			HealthListParser parser = new HealthListParser();
			mData = parser.parser(content);
			Collections.sort(mData);

			if (parser.status == BaseParser.SUCCESS_CODE) {

				if (mData != null && mData.size() > 0) {
					// The sync point advances only when the reply holds records, and it advances
					// to endTime formatted as an SQL datetime.
					getSharedPreferences("config", Context.MODE_PRIVATE)
							.edit()
							.putString(
									key,
									DateTimeFormatter
											.formatAsSqlDateTime(Long
													.parseLong(endTime)))
							.commit();
				}
				LocalHeartElec msg;
				for (HealthListParser.HeartRecord record : mData) {
					Log.e("XXX1", "time=" + record.measurementTime);
					if (LocalHeartElecTable.getInstance().isExists(
							record.measurementTime)) {
						Log.e("XXX2", "time=" + record.measurementTime);
						msg = new LocalHeartElec();
						msg.setPropose(record.diaPropose);
						msg.setId(record.measurementTime);
						msg.setSend_statu(LocalHeartElec.STATE_SEND);
						msg.setRecordId(record.recordId);
						msg.setIfTranslation((record.ifTranslation));
						msg.setReviewString(record.reviewString);
						LocalHeartElecTable.getInstance().updateStateAndPropose(
								msg);

					} else {
						Log.e("XXX3", "time=" + record.measurementTime);
						msg = new LocalHeartElec();
						msg.setServiceNo(record.serviceNo);
						msg.setUserSeq(record.userSeq);
						msg.setId(record.measurementTime);
						msg.setSend_statu(LocalHeartElec.STATE_SEND);
						msg.setRecordId((record.recordId));
						msg.setHeartRate(Integer.valueOf(record.heartRate));
						msg.setIfTranslation((record.ifTranslation));
						msg.setPropose(record.diaPropose);
						msg.setReviewString(record.reviewString);
						HEApplication app = HEApplication.getInstance();
						LocalHeartElecTable.getInstance().save(msg,
								app.getLoginUserInfoPid());
					}
				}
			}
			BpHistory();
			sendLocalData();
		}

		@Override
		public void onFailure(Throwable error, int errorNo, String strMsg) {
			super.onFailure(error, errorNo, strMsg);
			BpHistory();
			sendLocalData();
		}
	}

	private void BpHistory() {
		// Rebuilds list from the local rows for serviceNo and userSeq, newest first, shows the
		// first page, and keeps the rows in luo for sendLocalData. With no rows, the record area
		// and footer hide. Every path dismisses the request dialog.
		if (LocalHeartElecTable.getInstance().search(HomeActivity.getServiceNo(this))) {
			luo = new ArrayList<LocalHeartElec>();
			luo = LocalHeartElecTable.getInstance()
					.readLocalHeartElec(serviceNo, userSeq);
			Log.e("LocalHeartEcg", "listsize= " + luo.size());
			if (luo.size() > 0) {
				list.clear();

				for (int i = luo.size() - 1; i >= 0; i--) {
					Log.e("LocalChol",
							"list size = " + luo.size()
									+ luo.get(i).getHeartRate() + "MTime="
									+ luo.get(i).getId() + "MTime="
									+ luo.get(i).getPropose() + "recordId="
									+ luo.get(i).getRecordId());
					HeartHistoryListData item = new HeartHistoryListData();
					item.idTime = luo.get(i).getId();
					item.heartRate = luo.get(i).getHeartRate() + "";
					item.recordId = luo.get(i).getRecordId();
					item.ifTranslation = luo.get(i).getIfTranslation();
					item.temp_ecg_total = luo.get(i).getTempecgtotal();
					item.strEcgDataPro = luo.get(i).getHeartDrawPro();
					item.dataBytes = luo.get(i).getDataTypes();
					item.reviewString = luo.get(i).getReviewString();
					item.propose = luo.get(i).getPropose();
					list.add(item);
				}

				// 按照测量时间倒序排序
				Collections.sort(list, new Comparator<HeartHistoryListData>() {

					@Override
					public int compare(HeartHistoryListData lhs,
                        HeartHistoryListData rhs) {
						int ret = 1;
						if (!lhs.idTime.equals("") && !rhs.idTime.equals("")) {
							long retTime = DateTimeFormatter
									.formatAsStringDateTime2(lhs.idTime)
									.getTime()
									- DateTimeFormatter
									.formatAsStringDateTime2(rhs.idTime)
									.getTime();
							if (retTime >= 0) {
								ret = 0;
								if (retTime > 0)
									ret = -1;
							}
						}
						return ret;
					}
				});

				// Resets paging. Up to 10 rows are all shown with paging off. More than 10 shows
				// the first 10, with step 1 and isMore true.
				listSize = list.size();
				list2.clear();
				step = 0;

				if (listSize <= 10) {
					isMore = false;
					ll_click_load.setEnabled(false);
					tv_footer_view.setText("数据加载完毕");
					for (int i = 0; i < listSize; i++) {
						list2.add(list.get(i));
					}
				} else {
					isMore = true;
					for (int i = 0; i < 10; i++) {
						list2.add(list.get(i));
					}
					step++;
				}
				HeartAdapter.addList(list2);
				record_layout.setVisibility(View.VISIBLE);
				mListView.setAdapter(HeartAdapter);
				mProgressDialogHelperRequest.dismissDialog();
				ll_click_load.setVisibility(View.VISIBLE);
				return;
			} else {
				record_layout.setVisibility(View.GONE);
				mProgressDialogHelperRequest.dismissDialog();
				ll_click_load.setVisibility(View.INVISIBLE);
			}
		} else {
			record_layout.setVisibility(View.GONE);
			mProgressDialogHelperRequest.dismissDialog();
			ll_click_load.setVisibility(View.INVISIBLE);
		}
	}

	private void sendLocalData() {
		// Posts each row in luo still marked unsent, one request per row, each with its own
		// CallBack. Nothing is sent offline, or while luo is still null because BpHistory has not
		// filled it.
		if (NetworkHelper.isNetworkAvailable(getApplicationContext())) {

			if (luo == null) {
				return;
			}

			for (LocalHeartElec record : luo) {
				if (record.getSend_statu() == LocalHeartElec.STATE_SEND_NO) {
					sendBP2Net(record);
				}
			}
		}
	}

	private void sendBP2Net(LocalHeartElec msg) {
		// Builds the same request as Send_HeartBeatData with one pack of one. Every value comes
		// from the stored row, and its id serves as both sessionId and measurement time.
		HeartBeatModel hbModel = new HeartBeatModel();
		hbModel.SetServiceNo(msg.getServiceNo());
		hbModel.SetUserSeq(msg.getUserSeq());
		hbModel.SetSendWay("0");
		hbModel.SetHeartRate(msg.getHeartRate() + "");
		hbModel.SetOnlySendHR("0");
		hbModel.SetHeartDataForm("1");
		hbModel.SetGroupNo(msg.getGroupNo() + "");
		hbModel.SetPackNum(1);
		hbModel.SetPackSeq(1);
		hbModel.SetHeartData(msg.getHeartData());
		hbModel.setHeartDrawPro(msg.getHeartDrawPro());
		try {
			hbModel.setMeasurementTime(DateTimeChange(msg.getId()).getTime()
					+ "");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (msg.getDeviceType() != null) {
			hbModel.setDeviceType(msg.getDeviceType());
		} else {
			hbModel.setDeviceType("");
		}
		if (msg.getDiagnoseInfo() != null) {
			hbModel.setDiagnoseInfo(msg.getDiagnoseInfo());
		} else {
			hbModel.setDiagnoseInfo("");
		}
		hbModel.setDiagnosis(heartRate(msg.getHeartRate() + ""));
		hbModel.setIfException(heartIfException(msg.getHeartRate()));
		Gson gson = new Gson();
		String popdata = gson.toJson(hbModel, HeartBeatModel.class);
		System.out.println("sendData=" + popdata);
		BaseParam param = new BaseParam();
		param.put("sessionId", msg.getId());
		param.putService("SEND_ECG_DATA_CH");
		param.putInfo(popdata);
		heart_data = popdata;
		sendagain_statu = false;
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new CallBack());
	}

	/**
	 * 获取积分
	 */
	private void getPerIntegral() {
		// Serializes the service number and user sequence for the USER_SCORE_INFO service; the
		// reply updates the score label.
		RequestScore scoreModel = new RequestScore();
		scoreModel.setServiceNo(HomeActivity.getServiceNo(this));
		scoreModel.setUserSeq(HomeActivity.getUserSeq(this));
		Gson gson = new Gson();
		String json = gson.toJson(scoreModel, RequestScore.class);
		BaseParam param = new BaseParam();
		param.putService(GlobalConstant.USER_SCORE_INFO);
		param.putInfo(json);
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param,
				new GetPerIntegralCallBack());
	}

	/**
	 * On success it shows the first entry's score and caches it in DEFAULTSCORE2, which
	 * setUserInfo displays later. A non-success status is only logged.
	 */
	private class GetPerIntegralCallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			try {
				Log.e(TAG, "arg0:" + URLDecoder.decode(content, "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			SearchIntegralParser parser = new SearchIntegralParser() {
			};
			scoreInfoList = parser.parser(content);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				Log.e(TAG, "个人积分查询 解析成功 scoreInfoList:"
						+ scoreInfoList.size() + " score="
						+ scoreInfoList.get(0).getScoreNum());

				scores.setText(scoreInfoList.get(0).getScoreNum());
				HEApplication.DEFAULTSCORE2 = scoreInfoList.get(0)
						.getScoreNum();
			} else {
				String error = parser.error;
				Log.e(TAG, "个人积分查询 解析失败error:" + error);
			}
		}

		@Override
		public void onFailure(Throwable error, int errorNo, String strMsg) {
			super.onFailure(error, errorNo, strMsg);

		}

	}

	/**
	 * Upload payload serialized with Gson. The public field names are the JSON keys, so renaming a
	 * field changes what the server receives.
	 */
	public class HeartBeatModel {

		public String serviceNo;

		public int userSeq;

		public String sendWay;

		public String heartRate;

		public String onlySendHR;

		public String heartDataForm;

		public String groupNo;

		public int packNum;

		public int packSeq;

		public String heartData;

		public String diagnosis;

		public String ifException;

		// 设备类型、设备诊断信息
		public String measurementTime;
		public String deviceType;
		public String diagnoseInfo;
		public String heartDrawPro;

		public String getDiagnosis() {
			return diagnosis;
		}

		public void setDiagnosis(String diagnosis) {
			this.diagnosis = diagnosis;
		}

		public String getIfException() {
			return ifException;
		}

		public void setIfException(String ifException) {
			this.ifException = ifException;
		}

		public String getMeasurementTime() {
			return measurementTime;
		}

		public void setMeasurementTime(String measurementTime) {
			this.measurementTime = measurementTime;
		}

		public String getDeviceType() {
			return deviceType;
		}

		public void setDeviceType(String deviceType) {
			this.deviceType = deviceType;
		}

		public String getDiagnoseInfo() {
			return diagnoseInfo;
		}

		public void setDiagnoseInfo(String diagnoseInfo) {
			this.diagnoseInfo = diagnoseInfo;
		}

		public String getServiceNo() {
			return serviceNo;
		}

		public void SetServiceNo(String serviceNo) {
			this.serviceNo = serviceNo;
		}

		public int getUserSeq() {
			return userSeq;
		}

		public void SetUserSeq(int userSeq) {
			this.userSeq = userSeq;
		}

		public String GetSendWay() {
			return sendWay;
		}

		public void SetSendWay(String sendWay) {
			this.sendWay = sendWay;
		}

		public String getHeartRate() {
			return heartRate;
		}

		public void SetHeartRate(String heartRate) {
			this.heartRate = heartRate;
		}

		public String GetOnlySendHR() {
			return onlySendHR;
		}

		public void SetOnlySendHR(String onlySendHR) {
			this.onlySendHR = onlySendHR;
		}

		public String getHeartDataForm() {
			return heartDataForm;
		}

		public void SetHeartDataForm(String heartDataForm) {
			this.heartDataForm = heartDataForm;
		}

		public String getGroupNo() {
			return groupNo;
		}

		public void SetGroupNo(String groupNo) {
			this.groupNo = groupNo;
		}

		public int GetPackNum() {
			return packNum;
		}

		public void SetPackNum(int packNum) {
			this.packNum = packNum;
		}

		public int GetPackSeq() {
			return packSeq;
		}

		public void SetPackSeq(int packSeq) {
			this.packSeq = packSeq;
		}

		public String GetHeartData() {
			return heartData;
		}

		public void SetHeartData(String heartData) {
			this.heartData = heartData;
		}

		public String getHeartDrawPro() {
			return heartDrawPro;
		}

		public void setHeartDrawPro(String heartDrawPro) {
			this.heartDrawPro = heartDrawPro;
		}

	}

	/**
	 * Query for GET_HEARTLIST. It adds the time range and record cap to the fields BaseRequest
	 * carries, and its field names are the JSON keys.
	 */
	public class HealthListModel extends BaseRequest {
		public String beginDateTime;
		public String endDateTime;
		public int maxRecordPer;

		public HealthListModel(Context ctx) {
			super(ctx);
		}

		public String GetBeginDateTime() {
			return beginDateTime;
		}

		public void SetBeginDateTime(String beginDateTime) {
			this.beginDateTime = beginDateTime;
		}

		public String GetEndDateTime() {
			return endDateTime;
		}

		public void SetEndDateTime(String endDateTime) {
			this.endDateTime = endDateTime;
		}

		public int GetMaxRecordPer() {
			return maxRecordPer;
		}

		public void SetMaxRecordPer(int maxRecordPer) {
			this.maxRecordPer = maxRecordPer;
		}
	}

	/**
	 * Gson reads the private fields directly, so their names are the keys of the score request.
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

	/*****************  评论  start **********************/


	/**
	 * 评论界面返回键监听
	 */
	@Override
	public void onBackPressed() {
		// Back first closes an open comment panel; only a later press finishes the screen.
		if (toCommentLayout.getVisibility() == View.VISIBLE) {
			toCommentLayout.setVisibility(View.GONE);
		} else {
			finish();
		}
	}


	public void toCommentSend(View v) {
		// Rejects blank input, then requires the dataId from a commentDo broadcast. It posts the
		// comment as user type "1", adding replyId only for a reply. It clears and hides the panel
		// without waiting for the reply.
		String tem = commentContext.getEditableText().toString().trim();
		if (tem.isEmpty()) {
			Toast.makeText(this, "请输入评论内容!", Toast.LENGTH_LONG).show();
		} else {
			String tempUserId = HEApplication.getInstance()
					.getLoginRegistUserInfo().getId();


			CommonMod commonMod = new CommonMod();
			commonMod.setUserId(tempUserId);

			if (!StringHelper.isText(dataId)) {
				Utils.Toast(this, "数据Id不存在");
			} else {

				commonMod.setDataId(dataId);
				commonMod.setContext(tem);
				commonMod.setUserType("1");
				if (StringHelper.isText(datareplyId)) {
					commonMod.setReplyId(datareplyId);
				}

				Gson gson = new Gson();
				String strParam = gson.toJson(commonMod, CommonMod.class);
				Log.e(TAG, "血糖评论依据:" + strParam);
				BaseParam param = new BaseParam();
				param.putService("USER_FRIEND_DATAREVIEW");
				param.putInfo(strParam);// 内容
				(new AToolHttp()).post("http://203.0.113.10:29203/api/mCloud?", param,
						new CommonCallBack(tem));

				commentContext.setText("");
				toCommentLayout.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Flips the soft keyboard's visibility as the panel closes.
				imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
			}
		}
	}

	/**
	 * 评论回调
	 *
	 */
	private class CommonCallBack extends AjaxCallBack<String> {
		/**
		 * Keeps the posted text so the success path can add it to the local review list.
		 */
		private String commonContent;

		public CommonCallBack(String tem) {
			this.commonContent = tem;
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			Log.e(TAG, "arg0:"
					+ Uri.decode(content));

			CommonRecentDataParser parser = new CommonRecentDataParser() {
			};
			parser.parser(content);

			if (parser.status == BaseParser.SUCCESS_CODE) {
				Toast.makeText(HeartElecActivity2.this, "评论成功", Toast.LENGTH_LONG).show();
				DataReviewObject addReviewObject = new DataReviewObject();
				addReviewObject.setId("");
				String tempUserName = HEApplication.getInstance()
						.getLoginRegistUserInfo().getUserName();
				addReviewObject.setName(tempUserName);
				if (!StringHelper.isText(datareplyId)) {
					addReviewObject.setReplyId("");
				} else {
					addReviewObject.setReplyId(datareplyId);
				}
				addReviewObject.setContext(commonContent);
				addReviewObject.setCreateTime("2015-03-04 11:30:49");
				String tempUserId = HEApplication.getInstance()
						.getLoginRegistUserInfo().getId();
				addReviewObject.setUserId(tempUserId);
				addReviewObject.setType("1");
				Gson gson = new Gson();
				String localData = gson.toJson(addReviewObject, DataReviewObject.class);
				Log.e(TAG, "最近数据更新之前 gson格式化后:" + localData);
				// Appends the new review to the JSON array. "[{a}]" becomes "[{a}" + "," + new +
				// "]". "[]" becomes "[" + new + "]", with no comma.
				String dataReviewAll = dataCommentBefore.replace("]", "") + ("[]".equals(dataCommentBefore) ? "" : ",") + localData + "]";
				Log.e(TAG, "最近数据添加评论gson格式化后:" + dataReviewAll + " time=" + commentDataMeasureTime);
				// 更新本地数据库中的记录 dataReviewAll
				if (LocalHeartElecTable.getInstance().isExists(commentDataMeasureTime)) { // 是否保存过已发过的数据。
					LocalHeartElec msg = new LocalHeartElec();
					msg.setReviewString(dataReviewAll);
					msg.setId(commentDataMeasureTime);
					LocalHeartElecTable.getInstance().updateReviewString(msg);
				}
				// Rebuilds the list so the new review appears.
				BpHistory();
			} else {
				String error = parser.error;
				Log.e(TAG, "解析失败:" + error);
			}
		}

		@Override
		public void onFailure(Throwable error, int errorNo, String strMsg) {
			super.onFailure(error, errorNo, strMsg);
			Log.e(TAG, "请求失败");
		}
	}

	/*****************  评论  end **********************/


	class TimerThread extends Thread {

		/**
		 * Loops every 2 s until onDestroy clears flag_time_thread. While mbEnableEcgPlayer is
		 * true, it broadcasts the frame at start_count on the timeover action and moves ahead 2
		 * frames, wrapping to 0 at the end. Exceptions are printed and the loop continues.
		 */
		@Override
		public void run() {
			super.run();
			flag_time_thread = true;

			while (flag_time_thread) {
				try {
					if (mbEnableEcgPlayer) {
						if(start_count >= HeartElecActivity2.listArray.size()){
							start_count = 0;
						}

						// 发送广播
						Bundle mBundle = new Bundle();
						byte[] temp = new byte[listArray.get(start_count).GetECG_Byte().length
								* 2];
						int i = 0;
						int k = 0;
						int j = 0;
						for (j = start_count; j < start_count + 2; j++) {
							for (i = 0; i < listArray.get(j).GetECG_Byte().length; i++, k++) {
								temp[k] = listArray.get(j).GetECG_Byte()[i];
							}
						}
						mBundle.putByteArray("EcgData",
								listArray.get(start_count).GetECG_Byte());
						sendBroadcastMsg(mBundle);
						start_count += 2;
					}
					Thread.sleep(2*1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Plain holder for a name and an integer id.
	 */
	class testClass {
		String name;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		int id;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

	}

}
