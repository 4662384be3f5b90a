/*
 * Entered height and weight are checked and posted as SEND_BMI. On success, GET_BMI pulls the
 * member's readings into LocalBmiTable and opens the first one on ShowBmiResultActivity. On a
 * network failure, the BMI is computed here and kept as a local, not-uploaded row. Opening the
 * screen runs the same GET_BMI once, quietly, and a badge counts unread BMI comments. serviceNo
 * and userSeq are read once in onCreate and key both requests and every stored record.
 */
package com.solmeza.healthe100.bmi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.BaseActivity;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.HomeActivity;
import com.solmeza.healthe100.NewCommentActivity;
import com.solmeza.healthe100.db.LocalBmiTable;
import com.solmeza.healthe100.db.MessageTable;
import com.solmeza.healthe100.net.packets.RegistUserInfo;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * BMI: height and weight are entered, uploaded (SEND_BMI) and the readings of the member fetched
 * back (GET_BMI) into the local table; the newest is shown on the result dial. History and help
 * are one click away.
 */
public class BMIActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "BMIActivity";
	private EditText et_bmi_height, et_bmi_weight;
	private TextView countTextView;
	private ProgressDialogHelper helper;
	/**
	 * Read once in onCreate; both requests and every record saved here carry these values.
	 */
	private String serviceNo;
	private int userSeq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		serviceNo = HomeActivity.getServiceNo(this);
		userSeq = HomeActivity.getUserSeq(this);
		helper = new ProgressDialogHelper(this);
		setContentView(R.layout.root_bmi);
		setupActionBar();
		setupView();
		// Quiet refresh on open: show is false, so nothing opens and a failure raises no toast.
		syncNet2Local(false);
	}

	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("BMI");
		getActivityHelper().setupActionLeftButton("返回", this);
		getActivityHelper().setupActionRightButton("历史", this);
	}

	private void setupView() {
		et_bmi_height = (EditText) findViewById(R.id.et_bmi_height);
		et_bmi_weight = (EditText) findViewById(R.id.et_bmi_weight);
		RegistUserInfo user = HEApplication.getInstance().getLoginRegistUserInfo();
		if (user != null) {
			et_bmi_height.setText(user.getHeight());
			et_bmi_weight.setText(user.getWeight());
		}
		((Button) findViewById(R.id.bt_bmi_save)).setOnClickListener(this);
		findViewById(R.id.tv_bmi_help).setOnClickListener(this);
		countTextView = (TextView) findViewById(R.id.newCommentText);
		// The count uses 9 and BMI_TYPE, the same pair that onClick passes to upadteState; with
		// zero, the badge keeps the layout's own visibility.
		int count = MessageTable.getInstance().readHMessageMessageReadNoList(
				HEApplication.getInstance().getLoginUserInfoPid(), 9, GlobalConstant.BMI_TYPE).size();
		if (count > 0) {
			countTextView.setVisibility(View.VISIBLE);
			countTextView.setText("有" + count + "条新评论");
		}
		countTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.actionbar_right_btn:
			startActivity(new Intent(this, BMIHistoryActivity.class));
			break;
		case R.id.tv_bmi_help:
			startActivity(new Intent(this, BMIHelpActivity.class));
			break;
		case R.id.newCommentText:
			// Marks the messages read and hides the badge before leaving, so the badge stays gone
			// on return; the count is only taken in setupView.
			MessageTable.getInstance().upadteState("9", HEApplication.getInstance().getLoginUserInfoPid(),
					GlobalConstant.BMI_TYPE);
			HEApplication.getInstance().isMeasurement = true;
			countTextView.setVisibility(View.GONE);
			startActivity(new Intent(this, NewCommentActivity.class));
			break;
		case R.id.bt_bmi_save:
			save();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order and stop at the first failure with a toast: empty height, empty weight,
	 * then height outside 0 < h < 300 and weight outside 0 < w < 1000, so 300 is refused and 299.9
	 * accepted. The trimmed strings, not the parsed floats, go into the request and into
	 * SendCallBack.
	 */
	private void save() {
		String height = et_bmi_height.getText().toString().trim();
		String weight = et_bmi_weight.getText().toString().trim();
		if (!StringHelper.isText(height)) {
			Utils.Toast(this, "请输入身高");
			return;
		}
		if (!StringHelper.isText(weight)) {
			Utils.Toast(this, "请输入体重");
			return;
		}
		float heightValue = StringHelper.string2Float(height);
		if (heightValue <= 0 || heightValue >= 300) {
			Utils.Toast(this, "请输入正确的身高");
			return;
		}
		float weightValue = StringHelper.string2Float(weight);
		if (weightValue <= 0 || weightValue >= 1000) {
			Utils.Toast(this, "请输入正确的体重");
			return;
		}
		BMIUpdateRequestModel model = new BMIUpdateRequestModel();
		model.serviceNo = serviceNo;
		model.userSeq = userSeq;
		model.height = height;
		model.weight = weight;
		model.sendWay = "1";
		BaseParam param = new BaseParam();
		param.putService("SEND_BMI");
		param.putInfo(new Gson().toJson(model, BMIUpdateRequestModel.class));
		helper.showLoading("正在上传数据，请稍后...");
		// The callback keeps the raw strings so a failed upload can still compute and store the
		// reading.
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new SendCallBack(height, weight));
	}

	/** Fetches the member's readings into the local table; shows the newest when asked. */
	private void syncNet2Local(boolean show) {
		// show is true only after a successful upload, which makes the first fetched record open
		// on the result screen.
		BMIRequestModel model = new BMIRequestModel();
		model.serviceNo = serviceNo;
		model.userSeq = userSeq;
		BaseParam param = new BaseParam();
		param.putService("GET_BMI");
		param.putInfo(new Gson().toJson(model, BMIRequestModel.class));
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new SyncCallBack(show));
	}

	private void showResult(LocalBmiRecord record) {
		Intent intent = new Intent(this, ShowBmiResultActivity.class);
		intent.putExtra("record", record);
		// putExtra needs the record to be Serializable or Parcelable; 100 is the request code.
		startActivityForResult(intent, 100);
	}

	/**
	 * Flags a BMI string: "0" inside 18.5..24.0 with both ends included, "1" otherwise, so 22.5
	 * gives "0" and 24.1 gives "1". A non-numeric string throws NumberFormatException.
	 */
	private static String ifException(String bmi) {
		double value = Double.parseDouble(bmi);
		return value >= 18.5 && value <= 24.0 ? "0" : "1";
	}

	private class SendCallBack extends AjaxCallBack<String> {
		private String height, weight;

		SendCallBack(String height, String weight) {
			this.height = height;
			this.weight = weight;
		}

		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			helper.dismissDialog();
			BaseParser parser = new BaseParser() {
			};
			parser.parser(arg0);
			// Nothing is stored here on success; the row arrives through the GET_BMI that follows.
			if (parser.status == BaseParser.SUCCESS_CODE) {
				syncNet2Local(true);
			} else {
				Log.e(TAG, "SEND_BMI: " + parser.error);
				Utils.Toast(BMIActivity.this, "上传失败");
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			helper.dismissDialog();
			// 未上传: kept in the local table only
			double h = Double.parseDouble(height) / 100;
			double bmi = Math.round(Double.parseDouble(weight) / h / h * 10) / 10.0;
			LocalBmiRecord record = new LocalBmiRecord();
			record.setServiceNo(serviceNo);
			record.setUserSeq(userSeq + "");
			// The current time is cut to whole seconds, still in milliseconds, so 1234567 becomes
			// 1234000; SyncCallBack later matches rows by this value.
			record.setMeasurementTime(System.currentTimeMillis() / 1000 * 1000 + "");
			record.setHeight(height);
			record.setWeight(weight);
			record.setBmiValue(String.valueOf(bmi));
			record.setIfException(ifException(record.getBmiValue()));
			record.setPropose("");
			// "0" marks a row made offline; rows saved by SyncCallBack get "1".
			record.setIsUpload("0");
			record.setReviewString("[]");
			LocalBmiTable.getInstance().save(record);
			Utils.Toast(BMIActivity.this, "网络不给力，数据已保存在本地");
			showResult(record);
		}
	}

	private class SyncCallBack extends AjaxCallBack<String> {
		private boolean show;

		SyncCallBack(boolean show) {
			this.show = show;
		}

		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			BMIHistoryParser parser = new BMIHistoryParser();
			List<LocalBmiRecord> list = (List<LocalBmiRecord>) parser.parser(arg0);
			if (parser.status != BaseParser.SUCCESS_CODE) {
				return;
			}
			for (LocalBmiRecord record : list) {
				// Rows are matched on measurement time alone. A known row takes only the server's
				// propose, review string and data id, so its other columns, isUpload among them,
				// stay as stored.
				if (LocalBmiTable.getInstance().isExists(record.getMeasurementTime())) {
					LocalBmiTable.getInstance().updateProposeDo(record.getPropose(), record.getMeasurementTime(),
							record.getReviewString(), record.getDataId());
				} else {
					// New rows get the member keys and a flag computed here, and count as
					// uploaded.
					record.setServiceNo(serviceNo);
					record.setUserSeq(userSeq + "");
					record.setIfException(ifException(record.getBmiValue()));
					record.setIsUpload("1");
					LocalBmiTable.getInstance().save(record);
				}
			}
			// The first record of the reply is taken as the newest; an empty list opens nothing.
			if (show && list.size() > 0) {
				showResult(list.get(0));
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// Only the user-started refresh after an upload reports a failure.
			if (show) {
				Utils.Toast(BMIActivity.this, "网络不给力~");
			}
		}
	}

	/**
	 * Gson writes these fields under their own names as the JSON passed to putInfo.
	 */
	private class BMIUpdateRequestModel {
		String serviceNo;
		int userSeq;
		String height;
		String weight;
		String sendWay;
	}

	private class BMIRequestModel {
		String serviceNo;
		int userSeq;
	}
}
