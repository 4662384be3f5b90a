/*
 * Takes a blood sugar reading, typed in or filled from a Bluetooth meter, checks its range and
 * uploads it, then opens the result screen. onCreate registers GlucReceiver and this activity as a
 * state observer, and leaves one device name in the Bluetooth manager's static table. The connect
 * button leads through onActivityResult to Connect_To_Server. State 15 in onHandleMessage then
 * builds mBsDevice, and GlucReceiver reads meter broadcasts only while that object is the expected
 * class. The commit branch posts a SugarModel, and its CallBack opens the display on success.
 */
package com.solmeza.healthe100;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.branemex.health.e100.R;
import com.google.gson.Gson;
import com.solmeza.bluetooh.core.BtGlucUaChol;
import com.solmeza.bluetooh.core.DeviceListActivity;
import com.solmeza.bluetooh.core.GlucUaCholData;
import com.solmeza.bluetooh.core.HEBluetoothManager;
import com.solmeza.healthe100.imp.EcgObserver;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.product.core.BeneCheck_2AD3;
import com.solmeza.healthe100.product.core.Communicate;
import com.solmeza.healthe100.product.core.EcgFactory;
import com.solmeza.healthe100.request.BaseRequest;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

/**
 * 血糖 measurement (v2), opened by the home tile: the blood sugar and its period (the spinner's
 * position: 0 空腹, 1 餐前, 2 餐后2小时) are typed in, uploaded with SEND_BLOOD_SUGAR as
 * FmBloodSugarFragment sends them, and shown on BloodSugarDisplayActivity. The history button opens
 * BloodPressHistoryRecord (type 3). The connect button links to the BeneCheck meter ("BeneCheck-")
 * as CholActivity links to it, and the meter's blood sugar record (mg/dL, converted to mmol/L by
 * BeneCheck_2AD3) fills the sugar field.
 */
public class GlucUaCholActivity2 extends BaseActivity implements View.OnClickListener, EcgObserver {
	private EditText edtSugar;
	private Spinner spinner;
	private ProgressDialogHelper mProgressDialogHelper;
	/**
	 * Built only in state 15 from the manager's class type, and reset to null on each connect so a
	 * new pick builds a fresh object. GlucReceiver ignores every broadcast unless this is the
	 * meter's class.
	 */
	private Communicate mBsDevice = null;
	/**
	 * Set by the first heartbeat so the success notice shows once per link; cleared again on
	 * connect and in state 14.
	 */
	private boolean mbConnectStatus = false;	//是否连上设备
	private GlucReceiver glucReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A nonzero result here only warns; the screen still builds and connect can still be
		// tried.
		if (0 != HEBluetoothManager.Check_Bluetooth_Exist(this)) {
			Toast.makeText(getApplicationContext(), "手机没有蓝牙设备", Toast.LENGTH_LONG).show();
		}
		setContentView(R.layout.root_gluc_ua_chol2);
		getActivityHelper().setActionBarTitle("血糖");
		getActivityHelper().setupActionLeftButton("返回", this);
		mProgressDialogHelper = new ProgressDialogHelper(this);
		edtSugar = (EditText) findViewById(R.id.edtSugar);
		spinner = (Spinner) findViewById(R.id.spinnerInputPeriod);
		// The position, not the text, is what commit sends as the period, so reordering this array
		// changes the period that is sent.
		spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.sugar_input_period)));
		findViewById(R.id.btnCommit).setOnClickListener(this);
		findViewById(R.id.btnSugarhistory).setOnClickListener(this);
		findViewById(R.id.btnConnect).setOnClickListener(this);

		glucReceiver = new GlucReceiver();
		// The receiver lives on the application context and onDestroy unregisters it there; from
		// Android 13 the flag keeps out broadcasts from other apps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getApplicationContext().registerReceiver(glucReceiver, new IntentFilter("receive rsp"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			getApplicationContext().registerReceiver(glucReceiver, new IntentFilter("receive rsp"));
		}
		HEApplication.getInstance().addEcgObserver(this);
		// These are static fields shared with other measurement screens, so they are reset here
		// before the single name and class type are added; state 15 needs the class type before it
		// can build mBsDevice.
		HEBluetoothManager.BtDeviceClassType = "";
		HEBluetoothManager.clearBtDeviceName();
		HEBluetoothManager.addBtDeviceName("BeneCheck-", "BeneCheck_2AD3");//血糖尿酸仪
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes each registration from onCreate; skipping the unregister would leave the receiver
		// bound to the application context after this screen ends.
		HEApplication.getInstance().delEcgObserver(this);
		getApplicationContext().unregisterReceiver(glucReceiver);
		HEBluetoothManager.Close_Bluetooth_Server();
		mProgressDialogHelper.cancelCountTimer();
		mProgressDialogHelper.dismissDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			HEBluetoothManager.Close_Bluetooth_Server();
			finish();
			break;
		case R.id.btnConnect:
			// Any earlier link is dropped first, so a second press restarts the whole flow; the
			// connecting notice returns through onEcgStateChange as state 10.
			mBsDevice = null;
			mbConnectStatus = false;
			HEBluetoothManager.Close_Bluetooth_Server();
			HEApplication.getInstance().notifyEcgState(10, "正在连接...");
			// With Bluetooth off, the device list waits for the enable result (request 1), which
			// onActivityResult turns into the list request (0).
			if (!HEBluetoothManager.IsBluetoothOpen()) {
				startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
				break;
			}
			startActivityForResult(new Intent(this, DeviceListActivity.class), 0);
			break;
		case R.id.btnSugarhistory:
			Intent mIn = new Intent(this, BloodPressHistoryRecord.class);
			mIn.putExtra("type", 3);
			startActivity(mIn);
			break;
		case R.id.btnCommit:
			String sugar = edtSugar.getText().toString();
			// Accepts text whose float value lies strictly between 0 and 35; for example 5.6
			// passes, while 0 and 35 both get the range toast.
			if (!StringHelper.isText(sugar)) {
				Utils.Toast(this, "请输入血糖数据");
			} else if (StringHelper.string2Float(sugar) <= 0 || StringHelper.string2Float(sugar) >= 35) {
				Utils.Toast(this, "请输入大于0的范围值");
			} else {
				SugarModel model = new SugarModel(this);
				model.setUserSeq(HomeActivity.getUserSeq(this));
				model.sugar = sugar;
				// Position plus an empty string gives the period as text, such as "2" for the
				// third entry.
				model.inputPeriod = spinner.getSelectedItemPosition() + "";
				model.sendWay = "1";
				BaseParam param = new BaseParam();
				param.putService("SEND_BLOOD_SUGAR");
				param.putInfo(new Gson().toJson(model, SugarModel.class));
				// The keyboard is hidden and the loading dialog shown before the post; CallBack
				// dismisses the dialog in both outcomes.
				Utils.setHideInputMethod(this);
				mProgressDialogHelper.showLoading("请稍后...");
				// The model rides along in CallBack, so the display gets the sugar and period that
				// were sent even if the field changes meanwhile.
				new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new CallBack(model));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 chains into request 0. Only RESULT_OK on request 0 starts Connect_To_Server,
		// and every refusal ends in a state 13 notice that asks for a retry.
		switch (requestCode) {
		case 0://选择设备
			if (resultCode == Activity.RESULT_OK) {
				HEBluetoothManager.Connect_To_Server();
			} else {
				HEApplication.getInstance().notifyEcgState(13, "未找到已配对的蓝牙设备，请配对后，重新测量！");
			}
			break;
		case 1://打开蓝牙
			if (resultCode == Activity.RESULT_OK) {
				startActivityForResult(new Intent(this, DeviceListActivity.class), 0);
			} else {
				HEApplication.getInstance().notifyEcgState(13, "请打开蓝牙，重新测量！");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onEcgStateChange(int state, String msg) {
		// The state code becomes the message's what and the text its obj, and onHandleMessage
		// receives them through sendUiMessage.
		Message message = obtainMessage(state);
		message.obj = msg;
		sendUiMessage(message);
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		// Each state first cancels the timer and dismisses any dialog, so only one dialog shows.
		// State 10 shows a ticker that runs for 121 seconds in one-second steps.
		switch (msg.what) {
		case 10://连接中
			mProgressDialogHelper.cancelCountTimer();
			mProgressDialogHelper.dismissDialog();
			mProgressDialogHelper.showLoadingTicker((String) msg.obj, 121 * 1000, 1000);
			break;
		case 11://连接超时
		case 13://接收超时, 结果
			mProgressDialogHelper.cancelCountTimer();
			mProgressDialogHelper.dismissDialog();
			mProgressDialogHelper.showLoadingButton((String) msg.obj);
			break;
		// State 14 closes the link and shows nothing; clearing mbConnectStatus lets the next
		// heartbeat announce success again.
		case 14:
			HEBluetoothManager.Close_Bluetooth_Server();
			mProgressDialogHelper.cancelCountTimer();
			mProgressDialogHelper.dismissDialog();
			mbConnectStatus = false;
			break;
		case 15://已连上蓝牙: 向血糖仪发检测存活命令
			// The object is built at most once per connect, and only after the manager has
			// recorded a class type; setCommunicateObject is called even when it is still null.
			if (mBsDevice == null && !"".equals(HEBluetoothManager.BtDeviceClassType)) {
				mBsDevice = EcgFactory.getEcgInstance(HEBluetoothManager.BtDeviceClassType);
			}
			HEBluetoothManager.setCommunicateObject(mBsDevice);
			if (mBsDevice != null) {
				mBsDevice.init();
				mBsDevice.connect();
			}
			break;
		default:
			break;
		}
	}

	/** The BeneCheck meter's answers: its online check tells the link is up; its sugar record fills the field. */
	private class GlucReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Drops broadcasts with another data id or device name, or while mBsDevice is of
			// another class, so answers meant for other screens leave this one alone.
			if (5 != intent.getIntExtra("receive rsp data id", 0)
					|| !"BeneCheck-".equals(intent.getStringExtra("receive rsp device name"))
					|| !(mBsDevice instanceof BeneCheck_2AD3)) {
				return;
			}
			String msgBody = intent.getStringExtra("receive rsp msg body");
			// A missing command id becomes 0xFF, which falls to the default branch.
			switch (intent.getIntExtra("receive rsp cmd id", 0xFF)) {
			case 0x01://心跳
				if (!mbConnectStatus) {
					mbConnectStatus = true;
					HEApplication.getInstance().notifyEcgState(13, "连接成功！");
				}
				break;
			case 0x41://血糖返回
				// The record is JSON inside JSON: the body's strInfo field holds a second JSON
				// text with the value. An empty strInfo leaves the field untouched.
				BtGlucUaChol guc = new Gson().fromJson(msgBody, BtGlucUaChol.class);
				if (guc != null && StringHelper.isText(guc.getStrInfo())) {
					GlucUaCholData data = new Gson().fromJson(guc.getStrInfo(), GlucUaCholData.class);
					if (data != null) {
						edtSugar.setText(data.getStrValue());
						// Moves the cursor to the end so further typing appends to the filled
						// value.
						edtSugar.setSelection(edtSugar.length());
						HEApplication.getInstance().notifyEcgState(13, "血糖:" + data.getStrValue() + " 毫摩尔/升");
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Ends the SEND_BLOOD_SUGAR post, holding the model that was sent.
	 */
	private class CallBack extends AjaxCallBack<String> {
		private final SugarModel model;

		CallBack(SugarModel model) {
			this.model = model;
		}

		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			mProgressDialogHelper.dismissDialog();
			// An anonymous BaseParser subclass is enough here, since only its status and error are
			// read after parsing.
			BaseParser parser = new BaseParser() {};
			parser.parser(arg0);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				Utils.Toast(GlucUaCholActivity2.this, "提交成功");
				Intent mIn = new Intent(GlucUaCholActivity2.this, BloodSugarDisplayActivity.class);
				mIn.putExtra("sugar", model.sugar);
				mIn.putExtra("selectPosition", model.inputPeriod);
				// The time passed on is the phone's clock when the reply arrives.
				mIn.putExtra("measurementTime", DateTimeFormatter.formatAsSqlDateTime(System.currentTimeMillis()));
				startActivity(mIn);
				// The field is cleared only on success; on an error status the typed value stays
				// for a retry.
				edtSugar.setText("");
			} else {
				Utils.Toast(GlucUaCholActivity2.this, "" + parser.error);
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			mProgressDialogHelper.dismissDialog();
			Utils.Toast(GlucUaCholActivity2.this, "上传数据，请连接网络!");
		}
	}

	/** The request of SEND_BLOOD_SUGAR, as FmBloodSugarFragment sends it. */
	private static class SugarModel extends BaseRequest {
		public String sugar;
		public String inputPeriod;
		public String sendWay;

		SugarModel(BaseActivity activity) {
			super(activity);
		}
	}
}
