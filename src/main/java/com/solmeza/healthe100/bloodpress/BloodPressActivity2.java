/*
 * Takes a blood pressure reading, typed in or filled from a Bluetooth meter, and uploads it in two
 * posts. First GET_ALGORITHM fetches the advice rules and match picks one; then sendBloodPress
 * posts the reading with that rule's flag and text. The Bluetooth side follows the connect flow of
 * the sugar screen, with one difference: BpReceiver starts a measurement when the meter accepts
 * the connect command, and copies the result into the fields. The typed values sit in high, low
 * and pulse from commit until CallBack opens the display, so both posts and the display read the
 * same values.
 */
package com.solmeza.healthe100.bloodpress;

import java.util.List;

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
import android.widget.EditText;
import android.widget.Toast;

import com.branemex.health.e100.R;
import com.google.gson.Gson;
import com.solmeza.healthe100.BaseActivity;
import com.solmeza.healthe100.BloodPressDisplayActivity;
import com.solmeza.bluetooh.core.BluetoothMsgId;
import com.solmeza.bluetooh.core.BtBloodPress;
import com.solmeza.bluetooh.core.DeviceListActivity;
import com.solmeza.bluetooh.core.HEBluetoothManager;
import com.solmeza.healthe100.BloodPressHistoryRecord;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.HomeActivity;
import com.solmeza.healthe100.imp.EcgObserver;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.BloodPressReadListParser;
import com.solmeza.healthe100.product.core.BpKangBei;
import com.solmeza.healthe100.product.core.Communicate;
import com.solmeza.healthe100.product.core.EcgFactory;
import com.solmeza.healthe100.request.BaseRequest;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

/**
 * 血压 measurement (v2), opened by the home tile: the systolic and diastolic pressure and the
 * pulse are typed in, read against the blood-pressure rules of GET_ALGORITHM (dataType "1": the
 * "High" thresholds for the systolic, the "Low" ones for the diastolic pressure, the first rule
 * that holds wins), uploaded with SEND_BLOOD_PRESS and shown on BloodPressDisplayActivity. The
 * history button opens BloodPressHistoryRecord (type 1). The connect button links to the KangBei
 * meter ("BP128A ") as CholActivity links to its meter, starts a measurement once the meter
 * answers the connect command and fills the three fields with its result.
 */
public class BloodPressActivity2 extends BaseActivity implements View.OnClickListener, EcgObserver {
	private EditText edtHight, edtLow, edtPulse;
	private ProgressDialogHelper mProgressDialogHelper;
	/**
	 * Set on each commit and read again by match, sendBloodPress and CallBack after the replies
	 * arrive; a second commit before then replaces them.
	 */
	private String high, low, pulse;
	/**
	 * Reset to null on each connect and built in state 15. BpReceiver drops every broadcast unless
	 * this is the meter's class, which it then casts to.
	 */
	private Communicate mBpDevice = null;
	private BpReceiver bpReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (0 != HEBluetoothManager.Check_Bluetooth_Exist(this)) {
			Toast.makeText(getApplicationContext(), "手机没有蓝牙设备", Toast.LENGTH_LONG).show();
		}
		setContentView(R.layout.root_blood_press2);
		getActivityHelper().setActionBarTitle("血压");
		getActivityHelper().setupActionLeftButton("返回", this);
		mProgressDialogHelper = new ProgressDialogHelper(this);
		edtHight = (EditText) findViewById(R.id.edtHight);
		edtLow = (EditText) findViewById(R.id.edtLow);
		edtPulse = (EditText) findViewById(R.id.edtPulse);
		findViewById(R.id.btnCommit).setOnClickListener(this);
		findViewById(R.id.btnBloodPresshistory).setOnClickListener(this);
		findViewById(R.id.btnConnect).setOnClickListener(this);

		bpReceiver = new BpReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getApplicationContext().registerReceiver(bpReceiver, new IntentFilter("receive rsp"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			getApplicationContext().registerReceiver(bpReceiver, new IntentFilter("receive rsp"));
		}
		HEApplication.getInstance().addEcgObserver(this);
		HEBluetoothManager.BtDeviceClassType = "";
		HEBluetoothManager.clearBtDeviceName();
		// The manager's name table is static and shared, so it is cleared and left holding only
		// this one name and class type.
		HEBluetoothManager.addBtDeviceName(BluetoothMsgId.BT_DEVICE_NAME_BP_KANGBEI,
				BluetoothMsgId.BT_DEVICE_NAME_BP_KANGBEI_CLASS_TYPE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		HEApplication.getInstance().delEcgObserver(this);
		getApplicationContext().unregisterReceiver(bpReceiver);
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
			mBpDevice = null;
			HEBluetoothManager.Close_Bluetooth_Server();
			HEApplication.getInstance().notifyEcgState(10, "正在连接...");
			if (!HEBluetoothManager.IsBluetoothOpen()) {
				startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
				break;
			}
			startActivityForResult(new Intent(this, DeviceListActivity.class), 0);
			break;
		case R.id.btnBloodPresshistory:
			Intent mIn = new Intent(this, BloodPressHistoryRecord.class);
			mIn.putExtra("type", 1);
			startActivity(mIn);
			break;
		case R.id.btnCommit:
			high = edtHight.getText().toString();
			low = edtLow.getText().toString();
			pulse = edtPulse.getText().toString();
			if (!StringHelper.isText(high)) {
				Utils.Toast(this, "请输入高血压");
			} else if (!StringHelper.isText(low)) {
				Utils.Toast(this, "请输入低血压");
			} else if (!StringHelper.isText(pulse)) {
				Utils.Toast(this, "请输入脉搏");
			} else if (Integer.parseInt(high) > 300 || Integer.parseInt(high) < 30 || Integer.parseInt(low) < 20
					|| Integer.parseInt(low) >= Integer.parseInt(high)) {
				Utils.Toast(this, "请您确认，输入高压值是/否正确");
			} else {
				Utils.setHideInputMethod(this);
				// The dialog stays up across both posts: a failure of either post dismisses it,
				// and so does the end of the second.
				mProgressDialogHelper.showLoading("请稍后...");
				Algorithm model = new Algorithm();
				// This first post asks only for the rule set chosen by GlobalConstant.BLOOD_PRESS;
				// the reading itself is not sent yet.
				model.dataType = GlobalConstant.BLOOD_PRESS;
				BaseParam param = new BaseParam();
				param.putService("GET_ALGORITHM");
				param.putInfo(new Gson().toJson(model, Algorithm.class));
				new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new CallBackGet());
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0://选择设备
			// Request 1 (enable) leads on to request 0 (device list), and only RESULT_OK on
			// request 0 starts the connection.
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
		Message message = obtainMessage(state);
		message.obj = msg;
		sendUiMessage(message);
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch (msg.what) {
		// State 10 comes twice: once while connecting and again from BpReceiver when measuring
		// starts. Each time it restarts the 121-second ticker.
		case 10://连接中, 测量中
			mProgressDialogHelper.cancelCountTimer();
			mProgressDialogHelper.dismissDialog();
			mProgressDialogHelper.showLoadingTicker((String) msg.obj, 121 * 1000, 1000);
			break;
		case 11://连接超时
		case 13://结果, 失败
			mProgressDialogHelper.cancelCountTimer();
			mProgressDialogHelper.dismissDialog();
			mProgressDialogHelper.showLoadingButton((String) msg.obj);
			break;
		// State 14 closes the link and drops the dialog without a notice.
		case 14:
			HEBluetoothManager.Close_Bluetooth_Server();
			mProgressDialogHelper.cancelCountTimer();
			mProgressDialogHelper.dismissDialog();
			break;
		case 15://已连上蓝牙: 向血压计发连接命令
			// The object is built at most once per connect and only after a class type is known; a
			// null object is still passed to the manager.
			if (mBpDevice == null && !"".equals(HEBluetoothManager.BtDeviceClassType)) {
				mBpDevice = EcgFactory.getEcgInstance(HEBluetoothManager.BtDeviceClassType);
			}
			HEBluetoothManager.setCommunicateObject(mBpDevice);
			if (mBpDevice != null) {
				mBpDevice.init();
				mBpDevice.connect();
			}
			break;
		default:
			break;
		}
	}

	/** The KangBei meter's answers: once connected a measurement starts; its result fills the fields. */
	private class BpReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only data id 2 from the named meter gets through, and only while mBpDevice is that
			// meter's class; the casts below rely on this check.
			if (2 != intent.getIntExtra("receive rsp data id", 0)
					|| !BluetoothMsgId.BT_DEVICE_NAME_BP_KANGBEI.equals(intent.getStringExtra("receive rsp device name"))
					|| !(mBpDevice instanceof BpKangBei)) {
				return;
			}
			int msgId = intent.getIntExtra("receive rsp msg id", 0);
			String msgBody = intent.getStringExtra("receive rsp msg body");
			// A missing command id becomes 255, which lands in default.
			switch (intent.getIntExtra("receive rsp cmd id", 255)) {
			case BpKangBei.BP_CMD_CUSTOM_DEFINED_CONNECT:
				// With msgId 1 the device object is flagged to measure and asked for its
				// start-measure command, and the ticker restarts; any other id ends in a failure
				// notice.
				if (1 == msgId) {
					((BpKangBei) mBpDevice).setbStartMeasure(true);
					((BpKangBei) mBpDevice).getStartMeasureCmd();
					HEApplication.getInstance().notifyEcgState(10, "正在测量...");
				} else {
					HEApplication.getInstance().notifyEcgState(13, "连接失败！");
				}
				break;
			case BpKangBei.BP_CMD_CUSTOM_DEVINED_MEASUREMENT_RSP:
				// A measurement reply with msgId 1 adds nothing; the ticking dialog stays until a
				// result, an error or the timeout.
				if (1 != msgId) {
					HEApplication.getInstance().notifyEcgState(13, "测量失败，请重新测量！");
				}
				break;
			case BpKangBei.BP_CMD_ERROR:
				HEApplication.getInstance().notifyEcgState(13, "数据异常" + msgBody);
				break;
			case BpKangBei.BP_CMD_RESULT:
				BtBloodPress bp = new Gson().fromJson(msgBody, BtBloodPress.class);
				// A result without a systolic value is ignored, leaving the fields and the dialog
				// as they were.
				if (bp != null && StringHelper.isText(bp.getHigh())) {
					edtHight.setText(bp.getHigh());
					edtLow.setText(bp.getLow());
					edtPulse.setText(bp.getPulse());
					HEApplication.getInstance().notifyEcgState(13,
							"高压：" + bp.getHigh() + "\n低压：" + bp.getLow() + "\n脉率：" + bp.getPulse());
				}
				break;
			default:
				break;
			}
		}
	}

	/** Uploads the reading with the advice of the rule that holds for it. */
	private void sendBloodPress(BloodPressReadListParser.Monitorinfo rule) {
		// With no matching rule, the reading goes up with flag "0" and empty advice.
		String ifException = "0";
		String diagnosis = "";
		if (rule != null) {
			ifException = rule.getIfException();
			// The rule's text holds a %s for the reading; for example "Pressure %s is high" with
			// 150/95 becomes "Pressure 150/95 is high".
			diagnosis = rule.getFrontInfo().replace("%s", high + "/" + low);
		}
		BloodPress model = new BloodPress(this);
		model.setUserSeq(HomeActivity.getUserSeq(this));
		model.high = high;
		model.low = low;
		model.pulse = pulse;
		model.sendWay = 1;
		model.ifException = ifException;
		model.diagnosis = diagnosis;
		// One timestamp serves twice: as milliseconds text in the request and formatted for the
		// display, so both show the same moment.
		long now = System.currentTimeMillis();
		model.measurementTime = now + "";
		BaseParam param = new BaseParam();
		param.putService("SEND_BLOOD_PRESS");
		param.putInfo(new Gson().toJson(model, BloodPress.class));
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new CallBack(diagnosis,
				DateTimeFormatter.formatAsSqlDateTime(now)));
	}

	/** The first rule whose thresholds hold for the typed pressures, or null. */
	private BloodPressReadListParser.Monitorinfo match(List<BloodPressReadListParser.Monitorinfo> rules) {
		// Both strings already passed commit's integer parsing, so they also parse as doubles
		// here.
		double h = Double.parseDouble(high);
		double l = Double.parseDouble(low);
		for (BloodPressReadListParser.Monitorinfo rule : rules) {
			// A rule is skipped when any bound it sets fails, and empty bounds are ignored.
			// LargerThan bounds are exclusive lower limits and LessThan bounds inclusive upper
			// limits. For example, with largerThanHigh 140 and lessThanHigh 160, a systolic of 150
			// or 160 holds but 140 does not.
			if ((StringHelper.isText(rule.getLargerThanHigh()) && h <= Double.parseDouble(rule.getLargerThanHigh()))
					|| (StringHelper.isText(rule.getLessThanHigh()) && h > Double.parseDouble(rule.getLessThanHigh()))
					|| (StringHelper.isText(rule.getLargerThanLow()) && l <= Double.parseDouble(rule.getLargerThanLow()))
					|| (StringHelper.isText(rule.getLessThanLow()) && l > Double.parseDouble(rule.getLessThanLow()))) {
				continue;
			}
			return rule;
		}
		return null;
	}

	/**
	 * Ends the GET_ALGORITHM post. On success the reading is always uploaded next; a failure stops
	 * before SEND_BLOOD_PRESS.
	 */
	private class CallBackGet extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			BloodPressReadListParser parser = new BloodPressReadListParser();
			// An empty rule list makes match return null, so the reading is sent with no advice.
			List<BloodPressReadListParser.Monitorinfo> rules = parser.parser(arg0);
			sendBloodPress(match(rules));
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			mProgressDialogHelper.dismissDialog();
			Utils.Toast(BloodPressActivity2.this, "上传数据，请连接网络!");
		}
	}

	/**
	 * Ends SEND_BLOOD_PRESS. The advice and formatted time come from sendBloodPress, while the
	 * pressures are read from the activity's fields, so the display shows the last commit's
	 * values.
	 */
	private class CallBack extends AjaxCallBack<String> {
		private final String diagnosis;
		private final String measurementTime;

		CallBack(String diagnosis, String measurementTime) {
			this.diagnosis = diagnosis;
			this.measurementTime = measurementTime;
		}

		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			mProgressDialogHelper.dismissDialog();
			BaseParser parser = new BaseParser() {};
			parser.parser(arg0);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				Utils.Toast(BloodPressActivity2.this, "提交成功");
				Intent mIn = new Intent(BloodPressActivity2.this, BloodPressDisplayActivity.class);
				mIn.putExtra("hight", high);
				mIn.putExtra("low", low);
				mIn.putExtra("heartRate", pulse);
				mIn.putExtra("readtext", diagnosis);
				mIn.putExtra("measurementTime", measurementTime);
				startActivity(mIn);
				// The fields are cleared only on success; an error status keeps them for a retry.
				edtHight.setText("");
				edtLow.setText("");
				edtPulse.setText("");
			} else {
				Utils.Toast(BloodPressActivity2.this, parser.error);
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			mProgressDialogHelper.dismissDialog();
			Utils.Toast(BloodPressActivity2.this, "上传数据，请连接网络!");
		}
	}

	/**
	 * Request body of GET_ALGORITHM; Gson writes its single dataType field.
	 */
	private static class Algorithm {
		public String dataType;
	}

	/** The request of SEND_BLOOD_PRESS, as FmBloodPressFragment sends it, with the advice and time. */
	private static class BloodPress extends BaseRequest {
		public String high;
		public String low;
		public String pulse;
		public int sendWay;
		public String ifException;
		public String diagnosis;
		public String measurementTime;

		BloodPress(BaseActivity activity) {
			super(activity);
		}
	}
}
