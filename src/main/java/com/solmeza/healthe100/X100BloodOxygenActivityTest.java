/*
 * Drives a blood oxygen measurement screen. Saturation and pulse come either from typed input or
 * from a broadcast carrying device readings, and are range-checked. They are then classified
 * against algorithm rules and advice texts that are cached in local tables, or fetched from the
 * server when the cache is empty. The chosen diagnosis is saved as a local record keyed by its
 * measurement time, uploaded, and shown on a display screen; the upload reply marks the matching
 * record as sent. Bluetooth connection runs through static manager calls and state codes that
 * arrive through the observer callback and are handled by a Handler. Fields such as the entered
 * values, the matched rule and the measurement time are shared state: one step sets them and later
 * asynchronous callbacks read them.
 */
package com.solmeza.healthe100;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.bluetooh.core.DeviceListActivity;
import com.solmeza.bluetooh.core.X100HEBluetoothManager;
import com.solmeza.common.BloodOxygenUpload;
import com.solmeza.common.GetAlorimthm;
import com.solmeza.healthe100.adapter.FamilyUserMenuAdapter;
import com.solmeza.healthe100.adapter.X100BloodOxygenAdapter;
import com.solmeza.healthe100.data.Disease;
import com.solmeza.healthe100.db.DiseaseTable;
import com.solmeza.healthe100.db.LocalBloodOxygen;
import com.solmeza.healthe100.db.LocalBloodOxygenRead;
import com.solmeza.healthe100.db.LocalBloodOxygenReadHelp;
import com.solmeza.healthe100.db.LocalBloodOxygenReadHelpTable;
import com.solmeza.healthe100.db.LocalBloodOxygenReadTable;
import com.solmeza.healthe100.db.LocalBloodOxygenTable;
import com.solmeza.healthe100.imp.EcgObserver;
import com.solmeza.healthe100.net.packets.RegistUserInfo;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.BloodPressHelpListParser;
import com.solmeza.healthe100.parser.BloodPressReadListParser;
import com.solmeza.healthe100.product.core.X100Communicate;
import com.solmeza.healthe100.product.core.X100EcgFactory;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.HttpHelper;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * 血氧测量页面
 */
public class X100BloodOxygenActivityTest extends X100BaseActivity implements
		View.OnClickListener, EcgObserver, AdapterView.OnItemClickListener {

	private Button helpButton;
	private ListView bloodOxygenListView;
	private Button backButton;
	private EditText saturationEditText;
	private EditText pulsRateEditText;
	private Button commitButton;
	private ImageView userImageView;
	private X100BloodOxygenAdapter bloodOxygenAdapter; // 历史血氧记录Adapter
	private List<RegistUserInfo> dataList = new ArrayList<RegistUserInfo>();
    private List<LocalBloodOxygen> localBloodOxygens = new ArrayList<LocalBloodOxygen>();
	private FamilyUserMenuAdapter familyUserMenuAdapter;

	/**
	 * Service number and user sequence key every local table read and write, as well as the
	 * uploads.
	 */
	private String serviceNO;
	private int userSeq;
	/**
	 * Time of the last throttled toast in milliseconds. Validation and network-failure messages
	 * appear only when at least 3000 or 3500 ms have passed since this value, so rapid taps do not
	 * stack toasts.
	 */
	private long fTime = 0;
	private ProgressDialogHelper progressDialogHelper;
	/**
	 * Trimmed text of both input fields, captured when commit is pressed. Later steps, including
	 * the HTTP callbacks, read these values rather than the fields, which are cleared after a
	 * successful result.
	 */
	private String saturValue, plusValue;// 饱和度，脉率
	/**
	 * Set from the first matching algorithm rule in doWithLocalParse and carried into the saved
	 * record and the upload.
	 */
	private String ifException;
	/**
	 * Formatted current time, set just before saving. It becomes the local record's id and the
	 * upload's sessionId, which is how an upload reply is tied back to its record.
	 */
	private String measurementTime;
	// 最终数据
	private String frontInfo;
	private Dialog usersDialog;
	/**
	 * dynamicInfo holds the matched rule's comma-separated codes, or null when no rule matched.
	 * dynamic holds the one code picked from it, which is compared with help entry codes.
	 */
	private String dynamic,dynamicInfo;
	
	private Button moreRecordsButton;
	private TextView titileTextView,connectToDeviceTV, userNameTV ,genderTV,scoresTV;
	private Button userSwitchButton;
	private RegistUserInfo userInfo;
	private final static String TAG = "X100BloodOxygenActivityTest";
	/**
	 * Device communication object, created lazily in startConnectDevice and reset to null each
	 * time Init_Bluetooth starts a new connection attempt.
	 */
	private X100Communicate mEgretBpOxyDevice = null;;

	// 保存测量值
	private int saturationParam = 0, plusParam = 0;

	/**
	 * Parsed algorithm rules and help entries. Each parse replaces them, whether the text comes
	 * from a cached table row or from a server reply.
	 */
	private List<BloodPressReadListParser.Monitorinfo> monitorInfoList = new ArrayList<BloodPressReadListParser.Monitorinfo>();
	private List<BloodPressHelpListParser.MonitorInfoHelp> monitorInfoHelpList = new ArrayList<BloodPressHelpListParser.MonitorInfoHelp>();

	// 全局application
	private HEApplication globalApp = HEApplication.getInstance();
	
	/**
	 * initView must run before initData, because initData writes the title into a view that
	 * initView looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x100_activity_blood_oxygen);
		initView();
		initData();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		backButton = (Button) findViewById(R.id.ImageView01);
		helpButton = (Button) findViewById(R.id.ImageView02);
		saturationEditText = (EditText) findViewById(R.id.edtspo2);
		pulsRateEditText = (EditText) findViewById(R.id.edtpr);
		commitButton = (Button) findViewById(R.id.btnCommit);
		moreRecordsButton = (Button) findViewById(R.id.btnBloodPresshistory);
		titileTextView = (TextView) findViewById(R.id.TextView01);
		connectToDeviceTV = (TextView) findViewById(R.id.TextView02);
		userNameTV = (TextView)findViewById(R.id.username);
		genderTV = (TextView)findViewById(R.id.usersex);
		userImageView=(ImageView)findViewById(R.id.usericon);
		userSwitchButton=(Button)findViewById(R.id.switchuser);
		scoresTV = (TextView)findViewById(R.id.scores);
		
		bloodOxygenListView = (ListView) findViewById(R.id.ListView01);

		// Every clickable view, including the scores label, is routed to this activity's onClick.
		helpButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		moreRecordsButton.setOnClickListener(this);
		connectToDeviceTV.setOnClickListener(this);
		userSwitchButton.setOnClickListener(this);
		scoresTV.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		titileTextView.setText(getString(R.string.blood_oxygen));
		progressDialogHelper = new ProgressDialogHelper(this);
		// These values come from HomeActivity storage; setUserInfo later refreshes userSeq for the
		// selected user.
		serviceNO = HomeActivity.getServiceNo(this);
		userSeq = HomeActivity.getUserSeq(this);
		/**
		 * 注册广播
		 */
		IntentFilter intentFilter = new IntentFilter();
		// onReceive acts only on the last action added below; the other three are registered but
		// ignored there.
		intentFilter.addAction("receive finish");
		intentFilter.addAction("receive rsp");
		intentFilter.addAction("blood.oxygen.selected.timelabel");
		// X100新增血氧测量广播
		intentFilter.addAction("egret.current.blood.oxygen.receive");
		// From API 33 a runtime-registered receiver needs an export flag. RECEIVER_NOT_EXPORTED
		// limits delivery to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(bloodOxygenReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(bloodOxygenReceiver, intentFilter);
		}
	}

	/**
	 * 显示本地记录
	 */
	private void showLocalRecords() {
		// The adapter is rebuilt on every call, so records saved or marked sent since the last
		// call show up.
		localBloodOxygens = LocalBloodOxygenTable.getInstance().readLocalBloodOxygen(serviceNO, userSeq+"");
		bloodOxygenAdapter = new X100BloodOxygenAdapter(X100BloodOxygenActivityTest.this, localBloodOxygens);
		bloodOxygenListView.setAdapter(bloodOxygenAdapter);
		Utils.setListViewHeightBasedOnChildren(bloodOxygenListView);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Starts Bluetooth setup. The connection itself completes later, through onActivityResult
		// and the state codes handled by mHandler.
		case R.id.TextView02:{ 
			Toast.makeText(getApplicationContext(), "开始连接设备...", Toast.LENGTH_LONG).show();
			Init_Bluetooth();
			break;
		}
		// The back button shares doWithBack with the system back key.
		case R.id.ImageView01: {
			doWithBack();
		}
			break;
		case R.id.ImageView02:{
			Intent helpUserIntent = new Intent(this, HelpUserActivity.class);
			helpUserIntent.putExtra("type", 1);
			startActivity(helpUserIntent);
		}
			break;
		case R.id.btnCommit: {//进入联网判断流程
				// Disabled first so a second tap cannot start a parallel submission. The
				// validation branches and the HTTP callbacks that end the flow enable it again.
				commitButton.setEnabled(false); 
				saturValue = saturationEditText.getText().toString().trim();
				plusValue = pulsRateEditText.getText().toString().trim();
				// 查看当前网络标记状态，若为关闭状态，则直接打开
				if (2 == HEApplication.getInstance().getmNetWorkStatusWiFi()
						|| (1 == HEApplication.getInstance()
								.getmNetWorkStatusWiFi() && HEApplication
								.getInstance().getmNetWorkStatusMobile() == 0)) {
					// Reached when the WiFi flag is 2, or when it is 1 while the mobile flag is 0.
					// Otherwise a mobile flag of 1 switches mobile data on instead.
					HEApplication.getInstance().settingWifi(true);
				} else if (1 == HEApplication.getInstance()
						.getmNetWorkStatusMobile()) {
					HEApplication.getInstance().settingMobile(true);
				}
				// valueJudge still checks real connectivity. Switching a radio on above is not
				// waited for; if the network is not yet up, the user is asked to retry.
				valueJudge(saturValue, plusValue);
		}
			break;
		case R.id.btnBloodPresshistory: {
			Intent bohistoryIntent = new Intent(this,
					BloodPressHistoryRecord.class);
			bohistoryIntent.putExtra("type", 2);
			startActivity(bohistoryIntent);
		}
			break;
		case R.id.switchuser: {
			// Recreated if missing, since onDestroy sets the helper to null.
			if (progressDialogHelper == null) {
				progressDialogHelper = new ProgressDialogHelper(this);
			}
			// dataList is rebuilt on each tap, because onItemClick indexes it by the position of
			// the adapter built from it.
			dataList.clear();
			List<RegistUserInfo> tmp = HEApplication.getInstance()
					.getLoginPacket().getRegistUserInfos();
			// With no user list, or only one registered user, no chooser opens.
			if (tmp == null || tmp.size() <= 1) {
				// 只有一名用户（大本的唯一显示）
				Utils.showOnlyOneUser(this);
			} else {
				// 有多名用户（大本的用户列表显示）
				for (RegistUserInfo registUserInfo : tmp) {
					// Only users whose status is "1" are offered for switching.
					if (registUserInfo != null
							&& registUserInfo.status.equals("1"))
						dataList.add(registUserInfo);
				}
				usersDialog = progressDialogHelper.userViewDisplay(
						X100BloodOxygenActivityTest.this,
						X100BloodOxygenActivityTest.this);
				// This list must stay the adapter's source, so that a clicked position maps to the
				// same entry in onItemClick.
				familyUserMenuAdapter = new FamilyUserMenuAdapter(
						X100BloodOxygenActivityTest.this, dataList);
				progressDialogHelper.getLstView().setAdapter(
						familyUserMenuAdapter);
				Utils.setListViewHeightBasedOnChildren(progressDialogHelper
						.getLstView());
			}
		}
			break;
		case R.id.scores: {
			// 清空本地血氧记录并提示剩余条数
			LocalBloodOxygenTable.getInstance().clear();
			localBloodOxygens = LocalBloodOxygenTable.getInstance().readLocalBloodOxygen(serviceNO, userSeq+"");
			Toast.makeText(getApplicationContext(), "localBloodOxygens:"+localBloodOxygens.size(),Toast.LENGTH_LONG).show();
		}
			break;
		}
	}

	// 判断手机是否支持蓝牙并尝试开启蓝牙设备
	void Init_Bluetooth() {
		// 先判断手机硬件是否有蓝牙设备
		int result = X100HEBluetoothManager
				.Check_Bluetooth_Exist(X100BloodOxygenActivityTest.this);
		// A non-zero result from the existence check means there is no adapter to use, and nothing
		// else is set up.
		if (result != 0) {
			Toast.makeText(getApplicationContext(), "手机没有蓝牙设备,无法与设备通信",
					Toast.LENGTH_LONG).show();
		} else {
			// 重新初始化血氧设备的连接状态
			mEgretBpOxyDevice = null;
			// Registers this activity for state codes; doWithBack removes it again.
			HEApplication.getInstance().addEcgObserver(this);

			// startConnectDevice creates no device while the class type stays empty. The name
			// mapping ties the device name to a communicate class name.
			X100HEBluetoothManager.BtDeviceClassType = "";
			X100HEBluetoothManager.addBtDeviceName("HW-X100",
					"X100BloodOxygenCommunicate");
			// 先释放当前蓝牙所有服务
			X100HEBluetoothManager.Close_Bluetooth_Server();
			// 关闭或释放后，重新打开
			if (!X100HEBluetoothManager.IsBluetoothOpen()) {
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// Request code 1. onActivityResult opens a device list if the user agrees to
				// enable Bluetooth.
				startActivityForResult(enableIntent, 1);

			} else {
				// 如果当前已经开启了蓝牙，则跳转至配对设备列表页面
				Intent serverIntent = new Intent(
						X100BloodOxygenActivityTest.this,
						X100DeviceListActivity.class);
				// Request code 0. onActivityResult asks the manager to connect on RESULT_OK.
				startActivityForResult(serverIntent, 0);
				HEApplication.getInstance().notifyEcgState(100, "开始查询当前手机已经配对的设备...");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The two request codes chain together. Code 1 (Bluetooth enabled) leads to a device list
		// under code 0, and code 0 on success starts the connection. Failures only post state code
		// 103 or 101, and of these only 101 shows a toast in mHandler.
		switch (requestCode) {
		case 0:
			// 判断当前手机的配对设备列表是否存在
			if (resultCode == Activity.RESULT_OK) {// 如果配对设备列表
				// 再次连接开启的蓝牙
				X100HEBluetoothManager.Connect_To_Server();
				HEApplication.getInstance().notifyEcgState(102,
						"开始同当前配对手机进行连接通信！");
			} else {
				HEApplication.getInstance().notifyEcgState(103,
						"未找到已配对的蓝牙设备，请配对后，重新测量！");
			}
			break;
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				// 跳转至蓝牙设备列表页面，用户可以将自己进行手动配对
				Intent serverIntent = new Intent(
						X100BloodOxygenActivityTest.this,
						DeviceListActivity.class);
				// After Bluetooth is enabled this opens DeviceListActivity, whereas Init_Bluetooth
				// opens X100DeviceListActivity.
				startActivityForResult(serverIntent, 0);
			} else {
				HEApplication.getInstance().notifyEcgState(101,
						"请先行打开蓝牙，重新测量！");
			}
			break;
		default:
			break;
		}
	}

	// 开始连接设备
	private void startConnectDevice() {
		// Runs when mHandler receives state 105. The device is built once per attempt, and only
		// when a class type is set. The manager receives the object even when it is null; init and
		// connect(true) run only on a real object.
		if (mEgretBpOxyDevice == null) {
			if ("" != X100HEBluetoothManager.BtDeviceClassType) {
				mEgretBpOxyDevice = X100EcgFactory
						.getEcgInstance(X100HEBluetoothManager.BtDeviceClassType);
			}
		}
		X100HEBluetoothManager.setCommunicateObject(mEgretBpOxyDevice);
		if (mEgretBpOxyDevice != null) {
			mEgretBpOxyDevice.init();
			mEgretBpOxyDevice.connect(true);
		}
	}

	/**
	 * 提交前数据判断
	 * 
	 * @param sp02
	 * @param pr
	 */
	private void valueJudge(String sp02, String pr) {
		// Checks run in order and stop at the first failure: empty saturation, empty pulse,
		// saturation range, pulse range, then connectivity. Every failing branch re-enables
		// commit.
		if (!StringHelper.isText(sp02)) {
			commitButton.setEnabled(true);
			if (System.currentTimeMillis() - fTime >= 3500) {
				fTime = System.currentTimeMillis();
				Utils.Toast(X100BloodOxygenActivityTest.this, "请输入饱和度");
			}
		} else if (!StringHelper.isText(pr)) {
			commitButton.setEnabled(true);
			if (System.currentTimeMillis() - fTime >= 3500) {
				fTime = System.currentTimeMillis();
				Utils.Toast(X100BloodOxygenActivityTest.this, "请输入脉率");
			}
		} else {
			// Only 91 to 99 pass. Values of 100 or more, or 90 or less, are rejected, so "95" goes
			// on and "90" stops here.
			int baohedu = Integer.parseInt(sp02);
			if (baohedu >= 100 || baohedu <= 90) {
				commitButton.setEnabled(true);
				if (System.currentTimeMillis() - fTime >= 3000) {
					fTime = System.currentTimeMillis();
					Utils.Toast(X100BloodOxygenActivityTest.this, "请输入正确的饱和度值90-99");
				}
			} else {
				int pulse = Integer.parseInt(pr);
				// Pulse passes from 30 to 100 inclusive: 72 passes, while 101 or 29 is rejected.
				if (pulse > 100 || pulse < 30) {// 心率值大于100或小于30，报范围异常
					commitButton.setEnabled(true);
					if (System.currentTimeMillis() - fTime >= 3000) {
						fTime = System.currentTimeMillis();
						Utils.Toast(X100BloodOxygenActivityTest.this, "请输入正确的脉率值");
					}

				} else {
					// 判断网络是否打开
					if (!HEApplication.isConnect(X100BloodOxygenActivityTest.this)) {
						Toast.makeText(getApplicationContext(),
								"请稍等...待网络打开后重试", Toast.LENGTH_LONG).show();
						commitButton.setEnabled(true);
					} else {
						doWithCommit();
					}
				}
			}

		}
	}

	/**
	 * 提交数据（数据计算）
	 */
	private void doWithCommit() {
		// 先判断本地的算法数据是否存在，不存在时从服务获取
		List<LocalBloodOxygenRead> localBloodOxygenReadsList = new ArrayList<LocalBloodOxygenRead>();
		// Cached rules are read by service number only. Rows whose type is the blood oxygen
		// constant are parsed, and when parsing succeeds the value is classified immediately.
		localBloodOxygenReadsList = LocalBloodOxygenReadTable.getInstance()
				.readLocalBloodOxygenRead(serviceNO);
		if (localBloodOxygenReadsList.size() > 0) {
			for (int i = 0; i < localBloodOxygenReadsList.size(); i++) {
				if (localBloodOxygenReadsList.get(i).getType().equals(GlobalConstant.BLOOD_OXYGEN)) {
					BloodPressReadListParser localParser = new BloodPressReadListParser();
					// arg0内容解析成字符串
					monitorInfoList = (List<BloodPressReadListParser.Monitorinfo>) localParser
							.parser(localBloodOxygenReadsList.get(i).getArg0());
					if (localParser.status == BaseParser.SUCCESS_CODE) {
						// 数据解析成功
						doWithLocalParse();
					}
				}
			}
		} else {
			// With no cached rows, the rules are fetched with service GET_ALGORITHM. CallBackGet
			// stores the reply before classifying, so the next commit can use the cache.
			GetAlorimthm model = new GetAlorimthm();
			model.setDataType(GlobalConstant.BLOOD_OXYGEN);
			Gson gson = new Gson();
			String string = gson.toJson(model, GetAlorimthm.class);
			BaseParam param = new BaseParam();
			param.putService("GET_ALGORITHM");
			param.putInfo(string);
			Utils.setHideInputMethod(X100BloodOxygenActivityTest.this);
			new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new CallBackGet());
		}

	}

	/**
	 * 本地数据请求解析
	 */
	private void doWithLocalParse() {
		// A null or empty rule list ends the flow here without any result.
		if (monitorInfoList != null && monitorInfoList.size() > 0) {
			// Reset so a value left from an earlier commit cannot count as a match.
			dynamicInfo = null;
			for (BloodPressReadListParser.Monitorinfo minfo : monitorInfoList) {
				// A rule with largerThanHigh L matches only a saturation above L; a rule with
				// lessThanHigh H matches only a saturation at or below H; a rule with both needs L
				// < value <= H. For 96, a rule with largerThanHigh 94 matches and one with
				// lessThanHigh 94 is skipped. The first rule not skipped wins.
				if (StringHelper.isText(minfo.getLargerThanHigh())) {// 大于等于临界值不异常
					if (Double.parseDouble(saturValue) <= Double.parseDouble(minfo
							.getLargerThanHigh())) {
						continue;
					}
				}
				if (StringHelper.isText(minfo.getLessThanHigh())) {// 小于临界值不异常
					if (Double.parseDouble(saturValue) > Double.parseDouble(minfo
							.getLessThanHigh())) {
						continue;
					}
				}
				ifException = minfo.getIfException();
				dynamicInfo = minfo.getDynamicInfo();// 动态得到的数组字符串
				frontInfo = minfo.getFrontInfo();// 注意%s：替换掉%%：记得替换掉
				Log.e(TAG, "最终之确立信息 Monitorinfo:"+minfo.toString());
				break;
			}
			// No rule matched, so the flow ends with commit re-enabled and nothing saved.
			if (dynamicInfo == null) {
				commitButton.setEnabled(true);
				return;
			}
			// An empty dynamicInfo means the rule's own text is the diagnosis. Otherwise the
			// diagnosis comes from a help entry chosen by code.
			if (dynamicInfo.equals("")) {
				frontInfo = frontInfo.replace("%s：", "");
				frontInfo = frontInfo.replace("s", "");
				// The "%%" placeholder becomes the value plus a percent sign; with 96 it reads
				// "96%".
				frontInfo = frontInfo.replace("%%", saturValue + "%");

				Log.e(TAG, "分析后之 诊断信息 frontInfo="
						+ frontInfo + "\n 异常信息 ifException=" + ifException);
				measurementTime = DateTimeFormatter
						.formatAsSqlDateTime(System.currentTimeMillis());
				// The record is saved and uploaded before the display opens, and both steps use
				// the same measurementTime.
				doWithBOValue(ifException, frontInfo, measurementTime);
				// 跳转至血氧信息显示页面
				Intent toDisplayIntent = new Intent(
						X100BloodOxygenActivityTest.this,
						BloodOxygenDisplayActivity.class);
				toDisplayIntent.putExtra("sp02", saturValue);
				toDisplayIntent.putExtra("pr", plusValue);
				toDisplayIntent.putExtra("readtext", frontInfo);
				toDisplayIntent.putExtra("measurementTime", measurementTime);
				startActivity(toDisplayIntent);
				// The fields are cleared once the display screen is started, so the next
				// measurement starts empty.
				saturationEditText.setText("");
				pulsRateEditText.setText("");
			} else if (!dynamicInfo.equals("")) {
				// One comma-separated code is picked at random and kept in dynamic.
				// getAlorithmHelp then looks for the help entry with that code, so the shown text
				// can differ between commits of the same value.
				String[] sq = dynamicInfo.split(",");
				int randomNo = (int) (Math.random() * (sq.length - 1));
				dynamic = sq[randomNo];// 随机生成值部分
				Log.e(TAG, "LocaldynamicInfo="
						+ dynamicInfo + "sq.length:"+sq.length+"dynamic:"+dynamic);
				// 获取Helpsevice接口文字
				getAlorithmHelp();

			}
		}
	}

	/**
	 * 获取建议数据
	 */
	private void getAlorithmHelp() {
		List<LocalBloodOxygenReadHelp> luo = new ArrayList<LocalBloodOxygenReadHelp>();
		// Mirrors doWithCommit. Cached help rows for the service number are used when any exist;
		// otherwise GET_ALGORITHM_HELP is requested and CallBackGetHelp performs the same
		// matching.
		luo = LocalBloodOxygenReadHelpTable.getInstance()
				.readLocalBloodOxygenReadHelp(serviceNO);
		if (luo.size() > 0) {
			for (int j = 0; j < luo.size(); j++) {
				// 若键值为2才可以使用
				if (luo.get(j).getType().equals(GlobalConstant.BLOOD_OXYGEN)) {
					BloodPressHelpListParser parser = new BloodPressHelpListParser();
					monitorInfoHelpList = (List<BloodPressHelpListParser.MonitorInfoHelp>) parser
							.parser(luo.get(j).getArg0());
					// 解析正常
					if (parser.status == BaseParser.SUCCESS_CODE) {
						if (monitorInfoHelpList != null
								&& monitorInfoHelpList.size() > 0) {
							for (int i = 0; i < monitorInfoHelpList.size(); i++) {
								// 找到相同的Code
								if (monitorInfoHelpList.get(i).code
										.equals(dynamic)) {
									measurementTime = DateTimeFormatter
											.formatAsSqlDateTime(System
													.currentTimeMillis());
									// frontInfo is still rewritten here, but the saved diagnosis
									// and the displayed text are the help entry's info.
									frontInfo = frontInfo.replace("%s：", "");
									frontInfo = frontInfo.replace("s", "");
									frontInfo = frontInfo.replace("%%", saturValue+ "%");
									
									// 返回至显示及保存密度模块
									doWithBOValue(
											ifException,
											monitorInfoHelpList.get(i).info,
											measurementTime);
									// 跳转页面
									Intent toDisplayIntent = new Intent(
											X100BloodOxygenActivityTest.this,
											BloodOxygenDisplayActivity.class);
									toDisplayIntent.putExtra("sp02",
											saturValue);
									toDisplayIntent.putExtra("pr",
											plusValue);
									toDisplayIntent.putExtra("readtext",
											monitorInfoHelpList.get(i).info);
									toDisplayIntent.putExtra("measurementTime",
											measurementTime);
									startActivity(toDisplayIntent);
									saturationEditText.setText("");
									pulsRateEditText.setText("");
									break;
								}
							}
						}

					}

				}
			}
		} else {
			GetAlorimthm model = new GetAlorimthm();
			model.setDataType(GlobalConstant.BLOOD_OXYGEN);
			Gson gson = new Gson();
			String string = gson.toJson(model, GetAlorimthm.class);
			BaseParam param = new BaseParam();
			param.putService("GET_ALGORITHM_HELP");
			param.putInfo(string);
			Utils.setHideInputMethod(X100BloodOxygenActivityTest.this);

			new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param,
					new CallBackGetHelp());
		}
	}

	// CallBackGet
	private class CallBackGet extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String result) {
			super.onSuccess(result);
			// 创建对应的实例（为返回请求值）
			BloodPressReadListParser parser = new BloodPressReadListParser();
			monitorInfoList = (List<BloodPressReadListParser.Monitorinfo>) parser
					.parser(result);
			// Only a reply that parses with the success code is cached, with the blood oxygen type
			// and a time-based id, so a failed reply is never reused. Classification then uses the
			// list just parsed.
			if (parser.status == BaseParser.SUCCESS_CODE) {
				// 成功，本地更新
				LocalBloodOxygenRead localBloodOxygen = new LocalBloodOxygenRead();
				localBloodOxygen.setServiceNo(serviceNO);
				localBloodOxygen.setUserSeq(userSeq);
				localBloodOxygen.setType(GlobalConstant.BLOOD_OXYGEN);
				localBloodOxygen.setArg0(result);
				localBloodOxygen.setId(DateTimeFormatter
						.formatAsSqlDateTime(System.currentTimeMillis()));
				LocalBloodOxygenReadTable.getInstance().save(localBloodOxygen);
				doWithLocalParse();
			} else {
				// A reply that does not parse ends the flow quietly, only re-enabling commit.
				commitButton.setEnabled(true);
			}
		}

		@Override
		public void onFailure(Throwable error, int errorNo, String strMsg) {
			super.onFailure(error, errorNo, strMsg);
			// 错误时，仅界面取消加载效果模块
			commitButton.setEnabled(true);
			// Network failure re-enables commit, and the toast is throttled through fTime.
			if (System.currentTimeMillis() - fTime >= 3000) {
				fTime = System.currentTimeMillis();
				Utils.Toast(X100BloodOxygenActivityTest.this, "上传数据，请连接网络!");
			}
		}

	}

	// CallBackGetHelp
	private class CallBackGetHelp extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String result) {
			super.onSuccess(result);
			BloodPressHelpListParser parser = new BloodPressHelpListParser();

			monitorInfoHelpList = (List<BloodPressHelpListParser.MonitorInfoHelp>) parser
					.parser(result);
			// Cached the same way as in CallBackGet, then matched against dynamic.
			if (parser.status == BaseParser.SUCCESS_CODE) {
				// 成功，本地更新
				LocalBloodOxygenReadHelp msg = new LocalBloodOxygenReadHelp();
				msg.setServiceNo(serviceNO);
				msg.setUserSeq(userSeq);
				msg.setType(GlobalConstant.BLOOD_OXYGEN);
				msg.setArg0(result);
				msg.setId(DateTimeFormatter.formatAsSqlDateTime(System
						.currentTimeMillis()));
				LocalBloodOxygenReadHelpTable.getInstance().save(msg);
				// Tracks whether any help code equalled dynamic. Without a match nothing is saved
				// or shown, and commit is re-enabled.
				boolean matched = false;
				if (monitorInfoHelpList != null && monitorInfoHelpList.size() > 0) {
					for (int i = 0; i < monitorInfoHelpList.size(); i++) {
						// 找到相同的Code
						if (monitorInfoHelpList.get(i).code.equals(dynamic)) {
							matched = true;
							measurementTime = DateTimeFormatter
									.formatAsSqlDateTime(System
											.currentTimeMillis());
							frontInfo = frontInfo.replace("%s：", "");
							frontInfo = frontInfo.replace("s", "");
							frontInfo = frontInfo.replace("%%",
									saturValue + "%");
							// 返回至显示及保存密度模块
							doWithBOValue(ifException,
									monitorInfoHelpList.get(i).info,
									measurementTime);
							// 跳转页面
							Intent toDisplayIntent = new Intent(
									X100BloodOxygenActivityTest.this,
									BloodOxygenDisplayActivity.class);
							toDisplayIntent.putExtra("sp02", saturValue);
							toDisplayIntent.putExtra("pr", plusValue);
							toDisplayIntent.putExtra("readtext",
									monitorInfoHelpList.get(i).info);
							toDisplayIntent.putExtra("measurementTime",
									measurementTime);
							startActivity(toDisplayIntent);
							saturationEditText.setText("");
							pulsRateEditText.setText("");
							break;
						}
					}
				}
				if (!matched) {
					commitButton.setEnabled(true);
				}
				try {
					// Logs the reply in URL-decoded form.
					Log.e("BloodPress callback",
							"Helparg0 = "
									+ URLDecoder.decode(result, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		public void onFailure(Throwable error, int errorNo, String strMsg) {
			super.onFailure(error, errorNo, strMsg);
			// 错误时，仅界面取消加载效果模块
			commitButton.setEnabled(true);
			if (System.currentTimeMillis() - fTime >= 3000) {
				fTime = System.currentTimeMillis();
				Utils.Toast(X100BloodOxygenActivityTest.this, "上传数据，请连接网络!");
			}
		}

	}

	/**
	 * @param time
	 * @throws ParseException
	 */
	@SuppressLint("SimpleDateFormat")
	private Date DateTimeChange(String time) throws ParseException {
		// Parses text in yyyy-MM-dd HH:mm:ss form and throws ParseException for any other form.
		// Callers turn the Date into epoch milliseconds for upload.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.parse(time);
	}

	/**
	 * 保存本地血氧记录并上传
	 */
	private void doWithBOValue(String ifException, String diagnosis,
			String measurementTime) {
		// 服务Id，用户Id，发送方式，形成本地记录，上传
		LocalBloodOxygen localSaveParam = new LocalBloodOxygen();
		// The local record is written before the upload and marked unsent. If the upload fails it
		// stays unsent, and onResume sends it again when online.
		localSaveParam.setServiceNo(serviceNO);
		localSaveParam.setUserSeq(userSeq);
		localSaveParam.setSendWay("1");// 发送方式
		localSaveParam.setSpo2(saturValue);// 饱和度
		localSaveParam.setPr(plusValue);// 脉率数
		Log.i("BloodOxy", "IdDate="
				+ DateTimeFormatter.formatAsSqlDateTime(System
						.currentTimeMillis()));
		localSaveParam.setSendStatus(LocalBloodOxygen.STATE_SEND_NO_Oxygen);
		// The measurement time serves as the record id and, below, as the sessionId.
		localSaveParam.setId(measurementTime);
		// 诊断信息
		localSaveParam.setIfException(ifException);
		localSaveParam.setDiagnosis(diagnosis);
		LocalBloodOxygenTable.getInstance().save(localSaveParam,
				globalApp.getLoginUserInfoPid());
		// 上传服务
		BloodOxygenUpload uploadBOParam = new BloodOxygenUpload(this);
		// 本地血氧数据上传
		uploadBOParam.setServiceNo(serviceNO);
		uploadBOParam.setUserSeq(userSeq);
		uploadBOParam.spo2 = saturValue;
		uploadBOParam.pr = plusValue;

		try {
			// Upload time is epoch milliseconds as a string. A parse failure only prints the
			// trace, and this call then sets no upload time.
			uploadBOParam.setMeasurementTime((DateTimeChange(localSaveParam
					.getId()).getTime() + ""));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		uploadBOParam.setIfException(ifException);
		// Each "%" in the diagnosis becomes "%25", the URL-encoded percent sign, so "96%" is sent
		// as "96%25".
		uploadBOParam.setDiagnosis(diagnosis.replace("%", "%25"));
		Gson gson = new Gson();
		BaseParam uploadParam = new BaseParam();
		String bloodOxygenInfo = gson
				.toJson(uploadBOParam, BloodOxygenUpload.class);
		// 重新设置SessionID（IDDate）
		uploadParam.put("sessionId", localSaveParam.getId());
		uploadParam.putService("SEND_BLOOD_OXY_CH");
		uploadParam.putInfo(bloodOxygenInfo);

		Log.e("X100BloodOxygenActivityTest", "当前上传血氧信息:" + bloodOxygenInfo);

		// UploadBOCallBack dismisses this dialog. Its true flag makes it show result toasts for a
		// fresh submission.
		progressDialogHelper.showLoading("请稍后...");
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", uploadParam,
				new UploadBOCallBack(true));// 初始化为true，直接进入上传加载
	}

	@Override
	public void onResume() {
		super.onResume();
		// setUserInfo runs first, so the reads below use the selected user's sequence.
		setUserInfo();
		Log.i("LocalBloodSugar", "onResume() ");
		// 上传本地未上传数据，并赋予标识,若为联网状态，则尝试性的上传未上传的数据进行上传，若网络无法连通，则不进行操作，等待本地数据读取
		// 判断当前是否联网
		if (HttpHelper.isNetWorkAvailable(this)) {
			List<LocalBloodOxygen> noSendLocalBoList = new ArrayList<LocalBloodOxygen>();
			noSendLocalBoList = LocalBloodOxygenTable.getInstance()
					.readLocalBloodOxygen(serviceNO, userSeq+"");
			Log.e("Bloodsugar", "localstatu= " + noSendLocalBoList.size());
			if (noSendLocalBoList.size() > 0) {
				for (int i = 0; i < noSendLocalBoList.size(); i++) {
					if (noSendLocalBoList.get(i).getSendStatus() == LocalBloodOxygen.STATE_SEND_NO_Oxygen) {
						BloodOxygenUpload model = new BloodOxygenUpload(this);
						model.setServiceNo(noSendLocalBoList.get(i)
								.getServiceNo());
						model.setUserSeq(noSendLocalBoList.get(i).getUserSeq());
						// 饱和度，脉率
						model.setSpo2(noSendLocalBoList.get(i).getSpo2());
						model.setPr(noSendLocalBoList.get(i).getPr());
						// 诊断信息
						model.setIfException(noSendLocalBoList.get(i)
								.getIfException());
						model.setDiagnosis(noSendLocalBoList.get(i)
								.getDiagnosis().replace("%", "%25"));

						try {
							model.setMeasurementTime((DateTimeChange(noSendLocalBoList
									.get(i).getId()).getTime() + ""));
						} catch (ParseException e) {

							e.printStackTrace();
						}
						Gson gson = new Gson();
						String string = gson.toJson(model,
								BloodOxygenUpload.class);
						BaseParam param = new BaseParam();
						param.put("sessionId", noSendLocalBoList.get(i).getId());
						param.putService("SEND_BLOOD_OXY_CH");
						param.putInfo(string);
						new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param,
								new UploadBOCallBack(false));
					}
				}				
			}
		} 
		
		// 展示本地数据
		showLocalRecords();
	}

	// 数据接包通知
	@Override
	public void onEcgStateChange(int state, String msg) {
		// Passes the state through mHandler so UI work such as toasts and connecting runs on the
		// handler's thread. The message code is the state, and obj carries the text.
		Message message = mHandler.obtainMessage(state);
		message.obj = msg;
		mHandler.sendMessage(message);
		Log.e(TAG, state + "onEcgStateChange:" + msg);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				Log.e(TAG, "BEGIN_SEARCH_PAIRED_DEVICE：" + msg.obj.toString());
				break;
			case 101:
				Log.e(TAG, "PLEASE_OPEN_BLUETOOTH：" + msg.obj.toString());
				Toast.makeText(X100BloodOxygenActivityTest.this,
						msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			case 102:
				Log.e(TAG, "BEGIN_CONNECTED_PAIRED_DEVICE：" + msg.obj.toString());
				break;
			case 103:
				Log.e(TAG, "RECONNECT_WITH_NOPAIRED_DEVICE："
						+ msg.obj.toString());
				break;
			case 104:
				Log.e(TAG, "RECONNECT_WITH_EMPTY_MACADDRESS："
						+ msg.obj.toString());
				break;
			case 105:
				// State 105 means the connection succeeded, so the device object is built and
				// connected here.
				startConnectDevice();
				Toast.makeText(X100BloodOxygenActivityTest.this,
						msg.obj.toString(), Toast.LENGTH_LONG).show();
				Log.e(TAG, "CONNECT_TO_DEVICE_SUCCESS：" + msg.obj.toString());
				break;
			case 106:
				Log.e(TAG, "CONNECT_TO_DEVICE_FAIL：" + msg.obj.toString());
				break;
			case 107:
				Log.e(TAG, "RECONNECT_TO_DEVICE_FAIL：" + msg.obj.toString());
				break;
			case 108:
				Log.e(TAG, "CURRENT_CONNECTED_BREAKOFF：" + msg.obj.toString());
				break;
			case 110:
				Log.e(TAG, "CURRNET_SLAVE_BROKEOFF：" + msg.obj.toString());
				break;
			case 111:
				// State 111 is also sent by doWithBack when the page is left.
				X100HEBluetoothManager.Close_Bluetooth_Server();
				Log.e(TAG, "GIVEUP_RECONNECT_WITH_LEAVE：" + msg.obj.toString());
				break;
				
				
			}
		}
	};

	// 接收血氧测量值的广播
	private BroadcastReceiver bloodOxygenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// X100新增血氧测量值监听
			if (intent.getAction().equals("egret.current.blood.oxygen.receive")) {
				// Missing extras default to 0, which the check below treats as invalid.
				saturationParam = intent.getIntExtra("bloodOxygen", 0);
				plusParam = intent.getIntExtra("plusData", 0);
				// 遇到异常值则不进行显示
				if (saturationParam == 0 || saturationParam == 255) {
					Log.e(TAG, "当前返回数据结果无效...");
				} else {
					saturationEditText.setText(saturationParam + "");
					pulsRateEditText.setText(plusParam + "");
					Log.e(TAG, "boParam:" + saturationParam + "   plusParam:"
							+ plusParam);
				}
			}
		}
	};

	// 切换用户
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long id) {
		// The position indexes dataList, the adapter's source. The selection is stored globally,
		// and setUserInfo reads it back from there.
		RegistUserInfo selct = dataList.get(position);
		HEApplication.getInstance().setLoginRegistUserInfo(selct);
		userInfo = selct;
		setUserInfo();
		if (usersDialog != null)
			usersDialog.cancel();
	}

	/**
	 * 更新当前用户信息及积分显示
	 */
	private void setUserInfo() {
		// When no user is logged in, the displayed user and userSeq are left unchanged.
		userInfo = HEApplication.getInstance().getLoginRegistUserInfo();
		if (userInfo != null) {
			// userSeq is written to HomeActivity storage and then read back, so the field and the
			// stored value agree.
			HomeActivity.setUserSeq(getApplicationContext(), userInfo.userSeq);
			userNameTV.setText(userInfo.getUserName());
			// Sex "0" shows the male label; any other value shows the female label.
			if (userInfo.getSex().equals("0")) {
				genderTV.setText("男");
			} else {
				genderTV.setText("女");
			}
			userImageView.setImageResource(Utils.getIconByYear(userInfo.year,
					userInfo.sex));
			userSeq = HomeActivity.getUserSeq(this);
			// The score label shows the default constant rather than a computed score.
			scoresTV.setText(HEApplication.DEFAULTSCORE+"");
			
			// 界面信息更新
			showLocalRecords();
		}
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. The field is therefore set to null after unregistering, here and in
		// doWithBack, so the call never runs twice.
		if (bloodOxygenReceiver != null) {
			unregisterReceiver(bloodOxygenReceiver);
			bloodOxygenReceiver = null;
		}
		super.onDestroy();
		progressDialogHelper.cancelCountTimer();
		progressDialogHelper.dismissDialog();
		if (progressDialogHelper != null)
			progressDialogHelper = null;
	}

	@Override
	public void onBackPressed() {
		// doWithBack also calls finish after releasing the device and observer.
		super.onBackPressed();
		doWithBack();
	}

	/**
	 * 断开设备、注销广播并关闭页面
	 */
	private void doWithBack() {
		// Disconnects the device only if an attempt created one.
		if (mEgretBpOxyDevice != null) {
			mEgretBpOxyDevice.init();
			mEgretBpOxyDevice.connect(false);
		}
		if (bloodOxygenReceiver != null) {
			unregisterReceiver(bloodOxygenReceiver);
			bloodOxygenReceiver = null;
			Log.e(TAG, "onBackPressed unregisterReceiver(bloodOxygenReceiver)");
		}
		// 因为当前页面返回，放弃当前正在尝试连接的设备
		HEApplication.getInstance().notifyEcgState(111, "离开当前页面，放弃重新连接之尝试！");
		HEApplication.getInstance().delEcgObserver(X100BloodOxygenActivityTest.this);
		// Bluetooth services are also closed directly, whether or not the 111 message is handled.
		X100HEBluetoothManager.Close_Bluetooth_Server();
		finish();
	}

	/**
	 * 封装回调
	 */
	private class UploadBOCallBack extends AjaxCallBack<String> {

		/**
		 * True for a fresh submission, which shows result toasts; false for the silent resends
		 * from onResume.
		 */
		private boolean tipFlag;

		public UploadBOCallBack(boolean tipFlag) {
			this.tipFlag = tipFlag;
		}

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			if (tipFlag) {
				Utils.Toast(X100BloodOxygenActivityTest.this, "提交成功");
			}
			// Commit is re-enabled and the dialog dismissed whether or not the reply parses.
			commitButton.setEnabled(true);
			if (progressDialogHelper != null)
				progressDialogHelper.dismissDialog();
			// An empty anonymous subclass is enough to read status and sessionId from the reply.
			BaseParser parser = new BaseParser() {
			};
			parser.parser(t);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				Log.e(TAG, "解析成功");
				String URLSessionId = null;
				try {
					Log.e(TAG, "sessionId = " + parser.sessionId
							+ URLDecoder.decode(parser.sessionId, "UTF-8")
							+ parser.status);
					// The URL-decoded sessionId is compared with each record id. If decoding fails
					// it stays null and no record matches.
					URLSessionId = URLDecoder.decode(parser.sessionId, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				List<LocalBloodOxygen> luo = new ArrayList<LocalBloodOxygen>();
				HEApplication app = HEApplication.getInstance();
				luo = LocalBloodOxygenTable.getInstance()
						.readLocalBloodOxygen(serviceNO, userSeq+"");
				if (luo.size() > 0) {
					for (int i = 0; i < luo.size(); i++) {
						Log.e(TAG, "MyID= " + luo.get(i).getId() + "URl="
								+ URLSessionId);
						// The matching record is marked sent and its state saved, so onResume
						// stops resending it.
						if (luo.get(i).getId().equals(URLSessionId)) {
							luo.get(i).setSendStatus(
									LocalBloodOxygen.STATE_SEND_Oxygen);
							LocalBloodOxygenTable.getInstance().updateState(
									luo.get(i), app.getLoginUserInfoPid());
						}
					}
				}
				// After every successful parse, a Disease row with type 1 and the current time is
				// written.
				Disease disease = new Disease();
				disease.setType(1);
				disease.setTime(DateTimeFormatter
						.formatAsSqlTimeDisease(System.currentTimeMillis()));
				DiseaseTable dt = DiseaseTable.getInstance();
				dt.writeDisease(disease,
						HEApplication.getInstance().getLoginUserInfoPid());

			} else {
				Log.e(TAG, "解析失败");
			}
		}

		@Override
		public void onFailure(Throwable error, int errorNo, String strMsg) {
			super.onFailure(error, errorNo, strMsg);
			if (progressDialogHelper != null)
				progressDialogHelper.dismissDialog();
			// On failure the record stays unsent, ready for the onResume resend.
			if (tipFlag) {
				Utils.Toast(X100BloodOxygenActivityTest.this, "提交失败");
			}
			commitButton.setEnabled(true);
		}

	}
}
