package com.solmeza.healthe100;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.branemex.health.e100.R;
import com.google.gson.Gson;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.request.BaseRequest;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

/**
 * 血糖 measurement (v2), opened by the home tile: the blood sugar and its period (the spinner's
 * position: 0 空腹, 1 餐前, 2 餐后2小时) are typed in, uploaded with SEND_BLOOD_SUGAR as
 * FmBloodSugarFragment sends them, and shown on BloodSugarDisplayActivity. The history button opens
 * BloodPressHistoryRecord (type 3).
 */
public class GlucUaCholActivity2 extends BaseActivity implements View.OnClickListener {
	private EditText edtSugar;
	private Spinner spinner;
	private ProgressDialogHelper mProgressDialogHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_gluc_ua_chol2);
		getActivityHelper().setActionBarTitle("血糖");
		getActivityHelper().setupActionLeftButton("返回", this);
		mProgressDialogHelper = new ProgressDialogHelper(this);
		edtSugar = (EditText) findViewById(R.id.edtSugar);
		spinner = (Spinner) findViewById(R.id.spinnerInputPeriod);
		spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[] { "空腹",
				"餐前", "餐后2小时" }));
		findViewById(R.id.btnCommit).setOnClickListener(this);
		findViewById(R.id.btnSugarhistory).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.btnSugarhistory:
			Intent mIn = new Intent(this, BloodPressHistoryRecord.class);
			mIn.putExtra("type", 3);
			startActivity(mIn);
			break;
		case R.id.btnCommit:
			String sugar = edtSugar.getText().toString();
			if (!StringHelper.isText(sugar)) {
				Utils.Toast(this, "请输入血糖数据");
			} else if (Float.valueOf(sugar) <= 0 || Float.valueOf(sugar) >= 35) {
				Utils.Toast(this, "请输入大于0的范围值");
			} else {
				SugarModel model = new SugarModel(this);
				model.setUserSeq(HomeActivity.getUserSeq(this));
				model.sugar = sugar;
				model.inputPeriod = spinner.getSelectedItemPosition() + "";
				model.sendWay = "1";
				BaseParam param = new BaseParam();
				param.putService("SEND_BLOOD_SUGAR");
				param.putInfo(new Gson().toJson(model, SugarModel.class));
				Utils.setHideInputMethod(this);
				mProgressDialogHelper.showLoading("请稍后...");
				new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new CallBack(model));
			}
			break;
		default:
			break;
		}
	}

	private class CallBack extends AjaxCallBack<String> {
		private final SugarModel model;

		CallBack(SugarModel model) {
			this.model = model;
		}

		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			mProgressDialogHelper.dismissDialog();
			BaseParser parser = new BaseParser() {};
			parser.parser(arg0);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				Utils.Toast(GlucUaCholActivity2.this, "提交成功");
				Intent mIn = new Intent(GlucUaCholActivity2.this, BloodSugarDisplayActivity.class);
				mIn.putExtra("sugar", model.sugar);
				mIn.putExtra("selectPosition", model.inputPeriod);
				mIn.putExtra("measurementTime", DateTimeFormatter.formatAsSqlDateTime(System.currentTimeMillis()));
				startActivity(mIn);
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
