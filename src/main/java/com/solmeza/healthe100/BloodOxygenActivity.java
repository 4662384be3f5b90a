/*
 * Collects a blood-oxygen saturation and pulse-rate reading, either typed in or filled from a
 * Bluetooth oximeter broadcast, then classifies it, stores it locally and uploads it. Submitting
 * validates the fields and calls getAlorithm, which matches the saturation against range rules
 * taken from the local cache when offline or from a GET_ALGORITHM request when online. A matched
 * rule either supplies the diagnosis text directly or, through getAlorithmHelp, a randomly chosen
 * code that is looked up in a second help list. Either way the result goes to sendBoxy and to
 * BloodOxygenDisplayActivity. These async steps share the activity fields for the readings and
 * rule results, and onResume resends any stored record still marked unsent.
 */
package com.solmeza.healthe100;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.bluetooh.core.BluetoothMsgId;
import com.solmeza.bluetooh.core.BtSpo2;
import com.solmeza.bluetooh.core.DeviceListActivity;
import com.solmeza.bluetooh.core.HEBluetoothManager;
import com.solmeza.healthe100.adapter.FamilyUserMenuAdapter;
import com.solmeza.healthe100.btspo2.RuiKangAutoSendParam;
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
import com.solmeza.healthe100.parser.BloodPressHelpListParser.MonitorInfoHelp;
import com.solmeza.healthe100.parser.BloodPressReadListParser;
import com.solmeza.healthe100.parser.BloodPressReadListParser.Monitorinfo;
import com.solmeza.healthe100.product.core.BtSpo2RuiKang;
import com.solmeza.healthe100.product.core.Communicate;
import com.solmeza.healthe100.product.core.EcgFactory;
import com.solmeza.healthe100.request.BaseRequest;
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

public class BloodOxygenActivity extends BaseActivity implements
		View.OnClickListener, EcgObserver, AdapterView.OnItemClickListener {

	private String TAG = "BloodOxygenActivity";
	/**
	 * Built once in onCreate with an invalid send way; nothing else in this class reads it back.
	 */
	private BtSpo2 mBtSpo2;
	private ProgressDialogHelper mProgressDialogHelper;
	private EditText edtspo2;
	private EditText edtpr;
	private Button btnCommit;
	private TextView textConnect;
	/**
	 * Device object created lazily by startConnectDevice from the selected class type; it stays
	 * null until a connection succeeds far enough to post state 15, and ruiKangSendOneParamCmd
	 * does nothing while it is null.
	 */
	private Communicate mBpOxyDevice = null;
	/**
	 * Trimmed text of the saturation field at submit time; the rule matching, sendBoxy and the
	 * display intent all read this field later from callbacks, so it must not change between
	 * submit and upload.
	 */
	private String sp02;
	private String pr;
	/**
	 * Timestamp of the last validation or network toast; a new toast is shown only when 3000 or
	 * 3500 ms have passed, so repeated taps don't stack messages.
	 */
	private long fTime = 0L;
	FamilyUserMenuAdapter adapter;
	/**
	 * Read once in onCreate and used to look up cached rules and stored records; sendBoxy and
	 * onResume read the service number afresh instead.
	 */
	private String ServiceNo;
	/**
	 * Kept in step with the selected family member by setUserInfo, which runs on every onResume
	 * and after a user switch.
	 */
	private int userSeq;
	private BroadcastReceiver br;
	/**
	 * Results of the last matched rule, written by the matching loop and read later by sendBoxy,
	 * getAlorithmHelp and CallBackGetHelp.
	 */
	private String ifException;
	private String dynamicInfo;
	private String frontInfo;
	/**
	 * One code picked from the comma-separated dynamicInfo; getAlorithmHelp compares help entries'
	 * code against it.
	 */
	private String dynamic;
	private String measurementTime;
	Dialog usersDialog;
	RegistUserInfo userInfo;
	ProgressDialogHelper dialogHelper;
	private TextView userage;
	private TextView usersex;
	private TextView username;
	private ImageView usericon;
	private Button switchuser;

	/**
	 * Replaced wholesale by each parser call rather than appended to, so it holds only the latest
	 * rule list.
	 */
	List<BloodPressReadListParser.Monitorinfo> MonitorinfoList = new ArrayList<BloodPressReadListParser.Monitorinfo>();
	List<BloodPressHelpListParser.MonitorInfoHelp> MonitorInfoHelpList = new ArrayList<BloodPressHelpListParser.MonitorInfoHelp>();
	/**
	 * Users with status "1" shown in the switch dialog; onItemClick indexes this list by the
	 * clicked position, so it must match what the adapter was given.
	 */
	List<RegistUserInfo> dataList = new ArrayList<RegistUserInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the layout is set; when the phone has no Bluetooth it only shows a toast and
		// the activity still works for manual entry.
		Init_Bluetooth();
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.root_blood_oxygen);
		setupRootLayout();
		// Registers for connection-state callbacks routed to onEcgStateChange; onDestroy removes
		// the registration.
		HEApplication.getInstance().addEcgObserver(this);
		mBtSpo2 = new BtSpo2();
		mBtSpo2.sendWay = BluetoothMsgId.INVALID_SEND_WAY;// 发送方式
		mBpOxyDevice = null;
		// Clears any earlier device choice and maps only the oximeter name to the BtSpo2RuiKang
		// class, so the device picker can resolve just this model; startConnectDevice later builds
		// the device from that class type.
		HEBluetoothManager.BtDeviceClassType = "";// 先清空设备选择
		HEBluetoothManager.clearBtDeviceName();
		HEBluetoothManager.addBtDeviceName("PC-60NW-1", "BtSpo2RuiKang");
		ServiceNo = HomeActivity.getServiceNo(this);
		/**
		 * 读取userSeq
		 */
		userSeq = HomeActivity.getUserSeq(this);
	}

	/**
	 * Must run after setContentView, since every findViewById here and in setupView needs the
	 * inflated layout.
	 */
	private void setupRootLayout() {
		mProgressDialogHelper = new ProgressDialogHelper(this);
		setupActionBar();
		setupView();
		username=(TextView)findViewById(R.id.username);
		usersex=(TextView)findViewById(R.id.usersex);
		userage=(TextView)findViewById(R.id.userage);
		usericon=(ImageView)findViewById(R.id.usericon);
		switchuser=(Button)findViewById(R.id.switchuser);
	
		switchuser.setOnClickListener(this);

	}

	private void setupView() {

		edtspo2 = (EditText) findViewById(R.id.edtspo2);
		edtpr = (EditText) findViewById(R.id.edtpr);
		btnCommit = (Button) findViewById(R.id.btnCommit);
		btnCommit.setOnClickListener(this);
		textConnect = (TextView) findViewById(R.id.textView1);
		textConnect.setOnClickListener(this);
		// These two action names are the only ones BroadcastReceiver.onReceive handles.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("receive finish");
		intentFilter.addAction("receive rsp");
		br = new BroadcastReceiver();
		// From API 33 a receiver for custom broadcasts must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(br, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(br, intentFilter);
		}
	}

	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("血氧");
		getActivityHelper().setupActionRightButton("历史记录", this);
		getActivityHelper().setupActionLeftButton("返回", this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Shuts the Bluetooth server before the default back handling finishes the activity, the
		// same way the left action-bar button does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			HEBluetoothManager.Close_Bluetooth_Server();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn: {
			HEBluetoothManager.Close_Bluetooth_Server();
			finish();
		}
			break;
		case R.id.actionbar_right_btn:

		{
			Intent mIm = new Intent(this, BloodPressHistoryRecord.class);
			mIm.putExtra("type", 2);
			startActivity(mIm);
		}
			break;
		case R.id.btnCommit:
			// Disabled to block double submits; each exit below re-enables it, directly on a
			// validation failure or later in the network and matching callbacks.
			btnCommit.setEnabled(false);
			sp02 = edtspo2.getText().toString().trim();
			pr = edtpr.getText().toString().trim();
			if (!StringHelper.isText(sp02)) {
				btnCommit.setEnabled(true);
				if (System.currentTimeMillis() - fTime >= 3500) {
					fTime = System.currentTimeMillis();
					Utils.Toast(this, "请输入饱和度");
				}
				break;
			}
			if (!StringHelper.isText(pr)) {
				btnCommit.setEnabled(true);
				if (System.currentTimeMillis() - fTime >= 3500) {
					fTime = System.currentTimeMillis();
					Utils.Toast(this, "请输入脉率");
				}
				break;
			}
			// Accepted saturation is strictly between 50 and 100, so 51 through 99; for example 95
			// passes while 50 and 100 show the toast.
			int baohedu=Integer.parseInt(sp02);
			if(baohedu<100&&baohedu>50){
				
			}else{
				btnCommit.setEnabled(true);
				if (System.currentTimeMillis() - fTime >= 3000) {
					fTime = System.currentTimeMillis();
					Utils.Toast(this, "请输入正确的饱和度值90-99");
				}
				break;
			}
			int pulse=Integer.parseInt(pr);
			// Pulse is accepted from 30 to 150 inclusive, so 30 and 150 both pass and 29 does not.
			if(pulse<=150&&pulse>=30){
				
			}else{
				btnCommit.setEnabled(true);
				if (System.currentTimeMillis() - fTime >= 3000) {
					fTime = System.currentTimeMillis();
					Utils.Toast(this, "请输入正确的脉率值");
				}
				break;
			}

			// Chooses a network before the request: Wi-Fi is forced when its status is 2, or 1
			// with mobile at 0; otherwise mobile is forced when its status is 1; in any other case
			// nothing is changed.
			if (2 == HEApplication.getInstance()
					.getmNetWorkStatusWiFi()
					|| (1 == HEApplication.getInstance()
							.getmNetWorkStatusWiFi() && HEApplication
							.getInstance().getmNetWorkStatusMobile() == 0)) {// 设置为强制使用WIFI
				HEApplication.getInstance().settingWifi(true);
			} else if (1 == HEApplication.getInstance()
					.getmNetWorkStatusMobile()) {
				HEApplication.getInstance().settingMobile(true);
			}
			// Starts classification; the upload and the result screen happen only after a rule
			// matches.
			getAlorithm();
			break;
		
			
		case R.id.textView1:
			Log.i(TAG, "case R.id.textView1:");
			// Drops any current connection, then posts state 10 so onHandleMessage shows the
			// connecting ticker while the user enables Bluetooth or picks a device.
			HEBluetoothManager.Close_Bluetooth_Server();
			HEApplication.getInstance().notifyEcgState(10, "正在连接...");
			// Request code 1 asks to switch Bluetooth on and request code 0 opens the device list;
			// onActivityResult continues from either.
			if (!HEBluetoothManager.IsBluetoothOpen()) {
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, 1);
			} else {
				Intent serverIntent = new Intent(this, DeviceListActivity.class);
				startActivityForResult(serverIntent, 0);
				break;
			}
			break;
		case R.id.switchuser:

			if (dialogHelper == null) {
				dialogHelper = new ProgressDialogHelper(this);
			}
			dataList.clear();
			List<RegistUserInfo> tmp = HEApplication.getInstance()
					.getLoginPacket().getRegistUserInfos();
			// With no list or only one registered user there is nothing to switch to, so a notice
			// is shown and the dialog is never built.
			if (tmp == null || tmp.size() <= 1) {
				Utils.showOnlyOneUser(this);
				return;
			}
			for (RegistUserInfo registUserInfo : tmp) {
				if (registUserInfo != null&&registUserInfo.status.equals("1")) {
					dataList.add(registUserInfo);
				}
			}

			usersDialog = dialogHelper.userViewDisplay(this, this);
			adapter = new FamilyUserMenuAdapter(this, dataList);
			dialogHelper.getLstView().setAdapter(adapter);
			Utils.setListViewHeightBasedOnChildren(dialogHelper.getLstView());
			break;
		default:
			break;
		}
	}

	/**
	 * 保存并上传血氧数据
	 * 
	 * @param ifException
	 *            :是否异常
	 * @param Diagnosis
	 *            :诊断结论
	 * @param measurementTime
	 *            ：测量时间 yyyy-MM-dd HH:mm:ss
	 */
	private void sendBoxy(String ifException, String Diagnosis,
			String measurementTime) {

		// Saves the reading locally as unsent before posting, using measurementTime as both the
		// record id and the request's sessionId, so the callback can find and mark that record
		// when the server echoes the id.
		Gson gson = new Gson();
		BloodOxygent model = new BloodOxygent(this);
		String serviceNo = HomeActivity.getServiceNo(this);
		int userSeq = HomeActivity.getUserSeq(this);
		model.setServiceNo(serviceNo);
		model.setUserSeq(userSeq);
		model.spo2 = sp02;
		model.pr = pr;
		LocalBloodOxygen msg = new LocalBloodOxygen();
		msg.setServiceNo(serviceNo);
		msg.setUserSeq(userSeq);
		msg.setSendWay("1");
		msg.setSpo2(sp02);
		msg.setPr(pr);
		Log.i("BloodOxy",
				"IdDate="
						+ DateTimeFormatter
								.formatAsSqlDateTime(System.currentTimeMillis()));
		msg.setId(measurementTime);
		msg.setSendStatus(LocalBloodOxygen.STATE_SEND_NO_Oxygen);
		msg.setIfException(ifException);
		msg.setDiagnosis(Diagnosis);
		HEApplication app = HEApplication.getInstance();
		LocalBloodOxygenTable.getInstance().save(msg,
				app.getLoginUserInfoPid());
		try {
			// Turns the id back into epoch milliseconds with DateTimeChange; if parsing fails the
			// model's measurementTime stays unset and the upload still goes ahead.
			model.setMeasurementTime(DateTimeChange(msg.getId()).getTime() + "");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		model.setIfException(ifException);
		// Percent signs are escaped for the request body, for example "SpO2 95%" becomes "SpO2
		// 95%25"; the local copy keeps the raw text.
		model.setDiagnosis(Diagnosis.replace("%", "%25"));

		BaseParam param = new BaseParam();
		String string = gson.toJson(model, BloodOxygent.class);
		param.put("sessionId", msg.getId());
		param.putService("SEND_BLOOD_OXY_CH");
		param.putInfo(string);
		System.out.println(string);
		Log.e("BloodOxy", string);;

		// CallBack dismisses this dialog on both success and failure.
		mProgressDialogHelper.showLoading("请稍后...");
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new CallBack());
	}

	/**
	 * Upload result for a live submit: on a success status it decodes the echoed sessionId, marks
	 * the local record with that id as sent and logs a type-1 disease entry with the current time,
	 * then shows a success toast.
	 */
	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String result) {
			super.onSuccess(result);
			btnCommit.setEnabled(true);
			mProgressDialogHelper.dismissDialog();
			System.out.println(result);

			BaseParser parser = new BaseParser() {
			};
			parser.parser(result);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				Utils.Toast(BloodOxygenActivity.this, "提交成功");
				String URLSessionId = null;
				try {
					Log.i("BloodOxy callback", "sessionId = " + parser.sessionId
							+ URLDecoder.decode(parser.sessionId, "UTF-8")
							+ parser.status);
					URLSessionId = URLDecoder.decode(parser.sessionId, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				List<LocalBloodOxygen> luo = new ArrayList<LocalBloodOxygen>();
				HEApplication app = HEApplication.getInstance();
				luo = LocalBloodOxygenTable.getInstance().readLocalBloodOxygen(
						ServiceNo, userSeq + "");
				// The disease entry is written only when at least one local record exists for this
				// user, whether or not an id matched.
				if (luo.size() > 0) {
					for (int i = 0; i < luo.size(); i++) {
						LocalBloodOxygen msg = null;
						Log.i("BloodOxy callback",
								"MyID= " + luo.get(i).getId() + "URl="
										+ URLSessionId);
						if (luo.get(i).getId().equals(URLSessionId)) {
							msg = luo.get(i);
							msg.setSendStatus(LocalBloodOxygen.STATE_SEND_Oxygen);
							LocalBloodOxygenTable.getInstance().updateState(
									msg, app.getLoginUserInfoPid());
						}

					}

					// 疾病情况
					Disease disease = new Disease();
					disease.setType(1);
					disease.setTime(DateTimeFormatter
							.formatAsSqlTimeDisease(System.currentTimeMillis()));
					DiseaseTable dt = DiseaseTable.getInstance();
					dt.writeDisease(disease, HEApplication.getInstance()
							.getLoginUserInfoPid());

				}

			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// 网络失败
			mProgressDialogHelper.dismissDialog();
			// The local record stays unsent, so onResume will try it again next time a network is
			// available.
			btnCommit.setEnabled(true);

		}
	}

	
	/**
	 * Classification entry point; offline it walks the cached GET_ALGORITHM responses that
	 * CallBackGet saved, online it requests the rule list from the server.
	 */
	private void getAlorithm() {
		if (!HEApplication.isConnect(this)) {
			List<LocalBloodOxygenRead> luo = new ArrayList<LocalBloodOxygenRead>();
			luo = LocalBloodOxygenReadTable.getInstance()
					.readLocalBloodOxygenRead(ServiceNo);
			for (int i = 0; i < luo.size(); i++) {

				LocalBloodOxygenRead msg = new LocalBloodOxygenRead();
				msg = luo.get(i);

				// Only cached rows saved for blood oxygen are parsed; other types are ignored.
				if (msg.getType().equals(GlobalConstant.BLOOD_OXYGEN)) {
					BloodPressReadListParser locaparser = new BloodPressReadListParser();
					MonitorinfoList = locaparser
							.parser(msg.getArg0());

					if (locaparser.status == BaseParser.SUCCESS_CODE) {
						BloodPressReadListParser.Monitorinfo mons = new BloodPressReadListParser.Monitorinfo();

						if (MonitorinfoList != null
								&& MonitorinfoList.size() > 0) {
							dynamicInfo = null;
							for (Monitorinfo minfo : MonitorinfoList) {

								// A rule is skipped when the saturation is at or below its
								// largerThanHigh bound or above its lessThanHigh bound; blank
								// bounds are not checked, so the first rule with the value in
								// (largerThanHigh, lessThanHigh] wins; for example bounds 94 and
								// 100 match 96 but not 94.
								if ((StringHelper
										.isText(minfo.getLargerThanHigh()) && Double
										.parseDouble(sp02) <= Double
										.parseDouble(minfo.getLargerThanHigh()))
										|| (StringHelper.isText(minfo
												.getLessThanHigh()) && Double
												.parseDouble(sp02) > Double
												.parseDouble(minfo
														.getLessThanHigh()))
										|| StringHelper.isText(mons.getId())) {
									continue;
								}
								Log.e(TAG,
										"ifException="
												+ minfo.getIfException()
												+ "code="
												+ minfo.getDynamicInfo());
								ifException = minfo.getIfException();
								dynamicInfo = minfo.getDynamicInfo();
								frontInfo = minfo.getFrontInfo();
								break;
							}
							// No rule matched, so no upload happens and the button is simply
							// released.
							if (dynamicInfo == null) {
								btnCommit.setEnabled(true);
							} else if (dynamicInfo.equals("")) {
								frontInfo = frontInfo.replace("%s：", "");
								frontInfo = frontInfo.replace("s", "");
								frontInfo = frontInfo.replace("%%",
										sp02 + "%");
								Log.e(TAG, "frontInfo=" + frontInfo);
								measurementTime = DateTimeFormatter
										.formatAsSqlDateTime(System
												.currentTimeMillis());
								sendBoxy(ifException, frontInfo, measurementTime);
								
										Intent mIn = new Intent(this,
												BloodOxygenDisplayActivity.class);
										mIn.putExtra("sp02", sp02);
										mIn.putExtra("pr", pr);
										mIn.putExtra("readtext", frontInfo);
										mIn.putExtra("measurementTime",
												measurementTime);
										startActivity(mIn);
										edtspo2.setText("");
										edtpr.setText("");
								
							} else if (!dynamicInfo.equals("")) {
								// A non-empty dynamicInfo lists comma-separated codes; one is
								// picked at random into dynamic and getAlorithmHelp then looks up
								// the matching help text.
								String[] sq = dynamicInfo.split(",");
								int randomNo = (int) (Math.random() * (sq.length - 1));
								dynamic = sq[randomNo];
								Log.e(TAG, "LocaldynamicInfo=" + dynamicInfo
										+ sq.length + dynamic);
								getAlorithmHelp();
							}

						}
					}
				}
			}
			// Re-enabled after the cached pass whatever the outcome, including when no cached
			// rules exist.
			btnCommit.setEnabled(true);
			return;
		}
		// Online path; the request body is the JSON of a GetAlorimthm carrying only the data type.
		GetAlorimthm model = new GetAlorimthm();
		model.setDataType(GlobalConstant.BLOOD_OXYGEN);
		Gson gson = new Gson();
		String string = gson.toJson(model, GetAlorimthm.class);

		BaseParam param = new BaseParam();
		param.putService("GET_ALGORITHM");
		param.putInfo(string);
		// Hides the soft keyboard while the request is in flight.
		Utils.setHideInputMethod(this);
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param,
				new CallBackGet());
	}

	/**
	 * Request body for both rule requests; Gson serializes its single public field.
	 */
	private class GetAlorimthm {
		public String dataType;

		public String getDataType() {
			return dataType;
		}

		public void setDataType(String dataType) {
			this.dataType = dataType;
		}
	}

	/**
	 * Rule-list response: when the status is success the raw text is cached with a timestamp id
	 * for offline use, then matched the same way as the offline path.
	 */
	private class CallBackGet extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			BloodPressReadListParser parser = new BloodPressReadListParser();
			MonitorinfoList = parser.parser(t);

			if (parser.status == BaseParser.SUCCESS_CODE) {
				LocalBloodOxygenRead msg = new LocalBloodOxygenRead();
				msg.setServiceNo(ServiceNo);
				msg.setUserSeq(userSeq);
				msg.setType(GlobalConstant.BLOOD_OXYGEN);
				msg.setArg0(t);
				msg.setId(DateTimeFormatter.formatAsSqlDateTime(System
						.currentTimeMillis()));

				LocalBloodOxygenReadTable.getInstance().save(msg);

				BloodPressReadListParser.Monitorinfo mons = new BloodPressReadListParser.Monitorinfo();
				if (parser.status == BaseParser.SUCCESS_CODE) {

					if (MonitorinfoList != null && MonitorinfoList.size() > 0) {
						dynamicInfo = null;
						for (Monitorinfo minfo : MonitorinfoList) {

							if ((StringHelper.isText(minfo
									.getLargerThanHigh()) && Double
									.parseDouble(sp02) <= Double
									.parseDouble(minfo.getLargerThanHigh()))
									|| (StringHelper.isText(minfo
											.getLessThanHigh()) && Double
											.parseDouble(sp02) > Double
											.parseDouble(minfo
													.getLessThanHigh()))
									|| StringHelper.isText(mons.getId())) {
								continue;
							}
							Log.e(TAG,
									"ifException=" + minfo.getIfException()
											+ "code=" + minfo.getDynamicInfo());
							ifException = minfo.getIfException();
							dynamicInfo = minfo.getDynamicInfo();
							frontInfo = minfo.getFrontInfo();
							break;
						}
						Log.e(TAG, "LocalifException=" + ifException + "code1="
								+ dynamicInfo + "frontInfo=" + frontInfo);
						// When nothing matches the button is released here; on a match it stays
						// disabled until the upload callback started by sendBoxy, or the help
						// lookup, releases it.
						if (dynamicInfo == null) {
							btnCommit.setEnabled(true);
						} else if (dynamicInfo.equals("")) {
							frontInfo = frontInfo.replace("%s：", "");
							frontInfo = frontInfo.replace("s", "");
							frontInfo = frontInfo.replace("%%",
									sp02 + "%");
							Log.e(TAG, "frontInfo=" + frontInfo);
							measurementTime = DateTimeFormatter
									.formatAsSqlDateTime(System
											.currentTimeMillis());
							sendBoxy(ifException, frontInfo, measurementTime);
								
										Intent mIn = new Intent(
												BloodOxygenActivity.this,
												BloodOxygenDisplayActivity.class);
										mIn.putExtra("sp02", sp02);
										mIn.putExtra("pr", pr);
										mIn.putExtra("readtext", frontInfo);
										mIn.putExtra("measurementTime",measurementTime);
										startActivity(mIn);
										edtspo2.setText("");
										edtpr.setText("");
								
						} else if (!dynamicInfo.equals("")) {
							String[] sq = dynamicInfo.split(",");
							int randomNo = (int) (Math.random() * (sq.length - 1));
							dynamic = sq[randomNo];
							Log.e(TAG, "LocaldynamicInfo=" + dynamicInfo
									+ sq.length + dynamic);
							getAlorithmHelp();
						}

						try {
							Log.e("BloodPress callback",
									"arg0 = "
											+ URLDecoder.decode(t, "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// Returns only after a non-empty list was processed; a success with an
						// empty list falls through without touching the button.
						return;
					}

				}
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			// Network failure releases the button and shows a throttled connect-to-network toast.
			super.onFailure(t, errorNo, strMsg);
			btnCommit.setEnabled(true);
			if (System.currentTimeMillis() - fTime >= 3000) {
				fTime = System.currentTimeMillis();
				Utils.Toast(BloodOxygenActivity.this, "上传数据，请连接网络!");
			}
		}
	}

	/**
	 * 字符串类型日期转换为Date
	 * 
	 * @param time
	 *            需要转变的日期字符串
	 * @return Date类型日期
	 */
	private Date DateTimeChange(String time) throws ParseException {
		// Parses the "yyyy-MM-dd HH:mm:ss" record ids; the result uses the device's default time
		// zone, so the epoch value sent depends on it.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.parse(time);
	}

	/**
	 * 判断当前网络状态是否wifi
	 * 
	 * @return
	 */
	private boolean isWifi() {
		// True only when an active network exists and its type is Wi-Fi; with no active network it
		// returns false.
		ConnectivityManager connectivityManager = (ConnectivityManager) this
				.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		return (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the user header and userSeq first, so the stored-record queries below use the
		// currently selected user.
		setUserInfo();
		Log.i("LocalBloodSugar", "onResume() ");
		// Without a usable network the stored records are only read and logged; nothing is sent.
		if (!HttpHelper.isNetWorkAvailable(this)) {// 判断当前是否有网络和服务器链接
			// 还要判断本地存的血氧
			if (LocalBloodOxygenTable.getInstance().search(
					HomeActivity.getServiceNo(this))) {
				List<LocalBloodOxygen> luo = new ArrayList<LocalBloodOxygen>();
				luo = LocalBloodOxygenTable.getInstance().readLocalBloodOxygen(
						HomeActivity.getServiceNo(this), userSeq + "");// 查找所有本地存的血氧
				LocalBloodOxygen msg = new LocalBloodOxygen();
				if (luo.size() > 0) {
					Log.i("LocalBloodSugar",
							"hro list size = " + luo.size()
									+ luo.get(0).getSendStatus());
					HEApplication app = HEApplication.getInstance();// 获取应用实体
					for (int i = 0; i < luo.size(); i++) {
						msg = new LocalBloodOxygen();
						msg = luo.get(i);
					}
					Log.i("LocalBloodSugar",
							"hro list size = " + luo.size()
									+ luo.get(0).getSendStatus());
				}
			}
		} else {// 此处有网络
			List<LocalBloodOxygen> luo = new ArrayList<LocalBloodOxygen>();
			luo = LocalBloodOxygenTable.getInstance().readLocalBloodOxygen(
					HomeActivity.getServiceNo(this), userSeq + "");// 查找所有本地存的血氧
			LocalBloodOxygen msg = new LocalBloodOxygen();
			Log.i("Bloodsugar", "localstatu= " + luo.size());
			if (luo.size() > 0) {
				HEApplication app = HEApplication.getInstance();// 获取应用实体
				for (int i = 0; i < luo.size(); i++) {
					// Each record still marked unsent is posted as its own request with its own
					// CallBackSend, using the same body layout and sessionId scheme as sendBoxy.
					if (luo.get(i).getSendStatus() == LocalBloodOxygen.STATE_SEND_NO_Oxygen) {

						BloodOxygent model = new BloodOxygent(this);// 上传血氧
						model.setServiceNo(luo.get(i).getServiceNo());
						model.setUserSeq(luo.get(i).getUserSeq());
						model.setSpo2(luo.get(i).getSpo2());
						model.setPr(luo.get(i).getPr());
						model.setIfException(luo.get(i).getIfException());
						model.setDiagnosis(luo.get(i).getDiagnosis()
								.replace("%", "%25"));
						try {
							model.setMeasurementTime(DateTimeChange(
									luo.get(i).getId()).getTime()
									+ "");
						} catch (ParseException e) {
							e.printStackTrace();
						}
						Gson gson = new Gson();
						String string = gson
								.toJson(model, BloodOxygent.class);
						System.out.println(string);
						BaseParam param = new BaseParam();
						param.put("sessionId", luo.get(i).getId());
						param.putService("SEND_BLOOD_OXY_CH");
						param.putInfo(string);
						new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param,
								new CallBackSend());

					}

				}
			}
		}

	}

	/**
	 * Upload body; Gson writes these public fields together with whatever BaseRequest holds,
	 * including the service number and user sequence set through its setters.
	 */
	private class BloodOxygent extends BaseRequest {
		public String ifException;
		public String diagnosis;
		public String measurementTime;
		public String spo2;
		public String pr;

		public int sendWay;

		public BloodOxygent(Context ctx) {
			super(ctx);
		}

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
	 * Result of a resend from onResume; it marks the echoed record as sent and logs a disease
	 * entry like CallBack, but shows no toast and ignores failures.
	 */
	private class CallBackSend extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String result) {
			super.onSuccess(result);
			btnCommit.setEnabled(true);
			mProgressDialogHelper.dismissDialog();
			System.out.println(result);

			BaseParser parser = new BaseParser() {
			};
			parser.parser(result);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				String URLSessionId = null;
				try {
					Log.i("BloodOxy callback", "sessionId = " + parser.sessionId
							+ URLDecoder.decode(parser.sessionId, "UTF-8")
							+ parser.status);
					URLSessionId = URLDecoder.decode(parser.sessionId, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				List<LocalBloodOxygen> luo = new ArrayList<LocalBloodOxygen>();
				HEApplication app = HEApplication.getInstance();
				luo = LocalBloodOxygenTable.getInstance().readLocalBloodOxygen(
						ServiceNo, userSeq + "");
				if (luo.size() > 0) {
					for (int i = 0; i < luo.size(); i++) {
						LocalBloodOxygen msg = null;
						Log.i("BloodOxy callback",
								"MyID= " + luo.get(i).getId() + "URl="
										+ URLSessionId);
						if (luo.get(i).getId().equals(URLSessionId)) {
							msg = luo.get(i);
							msg.setSendStatus(LocalBloodOxygen.STATE_SEND_Oxygen);
							LocalBloodOxygenTable.getInstance().updateState(
									msg, app.getLoginUserInfoPid());
						}

					}

					// 疾病情况
					Disease disease = new Disease();
					disease.setType(1);
					disease.setTime(DateTimeFormatter
							.formatAsSqlTimeDisease(System.currentTimeMillis()));
					DiseaseTable dt = DiseaseTable.getInstance();
					dt.writeDisease(disease, HEApplication.getInstance()
							.getLoginUserInfoPid());

				}
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			// A failed resend leaves the record unsent for the next onResume.
			super.onFailure(t, errorNo, strMsg);
		}
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		// Unregisters the observer and receiver and closes Bluetooth so no callback reaches this
		// activity after it is gone.
		super.onDestroy();
		HEApplication.getInstance().delEcgObserver(this);
		if (br != null) {
			unregisterReceiver(br);
		}
		HEBluetoothManager.Close_Bluetooth_Server();
		// The ticker timer is cancelled before the dialog is dismissed, so it cannot reopen or
		// update a dismissed dialog.
		mProgressDialogHelper.cancelCountTimer();
		mProgressDialogHelper.dismissDialog();
		if (null != mProgressDialogHelper)
			mProgressDialogHelper = null;
	}

	void Init_Bluetooth() {
		// Any nonzero result is treated as no Bluetooth hardware.
		int result = HEBluetoothManager.Check_Bluetooth_Exist(this);
		if (result != 0) {
			Toast.makeText(getApplicationContext(), "手机没有蓝牙设备",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch (msg.what) {

		case 10:// 正在连接
			if (null != mProgressDialogHelper) {
				mProgressDialogHelper.cancelCountTimer();
				mProgressDialogHelper.dismissDialog();
				// State 10 shows a ticking loading dialog with the message, timing out after
				// 121000 ms with a tick every 1000 ms.
				mProgressDialogHelper.showLoadingTicker((String) msg.obj, 121000,
						1000);
			}
			break;
		case 11:
			if (null != mProgressDialogHelper) {
				try {
					// States 11 and 13 force Wi-Fi back on, then show the message with a button; a
					// failure to switch is only logged.
					HEApplication.getInstance().settingWifi(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mProgressDialogHelper.cancelCountTimer();
				mProgressDialogHelper.dismissDialog();
				mProgressDialogHelper.showLoadingButton((String) msg.obj);
			}
			
			break;
		case 13:// 连接失败
			if (null != mProgressDialogHelper) {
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
		case 14:
			if (null != mProgressDialogHelper) {
				mProgressDialogHelper.cancelCountTimer();
				mProgressDialogHelper.dismissDialog();

			}
			break;
		case 15:
			if (null != mProgressDialogHelper) {
				// State 15 creates or reuses the device object and connects to it, then shows the
				// message.
				startConnectDevice();
				mProgressDialogHelper.cancelCountTimer();
				mProgressDialogHelper.dismissDialog();
				mProgressDialogHelper.showLoadingButton((String) msg.obj);
			}
			break;
		default:
			break;
		}
	}
	
	private void startConnectDevice() {
		// The device is built from the class type only once, while the type is non-empty; later
		// connections reuse the same instance.
		if (null == mBpOxyDevice) {
			if ("" != HEBluetoothManager.BtDeviceClassType) {
				mBpOxyDevice = EcgFactory
						.getEcgInstance(HEBluetoothManager.BtDeviceClassType);// 找到实例
			}
		}
		// The manager receives the device even when it is still null, so an earlier object is
		// replaced.
		HEBluetoothManager.setCommunicateObject(mBpOxyDevice);
		if (null != mBpOxyDevice) {// 已存在实例
			mBpOxyDevice.init();
			mBpOxyDevice.connect();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 0 is the device list: a chosen device starts the server connection, a cancel
		// posts state 13 with a pairing message.
		case 0:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				HEBluetoothManager.Connect_To_Server();
			} else {
				HEApplication.getInstance().notifyEcgState(13,
						"未找到已配对的蓝牙设备，请配对后，重新测量！");
			}
			break;
		// Request 1 is the enable-Bluetooth prompt: approval opens the device list with request 0,
		// refusal posts state 13.
		case 1:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				Intent serverIntent = new Intent(this, DeviceListActivity.class);
				startActivityForResult(serverIntent,
						0);
			} else {
				HEApplication.getInstance().notifyEcgState(13,
						"请打开蓝牙，重新测量！");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onEcgStateChange(int state, String msg) {
		// Wraps the state as the message code and the text as its object, so onHandleMessage does
		// the dialog work through the activity's message handling.
		Message message = obtainMessage(state);
		message.obj = msg;
		sendUiMessage(message);
	}

	/**
	 * 瑞康发送单独设置参数指令 cmd:设置参数命令 nvalue:参数值
	 */
	private void ruiKangSendOneParamCmd(byte cmd, byte nvalue) {
		if (null != mBpOxyDevice) {
			byte[] data = null;
			byte[] dataTmp = null;
			byte[] cmdHead = null;
			byte crc = (byte) 0;
			int dataLen = 3;

			// The buffer is fixed at 7 bytes, so head and token together must fit in 3 bytes or
			// the copy or indexing throws.
			data = new byte[dataLen + 4];
			if (null != data) {
				cmdHead = BtSpo2RuiKang.getCmdHead();
				if (null != cmdHead) {
					int offset = 0;
					System.arraycopy(cmdHead, 0, data, offset, cmdHead.length);
					offset += cmdHead.length;
					dataTmp = BtSpo2RuiKang.getCmdTokenPOx();
					if (null != dataTmp) {
						System.arraycopy(dataTmp, 0, data, offset,
								dataTmp.length);
						offset += dataTmp.length;
						data[offset++] = (byte) (dataLen);
						data[offset++] = cmd;
						data[offset++] = nvalue;
						crc = BtSpo2RuiKang.getCRC(data, offset);
						data[offset++] = crc;
						mBpOxyDevice.send(data);
					}
				}
			}
		}
	}

	/**
	 * 广播接收器，接收瑞康血氧数据
	 */
	class BroadcastReceiver extends android.content.BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("receive finish")) {
				if (intent.getStringExtra("receive_data_msg").equals(
						"receive data valid")) {
				}
			} else if (action.equals("receive rsp")) {
				int nDataId = intent.getIntExtra("receive rsp data id", 0);
				// Missing command or message ids default to 0xFF, which falls into the default
				// branch and is ignored.
				int commandId = intent.getIntExtra("receive rsp cmd id", 0xFF);
				int msgId = intent.getIntExtra("receive rsp msg id", 0xFF);
				String msgBody = intent
						.getStringExtra("receive rsp msg body");
				String deviceName = intent
						.getStringExtra("receive rsp device name");

				if (3 == nDataId && deviceName.equals("PC-60NW-1")) {
					switch (commandId) {
					case 0:
						// Command 0 is answered with command byte 0x84 and value 1; command 3
						// below gets 0x80 with value 2.
						ruiKangSendOneParamCmd((byte) 0x84, (byte) 1);
						break;
					case 1:
						// Command 1 carries a JSON body of auto-send parameters; an empty body is
						// skipped.
						if (!msgBody.equals("")) {
							Gson gson = new Gson();
							RuiKangAutoSendParam asp = gson.fromJson(msgBody,
									RuiKangAutoSendParam.class);
							if (null != asp) {
								mProgressDialogHelper.cancelCountTimer();
								mProgressDialogHelper.dismissDialog();
								// A probe error or a probe-off state stops here, so the fields
								// keep their previous values; the pulse-searching case only warns
								// and still fills them.
								if (asp.isProbeError()) {
									Toast.makeText(getApplicationContext(),
											"血氧探头异常，请拔出手指，重新测试!",
											Toast.LENGTH_LONG).show();
									break;
								}
								if (asp.isProbeOff()) {
									Toast.makeText(getApplicationContext(),
											"血氧探头脱离!", Toast.LENGTH_LONG).show();
									break;
								}
								if (asp.isPluseSearching()) {
									Toast.makeText(getApplicationContext(),
											"正在计算脉率...", Toast.LENGTH_LONG)
											.show();
								}
								// 脉搏和血氧的数值
								edtspo2.setText(String.valueOf(asp.getSpo2()));
								edtpr.setText(String.valueOf(asp.getPluse()));
								edtspo2.setSelection(edtspo2.length());
								edtpr.setSelection(edtpr.length());
								
								/*** 得到血氧仪电压,小于1时报低电压 ***/
								float voltage = asp.getVoltage();
								// A voltage below 1.0 also triggers a low-voltage toast, after the
								// fields are filled.
								if (1.0 > voltage) {
									Toast.makeText(getApplicationContext(),
											"血氧仪电压低:" + voltage, Toast.LENGTH_LONG)
											.show();
								}
							}
						}
						break;
					case 3:
						ruiKangSendOneParamCmd((byte) 0x80, (byte) 2);
						break;
					default:
						break;
					}
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Position indexes dataList, the same list the dialog's adapter shows.
		RegistUserInfo selct = dataList.get(position);
		HEApplication.getInstance().setLoginRegistUserInfo(selct);
		userInfo = selct;
		setUserInfo();

		if (usersDialog != null) {
			usersDialog.cancel();
		}

	}
	
	private void setUserInfo() {
		// The application's selected user is the source of truth; when it is null the header and
		// userSeq keep their previous values.
		userInfo = HEApplication.getInstance().getLoginRegistUserInfo();

		if (userInfo != null) {
			// The sequence is written to shared storage and read back, so this field and
			// HomeActivity.getUserSeq agree.
			HomeActivity.setUserSeq(getApplicationContext(), userInfo.userSeq);
			userSeq = HomeActivity.getUserSeq(this);
			username.setText(userInfo.getUserName());
			if (userInfo.getSex().equals(GlobalConstant.GENTLEMEN)) {
				usersex.setText("男");
			} else {
				usersex.setText("女");
			}
			usericon.setImageResource(Utils.getIconByYear(userInfo.year, userInfo.sex));
			
		}
	}

	/**
	 * Second lookup for rules with dynamic codes: if any help rows are cached it uses them,
	 * otherwise it requests GET_ALGORITHM_HELP; the entry whose code equals dynamic supplies the
	 * diagnosis.
	 */
	private void getAlorithmHelp() {

		List<LocalBloodOxygenReadHelp> luo = new ArrayList<LocalBloodOxygenReadHelp>();
		HEApplication.getInstance();
		luo = LocalBloodOxygenReadHelpTable.getInstance()
				.readLocalBloodOxygenReadHelp(ServiceNo);

		if (luo.size() > 0) {
			for (int j = 0; j < luo.size(); j++) {

				LocalBloodOxygenReadHelp msg = new LocalBloodOxygenReadHelp();
				msg = luo.get(j);
				if (msg.getType().equals(GlobalConstant.BLOOD_OXYGEN)) {
					BloodPressHelpListParser locaparser = new BloodPressHelpListParser();
					MonitorInfoHelpList = locaparser
							.parser(msg.getArg0());
					if (locaparser.status == BaseParser.SUCCESS_CODE) {
						MonitorInfoHelp mons = new MonitorInfoHelp();
						if (MonitorInfoHelpList != null
								&& MonitorInfoHelpList.size() > 0) {

							for (int i = 0; i < MonitorInfoHelpList.size(); i++) {
								if (MonitorInfoHelpList.get(i).code
										.equals(dynamic)) {
									measurementTime = DateTimeFormatter
											.formatAsSqlDateTime(System
													.currentTimeMillis());
									
									frontInfo = frontInfo.replace("%s：", "");
									frontInfo = frontInfo.replace("s", "");
									frontInfo = frontInfo.replace("%%",
											sp02 + "%");
									
									// The help entry's info, not frontInfo, becomes both the
									// uploaded diagnosis and the display text.
									sendBoxy(ifException,
											MonitorInfoHelpList.get(i).info,
											measurementTime);
									Intent mIn = new Intent(this,
											BloodOxygenDisplayActivity.class);
									mIn.putExtra("sp02", sp02);
									mIn.putExtra("pr", pr);
									mIn.putExtra("readtext",
											MonitorInfoHelpList.get(i).info);
									mIn.putExtra("measurementTime",
											measurementTime);
									startActivity(mIn);
									edtspo2.setText("");
									edtpr.setText("");
									break;
								}
							}
						}
						Log.e("BloodPress", "LocalMonitorInfoHelp");
					}
				}

			}
			// After the cached pass the button is released whether or not a code matched.
			btnCommit.setEnabled(true);
			return;
		}

		GetAlorimthm model = new GetAlorimthm();
		model.setDataType(GlobalConstant.BLOOD_OXYGEN);
		Gson gson = new Gson();
		String string = gson.toJson(model, GetAlorimthm.class);

		BaseParam param = new BaseParam();
		param.putService("GET_ALGORITHM_HELP");
		param.putInfo(string);
		Utils.setHideInputMethod(this);
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param,
				new CallBackGetHelp());
	}

	/**
	 * Help-list response: when the status is success the raw text is cached, then the same code
	 * lookup as the cached path runs.
	 */
	private class CallBackGetHelp extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String h) {
			super.onSuccess(h);

			BloodPressHelpListParser parser = new BloodPressHelpListParser();
			MonitorInfoHelpList = parser.parser(h);

			if (parser.status == BaseParser.SUCCESS_CODE) {
				LocalBloodOxygenReadHelp msg = new LocalBloodOxygenReadHelp();
				msg.setServiceNo(ServiceNo);
				msg.setUserSeq(userSeq);
				msg.setType(GlobalConstant.BLOOD_OXYGEN);
				msg.setArg0(h);
				msg.setId(DateTimeFormatter.formatAsSqlDateTime(System
						.currentTimeMillis()));
				LocalBloodOxygenReadHelpTable.getInstance().save(msg);

				MonitorInfoHelp mons = new MonitorInfoHelp();
				if (MonitorInfoHelpList != null
						&& MonitorInfoHelpList.size() > 0) {

					for (int i = 0; i < MonitorInfoHelpList.size(); i++) {
						if (MonitorInfoHelpList.get(i).code.equals(dynamic)) {
							measurementTime = DateTimeFormatter
									.formatAsSqlDateTime(System
											.currentTimeMillis());
							
							frontInfo = frontInfo.replace("%s：", "");
							frontInfo = frontInfo.replace("s", "");
							frontInfo = frontInfo.replace("%%",
									sp02 + "%");
							
							sendBoxy(ifException,
									MonitorInfoHelpList.get(i).info,
									measurementTime);
							Intent mIn = new Intent(
									BloodOxygenActivity.this,
									BloodOxygenDisplayActivity.class);
							mIn.putExtra("sp02", sp02);
							mIn.putExtra("pr", pr);
							mIn.putExtra("readtext",
									MonitorInfoHelpList.get(i).info);
							mIn.putExtra("measurementTime", measurementTime);
							startActivity(mIn);
							edtspo2.setText("");
							edtpr.setText("");
							// Returns before the release below; the upload callback from sendBoxy
							// re-enables the button instead.
							return;
						}
					}
				}

				try {
					Log.e("BloodPress callback",
							"Helparg0 = " + URLDecoder.decode(h, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// Reached when the status fails or no code matches, so the user can submit again.
			btnCommit.setEnabled(true);
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// Network failure releases the button and shows the same throttled toast as the
			// rule-list request.
			btnCommit.setEnabled(true);
			if (System.currentTimeMillis() - fTime >= 3000) {
				fTime = System.currentTimeMillis();
				Utils.Toast(BloodOxygenActivity.this, "上传数据，请连接网络!");
			}
		}
	}
	
	
	
}
