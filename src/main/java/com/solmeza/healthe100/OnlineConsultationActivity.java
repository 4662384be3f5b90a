package com.solmeza.healthe100;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.OnlineConsultationHistoryParser;
import com.solmeza.healthe100.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * The consultation list: 在线问诊 when the extra "onlinequery" is true (ONLINE_ADVISORY_HISTORY, a
 * thread opens OnlineConsultationDetailActivity, a new one OnlineConsultationCreateActivity), 连线专家
 * when it is false (a call-back request: phone number and question, sent as ONLINE_DOCTOR).
 */
public class OnlineConsultationActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

	private boolean onlinequery;
	private String serviceNo;
	private int userSeq;
	private EditText edtUsersNumber, edtQuestion;
	private Button btn_send;
	private ListView lv_online_consultation;
	private TextView tv_online_consultation_empty;
	private List<OnlineConsultationHistoryParser.OnlineConsultation> list = new ArrayList<OnlineConsultationHistoryParser.OnlineConsultation>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		onlinequery = getIntent().getBooleanExtra("onlinequery", true);
		serviceNo = HomeActivity.getServiceNo(this);
		userSeq = HomeActivity.getUserSeq(this);
		if (onlinequery) {
			setContentView(R.layout.root_onlineconsultation3);
			lv_online_consultation = (ListView) findViewById(R.id.lv_online_consultation);
			lv_online_consultation.setOnItemClickListener(this);
			tv_online_consultation_empty = (TextView) findViewById(R.id.tv_online_consultation_empty);
			findViewById(R.id.bt_online_consultation).setOnClickListener(this);
			loadFromNet();
		} else {
			setContentView(R.layout.root_onlineconsultation);
			edtUsersNumber = (EditText) findViewById(R.id.edtUsersNumber);
			edtQuestion = (EditText) findViewById(R.id.edtUserQuestion);
			btn_send = (Button) findViewById(R.id.btn_Send);
			btn_send.setOnClickListener(this);
			if (HEApplication.getInstance().getLoginRegistUserInfo() != null) {
				String phone = HEApplication.getInstance().getLoginRegistUserInfo().getMobiePhone();
				edtUsersNumber.setText(phone == null ? "" : phone);
			}
		}
		getActivityHelper().setActionBarTitle(onlinequery ? "在线问诊" : "连线专家");
		getActivityHelper().setupActionLeftButton("返回", this);
	}

	private void loadFromNet() {
		HistoryModel model = new HistoryModel();
		model.serviceNo = serviceNo;
		model.userSeq = userSeq;
		model.beginDateTime = "1990-10-10 10:00:00";
		BaseParam param = new BaseParam();
		param.putService("ONLINE_ADVISORY_HISTORY");
		param.putInfo(new Gson().toJson(model, HistoryModel.class));
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new AjaxCallBack<String>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				OnlineConsultationHistoryParser parser = new OnlineConsultationHistoryParser();
				list = (List<OnlineConsultationHistoryParser.OnlineConsultation>) parser.parser(t);
				if (parser.status != BaseParser.SUCCESS_CODE) {
					Utils.Toast(OnlineConsultationActivity.this, "加载失败");
				}
				List<String> rows = new ArrayList<String>();
				for (OnlineConsultationHistoryParser.OnlineConsultation item : list) {
					String state = "1".equals(item.status) ? "已结束" : ("1".equals(item.isReply) ? "已答复" : "未答复");
					rows.add(item.createdate + "  " + state + "\n" + item.context);
				}
				lv_online_consultation.setAdapter(new ArrayAdapter<String>(OnlineConsultationActivity.this,
						android.R.layout.simple_list_item_1, rows));
				tv_online_consultation_empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Utils.Toast(OnlineConsultationActivity.this, "网络异常，请检查网络");
			}
		});
	}

	/** 连线专家: asks an expert to call back. */
	private void send() {
		String phone = edtUsersNumber.getText().toString().trim();
		String question = edtQuestion.getText().toString().trim();
		if (phone.equals("")) {
			Utils.Toast(this, "电话号码不能为空!");
			return;
		}
		if (question.equals("")) {
			Utils.Toast(this, "问题不能为空!");
			return;
		}
		btn_send.setEnabled(false);
		ConnectDoctorModel model = new ConnectDoctorModel();
		model.serviceNo = serviceNo;
		model.userSeq = userSeq;
		model.mobiePhone = phone;
		model.questionDesc = question;
		BaseParam param = new BaseParam();
		param.putService("ONLINE_DOCTOR");
		param.putInfo(new Gson().toJson(model, ConnectDoctorModel.class));
		new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", param, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				btn_send.setEnabled(true);
				BaseParser baseParser = new BaseParser() {};
				baseParser.parser(t);
				if (baseParser.status == BaseParser.SUCCESS_CODE) {
					Utils.Toast(OnlineConsultationActivity.this, "发送成功");
					finish();
				} else {
					Utils.Toast(OnlineConsultationActivity.this, "提交失败");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				btn_send.setEnabled(true);
				Utils.Toast(OnlineConsultationActivity.this, "提交失败");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.btn_Send:
			send();
			break;
		case R.id.bt_online_consultation:
			Intent intent = new Intent(getApplicationContext(), OnlineConsultationCreateActivity.class);
			startActivityForResult(intent, 100);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getApplicationContext(), OnlineConsultationDetailActivity.class);
		intent.putExtra("isOnlineQuery", true);
		intent.putExtra("id", list.get(position).id);
		intent.putExtra("userSeq", userSeq);
		intent.putExtra("status", list.get(position).status);
		startActivityForResult(intent, 101);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == 100 || requestCode == 101) && resultCode == Activity.RESULT_OK) {
			loadFromNet();
		}
	}

	private class HistoryModel {
		public String serviceNo;
		public int userSeq;
		public String beginDateTime;
	}

	private class ConnectDoctorModel {
		public int userSeq;
		public String serviceNo;
		public String mobiePhone;
		public String questionDesc;
	}
}
