/*
 * Runs the ECG measurement screen. It connects to a Bluetooth ECG device, joins the frames
 * collected in the shared listArray into one byte recording, stores that recording locally and
 * uploads stored recordings to the server, and shows the selected family member with their latest
 * records. Device and connection progress arrive as ECG state codes through the EcgObserver
 * callback, which turns them into handler messages that onHandleMessage acts on. An inner
 * broadcast receiver drives two paths: a "receive finish" intent carrying "receive data valid"
 * starts assembly, saving and display, and a connectivity change starts sendHeartData to upload
 * records still in STATE_SEND_NO. The flags statue and sendHeartSta gate when a new upload pass
 * may begin.
 */
package com.solmeza.healthe100;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.solmeza.healthe100.db.LocalHeartElec;
import com.solmeza.healthe100.db.LocalHeartElecTable;
import com.solmeza.healthe100.imp.EcgObserver;
import com.solmeza.healthe100.net.packets.HeartHistoryListData;
import com.solmeza.healthe100.net.packets.RegistUserInfo;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.product.core.Communicate;
import com.solmeza.healthe100.product.core.EcgFactory;
import com.solmeza.healthe100.utils.Base64;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.NetworkHelper;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * 心电测量界面
 */
public class HeartElecActivity extends BaseActivity implements
		OnClickListener, EcgObserver, OnItemClickListener,OnTouchListener {
	private String TAG = "HeartElecActivity";

	public static final boolean ENABLE_ECG_FACTORY = true;

	public static final int NETWORKTYPE_2G = 2;
	public static final int NETWORKTYPE_3G = 3;
	public static final int NETWORKTYPE_INVALID = 0;
	public static final int NETWORKTYPE_WAP = 1;
	public static final int NETWORKTYPE_WIFI = 4;
	public static int mNetWorkType = 0;

	/**
	 * Frames received from the device for the current measurement. It is static so the static
	 * start() can clear it; the connect button also clears it, and the "receive data valid" branch
	 * of the receiver joins the frames and then empties the list.
	 */
	public static List<HeartDataType> listArray;
	/**
	 * Written into each saved record as its group number.
	 */
	int test_time_of_today = 1;
	/**
	 * Joined ECG bytes of the most recent completed measurement. It stays null until the receiver
	 * assembles one, and while it is null the view button does nothing.
	 */
	byte temp_ecg_total[] = null;
	/**
	 * Index of the next frame pair TimerThread broadcasts; it advances by two and wraps to zero
	 * once it reaches the size of listArray.
	 */
	int start_count = 0;
	/**
	 * Created lazily in onHandleMessage and dropped by dismissDialog, so after a dismiss the next
	 * handler case works on a new helper.
	 */
	private ProgressDialogHelper mProgressDialogHelper = null;
	/**
	 * Device object that EcgFactory builds from the selected device class. Its data properties
	 * from getDataPro are serialized into each saved record and also pick the sample width used
	 * when drawing.
	 */
	private Communicate mEcgDevice = null;

	private TimerThread mTimerThread;
	/**
	 * Countdown tied to the receive progress dialog; showProgressDialog cancels any earlier one
	 * before it starts a new one.
	 */
	private MyCountTimer myCountTimer;
	/**
	 * 是否启用心电播放
	 * */
	private boolean mbEnableEcgPlayer = false;

	private Context ctx;

	/**
	 * 存放文件的文件名称 FileName
	 */
	private static final String FileName = "蓝牙数据.txt";
	/**
	 * 文件操作对象 fileHelper
	 */
	public static FileHelper fileHelper;

	/**
	 * Service number read through HomeActivity; refreshed in onCreate and before each upload pass,
	 * and the upload callback uses it to look up local records.
	 */
	public String getServiceNo = null;
	// 是否需要重发心电数据
	public static boolean sendagain_statu = true;
	// 本地心电的发送状态
	public static boolean localstatulist = false;
	/**
	 * JSON of the last model posted by Send_HeartBeatData, kept so send_heart_again can post it
	 * again; it is cleared after a successful send.
	 */
	private static String heart_data = null;
	/**
	 * Together with touchTime this throttles connectivity broadcasts: a pass can start only if at
	 * least 5000 ms have passed since the last accepted broadcast. With events at 0 ms, 1200 ms
	 * and 6000 ms, only the first and the third can start sendHeartData.
	 */
	private long waitTime = 5000;
	private long touchTime = 0;
	/**
	 * Must be true for a connectivity change to start an upload pass; both upload callbacks set it
	 * back to true.
	 */
	public boolean sendHeartSta = true;
	// 是否处于发送中
	private boolean statue = false;
	/**
	 * Id of the last record that sendHeartData handed to Send_HeartBeatData.
	 */
	public String sendDataID = null;
	private TextView connect;
	public static TextView debug_list;
	ProgressDialog mProgressDialog;// 主要进度对话框
	private Animation animation;
	private Animation animation2;

	/**
	 * Loop condition of TimerThread; the thread sets it true when it starts, and onDestroy sets it
	 * false so the loop ends after its current sleep.
	 */
	boolean flag_time_thread;

	TextView scores;
	private ImageView usericon;
	private TextView username, usersex, userage;
	private ImageView usersexImage;
	private Button heartHistory;
	private Button switchuser;
	private ListView mListView;
	private HeartRecordListAdapter HeartAdapter;
	private LinearLayout record_layout;
	RegistUserInfo userInfo;
	ProgressDialogHelper dialogHelper;
	Dialog dialog;
	int userSeq;
	FamilyUserMenuAdapter adapter;
	WifiManager wifiManager;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.root_heart_elec);

		getServiceNo = HomeActivity.getServiceNo(this);

		// Only on a fresh start; when the activity is recreated from saved state,
		// registerBroadcast is skipped.
		if (null == arg0) {
			registerBroadcast();
		}
		// Registers this activity for ECG state changes in onEcgStateChange; onDestroy removes it
		// with delEcgObserver.
		HEApplication.getInstance().addEcgObserver(this);
		setupRootLayout();

		// No helper exists yet, so this only leaves the field null and onHandleMessage starts with
		// a new helper.
		dismissDialog();
		
		// Clears any earlier device and class type so startConnectDevice builds a device only
		// after a class type is set again. The manager's known device names are then replaced by
		// the two name/type pairs below.
		mEcgDevice = null;
		HEBluetoothManager.BtDeviceClassType = "";
		HEBluetoothManager.clearBtDeviceName();
		HEBluetoothManager.addBtDeviceName("finltop", "E100");
		HEBluetoothManager.addBtDeviceName("HW-B100", "B100");
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		// Recreated here because dismissDialog sets the helper to null.
		if (mProgressDialogHelper == null) {
			mProgressDialogHelper = new ProgressDialogHelper(this);
		}
		switch (msg.what) {
		// State 10 replaces any dialog with a ticking loading dialog that shows the message and
		// runs 121000 ms with 1000 ms ticks; the connect button raises it with "正在连接...".
		case 10:
			mProgressDialogHelper.cancelCountTimer();
			mProgressDialogHelper.dismissDialog();
			mProgressDialogHelper.showLoadingTicker((String) msg.obj, 121000,
					1000);
			break;

		// State 15, raised by start(), builds and connects the device first. It then swaps the
		// helper dialog for the receive progress dialog and its 16-second countdown.
		case 15:
			startConnectDevice();
			mProgressDialogHelper.cancelCountTimer();
			mProgressDialogHelper.dismissDialog();
			showProgressDialog(
					getResources().getString(R.string.progress_title),
					getResources().getString(R.string.progress_message));

			break;

		// State 11 closes the Bluetooth server, switches Wi-Fi back on through HEApplication, and
		// leaves the message in a dialog with a button. A failure while setting Wi-Fi is only
		// logged, so the dialog still appears.
		case 11: {
			Log.i(TAG, "case BluetoothMsgId.BH_CONNECT_OVERTIME:");
			HEBluetoothManager.Close_Bluetooth_Server();
			try {
				HEApplication.getInstance().settingWifi(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mProgressDialogHelper.cancelCountTimer();
			mProgressDialogHelper.showLoadingButton((String) msg.obj);

			break;
		}
		// State 13 does the same as 11; onActivityResult raises it when no device was picked or
		// Bluetooth was not enabled, and the receiver's reception-failure branch raises it too.
		case 13:

			Log.i(TAG, "case BluetoothMsgId.BH_RECEIVE_OVERTIME:");
			HEBluetoothManager.Close_Bluetooth_Server();
			try {
				HEApplication.getInstance().settingWifi(true);
			} catch (Exception e) {
				e.printStackTrace();
			}

			mProgressDialogHelper.cancelCountTimer();
			mProgressDialogHelper.showLoadingButton((String) msg.obj);
			break;

		// State 14, raised once a measurement has been received, closes the Bluetooth server and
		// removes the helper dialog without showing a new one.
		case 14: {
			HEBluetoothManager.Close_Bluetooth_Server();
			mProgressDialogHelper.cancelCountTimer();
			mProgressDialogHelper.dismissDialog();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 蓝牙接收数据时的进度对话框
	 */
	protected void showProgressDialog(String title, String message) {
		// The dialog is indeterminate and can be cancelled with the back key but not by touching
		// outside it; cancelling runs an empty listener.
		mProgressDialog = ProgressDialog.show(HeartElecActivity.this, title,
				message, true, true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		mProgressDialog.show();
		// The old countdown is cancelled first so that only one timer drives the dialog. The new
		// one runs 16000 ms with 1000 ms ticks, and MyCountTimer closes the dialog when fewer than
		// 2000 ms remain.
		if (myCountTimer != null) {
			myCountTimer.cancel();
		}
		myCountTimer = new MyCountTimer(16000, 1000);
		myCountTimer.start();
	}

	private void showDisplay() {
		Toast.makeText(this, "没有数据，请重新测量后获取!", Toast.LENGTH_SHORT).show();
	}

	/**
	 * The countdown is cancelled only when the dialog is showing. mProgressDialog is assigned only
	 * in showProgressDialog, which also creates myCountTimer, so the timer exists whenever this
	 * branch runs.
	 */
	protected void dissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			myCountTimer.cancel();
		}
	}

	private void setupRootLayout() {
		setupActionBar();
		setupView();

	}

	/**
	 * Closes the helper's dialog if one exists and drops the helper, so the next handler message
	 * creates a new one.
	 */
	public void dismissDialog() {
		if (mProgressDialogHelper != null) {
			mProgressDialogHelper.dismissDialog();
		}
		mProgressDialogHelper = null;
	}

	public void showProgressDialog(String message, Context ctx,
			boolean bButtonEnable) {

	}

	/**
	 * Builds the screen: it checks Bluetooth, loads the button animations, wires the connect,
	 * start and view buttons, registers the receiver that drives saving and uploading, binds the
	 * user widgets and fills the history list. HeartHistory must come last because it uses
	 * record_layout, mListView and HeartAdapter, which are all set just before it.
	 */
	private void setupView() {
		Init_Bluetooth();

		initAnim();

		this.mTimerThread = new TimerThread();
		mbEnableEcgPlayer = false;
		debug_list = (TextView) findViewById(R.id.debug_list);

		listArray = new ArrayList<HeartDataType>();


		connect = (TextView) findViewById(R.id.ConnectButton);
		// Connect flow: it clears the in-flight flag and the frame list, closes any open Bluetooth
		// server and raises the connecting state. Request code 1 asks the user to enable Bluetooth
		// and request code 0 opens DeviceListActivity; onActivityResult continues from either one.
		connect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "onClick(View v)");
				statue = false;
				listArray.clear();
				HEBluetoothManager.Close_Bluetooth_Server();
				HEApplication.getInstance().notifyEcgState(
						10, "正在连接...");
				// 打开蓝牙
				if (!HEBluetoothManager.IsBluetoothOpen()) {
					Intent enableIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableIntent,
							1);
				}
				// 搜索设备
				else {
					Intent serverIntent = new Intent(HeartElecActivity.this,
							DeviceListActivity.class);
					startActivityForResult(serverIntent,
							0);
				}
			}
		});

		TextView start = (TextView) findViewById(R.id.StartButton);
		start.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startConnectDevice();
			}
		});
		/********************广播接收*****************************/
		IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction("receive finish");
	    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); 
	    br = new BroadcastReceiver();
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
	    	registerReceiver(br,intentFilter, Context.RECEIVER_NOT_EXPORTED);
	    } else {
	    	registerReceiver(br,intentFilter);
	    }
		/********************广播接收end**************************/
		scores = (TextView) findViewById(R.id.scores);
		Button lookHeartBeatPic = (Button) findViewById(R.id.lookHeartPic);
		lookHeartBeatPic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens until a measurement has been assembled. Inside this branch the
				// raw bytes always go into the bundle, and the serialized device properties are
				// added only for device types 0 and 1.
				if (temp_ecg_total != null) {

					Intent serverIntent = new Intent();
					Bundle mBundle = new Bundle();

					mBundle.putByteArray("Requst.Draw.EcgGraph.Key.Ecg.Data",
							temp_ecg_total);
					if (mEcgDevice != null) {
						Gson gson = new Gson();
						EcgDataProFactory data = (EcgDataProFactory) mEcgDevice
								.getDataPro();
						String strEcgDataPro = gson.toJson(data,
								EcgDataProFactory.class);
						switch (mEcgDevice.getDeviceType()) {
						case 0:
							mBundle.putString(
									"Requst.Draw.EcgGraph.Key.Ecg.Data.Pro",
									strEcgDataPro);
							break;

						case 1:
							mBundle.putString(
									"Requst.Draw.EcgGraph.Key.Ecg.Data.Pro",
									strEcgDataPro);
							break;

						default:
							break;
						}
					}
					serverIntent.putExtras(mBundle);
					serverIntent
							.setClass(HeartElecActivity.this,
									EcgGraphActivity.class);
					startActivity(serverIntent);
				}
			}
		});

		
		 username  = (TextView)findViewById(R.id.username);
		 usersex   = (TextView)findViewById(R.id.usersex);
		 userage   = (TextView)findViewById(R.id.userage);
		 usericon = (ImageView)findViewById(R.id.usericon);
		 switchuser = (Button)findViewById(R.id.switchuser); 
		 switchuser.setOnClickListener(this); 
		 switchuser.setOnTouchListener(this); 
		 usersexImage = (ImageView)findViewById(R.id.usersexImage);
		 heartHistory = (Button)findViewById(R.id.btnHearthistory);
		 heartHistory.setOnClickListener(this); 
		 
		 record_layout = (LinearLayout)findViewById(R.id.record_heartlayout);
		 mListView = (ListView) findViewById(R.id.HeartListView);
		 // The adapter is created here, but HeartHistory attaches it to mListView only when
		 // records exist.
		 HeartAdapter =new HeartRecordListAdapter (this); 
		
		 /**
		 * 初始化心电历史记录信息
		 * */
		HeartHistory();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the current user on every resume and redraws the user panel from it.
		userInfo = HEApplication.getInstance().getLoginRegistUserInfo();

		setUserInfo();
	}

	public void sendHeartData() {
		/**
		 * 有网络时把本地未发送的心电数据发送到服务器
		 * */
		getServiceNo = HomeActivity.getServiceNo(HeartElecActivity.this);
    	
    	// Offline branch: it reads the stored records for the service number only to log them, and
    	// nothing is sent or changed.
    	if (!NetworkHelper.isNetworkAvailable(getApplicationContext())) {
    		//无网络
    		boolean hasServiceNo = LocalHeartElecTable.getInstance().search(HomeActivity.getServiceNo(HeartElecActivity.this));//防闪退判空
    		if(hasServiceNo){
    			List<LocalHeartElec> luo = new ArrayList<LocalHeartElec>();
    			luo = LocalHeartElecTable.getInstance().readLocalHeartElec(HomeActivity.getServiceNo(HeartElecActivity.this));
    			LocalHeartElec msg = new LocalHeartElec();
    			if(luo.size()>0){
    				Log.i("HeartElec", "hro list size = "+luo.size()+luo.get(0).getSend_statu());
    				HEApplication app = HEApplication.getInstance();//?没用到
    				for(int i =0;i < luo.size(); i++){
    					LocalHeartElec cho = new LocalHeartElec();
        				Log.i("HeartElec", "hro list size ..= "+luo.size()+cho.getSend_statu()+luo.get(i).getDeviceType());
    				}
    				Log.i("HeartElec", "hro list size = "+luo.size()+luo.get(0).getSend_statu());
    			}else{
    				
    			}
    		}else{
    			
    		}
    	}else{
    		//有网络
    		List<LocalHeartElec> luo = new ArrayList<LocalHeartElec>();
    		// Online branch: each stored record still in STATE_SEND_NO is posted with packNum and
    		// packSeq both 1. Its id goes in twice, once as the sessionId the callback matches
    		// against and once as the time string to parse. statue is set before each post so the
    		// connectivity handler does not start a second pass.
    		luo = LocalHeartElecTable.getInstance().readLocalHeartElec(HomeActivity.getServiceNo(HeartElecActivity.this));
    		LocalHeartElec msg = new LocalHeartElec();
    		if(luo.size()>0){
    			Log.i("HeartElec", "hro list size = "+luo.size()+luo.get(0).getSend_statu());
    			HEApplication app = HEApplication.getInstance();
    			for(int i =0;i < luo.size(); i++){
    				LocalHeartElec cho = new LocalHeartElec();
    				Log.i("HeartElec", "hrolocalTimeId = "+luo.get(i).getId());
    				if(luo.get(i).getSend_statu() == LocalHeartElec.STATE_SEND_NO){
    					statue = true;
        				//发送服务器
        				Send_HeartBeatData(
        						luo.get(i).getId(),
        						luo.get(i).getServiceNo(),
        						luo.get(i).getUserSeq(),
        						luo.get(i).getHeartRate(),
        						luo.get(i).getGroupNo(),
        						1,
        						1,
        						luo.get(i).getHeartData(),
        						luo.get(i).getDeviceType(),
        						luo.get(i).getDiagnoseInfo(),
        						luo.get(i).getHeartDrawPro(),luo.get(i).getId());
    					sendDataID = luo.get(i).getId();
    					Log.i("HeartElec", "hro localstatu = "+localstatulist);
    				}
    			}
    			
    		}else{
    			// With no stored records, the gate for later passes is opened again.
    			sendHeartSta = true;
        	}
    	}
	}

	private void setupActionBar() {
		// The left button closes the screen and the right one opens help, both handled in onClick.
		getActivityHelper().setActionBarTitle("心电图");
		getActivityHelper().setupActionLeftButton("返回", this);
		getActivityHelper().setupActionRightButton("帮助", this);
	}

	private void startConnectDevice() {
		// A device is built only when none exists and a class type has been set. The manager
		// receives the object even when it is null, and init is called before connect.
		if (mEcgDevice == null && "" != HEBluetoothManager.BtDeviceClassType) {
			mEcgDevice = EcgFactory.getEcgInstance(HEBluetoothManager.BtDeviceClassType);
		}
		HEBluetoothManager.setCommunicateObject(mEcgDevice);
		if (mEcgDevice != null) {
			mEcgDevice.init();
			mEcgDevice.connect();
		}
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy()");
		// Closes dialogs and the Bluetooth server before teardown. After super.onDestroy it
		// unregisters the receiver and tells TimerThread's loop to stop. Wi-Fi is switched back on
		// when the application records Wi-Fi status 2, and removing the observer stops further
		// state messages.
		dismissDialog();
		HEBluetoothManager.Close_Bluetooth_Server();

		super.onDestroy();
		unregisterReceiver(br); 
		flag_time_thread = false;
		if (2 == HEApplication.getInstance().getmNetWorkStatusWiFi()) {
			HEApplication.getInstance().settingWifi(true);
		}
		HEApplication.getInstance().delEcgObserver(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 returns from the device list: RESULT_OK starts the Bluetooth connection, and
		// any other result raises state 13 asking the user to pair first. Request 1 returns from
		// the enable prompt: RESULT_OK opens the device list, and anything else raises state 13
		// asking the user to turn Bluetooth on.
		switch (requestCode) {
		case 0:
			if (resultCode == Activity.RESULT_OK) {
				HEBluetoothManager.Connect_To_Server();// 连接蓝牙设备
			} else {
				HEApplication.getInstance().notifyEcgState(
						13, "未找到已配对的蓝牙设备，请配对后，重新测量！");
			}
			break;

		case 1:
			if (resultCode == Activity.RESULT_OK) {
				Intent serverIntent = new Intent(this, DeviceListActivity.class);
				startActivityForResult(serverIntent,
						0);
			} else
				HEApplication.getInstance().notifyEcgState(
						13, "请打开蓝牙，重新测量！");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.actionbar_right_btn: {

			/**
			 * 跳转到帮助界面
			 */
			Intent mIn = new Intent(HeartElecActivity.this,
					HelpUserActivity.class);
			startActivity(mIn);
			break;
		}
		case R.id.btnHearthistory:{
			Intent mIm = new Intent(HeartElecActivity.this,
					HeartHistoryRecord.class);
			startActivity(mIm);
			break;
			
		}
		// The picker opens only when the login packet holds more than one user, and it lists only
		// users whose status is "1"; with one user or none, a single-user notice is shown instead.
		// dataList is cleared first so repeated taps do not duplicate entries, and this activity
		// is passed to userViewDisplay.
		case R.id.switchuser:
			if (dialogHelper == null) {
				dialogHelper = new ProgressDialogHelper(HeartElecActivity.this);
			}
			dataList.clear();
			List<RegistUserInfo> tmp = HEApplication.getInstance()
					.getLoginPacket().getRegistUserInfos();
			if (tmp != null && tmp.size() > 1) {// 用户数大于1才会跳出选择界面
				for (RegistUserInfo registUserInfo : tmp) {
					if (registUserInfo != null
							&& registUserInfo.status.equals("1"))// 只加入已激活的用户
						dataList.add(registUserInfo);
				}
				dialog = dialogHelper.userViewDisplay(HeartElecActivity.this,
						this);
				adapter = new FamilyUserMenuAdapter(HeartElecActivity.this,
						dataList);
				dialogHelper.getLstView().setAdapter(adapter);
				Utils.setListViewHeightBasedOnChildren(dialogHelper.getLstView());
			} else {
				Utils.showOnlyOneUser(this);
			}
			break;
		}

	}

	/**
	 * Active users shown in the picker. onItemClick maps a list position straight to this list, so
	 * it must match the contents of the adapter built from it.
	 */
	List<RegistUserInfo> dataList = new ArrayList<RegistUserInfo>();

	/**
	 * 开始连接蓝牙
	 */
	public static void start() {
		// Clears the frames of any earlier measurement, then raises state 15 so onHandleMessage
		// connects the device and shows the receive dialog. listArray must already have been
		// created by setupView.
		listArray.clear();
		HEApplication.getInstance().notifyEcgState(15,
				"开始连接");
	}

	/**
	 * 开始连接设备
	 */
	public static void SendQuaryBluetoothWorkModeCommand() {
		// Only delegates to start(), so it clears the frames and raises state 15.
		start();
	}

	/**
	 * @param filename
	 *            创建可写文件
	 */
	public void CreateSDFile(String filename) {
		// Creates the helper, creates the file and writes a start marker when an SD card is
		// present; an IOException is only logged. WriteDataToSDCard depends on fileHelper being
		// set here.
		fileHelper = new FileHelper(HeartElecActivity.this);
		if (fileHelper.hasSD()) {
			try {

				fileHelper.createSDFile(filename)
						.getAbsolutePath();
				WriteDataToSDCard("---------a new beginning----------\r\n");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @param str
	 *            写入已知文件FileName的内容
	 */
	public static void WriteDataToSDCard(String str) {
		// Appends CRLF to each entry. fileHelper must have been set by CreateSDFile before the
		// first call.
		fileHelper.writeSDFile(String.valueOf(str) + "\r\n", FileName);
	}

	/**
	 * Turns alarm codes into diagnosis text. Codes 0 to 9 each map to one phrase, any other code
	 * is skipped, and phrases are joined with "、". For {0, 7} the result is "心电图未见异常、疑似心动过速"; a
	 * null list gives "", and so does a list holding only unknown codes.
	 */
	String parseDiagnoseInfo(byte[] alarmList) {
		String ret = "";
		boolean getInfo = false;
		StringBuilder strDiagnose = new StringBuilder();

		if (null != alarmList) {
			for (int i = 0; i < alarmList.length; i++) {
				switch (alarmList[i]) {
				case 0:
				{
					// getInfo records that a phrase is already present, so the separator goes only
					// between phrases and never in front of the first one.
					if (getInfo)
						strDiagnose.append("、");

					getInfo = true;
					strDiagnose.append("心电图未见异常");
				}
					break;

				case 1:
				{
					if (getInfo)
						strDiagnose.append("、");

					getInfo = true;
					strDiagnose.append("疑似室性心动过速");
				}
					break;

				case 2:
				{
					if (getInfo)
						strDiagnose.append("、");

					getInfo = true;
					strDiagnose.append("疑似长间歇");
				}
					break;

				case 3:
				{
					if (getInfo)
						strDiagnose.append("、");

					getInfo = true;
					strDiagnose.append("疑似宽QRS波群性质待定");
				}
					break;

				case 4:
				{
					if (getInfo)
						strDiagnose.append("、");

					getInfo = true;
					strDiagnose.append("疑似ST段抬高");
				}
					break;

				case 5:
				{
					if (getInfo)
						strDiagnose.append("、");

					getInfo = true;
					strDiagnose.append("疑似ST段压低");
				}
					break;

				case 6:
				{
					if (getInfo)
						strDiagnose.append("、");

					getInfo = true;
					strDiagnose.append("疑似室早RonT");
				}
					break;

				case 7:
				{
					if (getInfo)
						strDiagnose.append("、");

					getInfo = true;
					strDiagnose.append("疑似心动过速");
				}
					break;

				case 8:
				{
					if (getInfo)
						strDiagnose.append("、");

					getInfo = true;
					strDiagnose.append("疑似心动过缓");
				}
					break;

				case 9:
				{
					if (getInfo)
						strDiagnose.append("、");

					getInfo = true;
					strDiagnose.append("疑似室性早搏");
				}
					break;

				default:
					break;
				}
			}

			ret = strDiagnose.toString();
		}
		return ret;
	}

	/**
	 * Treats the 3G-class radio types and LTE as fast; CDMA, GPRS, unknown and every type not
	 * listed are slow.
	 */
	private static boolean isFastMobileNetwork(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		switch (telephonyManager.getNetworkType()) {

		// 3G 及更快的网络
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_LTE:
			return true;

		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
		default:
			return false;
		}
	}

	/** 蓝牙部分 */

	void Init_Bluetooth() {
		// 检测手机蓝牙是否存在
		int result = HEBluetoothManager.Check_Bluetooth_Exist(this);
		// Any nonzero result from Check_Bluetooth_Exist produces a missing-Bluetooth notice, and
		// setup still continues.
		if (result != 0) {
			Toast.makeText(getApplicationContext(), "手机没有蓝牙设备",
					Toast.LENGTH_LONG).show();
		}
	}

	public static void SendCommandByBluetooth(byte[] cmd) {
		// The command is written first; the manager's timeout starts only when a connection is up.
		HEBluetoothManager.WriteToBluetoothDevice(cmd);
		if (HEBluetoothManager.IsBluetoothConnected()) {
			HEBluetoothManager.Start_Timer_Out();
		}
	}

	private void registerBroadcast() {

	}

	/**
	 * Sends a broadcast with the given action and bundle; the one-argument overload below always
	 * uses the fixed timeout action.
	 */
	private void sendBroadcastMsg(String action, Bundle bundle) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}

	private void sendBroadcastMsg(Bundle bundle) {
		sendBroadcastMsg("com.solmeza.bluetooth.connect.timeover.Broadcast.Action", bundle);
	}

	/**
	 * Playback loop. Every 2 seconds, while mbEnableEcgPlayer is true, it broadcasts the ECG bytes
	 * of the frame at start_count and moves on two frames, wrapping to zero when start_count
	 * reaches the list size. An exception inside a pass is logged and the loop goes on until
	 * flag_time_thread turns false.
	 */
	class TimerThread extends Thread {

		@Override
		public void run() {
			super.run();
			flag_time_thread = true;
			while (flag_time_thread) {
				try {
					if (mbEnableEcgPlayer) {
						if (start_count >= listArray.size()) {
							start_count = 0;
						}
						Bundle mBundle = new Bundle();
						// Sized at twice the current frame's length and filled from frames
						// start_count and start_count + 1 in turn.
						byte temp[] = new byte[listArray.get(start_count)
								.GetECG_Byte().length * 2];
						int count = 0;
						for (int j = start_count; j < start_count + 2; j++) {
							for (int i = 0; i < listArray.get(j)
									.GetECG_Byte().length; i++) {
								temp[count++] = listArray.get(j)
										.GetECG_Byte()[i];
							}
						}
						mBundle.putByteArray("EcgData", listArray
								.get(start_count).GetECG_Byte());
						sendBroadcastMsg(mBundle);
						start_count = start_count + 2;

					}
					Thread.sleep(2000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	class testClass {
		int id;
		String name;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * Upload body that Gson serializes whole in Send_HeartBeatData, so the field names become the
	 * JSON keys; renaming a field changes what the server receives.
	 */
	public class HeartBeatModel {
		/**
		 * Readable heart-rate verdict built by heartRate().
		 */
		public String diagnosis;

		/**
		 * "0" when the rate is from 60 to 100, "1" otherwise, as set by heartIfException.
		 */
		public String ifException;
		/**
		 * Milliseconds since the epoch as a string, parsed from the record id.
		 */
		public String measurementTime;
		public String deviceType;
		public String diagnoseInfo;
		public String serviceNo;

		public int userSeq;

		public String sendWay;// 发送方式
		public String heartRate;// 心率

		public String onlySendHR;// 只发送心率
		public String heartDataForm;// 数据格式
		public String groupNo;// 测试次数
		public int packNum;// 包总数
		public int packSeq;// 包序号

		public String heartData;// 心电数据

		public String heartDrawPro;// 绘制属性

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
	  * Builds a HeartBeatModel from one stored record and posts it as JSON under service
	  * SEND_ECG_DATA_CH with the record id as sessionId; the reply marks the matching local record
	  * as sent or not sent. testNm becomes groupNo, and HR becomes heartRate and also drives
	  * diagnosis and ifException. For example, HR 55 gives heartRate "55", ifException "1" and the
	  * "心率偏低" text.
	  */
	 void Send_HeartBeatData(String id,String serviceNo_num, int user_id, int HR, int testNm, int packnum, int packSeq,
			String heart_string_one,String deviceType,String diagnoseInfo,String strEcgDataPro,String id2) {
		HeartBeatModel hbModel = new HeartBeatModel();
		{
			hbModel.SetServiceNo(serviceNo_num);
			hbModel.SetUserSeq(user_id);
			hbModel.SetSendWay("0");
			hbModel.SetHeartRate(new StringBuilder(String.valueOf(HR)).toString());
			hbModel.SetOnlySendHR("0");
			hbModel.SetHeartDataForm("1");
			hbModel.SetGroupNo(new StringBuilder(String.valueOf(testNm)).toString());
			hbModel.SetPackNum(packnum);
			hbModel.SetPackSeq(packSeq);
			hbModel.SetHeartData(heart_string_one);
			hbModel.setHeartDrawPro(strEcgDataPro);
			
			// id2 must match "yyyy-MM-dd HH:mm:ss". If parsing fails the exception is only logged
			// and measurementTime stays null, and Gson by default leaves null fields out of the
			// JSON.
			try {
				hbModel.setMeasurementTime(new StringBuilder(String.valueOf(DateTimeChange(id2).getTime())).toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// A null device type or diagnosis becomes "", so both keys are present in the JSON.
			if(deviceType != null)
				hbModel.setDeviceType(deviceType);
			else
				hbModel.setDeviceType("");
			if(diagnoseInfo != null)
				hbModel.setDiagnoseInfo(diagnoseInfo);
			else
				hbModel.setDiagnoseInfo("");
			
			hbModel.setDiagnosis(heartRate(new StringBuilder(String.valueOf(HR)).toString()));
			hbModel.setIfException(heartIfException(HR));
		}
		Gson gson = new Gson();
		String string = gson.toJson(hbModel, HeartBeatModel.class);

		System.out.println("sendData=" + string);

		BaseParam param = new BaseParam();
		param.put("sessionId", id);
		param.putService("SEND_ECG_DATA_CH");
		param.putInfo(string);
		// The JSON is cached for send_heart_again and the resend flag is cleared before the
		// request goes out; the callbacks set the flag again.
		heart_data = string;
		sendagain_statu = false;
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String arg0) {// 返回的信息
						sendHeartSta = true;
						statue = false;
						BaseParser parser = new BaseParser() {
						};
						parser.parser(arg0);
						String URLSessionId = null;
						// The returned sessionId is URL-decoded and compared with each local
						// record id for this service number, and the match is set to STATE_SEND.
						// If decoding fails, URLSessionId stays null and no record matches. With
						// no local records the method returns before the broadcast, the disease
						// entry and super.onSuccess.
						if (parser.status == BaseParser.SUCCESS_CODE) {
							
							localstatulist = true;
							try {
								Log.i("HeartElec callback",
										"sessionId = "
												+ URLDecoder.decode(
														parser.sessionId,
														"UTF-8")
												+ parser.status);
								URLSessionId = URLDecoder.decode(
										parser.sessionId, "UTF-8");
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							}
							
							List<LocalHeartElec> list = new ArrayList<LocalHeartElec>();
							HEApplication app = HEApplication.getInstance();
							list = LocalHeartElecTable.getInstance().readLocalHeartElec(getServiceNo);
							if(list.size()>0){
								for (int i = 0; i < list.size(); i++) {
									LocalHeartElec msg = new LocalHeartElec();
									Log.e("HeartElec callback", "MyID= "+list.get(i).getId()+" URl=" + URLSessionId );
									if(list.get(i).getId().equals(URLSessionId)){
										msg = list.get(i);
										msg.setSend_statu(LocalHeartElec.STATE_SEND);
										LocalHeartElecTable.getInstance().updateState(msg, app.getLoginUserInfoPid());
									}
								}
							}else{
								return;
							}
							// The receiver in this class acts only on the value "receive data
							// valid", so this broadcast does not start an assembly there.
							Intent intent = new Intent("receive finish");
							intent.putExtra("receive_data_msg","receive data text");               
							sendBroadcast(intent);  
							/***写入到文件*/
							Disease disease = new Disease();
							disease.setType(2);
							disease.setTime(DateTimeFormatter.formatAsSqlTimeDisease(System.currentTimeMillis()));
							DiseaseTable dt = DiseaseTable.getInstance();
							dt.writeDisease(disease,HEApplication.getInstance().getLoginUserInfoPid());
							sendagain_statu = false; 
							heart_data = null;
							
						} else {
							// Rejected upload: the resend flag is set and the matching record is
							// put back to STATE_SEND_NO, so a later connectivity pass posts it
							// again.
							sendagain_statu = true;

							URLSessionId = null;
							try {
								Log.i("HeartElec callback",
										"sessionId = "
												+ URLDecoder.decode(
														parser.sessionId,
														"UTF-8")
												+ parser.status);
								URLSessionId = URLDecoder.decode(
										parser.sessionId, "UTF-8");
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							}
							List<LocalHeartElec> list = new ArrayList<LocalHeartElec>();
							HEApplication app = HEApplication.getInstance();
							list = LocalHeartElecTable.getInstance().readLocalHeartElec(getServiceNo);
							if(list.size()>0){
								for (int i = 0; i < list.size(); i++) {
									LocalHeartElec msg = new LocalHeartElec();
									Log.e("HeartElec callback", "MyID= "+list.get(i).getId()+" URl=" + URLSessionId );
									if(list.get(i).getId().equals(URLSessionId)){
										msg = list.get(i);
										msg.setSend_statu(LocalHeartElec.STATE_SEND_NO);
										LocalHeartElecTable.getInstance().updateState(msg, app.getLoginUserInfoPid());
									}
								}
							}else{
								return;
							}
						}

						super.onSuccess(arg0);
					}

					@Override
					public void onFailure(Throwable arg0, int arg1, String arg2) {
						// A transport failure leaves every local record unchanged and only reopens
						// the gates, so the next connectivity change can retry.
						super.onFailure(arg0, arg1, arg2);
						sendagain_statu = true;
						sendHeartSta = true;
						statue = false;
					}
				});
		
		AToolHttp.getUrlWithQueryString("http://203.0.113.10:29203/api/mCloud?", param);

	}
	 /**
	  * Rates from 60 to 100 inclusive give "0" and anything else gives "1"; for example 100 gives
	  * "0", while 101 and 0 give "1".
	  */
	 private String heartIfException(int h) {
			String s = "0";
			
			if(h>=60&&h<=100)

				s  = "0";
			else if(h<60||h>100)
				s  = "1";
			return s;
		}
		private String heartRate(String s) {
			// Parses the text back to an int, so non-numeric input throws NumberFormatException.
			// Send_HeartBeatData passes only String.valueOf of an int, so parsing succeeds there.
			// For "120" the result is the 偏高 sentence with 120 in it.
			int  h = Integer.valueOf(s.toString());
			if(h>=60&&h<=100)
				s = "您本次监测心率为"+h+"，心率正常 。正常成年人心率范围60~100";
			else if(h<60)
				s = "您本次监测心率为"+h+"，心率偏低 。正常成年人心率范围60~100";
			else if(h>100)
				s = "您本次监测心率为"+h+"，心率偏高 。正常成年人心率范围60~100";
			return s;
		}
	 public void send_heart_again() {
		 // Reposts the cached JSON under SEND_ECG_DATA without a sessionId, so heart_data must
		 // still hold a payload from Send_HeartBeatData. On success it shows a notice, logs a
		 // disease entry, updates the state through a new record that carries only STATE_SEND, and
		 // clears the cache.
		 BaseParam param = new BaseParam();
		 param.putService("SEND_ECG_DATA");
		 param.putInfo(heart_data);
		 new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param,new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String arg0) {
						BaseParser parser = new BaseParser() {
						};
						parser.parser(arg0);
						if (parser.status == BaseParser.SUCCESS_CODE) {
							Utils.Toast(HeartElecActivity.this, "数据重发成功");
							
							
							/***写入到文件*/
							Disease disease = new Disease();
							disease.setType(2);
							disease.setTime(DateTimeFormatter.formatAsSqlTimeDisease(System.currentTimeMillis()));
							DiseaseTable dt = DiseaseTable.getInstance();
							dt.writeDisease(disease,HEApplication.getInstance().getLoginUserInfoPid());
							LocalHeartElec msg = new LocalHeartElec();
							msg.setSend_statu(LocalHeartElec.STATE_SEND);
							HEApplication app = HEApplication.getInstance();
							LocalHeartElecTable.getInstance().updateState(msg,app.getLoginUserInfoPid());
							heart_data = null;
							sendagain_statu = false; 
						} else {
							sendagain_statu = true;
						}

						super.onSuccess(arg0);
					}

					@Override
					public void onFailure(Throwable arg0, int arg1, String arg2) {
						super.onFailure(arg0, arg1, arg2);
						sendagain_statu = true;
					}
				});
		}
	private Date DateTimeChange(String s) throws ParseException {
		// Uses the default time zone and a SimpleDateFormat, which is lenient by default; text
		// that does not match the pattern throws ParseException to the caller.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.parse(s);
	}


	/**
	 * Registered in setupView and unregistered in onDestroy.
	 */
	BroadcastReceiver br;
	/**
	 * Both are refreshed on every connectivity broadcast.
	 */
	private NetworkInfo info;
	private ConnectivityManager connectivityManager;
	
	/**
	 * Inner receiver whose name matches the platform class it extends, so inside this file
	 * BroadcastReceiver refers to this class. It reads the activity's fields directly and calls
	 * sendHeartData.
	 */
	class BroadcastReceiver extends android.content.BroadcastReceiver {
		
		  @Override
		   public void onReceive(Context contest, Intent intent) {
			  String action = intent.getAction();
			  // A "receive finish" intent is expected to carry receive_data_msg; only the value
			  // "receive data valid" is acted on.
			  if(action.equals("receive finish")){
				  String value = intent.getStringExtra("receive_data_msg");
				  // This branch reads the service number and user sequence through MainActivity,
				  // while the other methods in this class use HomeActivity.
				  String serviceNo = MainActivity.getServiceNo(contest);
				  int userSeq = MainActivity.getUserSeq(contest);
				  if(value.equals("receive data valid")){
						
						int total_frame = listArray.size();
						temp_ecg_total = null;	
						byte[] alarmList = null;
						// Makes two passes over the frames. The first sums their byte lengths to
						// size the buffer; the second copies the bytes in frame order, adds up the
						// heart rates and keeps a copy of the first non-null alarm list. For
						// example, three 250-byte frames with rates 70, 72 and 74 give a 750-byte
						// buffer and a sum of 216.
						if(total_frame != 0) { 
							int total_ecg_len = 0;	
							for(int packets=0; packets <total_frame; packets++) {
							total_ecg_len += listArray.get(packets).GetECG_Byte().length;
							}
							if(total_ecg_len != 0 ) {
								int count_temp = 0;	
								int average =0;	
								temp_ecg_total = new byte[total_ecg_len];	
								for(int packets=0;packets<total_frame;packets++) {
									int tempHR = listArray.get(packets).GetHeartBeat();
									average = average + tempHR;
									//得到告警记录
									byte[] tmpAlarmList = listArray.get(packets).getAlarmList();
									if((alarmList == null) && (tmpAlarmList != null)){
										alarmList = new byte[tmpAlarmList.length];
										System.arraycopy(tmpAlarmList,0,alarmList,0,tmpAlarmList.length);
									}
									for(int i=0;i<listArray.get(packets).GetECG_Byte().length;i++) {
										temp_ecg_total[count_temp++] = listArray.get(packets).GetECG_Byte()[i];
									}
								}
								// The frames are cleared once copied so the next measurement
								// starts from an empty list.
								listArray.clear();
								String ECG_Data = parseDiagnoseInfo(alarmList);
								// The bytes are Base64-encoded and then URL-encoded, and that
								// string is what the local record stores and later uploads as
								// heartData; if URL encoding fails it is null.
								String strTmp = Base64.encode(temp_ecg_total);
								String uri = null;
								try {
									uri = URLEncoder.encode(strTmp, "UTF-8");
								} catch (UnsupportedEncodingException e1) {
									e1.printStackTrace();
								}
								boolean bRxSuccess = true;
								if(bRxSuccess) {
									try {
										// Switches Wi-Fi on, and mobile data too when the
										// application records mobile status 1. It then raises
										// state 14 so onHandleMessage closes Bluetooth and its
										// dialog, and closes the receive dialog with its
										// countdown. Wi-Fi errors are only logged.
										HEApplication.getInstance().settingWifi(true);
									} catch (Exception e) {
										e.printStackTrace();
									}
									
									if (1 == HEApplication.getInstance().getmNetWorkStatusMobile()) {
										HEApplication.getInstance().settingMobile(true);
									}
									HEApplication.getInstance().notifyEcgState(14, "接收成功！");
									dissProgressDialog();
								} else {
									HEApplication.getInstance().notifyEcgState(13, "接收超时，请重新测试");
								}
								// Values captured for the delayed save; ecgBytes holds this
								// measurement's buffer even if the field is replaced during the
								// wait.
								final int sum = average;
								final String heartData = uri;
								final byte[] ecgBytes = temp_ecg_total;
								final Runnable save = new Runnable() {
									@Override
									public void run() {
										temp_ecg_total = ecgBytes;
										try {
											Gson gson = new Gson();
											EcgDataProFactory data = (EcgDataProFactory) mEcgDevice.getDataPro();
											String strEcgDataPro = gson.toJson(data, EcgDataProFactory.class);
											// The average is integer division of the summed rates
											// by the frame count, for example 216 / 3 = 72;
											// total_frame is nonzero on this path.
											int average = sum/total_frame;
											//保存数据到本地
											LocalHeartElec msg = new LocalHeartElec();
											msg.setServiceNo(serviceNo);
											msg.setUserSeq(userSeq);
											msg.setHeartRate(average);
											msg.setGroupNo(test_time_of_today);
											msg.setHeartData(heartData);
											msg.setDeviceType(HEBluetoothManager.BtDeviceClassType);
											msg.setDiagnoseInfo(ECG_Data);
											msg.setHeartDrawPro(strEcgDataPro);
											// The id is the save time as formatted by
											// DateTimeFormatter. It serves both as the record key
											// and as the measurement time that Send_HeartBeatData
											// parses, and STATE_SEND_NO lets the next connectivity
											// pass upload the record.
											msg.setId(DateTimeFormatter.formatAsSqlDateTime(System.currentTimeMillis()));
											msg.setSend_statu(LocalHeartElec.STATE_SEND_NO);	//1为已发送 2为等待发送
											msg.setDataTypes(((EcgDataProFactory) mEcgDevice.getDataPro()).getDataBytes());
											msg.setTempecgtotal(temp_ecg_total);
											HEApplication app = HEApplication.getInstance();
											LocalHeartElecTable.getInstance().save(msg,app.getLoginUserInfoPid());
											// After saving, the history list is rebuilt and the
											// graph opens with this record's bytes, properties,
											// sample width, average and id. Any exception,
											// including a missing device object, is logged and
											// skips the remaining steps.
											HeartHistory();
											Log.i("HeartElec", "LocalHeartElec save");
											/*
											 可查看心电图
											 */
											lookHeart(temp_ecg_total,msg.getHeartDrawPro(),((EcgDataProFactory) mEcgDevice.getDataPro()).getDataBytes(),average,msg.getId());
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
											// The helper thread sleeps 4000 ms and then posts the
											// save to the UI thread, which gives the network time
											// to come up without blocking the UI.
											Thread.sleep(4000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										runOnUiThread(save);
									}
								}.start();
							}
						}
				  }
			  }else if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				  // On a connectivity change with an available active network, an upload pass
				  // starts only if the throttle allows it, sendHeartSta is true and no upload is
				  // in flight.
				  connectivityManager = (ConnectivityManager)getSystemService(

				   Context.CONNECTIVITY_SERVICE); 
				  info =  connectivityManager.getActiveNetworkInfo();
				  if(info != null && info.isAvailable()){
					  long currentTime = System.currentTimeMillis();
					  if(currentTime - touchTime >= waitTime){
			        	touchTime = currentTime;
			        	if (sendHeartSta) {
							if (statue) {

							} else {
								sendHeartData();
							}
						}
			        }
				  }
			  }
		   }
		}  

	/**
	 * Opens the graph for the temp_ecg_total field, packing bytes by the device's sample width: 4
	 * gives an int array, 2 gives a short array, and anything else passes the raw bytes. For
	 * example, 8 bytes give four shorts at width 2 or two ints at width 4. Without a device object
	 * only the heart rate, the time with a trailing space and ifTranslation "0" are sent.
	 */
	private void lookHeart(int average, String time) {

		if (temp_ecg_total != null) {
			Intent serverIntent = new Intent();
			Bundle mBundle = new Bundle();
			
			if (mEcgDevice != null) {
				Gson gson = new Gson();
				EcgDataProFactory data = (EcgDataProFactory) mEcgDevice
						.getDataPro();
				String strEcgDataPro = gson.toJson(data,
						EcgDataProFactory.class);
				switch (mEcgDevice.getDeviceType()) {
				case 0:
					mBundle.putString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro",
							strEcgDataPro);
					break;

				case 1:
					mBundle.putString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro",
							strEcgDataPro);
					break;

				default:
					break;
				}

				switch (((EcgDataProFactory) mEcgDevice.getDataPro())
						.getDataBytes()) {
				case 4: {
					int[] inputS32DataBuf = null;
					int i, j;

					if ((temp_ecg_total != null)
							&& (4 <= temp_ecg_total.length)) {
						inputS32DataBuf = new int[temp_ecg_total.length / 4];

						i = 0;
						j = 0;
						// Each group of four is passed to DataUtil with its highest-index byte
						// first.
						while (i < temp_ecg_total.length) {
							inputS32DataBuf[j++] = (int) DataUtil
									.getU32Value(temp_ecg_total[i + 3],
											temp_ecg_total[i + 2],
											temp_ecg_total[i + 1],
											temp_ecg_total[i + 0]);
							i += 4;
						}
					}

					mBundle.putIntArray("Requst.Draw.EcgGraph.Key.Ecg.Data",
							inputS32DataBuf);
					break;
				}
				case 2: {
					short[] inputS16DataBuf = null;
					int i, j;

					if ((temp_ecg_total != null)
							&& (2 <= temp_ecg_total.length)) {
						inputS16DataBuf = new short[temp_ecg_total.length / 2];

						i = 0;
						j = 0;
						while (i < temp_ecg_total.length) {
							inputS16DataBuf[j++] = (short) DataUtil
									.getU16Value(temp_ecg_total[i + 1],
											temp_ecg_total[i + 0]);
							i += 2;
						}
					}
					Log.i("ECG", " temp_ecg_total = "
							+ temp_ecg_total.length + "  inputS16DataBuf = "
							+ inputS16DataBuf.length);
					mBundle.putShortArray("Requst.Draw.EcgGraph.Key.Ecg.Data",
							inputS16DataBuf);
					break;
				}
				default:
					mBundle.putByteArray("Requst.Draw.EcgGraph.Key.Ecg.Data",
							temp_ecg_total);
					break;
				}
			}
			mBundle.putString("heartRate", new StringBuilder(String.valueOf(average)).toString());
			mBundle.putString("recordTime", new StringBuilder(String.valueOf(time)).append(" ").toString());
			mBundle.putString("ifTranslation", "0");
			serverIntent.putExtras(mBundle);
			serverIntent
					.setClass(this, EcgGraphActivity.class);
			startActivity(serverIntent);
		}

	}
	
	/**
	 * Packs the bytes the same way as the two-argument form, but takes the bytes, properties and
	 * width from the caller, as saved with the record, instead of reading them from the device. A
	 * device object must still exist for the data to be added.
	 */
	private void lookHeart(byte[] temp_ecg_total, String strEcgDataPro, int dataBytes, int average, String time) {
		
		if (temp_ecg_total != null) {
			Log.i("ECGHart", " temp_ecg_total1 = "+temp_ecg_total.length);
			Intent serverIntent = new Intent();
			Bundle mBundle = new Bundle();
			if (mEcgDevice != null) {
				mBundle.putString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro", strEcgDataPro);
				switch (dataBytes) {
				case 4: {
					int[] inputS32DataBuf = null;
					int i, j;

					if ((temp_ecg_total != null)
							&& (4 <= temp_ecg_total.length)) {
						inputS32DataBuf = new int[temp_ecg_total.length / 4];

						i = 0;
						j = 0;
						while (i < temp_ecg_total.length) {
							inputS32DataBuf[j++] = (int) DataUtil
									.getU32Value(temp_ecg_total[i + 3],
											temp_ecg_total[i + 2],
											temp_ecg_total[i + 1],
											temp_ecg_total[i + 0]);
							i += 4;
						}
					}

					mBundle.putIntArray("Requst.Draw.EcgGraph.Key.Ecg.Data",
							inputS32DataBuf);
					break;
				}
				case 2: {
					short[] inputS16DataBuf = null;
					int i, j;
					if ((temp_ecg_total != null)&& (2 <= temp_ecg_total.length)) {
						inputS16DataBuf = new short[temp_ecg_total.length / 2];
						i = 0;
						j = 0;
						while (i < temp_ecg_total.length) {
							inputS16DataBuf[j++] = (short) DataUtil.getU16Value(temp_ecg_total[i + 1],temp_ecg_total[i + 0]);
							i += 2;
						}
					}
					Log.e("ECG", " temp_ecg_total = " + temp_ecg_total.length + "  inputS16DataBuf = "+ inputS16DataBuf.length);
					mBundle.putShortArray("Requst.Draw.EcgGraph.Key.Ecg.Data",inputS16DataBuf);
					break;
				}
				default:
					mBundle.putByteArray("Requst.Draw.EcgGraph.Key.Ecg.Data",temp_ecg_total);
					break;
				}
			}
			mBundle.putString("heartRate", new StringBuilder(String.valueOf(average)).toString());
			mBundle.putString("recordTime", new StringBuilder(String.valueOf(time)).append(" ").toString());
			
			mBundle.putString("ifTranslation", "0");
			serverIntent.putExtras(mBundle);
			serverIntent
					.setClass(this, EcgGraphActivity.class);
			startActivity(serverIntent);
		}

	}
	
	
	private void settingWifi(boolean status) {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// The Wi-Fi state is changed only when it differs from the requested one.
		if (wifiManager.isWifiEnabled() != status) {
			wifiManager.setWifiEnabled(status);
		}
	}
	
	class MyCountTimer extends CountDownTimer {

		/**
		 * millisInFuture 单位为ms countDownInterval 单位为ms
		 * 
		 */
		public MyCountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);

		}

		@Override
		public void onFinish() {

		}

		@Override
		public void onTick(long arg0) {
			// Once fewer than 2000 ms remain, the receive dialog is closed and a no-data notice is
			// shown; with the 16000 ms timer from showProgressDialog this happens near the end
			// when no data arrived in time. If the dialog is still showing, closing it also
			// cancels this timer. Earlier ticks only work out the whole seconds left, for example
			// 9500 ms gives 9.
			if (arg0 < 2000) {

				dissProgressDialog();

				showDisplay();

			} else {
				int h = (int) (arg0 / 1000);
				String str = String.valueOf(h);

			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The position indexes dataList, which the picker's adapter was built from. The chosen
		// user becomes the logged-in user, setUserInfo stores their userSeq, and HeartHistory
		// reloads that user's records.
		RegistUserInfo selct = dataList.get(arg2);
		HEApplication.getInstance().setLoginRegistUserInfo(selct);
		userInfo = selct;
		setUserInfo();
		if (dialog != null) {
			dialog.cancel();
		}
		//绑定家庭其他用户的数据
		HeartHistory();
	}
	@Override
	public void onEcgStateChange(int state, String message) {
		// Packs the state as the message what and the text as obj and hands them to sendUiMessage;
		// onHandleMessage then acts on the message.
		Message msg = obtainMessage(state);
		msg.obj = message;
		sendUiMessage(msg);
	}
	private void LocalDownHeart(byte[] temp_ecg_total, String deviceTypes, 
			String strEcgDataPro, String heartRate, String measureTime) {
		// Opens the graph with the raw bytes and the caller's heart rate and time; the properties
		// are added only for device types 0 and 1, and diaproposedata is always empty.
		if (temp_ecg_total != null) {
			Intent serverIntent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putByteArray("Requst.Draw.EcgGraph.Key.Ecg.Data", temp_ecg_total);
			if (mEcgDevice != null) {
				switch (mEcgDevice.getDeviceType()) {
				case 0:
					mBundle.putString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro",strEcgDataPro);
					break;

				case 1:
					mBundle.putString("Requst.Draw.EcgGraph.Key.Ecg.Data.Pro",strEcgDataPro);
					break;

				default:
					break;
				}
			}
			mBundle.putString("diaproposedata", "");
			mBundle.putString("heartRate", heartRate);
			mBundle.putString("recordTime", measureTime);
			serverIntent.putExtras(mBundle);
			serverIntent.setClass(this,EcgGraphActivity.class);
			startActivity(serverIntent);
		}
	}
	private void setUserInfo()
	{
		userInfo = HEApplication.getInstance().getLoginRegistUserInfo();

		// Stores the user's sequence through HomeActivity.setUserSeq, which HeartHistory reads
		// back. The female label is shown for any sex value other than GlobalConstant.GENTLEMEN,
		// and getSex must not return null. The score always shows HEApplication.DEFAULTSCORE.
		if (userInfo != null)
		{
			HomeActivity.setUserSeq(getApplicationContext(),userInfo.userSeq);
			username.setText(userInfo.getUserName());
			if(userInfo.getSex().equals(GlobalConstant.GENTLEMEN))
			{
				usersex.setText("男");
				usersexImage.setImageResource(R.drawable.userman);
			}
			else
			{
				usersex.setText("女");
				usersexImage.setImageResource(R.drawable.userwomen);
			}
			
			scores.setText(HEApplication.DEFAULTSCORE + "");
			usericon.setImageResource(Utils.getIconByYear(userInfo.year,
					userInfo.sex));
		}
	}
	/**
	 * Lists stored records for the service number and the current userSeq, walking from the last
	 * record to the first. When search reports no entry for the service number, the layout is left
	 * untouched.
	 */
	private void HeartHistory() {
		userSeq = HomeActivity.getUserSeq(this);
		List<HeartHistoryListData> list = new ArrayList<HeartHistoryListData>();
		boolean hasServiceNo = LocalHeartElecTable.getInstance().search(HomeActivity.getServiceNo(HeartElecActivity.this));
		if(hasServiceNo){
			List<LocalHeartElec> luo = new ArrayList<LocalHeartElec>();
			luo = LocalHeartElecTable.getInstance().readLocalHeartElec(HomeActivity.getServiceNo(HeartElecActivity.this),userSeq);
		    
		if(luo.size()>0){
				if(luo.size()<=10){
					for (int i =luo.size()-1; i >= 0; i--) {
							Log.i("LocalChol", "list size = " + luo.size()
									+ luo.get(i).getHeartRate() + "MTime=" + luo
									.get(i).getId()+"type="+luo.get(i).getDataTypes());
							HeartHistoryListData item = new HeartHistoryListData();
							item.idTime = luo.get(i).getId();
							item.heartRate = new StringBuilder(String.valueOf(luo.get(i).getHeartRate())).toString();
							item.dataBytes = luo.get(i).getDataTypes();
							item.strEcgDataPro = luo.get(i).getHeartDrawPro();
							item.temp_ecg_total = luo.get(i).getTempecgtotal();
							list.add(item);
					}
				}else{
					// 只显示最近10条记录
					for (int i =luo.size()-1; i >= 0; i--) {
						// Keeps at most ten items. With 15 records, i runs from 14 down to 5 and
						// stops at 4 because 15 - 4 = 11 exceeds 10, which gives ten items.
						if(!(luo.size()-i <= 10)){
							break;
						}
						HeartHistoryListData item = new HeartHistoryListData();
						item.idTime = luo.get(i).getId();
						item.heartRate = new StringBuilder(String.valueOf(luo.get(i).getHeartRate())).toString();
						item.dataBytes = luo.get(i).getDataTypes();
						item.strEcgDataPro = luo.get(i).getHeartDrawPro();
						item.temp_ecg_total = luo.get(i).getTempecgtotal();
						list.add(item);
					}
				}
				record_layout.setVisibility(View.VISIBLE);
				HeartAdapter.addList(list);
				mListView.setAdapter(HeartAdapter);
				Utils.setListViewHeightBasedOnChildren(mListView);
				HeartAdapter.notifyDataSetChanged();
			}else{
				record_layout.setVisibility(View.GONE);
			}
		}
	}
	  /**
	   * scale_anim plays when the button is pressed, and scale_anim2 plays on release or cancel in
	   * onTouch.
	   */
	  private void initAnim() {
	    	animation = AnimationUtils.loadAnimation(getApplicationContext(),
	    	     R.anim.scale_anim);
	    	animation2 = AnimationUtils.loadAnimation(getApplicationContext(),
		    	     R.anim.scale_anim2);
	    }
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		switch (arg1.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			arg0.startAnimation(animation);
		}
			break;
		case MotionEvent.ACTION_CANCEL: {
			arg0.startAnimation(animation2);
		}
			break;
		case MotionEvent.ACTION_UP: {
			arg0.startAnimation(animation2);
		}
			break;

		default:
			break;
		}
		// Returns false so the touch is not consumed and the click still reaches onClick after the
		// animation starts.
		return false;
	}
}
