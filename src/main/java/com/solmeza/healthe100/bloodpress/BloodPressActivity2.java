package com.solmeza.healthe100.bloodpress;

import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.branemex.health.e100.R;
import com.google.gson.Gson;
import com.solmeza.healthe100.BaseActivity;
import com.solmeza.healthe100.BloodPressDisplayActivity;
import com.solmeza.healthe100.BloodPressHistoryRecord;
import com.solmeza.healthe100.HomeActivity;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.BloodPressReadListParser;
import com.solmeza.healthe100.request.BaseRequest;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

/**
 * 血压 measurement (v2), opened by the home tile: the systolic and diastolic pressure and the
 * pulse are typed in, read against the blood-pressure rules of GET_ALGORITHM (dataType "1": the
 * "High" thresholds for the systolic, the "Low" ones for the diastolic pressure, the first rule
 * that holds wins), uploaded with SEND_BLOOD_PRESS and shown on BloodPressDisplayActivity. The
 * history button opens BloodPressHistoryRecord (type 1).
 */
public class BloodPressActivity2 extends BaseActivity implements View.OnClickListener {
	private EditText edtHight, edtLow, edtPulse;
	private ProgressDialogHelper mProgressDialogHelper;
	private String high, low, pulse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_blood_press2);
		getActivityHelper().setActionBarTitle("血压");
		getActivityHelper().setupActionLeftButton("返回", this);
		mProgressDialogHelper = new ProgressDialogHelper(this);
		edtHight = (EditText) findViewById(R.id.edtHight);
		edtLow = (EditText) findViewById(R.id.edtLow);
		edtPulse = (EditText) findViewById(R.id.edtPulse);
		findViewById(R.id.btnCommit).setOnClickListener(this);
		findViewById(R.id.btnBloodPresshistory).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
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
				mProgressDialogHelper.showLoading("请稍后...");
				Algorithm model = new Algorithm();
				model.dataType = "1";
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

	/** Uploads the reading with the advice of the rule that holds for it. */
	private void sendBloodPress(BloodPressReadListParser.Monitorinfo rule) {
		String ifException = "0";
		String diagnosis = "";
		if (rule != null) {
			ifException = rule.getIfException();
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
		double h = Double.parseDouble(high);
		double l = Double.parseDouble(low);
		for (BloodPressReadListParser.Monitorinfo rule : rules) {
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

	private class CallBackGet extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			BloodPressReadListParser parser = new BloodPressReadListParser();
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
