/*
 * Stores sleep-monitoring nights, shows them, and starts the Bluetooth link that fetches a new
 * one. A receiver turns each "egret.sleep.monitor.receive" broadcast into a LocalSleepMonitor row
 * for the logged-in pid, saves it and redraws. showRecords loads all of the pid's rows into
 * records, which both the chart and showRecord index. Connecting runs Init_Bluetooth, then the
 * enable and device-list activities through onActivityResult, and finally state 105 from the
 * observer callback, which builds the device object and asks it for the stored night. onCreate
 * registers the receiver, and onDestroy removes it along with the observer.
 */
package com.solmeza.healthe100;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.branemex.health.e100.R;
import com.solmeza.bluetooh.core.HEBluetoothManager;
import com.solmeza.bluetooh.core.X100HEBluetoothManager;
import com.solmeza.healthe100.db.LocalSleepMonitor;
import com.solmeza.healthe100.db.LocalSleepMonitorTable;
import com.solmeza.healthe100.imp.EcgObserver;
import com.solmeza.healthe100.product.core.X100Communicate;
import com.solmeza.healthe100.product.core.X100EcgFactory;
import com.solmeza.healthe100.utils.SleepAlgo;
import com.solmeza.healthe100.view.X100SleepMonitorView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.BarData;

/**
 * 睡眠监测: sleep monitoring with the X100 device. The night's SpO2 and pulse series that
 * X100SleepMonitorCommunicate broadcasts are kept in LocalSleepMonitorTable; the nights are bars of
 * the X100SleepMonitorView, and the chosen night shows its times, duration and the SleepAlgo
 * (ODI) analysis.
 */
public class X100SleepMonitorActivity extends X100BaseActivity implements EcgObserver {

	private X100SleepMonitorView sleepView;
	private TextView tv_sleep_time, tv_sleep_duration, tv_sleep_result;
	/**
	 * Rows in the order the table returns them; chart bar i and showRecord(i) refer to the same
	 * row.
	 */
	private List<LocalSleepMonitor> records = new ArrayList<LocalSleepMonitor>();
	/**
	 * Reset to null by each Init_Bluetooth and built on the next 105 state.
	 */
	private X100Communicate mSleepDevice;
	private String pid;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("egret.sleep.monitor.receive".equals(intent.getAction())) {
				LocalSleepMonitor record = new LocalSleepMonitor();
				// The time ID is the night's start time, and the row starts out marked as not yet
				// sent.
				record.setServiceNo(HomeActivity.getServiceNo(X100SleepMonitorActivity.this));
				record.setUserSeq(HomeActivity.getUserSeq(X100SleepMonitorActivity.this) + "");
				record.setTimeID(intent.getStringExtra("sleepStartTime"));
				record.setSendStatus(LocalSleepMonitor.STATE_SEND_SLEEP_FAILED);
				record.setStartTime(intent.getStringExtra("sleepStartTime"));
				record.setEndTime(intent.getStringExtra("sleepEndTime"));
				record.setSleepDura(intent.getStringExtra("sleepDuraTime"));
				record.setSleepValied(intent.getStringExtra("sleepValiedNum"));
				record.setSpo2Serious(intent.getStringExtra("sleepBloodOxygen"));
				record.setPrSerious(intent.getStringExtra("sleepPlusData"));
				record.setSleepTimeLabel(intent.getStringExtra("sleepTimeLabel"));
				// Saving and then reloading through showRecords puts the new night on the chart
				// and shows the last row.
				LocalSleepMonitorTable.getInstance().save(record, pid);
				showRecords();
			} else if ("egret.sleep.monitor.receive.tooless".equals(intent.getAction())) {
				Toast.makeText(X100SleepMonitorActivity.this, "采集数据不足，无法进行睡眠质量分析", Toast.LENGTH_LONG).show();
			} else if ("sleep.selected.data.index".equals(intent.getAction())) {
				// A tapped bar sends its index; without one the last row is shown.
				showRecord(intent.getIntExtra("index", records.size() - 1));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x100_activity_sleep_monitor);
		pid = HEApplication.getInstance().getLoginUserInfoPid();
		((TextView) findViewById(R.id.actionbar_compat_text)).setText(R.string.sleep_monitor);
		findViewById(R.id.actionbar_left_btn).setOnClickListener(this);
		Button help = (Button) findViewById(R.id.actionbar_right_btn);
		help.setText("帮助");
		help.setVisibility(View.VISIBLE);
		help.setOnClickListener(this);
		findViewById(R.id.btn_sleep_connect).setOnClickListener(this);
		sleepView = (X100SleepMonitorView) findViewById(R.id.SleepMonitorView);
		tv_sleep_time = (TextView) findViewById(R.id.tv_sleep_time);
		tv_sleep_duration = (TextView) findViewById(R.id.tv_sleep_duration);
		tv_sleep_result = (TextView) findViewById(R.id.tv_sleep_result);
		IntentFilter filter = new IntentFilter();
		filter.addAction("egret.sleep.monitor.receive");
		filter.addAction("egret.sleep.monitor.receive.tooless");
		filter.addAction("sleep.selected.data.index");
		// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver.
		registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		showRecords();
	}

	/** The member's nights as bars (hours asleep), the newest one shown. */
	private void showRecords() {
		records = LocalSleepMonitorTable.getInstance().readLocalBloodOxygen(pid);
		List<String> labels = new LinkedList<String>();
		List<Double> hours = new LinkedList<Double>();
		for (LocalSleepMonitor record : records) {
			labels.add(record.getSleepTimeLabel());
			// Converts seconds to hours with one decimal: 27000 s / 360 = 75, which after rounding
			// and dividing by 10 gives 7.5.
			hours.add(Math.round(Double.parseDouble(record.getSleepDura()) / 360) / 10d);
		}
		List<BarData> data = new LinkedList<BarData>();
		data.add(new BarData("Sleep", hours, getResources().getColor(R.color.chart_bar_bg)));
		sleepView.setChartLabels(labels);
		sleepView.setChartData(data);
		sleepView.chartRender();
		sleepView.invalidate();
		// An empty table gives index -1, which showRecord answers with the placeholder texts.
		showRecord(records.size() - 1);
	}

	private void showRecord(int index) {
		if (index < 0 || index >= records.size()) {
			tv_sleep_time.setText(getString(R.string.sleep_time) + "：--");
			tv_sleep_duration.setText(getString(R.string.sleep_duration) + "：--");
			tv_sleep_result.setText(getString(R.string.sleep_analysis_res) + "：暂无睡眠数据，请连接设备同步");
			return;
		}
		LocalSleepMonitor record = records.get(index);
		int seconds = Integer.parseInt(record.getSleepDura());
		tv_sleep_time.setText(getString(R.string.sleep_time) + "：" + record.getStartTime() + " - " + record.getEndTime());
		// Shows whole hours and the remaining minutes, so 27000 s reads 7小时30分钟.
		tv_sleep_duration.setText(getString(R.string.sleep_duration) + "：" + seconds / 3600 + "小时" + seconds % 3600 / 60 + "分钟");
		// SpO2 values are stored as one string separated by '/'; each part must parse as an
		// integer.
		String[] spo2 = record.getSpo2Serious().split("/");
		SleepAlgo algo = new SleepAlgo();
		// A fresh SleepAlgo gets two full passes over the same values. The first sends all of them
		// through cacNorOxyEgret with the index of the last value, and the second sends all of
		// them through staticODICount. getODIResult then uses the night's duration.
		algo.reset();
		for (String oxy : spo2) {
			algo.cacNorOxyEgret(Integer.parseInt(oxy), spo2.length - 1);
		}
		for (String oxy : spo2) {
			algo.staticODICount(Integer.parseInt(oxy));
		}
		String result;
		// Any result other than the three named levels shows as no clear apnoea.
		switch (algo.getODIResult(record.getSleepDura())) {
		case SleepAlgo.LIGHT_OBVIOUS:
			result = "轻度睡眠呼吸暂停";
			break;
		case SleepAlgo.MIDDLE_OBVIOUS:
			result = "中度睡眠呼吸暂停";
			break;
		case SleepAlgo.WORSE_OBVIOUS:
			result = "重度睡眠呼吸暂停";
			break;
		default:
			result = "无明显睡眠呼吸暂停";
			break;
		}
		tv_sleep_result.setText(getString(R.string.sleep_analysis_res) + "：" + result);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.actionbar_right_btn:
			Intent help = new Intent(this, X100BloodOxygenHelpActivity.class);
			help.putExtra("type", 2);
			startActivity(help);
			break;
		case R.id.btn_sleep_connect:
			Init_Bluetooth();
			break;
		}
	}

	void Init_Bluetooth() {
		// A non-zero answer means the phone has no Bluetooth, so nothing else is set up.
		if (X100HEBluetoothManager.Check_Bluetooth_Exist(this) != 0) {
			Toast.makeText(getApplicationContext(), "手机没有蓝牙设备,无法与设备通信", Toast.LENGTH_LONG).show();
			return;
		}
		mSleepDevice = null;
		HEApplication.getInstance().addEcgObserver(this);
		// Clearing the class type and names and registering the one device name with
		// X100SleepMonitorCommunicate makes the coming connection build a sleep-monitor object;
		// any old server is closed before the new link starts.
		X100HEBluetoothManager.BtDeviceClassType = "";
		HEBluetoothManager.clearBtDeviceName();
		X100HEBluetoothManager.addBtDeviceName("HW-X100", "X100SleepMonitorCommunicate");
		X100HEBluetoothManager.Close_Bluetooth_Server();
		if (!X100HEBluetoothManager.IsBluetoothOpen()) {
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
		} else {
			startActivityForResult(new Intent(this, X100DeviceListActivity.class), 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 is the device list and 1 the system enable-Bluetooth prompt; a granted prompt
		// goes on to the device list.
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				X100HEBluetoothManager.Connect_To_Server();
			} else {
				Toast.makeText(this, "未找到已配对的蓝牙设备，请配对后，重新测量！", Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				startActivityForResult(new Intent(this, X100DeviceListActivity.class), 0);
			} else {
				Toast.makeText(this, "请先行打开蓝牙，重新测量！", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Created with the activity on the main thread, so state messages from the observer callback
	 * do their UI work there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 105) {
				// 连接成功: 交给睡眠监测设备对象通信
				if (mSleepDevice == null && !"".equals(X100HEBluetoothManager.BtDeviceClassType)) {
					mSleepDevice = X100EcgFactory.getEcgInstance(X100HEBluetoothManager.BtDeviceClassType);
				}
				X100HEBluetoothManager.setCommunicateObject(mSleepDevice);
				if (mSleepDevice != null) {
					mSleepDevice.init();
					// connect() asks for the stored night; connect(boolean) does nothing here
					mSleepDevice.connect();
				}
			}
			// Only states 101 and 105 that carry a text show a toast.
			if (msg.obj != null && (msg.what == 101 || msg.what == 105)) {
				Toast.makeText(X100SleepMonitorActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public void onEcgStateChange(int iState, String msg) {
		// The state number becomes the message's what and its text the obj, read by mHandler.
		Message message = mHandler.obtainMessage(iState);
		message.obj = msg;
		mHandler.sendMessage(message);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both are removed here so no broadcast or state reaches the activity after it is gone.
		unregisterReceiver(receiver);
		HEApplication.getInstance().delEcgObserver(this);
	}
}
