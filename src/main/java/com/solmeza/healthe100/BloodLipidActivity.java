/*
 * Collects four blood lipid values (total cholesterol, triglycerides, HDL and LDL), either typed
 * in or read from a bonded meter over Bluetooth, then checks them, stores each entry in a local
 * table and lists up to ten stored records for the selected user. On the meter path, connectToDev
 * finds the bonded device by name and ConnectThread retries an RFCOMM connect. ReceiveThread then
 * reads text into smsg and posts 16 to handler, whose keyword parser fills the four input fields
 * on the UI thread. connectFlag, receiveFlag, socket, inputStream, smsg and the byte arrays are
 * shared between these worker threads and the UI thread. Progress dialogs follow state codes that
 * arrive through onEcgStateChange and are handled in onHandleMessage. onResume clears both flags
 * and onPause closes the link, so a connection lasts only while the activity is in the foreground.
 */
package com.solmeza.healthe100;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.bluetooh.core.BtBloodPress;
import com.solmeza.bluetooh.core.DeviceListActivity;
import com.solmeza.bluetooh.core.HEBluetoothManager;
import com.solmeza.healthe100.adapter.BlRecordListAdapter;
import com.solmeza.healthe100.adapter.FamilyUserMenuAdapter;
import com.solmeza.healthe100.data.Disease;
import com.solmeza.healthe100.db.DiseaseTable;
import com.solmeza.healthe100.db.LocalBloodLipid;
import com.solmeza.healthe100.db.LocalBloodLipidTable;
import com.solmeza.healthe100.imp.EcgObserver;
import com.solmeza.healthe100.net.packets.BlHistoryListData;
import com.solmeza.healthe100.net.packets.RegistUserInfo;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.BloodPressHelpListParser;
import com.solmeza.healthe100.parser.BloodPressReadListParser;
import com.solmeza.healthe100.product.core.BpKangBei;
import com.solmeza.healthe100.product.core.Communicate;
import com.solmeza.healthe100.product.core.EcgFactory;
import com.solmeza.healthe100.request.BaseRequest;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import net.zhulin.android.atools.http.AjaxCallBack;

public class BloodLipidActivity extends BaseActivity implements View.OnClickListener,
			EcgObserver, AdapterView.OnItemClickListener {
	private String TAG = "BloodPressActivity";

	private static String Arg0;
	public static final boolean ENABLE_BLOOD_FACTORY = true;
	/**
	 * Static, so every instance shares it; case 4 of the broadcast receiver copies a final
	 * reading's fields into it.
	 */
	public static BtBloodPress mBtBloodPress; // 血压结果缓存
	// 当前通信对象
	private Communicate mBpDevice = null;
	// 蓝牙返回测量结果
	private boolean bGetMeasureResult = false;
	// 上次提示时间
	private long fTime = 0;
	private ListView bpListView;
	BlRecordListAdapter BpAdapter;

	private BroadcastReceiver br;

	ArrayAdapter BpRecordAdapter;

	List<BloodPressReadListParser.Monitorinfo> MonitorinfoList = new ArrayList<BloodPressReadListParser.Monitorinfo>();
	List<BloodPressHelpListParser.MonitorInfoHelp> MonitorInfoHelpList = new ArrayList<BloodPressHelpListParser.MonitorInfoHelp>();

	private String frontInfo; // 诊断
	private String ifException; // 是否异常

	/**
	 * Raw strings taken from the four input fields on submit; SendBP stores them as typed, so
	 * "5.20" is saved as "5.20", not as a parsed float.
	 */
	private String chol;
	private String trig;
	private String hdl;
	private String ldl;

	/**
	 * Read once in onCreate; the upload callbacks use it to look up local records, while SendBP
	 * and BpHistory fetch the service number afresh on each call.
	 */
	private String ServiceNo; // 手机号码
	/**
	 * SendBP and BpHistory overwrite it from HomeActivity on every call, so it holds whatever
	 * HomeActivity stored at call time.
	 */
	int userSeq; // 选择操作对象

	private String dynamicInfo;
	// 测量时间
	private String measurementTime;

	private Button btnCommit;
	private TextView textConnect;

	private EditText ganyou;
	private EditText highChol;
	private EditText lowChol;
	private EditText allChol;

	private Button switchuser;
	private TextView username;
	private TextView usersex;
	private TextView scores;
	private ImageView usericon;
	RegistUserInfo userInfo;
	ProgressDialogHelper dialogHelper;

	List<RegistUserInfo> dataList = new ArrayList<RegistUserInfo>();
	FamilyUserMenuAdapter adapter;
	Dialog usersDialog;

	Button btnhis;

	/**
	 * Matches each character that is not a digit or a dot; the parsers delete these matches,
	 * leaving only the digits and dots of a meter line.
	 */
	Pattern pattern = Pattern.compile("[^0-9.]");

	/**
	 * Runs on the UI thread for codes posted through sendUiMessage: state codes forwarded by
	 * onEcgStateChange and code 200 posted once during layout setup. Each dialog case cancels the
	 * countdown and dismisses the current dialog before showing the next one, so only one progress
	 * dialog is on screen.
	 */
	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch (msg.what) {
		case 10:
			if (null != mProgressDialogHelper) {
				mProgressDialogHelper.cancelCountTimer();
				mProgressDialogHelper.dismissDialog();
				// Ticking dialog with a 121000 ms limit and a 1000 ms step, which is about 121
				// ticks.
				mProgressDialogHelper.showLoadingTicker((String) msg.obj, 121000, 1000);
			}
			break;
		case 14:
			// 完成生理指标测量
			if (null != mProgressDialogHelper) {
				mProgressDialogHelper.cancelCountTimer();
				mProgressDialogHelper.dismissDialog();
			}
			break;
		case 13:
			if (null != mProgressDialogHelper) {
				try {
					// Wi‑Fi is switched back on after the timeout; a failure here is only printed,
					// so the button dialog below is still shown.
					HEApplication.getInstance().settingWifi(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.i(TAG, "case BluetoothMsgId.BH_RECEIVE_OVERTIME:");
				mProgressDialogHelper.cancelCountTimer();
				mProgressDialogHelper.dismissDialog();
				mProgressDialogHelper.showLoadingButton((String) msg.obj);
			}
			break;
		case 11:
			if (null != mProgressDialogHelper) {
				Log.i(TAG, "case BluetoothMsgId.BH_CONNECT_OVERTIME:");
				try {
					HEApplication.getInstance().settingWifi(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mProgressDialogHelper.cancelCountTimer();
				mProgressDialogHelper.dismissDialog();
				mProgressDialogHelper.showLoadingButton((String) msg.obj);
			}
			break;
		case 15:
			if (null != mProgressDialogHelper) {
				// Case 15 starts the device connection first, then replaces the progress dialog
				// with one that has a button.
				startConnectDevice();
				mProgressDialogHelper.cancelCountTimer();
				mProgressDialogHelper.dismissDialog();
				mProgressDialogHelper.showLoadingButton((String) msg.obj);
			}
			break;
		case 16:
			Toast toast = Toast.makeText(this, "读取数据成功!",
					Toast.LENGTH_SHORT);
			toast.show();

			String newStr;
			// Parses the shared buffer, which holds the CR LF-normalized bytes of the last
			// Bluetooth read; trim() drops the trailing zero bytes of the 3072-byte array, since
			// String.trim removes every char at or below U+0020.
			if (buffer != null && buffer.length > 0) {
				String data = new String(buffer);
				data = data.trim();
				if (data.contains("<")) {
					data.replaceAll("<", "");
				}
				if (data.contains(">")) {
					data.replaceAll(">", "");
				}
				if (data != null && !data.equals("")) {
					String strs[] = data.split("\n");
					for (int i = 0, size = strs.length; i < size; i++) {
						String str = strs[i];
						// HDL CHOL is tested before CHOL because an HDL line also contains CHOL
						// and would otherwise fill the total cholesterol field.
						if (str.contains("HDL CHOL")) {
							// Example: if stripping leaves "1234567890124.52" (16 chars),
							// substring(12) gives "4.52"; a residue of 12 chars or fewer writes
							// "0".
							newStr = pattern.matcher(str).replaceAll("");
							if (newStr.length() > 12) {
								highChol.setText(newStr.substring(12));
							} else {
								highChol.setText("0");
							}
						} else if (str.contains("CHOL")) {
							newStr = pattern.matcher(str).replaceAll("");
							if (newStr.length() > 12) {
								allChol.setText(newStr.substring(12));
							} else {
								allChol.setText("0");
							}
						} else if (str.contains("TRIG")) {
							newStr = pattern.matcher(str).replaceAll("");
							if (newStr.length() > 12) {
								ganyou.setText(newStr.substring(12));
							} else {
								ganyou.setText("0");
							}
						} else if (str.contains("CALC LDL")) {
							newStr = pattern.matcher(str).replaceAll("");
							if (newStr.length() > 12) {
								lowChol.setText(newStr.substring(12));
							} else {
								lowChol.setText("0");
							}
						}
					}
				}
			}
			HEApplication.getInstance().settingWifi(true);
			break;
		case 200:// 灯带
			// Code 200 toggles the colour bar: a running animation stops and a stopped one starts.
			updateColorBar();
			break;
		}
	}

	ImageView imageView;
	AnimationDrawable draw;

	/**
	 * RFCOMM service UUID passed to createRfcommSocketToServiceRecord on every connect attempt in
	 * ConnectThread.
	 */
	private static final UUID uuid = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
	BluetoothSocket socket;
	BluetoothAdapter bluetoothAdapter;
	BluetoothDevice device;
	InputStream inputStream;
	/**
	 * Address of the bonded meter, found by name in connectToDev and kept until closeDev resets it
	 * to empty, which forces a new lookup on the next connect.
	 */
	String macAddr = "";
	/**
	 * Counts connect-command retries in the broadcast receiver; after one retry, a further failure
	 * is reported instead of retried.
	 */
	private int mConnectCount;
	/**
	 * Written by ConnectThread, ReceiveThread, the UI handlers and closeDev. connectFlag keeps the
	 * connect loop running and receiveFlag keeps the read loop running, and clearing either stops
	 * its loop at the next check.
	 */
	boolean connectFlag;
	boolean receiveFlag;

	/**
	 * tempBuffer takes the raw bytes of each read; buffer gets the same bytes with CR LF pairs
	 * collapsed to LF, so it never needs more room than tempBuffer.
	 */
	byte[] tempBuffer = new byte[3072];
	byte[] buffer = new byte[3072];
	/**
	 * Text accumulated across reads; handler case 16 parses it and empties it, and closeDev
	 * empties it too.
	 */
	String smsg = "";
	String serviceNo;
	String dynamic;

	private ProgressDialogHelper mProgressDialogHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Bluetooth presence is checked before the layout is set. The activity then subscribes to
		// device state changes, closes any running Bluetooth server, clears the device type and
		// name table, and registers one device name under the BloodChol type.
		super.onCreate(savedInstanceState);
		Init_Bluetooth();
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.root_blood_lipid);
		setupRootLayout();

		HEApplication.getInstance().addEcgObserver(this);
		HEBluetoothManager.Close_Bluetooth_Server();
		mBpDevice = null;
		HEBluetoothManager.BtDeviceClassType = "";
		HEBluetoothManager.clearBtDeviceName();
		HEBluetoothManager.addBtDeviceName("Cardiocheck Meter", "BloodChol");
		// Service number and user seq are captured here; SendBP and BpHistory read them again
		// later.
		this.ServiceNo = HomeActivity.getServiceNo(this);
		this.userSeq = HomeActivity.getUserSeq(this);

	}

	/**
	 * The layout setup
	 */
	private void setupRootLayout() {

		btnhis = (Button) findViewById(R.id.btnhis);
		btnhis.setOnClickListener(this);
		// The dialog helper is created before any code is posted, because onHandleMessage skips
		// every dialog step while it is null.
		mProgressDialogHelper = new ProgressDialogHelper(this);
		setupActionBar();
		setupView();
		setViewData();

		imageView = (ImageView) findViewById(R.id.imageView1);
		imageView.setBackgroundResource(R.anim.colorbar);
		draw = (AnimationDrawable) imageView.getBackground();
		// Posts 200 so the colour bar starts on the UI thread once the drawable is attached.
		sendUiMessage(200);

		IntentFilter filter = new IntentFilter();
		filter.addAction("receive finish");
		filter.addAction("receive rsp");
		br = new BroadcastReceiver();
		// From API 33, a receiver registered at run time must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(br, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(br, filter);
		}
		userInfo = HEApplication.getInstance().getLoginRegistUserInfo();
		username = (TextView) findViewById(R.id.username);
		usersex = (TextView) findViewById(R.id.usersex);
		scores = (TextView) findViewById(R.id.scores);
		usericon = (ImageView) findViewById(R.id.usericon);

		switchuser = (Button) findViewById(R.id.switchuser);
		switchuser.setOnClickListener(this);
		BpRecordAdapter = new ArrayAdapter<String>(this,
				R.layout.simple_list_item_1);
		BpAdapter = new BlRecordListAdapter(this);
	}

	/**
	 * Each call flips the animation: a running one stops, and a stopped one is stopped again and
	 * started, which begins at its first frame.
	 */
	void updateColorBar() {
		if (draw != null) {
			if (draw.isRunning())
				draw.stop();
			else {
				draw.stop();
				draw.start();
			}
		}
	}

	/**
	 * 设置界面显示数据
	 */
	private void setViewData() {

	}

	/**
	 * The action bar setup
	 */
	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("血脂");
		getActivityHelper().setupActionLeftButton("返回", this);
		getActivityHelper().setupActionRightButton("帮助", this);
	}

	private void setupView() {
		bpListView = (ListView) findViewById(R.id.bpListView);
		allChol = (EditText) findViewById(R.id.allChol);
		ganyou = (EditText) findViewById(R.id.ganyou);
		highChol = (EditText) findViewById(R.id.highChol);
		lowChol = (EditText) findViewById(R.id.lowChol);
		btnCommit = (Button) findViewById(R.id.btnCommit);
		btnCommit.setOnClickListener(this);
		textConnect = (TextView) findViewById(R.id.textView1);
		textConnect.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy()");
		super.onDestroy();
		// Unsubscribes from state changes and unregisters the receiver so neither calls into a
		// destroyed activity, then closes the Bluetooth server and the open dialog.
		HEApplication.getInstance().delEcgObserver(this);
		if (br != null) {
			unregisterReceiver(br);
		}
		HEBluetoothManager.Close_Bluetooth_Server();
		mProgressDialogHelper.cancelCountTimer();
		mProgressDialogHelper.dismissDialog();
		if (mProgressDialogHelper != null) {
			mProgressDialogHelper = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes both the server connection and the direct meter link before the default
		// handling finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			HEBluetoothManager.Close_Bluetooth_Server();
			closeDev();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Dispatches taps. Back stops both Bluetooth paths and finishes; help and history open their
	 * screens with type 1; submit checks and stores; the connect label starts a meter connection;
	 * the user button opens the member picker.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			receiveFlag = false;
			connectFlag = false;
			closeDev();
			HEBluetoothManager.Close_Bluetooth_Server();
			finish();
			break;
		case R.id.actionbar_right_btn:
			Intent mIm = new Intent(BloodLipidActivity.this,
					HelpUserActivity.class);
			mIm.putExtra("type", 1);
			startActivity(mIm);
			// 帮助

			break;
		case R.id.btnCommit:
			// Submit runs a fixed chain of checks: empty, not a number, out of range. The first
			// failing check shows at most one toast and breaks out, so the order decides which
			// message the user sees.
			chol = allChol.getText().toString();
			trig = ganyou.getText().toString();
			hdl = highChol.getText().toString();
			ldl = lowChol.getText().toString();

			if (!StringHelper.isText(chol)){
				// fTime throttles all submit warnings together: a new toast appears only 3500 ms
				// (3000 ms for the later checks) after the last one, so two taps 1 s apart show
				// one message.
				if (System.currentTimeMillis() - fTime >= 3500) {
					fTime = System.currentTimeMillis();
					Utils.Toast(BloodLipidActivity.this, "请输入总胆固醇");
				}
				break;
			}
			if (!StringHelper.isText(trig)){
				if (System.currentTimeMillis() - fTime >= 3500) {
					fTime = System.currentTimeMillis();
					Utils.Toast(BloodLipidActivity.this, "请输入甘油三酯");
				}
				break;
			}
			if (!StringHelper.isText(hdl)){
				if (System.currentTimeMillis() - fTime >= 3500) {
					fTime = System.currentTimeMillis();
					Utils.Toast(BloodLipidActivity.this, "请输入高密度脂蛋白");
				}
				break;
			}
			if (!StringHelper.isText(ldl)){
				if (System.currentTimeMillis() - fTime >= 3500) {
					fTime = System.currentTimeMillis();
					Utils.Toast(BloodLipidActivity.this, "请输入低密度脂蛋白");
				}
				break;
			}
			// isText has already rejected empty input; non-numeric text such as "1.2.3", which
			// the device parser can produce, is turned away here before parseFloat sees it.
			if (!isFloat(chol) || !isFloat(trig) || !isFloat(hdl) || !isFloat(ldl)) {
				if (System.currentTimeMillis() - fTime >= 3000) {
					fTime = System.currentTimeMillis();
					Utils.Toast(BloodLipidActivity.this, "请输入正确的数值");
				}
				break;
			}
			// Each value must lie in 0 to 20 inclusive: 20 passes and 20.1 fails. The figures
			// quoted in the messages are only shown, never checked.
			float m = Float.parseFloat(chol);
			if (m < 0 || m > 20) {
				if (System.currentTimeMillis() - fTime >= 3000) {
					fTime = System.currentTimeMillis();
					Utils.Toast(BloodLipidActivity.this, "请输入正确总胆固醇: <5.17");
				}
				break;
			}
			float tr=Float.parseFloat(trig);
			if (tr<0||tr>20){
				if (System.currentTimeMillis() - fTime >= 3000) {
					fTime = System.currentTimeMillis();
					Utils.Toast(BloodLipidActivity.this, "请输入正确甘油三脂: <1.71");
				}
				break;
			}
			float h=Float.parseFloat(hdl);
			if (h < 0 || h > 20){
				if (System.currentTimeMillis() - fTime >= 3000) {
					fTime = System.currentTimeMillis();
					Utils.Toast(BloodLipidActivity.this, "请输入正确的高密度脂蛋白:  >1.04");
				}
				break;
			}
			float l=Float.parseFloat(ldl);
			if (l>20||l<0){
				if (System.currentTimeMillis() - fTime >= 3000) {
					fTime = System.currentTimeMillis();
					Utils.Toast(BloodLipidActivity.this, "请输入正确的低密度脂蛋白:   < 3.37");
				}
				break;
			}
			// This SQL-style timestamp becomes the record id; CallBack and CallBackSend later
			// compare the server's decoded sessionId against it.
			measurementTime = DateTimeFormatter.formatAsSqlDateTime(System
					.currentTimeMillis());
			SendBP(ifException, frontInfo, measurementTime);

			break;
		case R.id.textView1:

			Log.i(TAG, "case R.id.textView1:");
			// A connect starts only when neither flag is set; onResume and closeDev clear both, so
			// after a pause the label can connect again.
			if (receiveFlag == false && connectFlag == false) {
				Toast.makeText(BloodLipidActivity.this, "开始连接!",
						Toast.LENGTH_SHORT).show();
				connectToDev();
			} else {
				Toast.makeText(BloodLipidActivity.this, "接收已经开启!",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.switchuser:
			if (null == dialogHelper) {
				dialogHelper = new ProgressDialogHelper(BloodLipidActivity.this);
			}
			dataList.clear();
			List<RegistUserInfo> tmp= HEApplication.getInstance()
					.getLoginPacket().getRegistUserInfos();
			// The picker opens only when the login packet holds more than one user, and it lists
			// only entries with status "1", so the position in onItemClick indexes this filtered
			// dataList.
			if (tmp != null && tmp.size() > 1) {
				for (RegistUserInfo registUserInfo : tmp) {
					if (registUserInfo != null && registUserInfo.status.equals("1")) {
						dataList.add(registUserInfo);
					}
				}
				// 传入Activity对象
				usersDialog= dialogHelper.userViewDisplay(BloodLipidActivity.this,
						BloodLipidActivity.this);
				adapter = new FamilyUserMenuAdapter(BloodLipidActivity.this,
						dataList);
				dialogHelper.getLstView().setAdapter(adapter);
				Utils.setListViewHeightBasedOnChildren(dialogHelper.getLstView());
			} else {
				Utils.showOnlyOneUser(BloodLipidActivity.this);
			}

			break;
		case R.id.btnhis:

			Intent mIms = new Intent(BloodLipidActivity.this,
					BloodLipidHistoryRecord.class);
			mIms.putExtra("type",1);
			startActivity(mIms);// 历史记录
			break;
		}
	}

	/**
	 * 采集数据，首先存在本地 提交测量属性: { chol 总 ganyou 甘油 highChol 高密度脂蛋白 lowChol 低密度脂蛋白 }
	 * 
	 * @param ifException
	 *            // 是否有异常
	 * @param diagnosis
	 *            // 和医生沟通的问题反馈给你
	 * @param measurementTime
	 *            // 测量时间主键id
	 */
	private void SendBP(String ifException, String diagnosis,
			String measurementTime) {
		// The service number goes into a local that hides the field of the same name; userSeq is
		// refreshed so the record belongs to the currently selected member.
		String serviceNo = HomeActivity.getServiceNo(BloodLipidActivity.this);
		userSeq = HomeActivity.getUserSeq(BloodLipidActivity.this);
		LocalBloodLipid msg = new LocalBloodLipid();
		msg.setServiceNo(serviceNo);
		msg.setUserSeq(userSeq);
		msg.setSendWay("1");
		msg.setHdl(hdl);
		msg.setLdl(ldl);
		msg.setChol(chol);
		msg.setTrig(trig);
		// time holds epoch milliseconds as a string, separate from the formatted id set below.
		msg.time = System.currentTimeMillis() + "";
		Log.i("BloodPress", "IdDate="
				+ DateTimeFormatter.formatAsSqlDateTime(System
						.currentTimeMillis()));
		msg.setId(measurementTime);
		// Every new record starts as not uploaded; the upload callbacks switch it to
		// STATE_SEND_PRESS when the server echoes its id.
		msg.setSendStatus(LocalBloodLipid.STATE_SEND_NO_PRESS); // 上传后台未成功标志
		msg.setIfException(ifException); // 是否有异常
		msg.setDiagnosis(diagnosis); // 和医生沟通的问题反馈给你
		HEApplication app = HEApplication.getInstance();
		LocalBloodLipidTable.getInstance().save(msg, app.getLoginUserInfoPid());
		// 更新历史记录
		BpHistory();
		// The inputs are emptied only after the save and the list refresh, so a submit rejected in
		// onClick keeps what the user typed.
		allChol.setText("");
		highChol.setText("");
		lowChol.setText("");
		ganyou.setText("");
	}

	// 字符转时间格式如：2013-01-18 11:11:11
	private Date DateTimeChange(String time) throws ParseException {
		// 格式化时间
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Throws ParseException for text that is not in yyyy-MM-dd HH:mm:ss form; a new
		// SimpleDateFormat per call means no instance is shared between threads.
		return df.parse(time);
	}

	/**
	 * Accepts whatever Float.parseFloat accepts, including surrounding whitespace and exponent
	 * forms such as "1e1"; "1.2.3" or "abc" return false.
	 */
	private static boolean isFloat(String s) {
		try {
			Float.parseFloat(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 判断网络类型
	 * 
	 * @return boolean
	 */

	private boolean isWifi() {
		// True only when an active network exists and is Wi‑Fi; with no active network the result
		// is false.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// setUserInfo runs before BpHistory so the stored user seq matches the displayed member
		// when history is read.
		setUserInfo();
		Log.i("LocalBloodLipid", "onResume() ");
		// Both flags are cleared so the connect label accepts a new tap after the user returns to
		// the screen.
		receiveFlag = false;
		connectFlag = false;
		BpHistory();// 历史记录
	}

	/**
	 * Any non-zero result from Check_Bluetooth_Exist is taken to mean no Bluetooth hardware and
	 * only produces a toast; setup continues.
	 */
	void Init_Bluetooth() {
		int result = 0;
		result = HEBluetoothManager.Check_Bluetooth_Exist(this);
		if (result != 0) {
			Toast.makeText(getApplicationContext(), "手机没有蓝牙设备",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Turns a state code and text into a Message (what is the code, obj is the text) and passes it
	 * to sendUiMessage, so onHandleMessage processes it on the UI thread whichever thread sent the
	 * notification.
	 */
	@Override
	public void onEcgStateChange(int state, String msg) {
		Message message = obtainMessage(state);
		message.obj = msg;
		sendUiMessage(message);
	}

	/***
	 * 蓝牙设备连接
	 */
	private void startConnectDevice() {
		// The device object is created once from the current class type and then reused; it is
		// registered with the manager even when still null.
		if ((mBpDevice == null) && ("" != (HEBluetoothManager.BtDeviceClassType))) {
			mBpDevice = EcgFactory
					.getEcgInstance(HEBluetoothManager.BtDeviceClassType);
		}
		HEBluetoothManager.setCommunicateObject(mBpDevice);
		if (mBpDevice != null) {
			mBpDevice.init();
			mBpDevice.connect();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				HEBluetoothManager.Connect_To_Server();
			} else {
				HEApplication
						.getInstance()
						.notifyEcgState(13,
								"未找到已配对的蓝牙设备，请配对后，重新测量！");
				return;
			}
			break;
		case 1:
			if (resultCode == RESULT_OK) {
				// Launch the DeviceListActivity to see devices and do scan
				Intent serverIntent = new Intent(this, DeviceListActivity.class);
				startActivityForResult(serverIntent, 0);
			} else {
				HEApplication.getInstance().notifyEcgState(
						13, "请打开蓝牙，重新测量！");
				return;
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the filtered dataList built when the picker opened.
		RegistUserInfo selct = dataList.get(position);
		HEApplication.getInstance().setLoginRegistUserInfo(selct);
		userInfo = selct;
		// setUserInfo stores the new member's user seq before BpHistory reads it, so the list
		// switches to that member.
		setUserInfo();
		if (null != usersDialog) {
			usersDialog.cancel();
		}
		BpHistory();
	}

	// 查询历史记录

	private void BpHistory() {

		// Reads the records for the service number and current user seq and walks them from the
		// last element back. At most ten reach the list: with 15 records, indices 14 down to 5 are
		// shown, and the loop breaks at index 4 because 15 - 4 > 10.
		userSeq = HomeActivity.getUserSeq(BloodLipidActivity.this);
		Log.e("LocalBloodLipid", "userSeq= " + userSeq);

		List<BlHistoryListData> list = new ArrayList<BlHistoryListData>();
		// When search finds nothing for the service number, or the read returns an empty list, the
		// list view is left as it was.
		if (LocalBloodLipidTable.getInstance().search(
				HomeActivity.getServiceNo(BloodLipidActivity.this))) {

			List<LocalBloodLipid> luo = new ArrayList<LocalBloodLipid>();
			luo = LocalBloodLipidTable.getInstance().readLocalBloodLipid(
					HomeActivity.getServiceNo(BloodLipidActivity.this),
					userSeq);
			LocalBloodLipid msg = new LocalBloodLipid();

			if (luo.size() > 0) {
				list.clear();
				if (luo.size() <= 10) {
					for (int i = luo.size() - 1; i >= 0; i--) {
						Log.e("LocalBloodLipid", "hro list size = "
								+ luo.size() + luo.get(i).getHdl() + "Low="
								+ luo.get(i).getLdl() + "Rate="
								+ luo.get(i).getTrig() + "chol:"
								+ luo.get(i).getChol());
						BlHistoryListData item = new BlHistoryListData();
						item.idTime = luo.get(i).getId();
						item.hdl = luo.get(i).getHdl();
						item.ldl = luo.get(i).getLdl();
						item.chol = luo.get(i).getChol();
						item.trig = luo.get(i).getTrig();
						list.add(item);
						BpRecordAdapter
								.add(luo.get(i).getId() + ","
										+ luo.get(i).getHdl() + ","
										+ luo.get(i).getLdl()
										+ "," + luo.get(i).getChol());
					}
				} else {
					for (int i = luo.size() - 1; i >= 0; i--) {
						Log.e("LocalBloodLipid", "hro list size = "
								+ luo.size() + luo.get(i).getHdl() + "Low="
								+ luo.get(i).getLdl() + "Rate="
								+ luo.get(i).getTrig() + "chol:"
								+ luo.get(i).getChol());
						if (luo.size() - i > 10) {
							break;
						} else {
							BlHistoryListData item = new BlHistoryListData();
							item.idTime = luo.get(i).getId();
							item.hdl = luo.get(i).getHdl();
							item.ldl = luo.get(i).getLdl();
							item.chol = luo.get(i).getChol();
							item.trig = luo.get(i).getTrig();
							list.add(item);
							BpRecordAdapter
									.add(luo.get(i).getId()
											+ ","
											+ luo.get(i).getHdl()
											+ ","
											+ luo.get(i).getLdl()
											+ ","
											+ luo.get(i).getChol());
						}
					}
				}

				Log.e("LocalBloodLipid", "listSize= " + list.size());
				// setListViewHeightBasedOnChildren sizes the list to its rows after the new items
				// are added.
				BpAdapter.addList(list);
				bpListView.setAdapter(BpAdapter);
				Utils.setListViewHeightBasedOnChildren(bpListView);
				BpAdapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Upload callback. On a success status it writes a Disease entry of type 0 stamped with the
	 * current time, then marks the local record whose id equals the URL-decoded sessionId as
	 * uploaded. If decoding fails, URLSessionId stays null and no record matches.
	 */
	private class CallBackSend extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);

			mProgressDialogHelper.dismissDialog();

			BaseParser parser = new BaseParser() {

			};
			parser.parser(content);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				String URLSessionId = null;
				try {
					Log.i("BloodOxy callback", "sessionId = "
							+ parser.sessionId
							+ URLDecoder.decode(parser.sessionId, "UTF-8")
							+ parser.status);
					URLSessionId = URLDecoder.decode(parser.sessionId, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				Disease disease = new Disease();

				disease.setType(0);
				disease.setTime(DateTimeFormatter
						.formatAsSqlTimeDisease(System.currentTimeMillis()));

				DiseaseTable dt = DiseaseTable.getInstance();
				dt.writeDisease(disease, HEApplication.getInstance()
						.getLoginUserInfoPid());

				List<LocalBloodLipid> luo = new ArrayList<LocalBloodLipid>();
				HEApplication app = HEApplication.getInstance();
				luo = LocalBloodLipidTable.getInstance().readLocalBloodLipid(
						ServiceNo);
				// Every record for ServiceNo is scanned, so all records sharing the echoed id are
				// marked.
				if (luo.size() > 0) {
					for (int i = 0; i < luo.size(); i++) {
						LocalBloodLipid msg = new LocalBloodLipid();
						Log.i("BloodPresscallback", "MyID= " + luo.get(i).getId() + "URl=" + URLSessionId);
						if (luo.get(i).getId().equals(URLSessionId)) {
							luo.get(i).setSendStatus(LocalBloodLipid.STATE_SEND_PRESS); // 上传后台成功标志
							LocalBloodLipidTable.getInstance().updateState(luo.get(i),
									app.getLoginUserInfoPid());
						}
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
	 * Same success handling as CallBackSend, plus a confirmation toast and a log of the decoded
	 * response; failure dismisses the progress dialog.
	 */
	private class CallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);

			mProgressDialogHelper.dismissDialog();

			BaseParser parser = new BaseParser() {

			};
			parser.parser(content);

			try {
				Log.e("BloodPress callback", "arg0= "
						+ URLDecoder.decode(content, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			if (parser.status == BaseParser.SUCCESS_CODE) {

				Utils.Toast(BloodLipidActivity.this, "提交成功");
				String URLSessionId = null;
				try {
					Log.i("BloodOxy callback", "sessionId = "
							+ parser.sessionId
							+ URLDecoder.decode(parser.sessionId, "UTF-8")
							+ parser.status);
					URLSessionId = URLDecoder.decode(parser.sessionId, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				Disease disease = new Disease();

				disease.setType(0);
				disease.setTime(DateTimeFormatter
						.formatAsSqlTimeDisease(System.currentTimeMillis()));

				DiseaseTable dt = DiseaseTable.getInstance();
				dt.writeDisease(disease, HEApplication.getInstance()
						.getLoginUserInfoPid());

				List<LocalBloodLipid> luo = new ArrayList<LocalBloodLipid>();
				HEApplication app = HEApplication.getInstance();
				luo = LocalBloodLipidTable.getInstance().readLocalBloodLipid(
						ServiceNo);
				if (luo.size() > 0) {
					for (int i = 0; i < luo.size(); i++) {
						LocalBloodLipid msg = new LocalBloodLipid();
						Log.i("BloodPresscallback", "MyID= " + luo.get(i).getId() + "URl=" + URLSessionId);
						if (luo.get(i).getId().equals(URLSessionId)) {
							luo.get(i).setSendStatus(LocalBloodLipid.STATE_SEND_PRESS); // 上传后台成功标志
							LocalBloodLipidTable.getInstance().updateState(luo.get(i),
									app.getLoginUserInfoPid());
						}
					}
				}
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			mProgressDialogHelper.dismissDialog();
		}
	}

	/**
	 * Request body holding high, low and pulse values with the measurement id, exception flag and
	 * feedback text; it adds only accessors to BaseRequest.
	 */
	private class BloodPress extends BaseRequest {

		public BloodPress(Context ctx) {
			super(ctx);
		}

		public String high; // 高压
		public String low;// 低压
		public String pulse;// 脉搏

		public int sendWay;
		public String measurementTime;// 测量时间Id

		// 提交属性：
		public String ifException;// 是否血压异常 0无异常 1异常
		public String diagnosis;// 问题反馈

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

		public int getSendWay() {
			return sendWay;
		}

		public void setSendWay(int sendWay) {
			this.sendWay = sendWay;
		}

		public String getHigh() {
			return high;
		}

		public void setHigh(String high) {
			this.high = high;
		}

		public String getLow() {
			return low;
		}

		public void setLow(String low) {
			this.low = low;
		}

		public String getPulse() {
			return pulse;
		}

		public void setPulse(String pulse) {
			this.pulse = pulse;
		}

	}

	/**
	 * Copies the login user into the header and saves its user seq through HomeActivity, where
	 * SendBP and BpHistory read it. Sex "0" shows as male and any other value as female. Nothing
	 * changes when no user is logged in.
	 */
	private void setUserInfo() {
		userInfo = HEApplication.getInstance().getLoginRegistUserInfo();
		if (null != userInfo) {
			HomeActivity.setUserSeq(getApplicationContext(), userInfo.userSeq);
			username.setText(userInfo.getUserName());
			if (userInfo.getSex().equals("0")) {
				usersex.setText("男");
			} else {
				usersex.setText("女");
			}
			scores.setText("" + HEApplication.DEFAULTSCORE);
			usericon.setImageResource(Utils.getIconByYear(userInfo.year, userInfo.sex));
		}
	}

	/**
	 * Repeats connect attempts until one succeeds or connectFlag is cleared, closing the socket
	 * and stream left from the previous try first. On success it posts 1, clears connectFlag and
	 * starts ReceiveThread.
	 */
	public class ConnectThread extends Thread {
		@Override
		public void run() {
			super.run();
			int count = 0;
			device = bluetoothAdapter.getRemoteDevice(macAddr);
			/* 处理连接操作 */
			connectFlag = true;
			while (connectFlag) {
				try {
					if (socket != null) {
						socket.close();
						socket = null;
					}
					if (inputStream != null) {
						inputStream.close();
						inputStream = null;
					}
					socket = device.createRfcommSocketToServiceRecord(uuid);
					Log.e("---lxs  ---", "111");

					// connect() blocks until the link is made or an IOException is thrown.
					socket.connect();
					handler.sendEmptyMessage(1);
					if (socket != null) {
						connectFlag = false;
						inputStream = socket.getInputStream();
						receiveFlag = true;
						new ReceiveThread().start();
					}
				} catch (IOException e) {
					Log.e("---lxs  ---", "222");
					// count is checked before it is incremented, so the 122nd failure posts 2 and
					// ends the loop; with a 2000 ms sleep after each failure, that is over four
					// minutes of retrying.
					if (count > 120) {
						connectFlag = false;
						handler.sendEmptyMessage(2);
					}
					count++;
					try {
						Thread.sleep(2000);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Gets the default adapter once, then, if macAddr is empty, takes the address of the first
	 * bonded device with the fixed meter name. With no adapter, Bluetooth off or no matching bond
	 * it only shows a toast; otherwise it starts ConnectThread.
	 */
	public void connectToDev() {

		if (bluetoothAdapter == null) {
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		if (bluetoothAdapter != null) {
			if (bluetoothAdapter.isEnabled()) {
				Set<BluetoothDevice> pairedDevices = bluetoothAdapter
						.getBondedDevices();
				if (macAddr.equals("")) {
					for (BluetoothDevice dev : pairedDevices) {
						if (dev.getName().equals("Cardiocheck Meter")) {
							macAddr = dev.getAddress();
							Log.e("---lxs macaddr ---", macAddr + "");
							break;
						}
					}
				}
				if (macAddr.equals("")) {
					Toast.makeText(BloodLipidActivity.this, "没有发现配对的设备",
							Toast.LENGTH_SHORT).show();
					return;
				}
				ConnectThread connect = new ConnectThread();
				connect.start();
			} else {
				Toast.makeText(BloodLipidActivity.this, "请打开蓝牙并配对",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "请确认机器是否支持蓝牙!", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each pause closes the meter link, so a connection never outlives the visible activity.
		closeDev();
	}

	/**
	 * Clears both flags first so the worker loops stop at their next check, then closes the socket
	 * and stream and resets macAddr and smsg. Closing the socket makes a blocking read in
	 * ReceiveThread throw, which ends that thread.
	 */
	private void closeDev() {
		connectFlag = false;
		receiveFlag = false;
		try {
			if (socket != null)
				socket.close();
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
			macAddr = "";
			smsg = "";
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads while receiveFlag holds; a null stream ends the loop, and so does an IOException,
	 * after posting 4.
	 */
	public class ReceiveThread extends Thread {
		@Override
		public void run() {
			super.run();
			while (receiveFlag) {
				Log.e("---lxs  ---", "333");
				if (inputStream == null) {
					receiveFlag = false;
					Log.e("---lxs  ---", "555");
					break;
				}
				Arrays.fill(tempBuffer, (byte) 0);
				try {
					Log.e("---lxs  ---", "444");
					int num = inputStream.read(tempBuffer);
					int n = 0;
					Log.e("---lxs  ---", num + "+ num");
					// 将 CR LF 换行合并为 LF
					for (int i = 0; i < num; i++) {
						// Example: bytes 'A', 0x0D, 0x0A, 'B' become 'A', 0x0A, 'B' with n = 3; a
						// lone 0x0D is copied unchanged.
						if (tempBuffer[i] == 0x0D && tempBuffer[i + 1] == 0x0A) {
							buffer[n] = 0x0A;
							i++;
						} else {
							buffer[n] = tempBuffer[i];
						}
						n++;
					}
					// The bytes are decoded with the platform default charset and appended to
					// smsg.
					String s = new String(buffer, 0, n);
					smsg += s;
					// Once smsg passes 200 chars, every further read posts 16 again until the
					// handler empties smsg on the UI thread.
					if (smsg.length() > 200) {
						handler.sendEmptyMessage(16);
					}

				} catch (IOException e) {
					e.printStackTrace();
					receiveFlag = false;
					handler.sendEmptyMessage(4);
				}
			}
		}
	}

	/**
	 * Built on the thread that creates the activity, so messages from the worker threads are
	 * handled there: 1 and 2 report the connect result and 16 parses smsg. Other codes fall
	 * through unhandled.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(BloodLipidActivity.this, "蓝牙连接成功!",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(BloodLipidActivity.this, "蓝牙连接失败!",
						Toast.LENGTH_SHORT).show();
				break;
			case 16:
				String newStr;
				if (smsg != null && smsg.length() > 0) {
					String data = smsg;
					if (data.contains("<")) {
						data.replaceAll("<", "");
					}
					if (data.contains(">")) {
						data.replaceAll(">", "");
					}
					if (data != null && !data.equals("")) {
						String strs[] = data.split("\n");
						for (int i = 0, size = strs.length; i < size; i++) {
							String str = strs[i];
							// Here the CHOL branch also skips lines containing HDL, and HDL CHOL
							// is still tested first, so an HDL line only fills highChol.
							if (str.contains("HDL CHOL")) {
								newStr = pattern.matcher(str).replaceAll("");
								if (newStr.length() > 12) {
									highChol.setText(newStr.substring(12));
								} else {
									highChol.setText("0");
								}
							} else if (str.contains("CHOL")&&!str.contains("HDL")) {
								newStr = pattern.matcher(str).replaceAll("");
								if (newStr.length() > 12) {
									allChol.setText(newStr.substring(12));
								} else {
									allChol.setText("0");
								}
							} else if (str.contains("TRIG")) {
								newStr = pattern.matcher(str).replaceAll("");
								if (newStr.length() > 12) {
									ganyou.setText(newStr.substring(12));
								} else {
									ganyou.setText("0");
								}
							} else if (str.contains("CALC LDL")) {
								newStr = pattern.matcher(str).replaceAll("");
								if (newStr.length() > 12) {
									lowChol.setText(newStr.substring(12));
								} else {
									lowChol.setText("0");
								}
							}
						}
					}
				}
				// smsg is emptied after parsing so the next reading starts from fresh text.
				smsg = "";
				break;
			}
		}
	};
	/**
	 * Polls the device status every 50 ms without end, counting consecutive polls in status 2 and
	 * resetting the count for any other status; 40 polls in status 2 is about two seconds. While
	 * the device is null the count stays as it is.
	 */
	class UpdateThread extends Thread {
		int timerCnt;
		@Override
		public void run() {
			super.run();
			timerCnt = 0;
			while (true) {
				if (mBpDevice != null) {
					switch (mBpDevice.getStatus()) {
					case 0:
					case 1:
						timerCnt = 0;
						break;
					case 2:
						timerCnt++;
						break;
					case 3:
						timerCnt = 0;
						break;
					case 4:
					case 6:
						timerCnt = 0;
						break;
					case 5:
						timerCnt = 0;
						break;
					default:
						timerCnt = 0;
						break;
					}
				}
				try {
					sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Handles the actions registered in setupRootLayout. "receive finish" reports a timeout as
	 * state 13. The response branch acts only on data id 2 from one fixed device name and maps
	 * command ids to state codes.
	 */
	class BroadcastReceiver extends android.content.BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String ActionString = intent.getAction();
			if (ActionString.equals("receive finish")) {
				intent.getStringExtra("receive_data_msg").equals("receive data valid");
				HEApplication.getInstance().notifyEcgState(13, "超时，请重新测量！");
			} else if (ActionString.equals("receive rsp999")) {
				int DataID = intent.getIntExtra("receive rsp data id", 0);
				int CmdID = intent.getIntExtra("receive rsp cmd id", 255);
				int MsgID = intent.getIntExtra("receive rsp msg id", 255);
				String MsgString = intent.getStringExtra("receive rsp msg body");
				String DeviceString = intent
						.getStringExtra("receive rsp device name");
				if (2 == DataID && DeviceString.equals("BP128A ")) {
					switch (CmdID) {
					// 126 is the start-measure reply: message id 1 means started (state 10), and
					// anything else means failed (state 13).
					case 126:
						bGetMeasureResult = false;
						if (1 == MsgID) {
							Log.i(TAG, "启动测量成功！  " + MsgString);
							HEApplication.getInstance().notifyEcgState(
									10, "正在测量...");
						} else {
							Log.e(TAG, "启动测量失败！  " + MsgString);

							HEApplication.getInstance().notifyEcgState(
									13,
									"测量失败，请重新测量！");
						}
						break;
					case 2:
						bGetMeasureResult = false;
						Log.i(TAG, "异常！  " + MsgString);

						HEApplication.getInstance().notifyEcgState(
								13,
								"数据异常" + MsgString);
						break;
					case 3:
						bGetMeasureResult = false;
						if (!MsgString.equals("")) {
							Gson gson = new Gson();
							BtBloodPress bp = gson.fromJson(MsgString,
									BtBloodPress.class);
							if (null != bp) {
								Log.i(TAG, "正在测量：  气压:"
										+ bp.getBpValue() + "  电池："
										+ bp.getVoltage());
							}
						}
						break;
					case 4:
						// bGetMeasureResult lets only the first final reading count; repeats are
						// ignored until another command clears the flag.
						if (bGetMeasureResult) {
						} else {
							if (!MsgString.equals("")) {
								Gson gson = new Gson();
								BtBloodPress bp = gson.fromJson(MsgString,
										BtBloodPress.class);
								if (null != bp) {
									Log.i(TAG, "测量结果：  高压：" + bp.getHigh()
											+ "  低压：" + bp.getLow() + " 脉率："
											+ bp.getPulse());
									bGetMeasureResult = true;
									HEApplication
											.getInstance()
											.notifyEcgState(
													13,
													"高压：" + bp.getHigh() + "\n"
															+ "低压："
															+ bp.getLow() + "\n"
															+ " 脉率："
															+ bp.getPulse());

									HEApplication.getInstance().settingWifi(
											true);
									// Mobile data is switched back on only when the saved mobile
									// status is 1.
									if (1 == HEApplication.getInstance()
											.getmNetWorkStatusMobile()) {
										HEApplication.getInstance()
												.settingMobile(true);
									}
									mBtBloodPress.sendWay = 0;
									mBtBloodPress.setHigh(bp.getHigh());
									mBtBloodPress.setLow(bp.getLow());
									mBtBloodPress.setPulse(bp.getPulse());
									mBtBloodPress.setAFIB(bp.getAFIB());
									mBtBloodPress.setVoltage(bp.getVoltage());
								}
							}
						}
						break;
					case 127:
						bGetMeasureResult = false;
						// 127 is the connect reply. On success the start-measure command is sent.
						// On the first failure the connect command is resent for the other version
						// (3 becomes 4, anything else becomes 3); mConnectCount then blocks a
						// second retry, and the next failure is reported.
						if (1 == MsgID) {
							Log.i(TAG, "连接成，启动测量！");
							HEApplication.getInstance().notifyEcgState(
									10, "连接成功！");
							((BpKangBei) mBpDevice).setbStartMeasure(true);
							byte[] data = ((BpKangBei) mBpDevice)
									.getStartMeasureCmd();
							mBpDevice.send(data);
						} else {
							if (0 == mConnectCount) {
								byte bt = ((BpKangBei) mBpDevice).getmConnectBtVer();
								if (3 == bt) {
									Log.e(TAG, "连接失败，启动BT4.0指令连接！");
									bt = 4;
								} else {
									Log.e(TAG, "连接失败，启动BT3.0指令连接！");
									bt = 3;
								}
								byte[] data = null;
								data = ((BpKangBei) mBpDevice).getConnectCmd(bt);
								mBpDevice.send(data);
								mConnectCount++;
							} else {
								HEApplication.getInstance().notifyEcgState(
										13,
										"连接失败！");
							}
						}
						break;
					default:
						bGetMeasureResult = false;
						break;
					}
				}
			}
		}
	}

	/**
	 * Holds a single data type string with its accessors.
	 */
	private class GetAlorimthm {
		public String getDataType() {
			return dataType;
		}

		public void setDataType(String dataType) {
			this.dataType = dataType;
		}

		public String dataType;

	}

}
