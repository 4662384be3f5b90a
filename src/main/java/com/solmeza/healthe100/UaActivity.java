/*
 * A submit runs two requests in turn. GET_ALGORITHM fetches the rules, match picks one for the
 * typed value, and sendUric saves the row, posts it and opens the display screen without waiting
 * for the upload. The row starts unsent; CallBack marks it sent and then calls requestData again.
 * SyncCallBack merges the server's readings into LocalUricTable by measurement time, updating rows
 * that exist and adding the rest. The uric field holds the text of the last submit and is read
 * later by match and sendUric.
 */
package com.solmeza.healthe100;

import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.branemex.health.e100.R;
import com.google.gson.Gson;
import com.solmeza.healthe100.data.CharDataModel;
import com.solmeza.healthe100.db.LocalUric;
import com.solmeza.healthe100.db.LocalUricTable;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.BloodPressReadListParser;
import com.solmeza.healthe100.parser.ChartDataParser;
import com.solmeza.healthe100.request.BaseRequest;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

/**
 * 尿酸 measurement (v1): the uric acid (mmol/L) is typed in, read against the uric acid rules of
 * GET_ALGORITHM (dataType "9", the first rule that holds wins, as CholActivity reads them), kept in
 * LocalUricTable, uploaded with SEND_URIC_CH and shown on UricDisplayActivity. The readings of the
 * server (GET_CHART_DATA, dataType "9") give the local rows their data id, advice and comments.
 * The history button opens BloodPressHistoryRecord (type 5).
 */
public class UaActivity extends BaseActivity implements View.OnClickListener {
	private EditText edtUa;
	private ProgressDialogHelper mProgressDialogHelper;
	private String uric;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_ua);
		getActivityHelper().setActionBarTitle("尿酸");
		getActivityHelper().setupActionLeftButton("返回", this);
		mProgressDialogHelper = new ProgressDialogHelper(this);
		edtUa = (EditText) findViewById(R.id.edtUa);
		findViewById(R.id.btnCommit).setOnClickListener(this);
		findViewById(R.id.btnUahistory).setOnClickListener(this);
		// Runs on every open, so local rows take up the server's ids, advice and comments before
		// any submit.
		requestData();
	}

	/** The uric acid history this screen opens. */
	protected Intent historyIntent() {
		Intent mIn = new Intent(this, BloodPressHistoryRecord.class);
		mIn.putExtra("type", 5);
		return mIn;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.btnUahistory:
			startActivity(historyIntent());
			break;
		case R.id.btnCommit:
			// Kept in a field because match and sendUric read it only after the GET_ALGORITHM
			// reply arrives.
			uric = edtUa.getText().toString();
			if (!StringHelper.isText(uric)) {
				Utils.Toast(this, "请输入尿酸");
			} else if (StringHelper.string2Float(uric) <= 0 || StringHelper.string2Float(uric) >= 2) {
				Utils.Toast(this, "请输入正确的尿酸值");
			} else {
				Utils.setHideInputMethod(this);
				mProgressDialogHelper.showLoading("请稍后...");
				Algorithm model = new Algorithm();
				model.dataType = GlobalConstant.URIC_ACID;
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

	/** The first rule whose thresholds hold for the typed reading, or null. */
	private BloodPressReadListParser.Monitorinfo match(List<BloodPressReadListParser.Monitorinfo> rules) {
		double ua = Double.parseDouble(uric);
		for (BloodPressReadListParser.Monitorinfo rule : rules) {
			// A rule is skipped when any bound it sets fails; blank bounds are ignored. The value
			// must exceed largerThanHigh, be at most lessThanHigh, be at least largerThanLow and
			// be below lessThanLow. For example, with only largerThanHigh "0.4" set, 0.5 matches
			// and 0.4 does not.
			if ((StringHelper.isText(rule.getLargerThanHigh()) && ua <= Double.parseDouble(rule.getLargerThanHigh()))
					|| (StringHelper.isText(rule.getLessThanHigh()) && ua > Double.parseDouble(rule.getLessThanHigh()))
					|| (StringHelper.isText(rule.getLargerThanLow()) && ua < Double.parseDouble(rule.getLargerThanLow()))
					|| (StringHelper.isText(rule.getLessThanLow()) && ua >= Double.parseDouble(rule.getLessThanLow()))) {
				continue;
			}
			return rule;
		}
		return null;
	}

	/** Keeps the reading with the advice of its rule, uploads it and shows it. */
	private void sendUric(BloodPressReadListParser.Monitorinfo rule) {
		// With no matching rule, the reading goes out as "0" with an empty diagnosis.
		String ifException = "0";
		String diagnosis = "";
		if (rule != null) {
			ifException = rule.getIfException();
			// The rule's front text is a template. A leading "%s：" label is dropped and each
			// remaining %s becomes the typed value, so "%s：high %s" with 0.5 gives "high 0.5".
			diagnosis = rule.getFrontInfo().replace("%s：", "").replace("%s", uric);
		}
		long now = System.currentTimeMillis();
		// This formatted time is the local row's id and the upload's sessionId. SyncCallBack later
		// looks rows up by the server's measurementTime in this id.
		String measurementTime = DateTimeFormatter.formatAsSqlDateTime(now);
		LocalUric msg = new LocalUric();
		msg.setServiceNo(HomeActivity.getServiceNo(this));
		msg.setUserSeq(HomeActivity.getUserSeq(this));
		msg.setSendWay("1");
		msg.setUric(uric);
		msg.setId(measurementTime);
		// Saved first as STATE_SEND_NO_SUGAR, so the row is kept even if the upload fails.
		// CallBack changes the status only on a successful reply.
		msg.setSendStatus(LocalUric.STATE_SEND_NO_SUGAR);
		msg.setIfException(ifException);
		msg.setDiagnosis(diagnosis);
		msg.setPropose("");
		msg.setReviewString("[]");
		msg.setDataId("");
		LocalUricTable.getInstance().save(msg, HEApplication.getInstance().getLoginUserInfoPid());

		UricModel model = new UricModel(this);
		model.setUserSeq(msg.getUserSeq());
		model.uric = uric;
		model.sendWay = "1";
		model.ifException = ifException;
		// Percent signs are escaped as %25 in the uploaded diagnosis only; the local row and the
		// display screen keep the raw text.
		model.diagnosis = diagnosis.replace("%", "%25");
		// The server gets the same moment as epoch milliseconds, parsed back from the formatted
		// string rather than taken from now.
		model.measurementTime = DateTimeFormatter.formatAsStringDateTime2(measurementTime).getTime() + "";
		BaseParam param = new BaseParam();
		param.put("sessionId", measurementTime);
		param.putService("SEND_URIC_CH");
		param.putInfo(new Gson().toJson(model, UricModel.class));
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new CallBack(msg));

		// Opens the result right after the post starts, without waiting for its reply.
		Intent mIn = new Intent(this, UricDisplayActivity.class);
		mIn.putExtra("uric", uric);
		mIn.putExtra("readtext", diagnosis);
		mIn.putExtra("measurementTime", measurementTime);
		startActivity(mIn);
		edtUa.setText("");
	}

	/** Asks the server for the member's uric acid readings, to bring their ids, advice and comments home. */
	private void requestData() {
		CharDataModel model = new CharDataModel(this);
		model.setUserSeq(HomeActivity.getUserSeq(this));
		model.setDataType(GlobalConstant.URIC_ACID);
		model.setCharType("0");
		model.setBeginDateTime("");
		model.setEndDateTime("");
		BaseParam param = new BaseParam();
		param.putService("GET_CHART_DATA");
		param.putInfo(new Gson().toJson(model, CharDataModel.class));
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new SyncCallBack());
	}

	private class CallBackGet extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			mProgressDialogHelper.dismissDialog();
			BloodPressReadListParser parser = new BloodPressReadListParser();
			List<BloodPressReadListParser.Monitorinfo> rules = parser.parser(arg0);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				// match may return null, and sendUric treats that as a reading with no rule.
				sendUric(match(rules));
			} else {
				Utils.Toast(UaActivity.this, parser.error);
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			mProgressDialogHelper.dismissDialog();
			// On a failed rule request nothing is saved or uploaded.
			Utils.Toast(UaActivity.this, "上传数据，请连接网络!");
		}
	}

	private class CallBack extends AjaxCallBack<String> {
		private final LocalUric msg;

		CallBack(LocalUric msg) {
			this.msg = msg;
		}

		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			BaseParser parser = new BaseParser() {};
			parser.parser(arg0);
			// Only a success status marks the row sent and fetches the server list again to bring
			// its data id home. An error status leaves the row unsent, and with no onFailure
			// override a network failure does the same silently.
			if (parser.status == BaseParser.SUCCESS_CODE) {
				Utils.Toast(UaActivity.this, "提交成功");
				msg.setSendStatus(LocalUric.STATE_SEND_SUGAR);
				LocalUricTable.getInstance().updateStateAndPropose(msg);
				requestData();
			} else {
				Utils.Toast(UaActivity.this, parser.error);
			}
		}
	}

	private class SyncCallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			ChartDataParser parser = new ChartDataParser();
			List<ChartDataParser.CharDataLST> points = parser.parser(arg0);
			// An error status drops the whole sync, leaving every local row as it was.
			if (parser.status != BaseParser.SUCCESS_CODE) {
				return;
			}
			for (ChartDataParser.CharDataLST point : points) {
				LocalUric msg = new LocalUric();
				msg.setId(point.dataKV.measurementTime);
				msg.setSendStatus(LocalUric.STATE_SEND_SUGAR);
				msg.setPropose(point.dataKV.propose);
				msg.setReviewString(point.dataKV.reviewString);
				msg.setDataId(point.dataKV.id);
				// Rows already kept, matched by measurement time, go through updateStateAndPropose
				// with the status, advice, comments and data id set above. New ones also get the
				// current member's numbers and the server's value and diagnosis.
				if (LocalUricTable.getInstance().isExists(point.dataKV.measurementTime)) {
					LocalUricTable.getInstance().updateStateAndPropose(msg);
				} else {
					msg.setServiceNo(HomeActivity.getServiceNo(UaActivity.this));
					msg.setUserSeq(HomeActivity.getUserSeq(UaActivity.this));
					msg.setSendWay("1");
					msg.setUric(point.dataKV.uric);
					msg.setDiagnosis(point.dataKV.diagnosis);
					LocalUricTable.getInstance().save(msg, HEApplication.getInstance().getLoginUserInfoPid());
				}
			}
		}
	}

	/**
	 * Gson writes this as an object with only dataType, the whole info of GET_ALGORITHM.
	 */
	private static class Algorithm {
		public String dataType;
	}

	/** The request of SEND_URIC_CH, as CholActivity sends its cholesterol to SEND_CHOLESTERO_CH. */
	private static class UricModel extends BaseRequest {
		public String uric;
		public String sendWay;
		public String ifException;
		public String diagnosis;
		public String measurementTime;

		UricModel(BaseActivity activity) {
			super(activity);
		}
	}
}
