/*
 * Takes the typed question, rejects blank text and posts it as an ONLINE_ADVISORY request whose
 * info is the Gson form of CreateModel. The reply, handled in CallBack, either closes the screen
 * with RESULT_OK or sends the user to BuyServiceActivity. The service number and user sequence are
 * read once in onCreate and reused for every submit. The loading dialog shown before the post is
 * dismissed on both the success and the failure path.
 */
package com.solmeza.healthe100;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * 提问留言 / 在线咨询: creates a consultation (ONLINE_ADVISORY with an empty id) and answers RESULT_OK,
 * so the list that started it reloads. The extra "isLeavewords" (gene module) names it 提问留言.
 */
public class OnlineConsultationCreateActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_online_consultation_create;
	private ProgressDialogHelper helper;
	private String serviceNo;
	private int userSeq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView below, because Android rejects window features once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		helper = new ProgressDialogHelper(this);
		serviceNo = HomeActivity.getServiceNo(getApplicationContext());
		userSeq = HomeActivity.getUserSeq(getApplicationContext());
		setContentView(R.layout.root_onlineconsultationcreate);
		et_online_consultation_create = (EditText) findViewById(R.id.et_online_consultation_create);
		findViewById(R.id.bt_online_consultation_create).setOnClickListener(this);
		getActivityHelper().setActionBarTitle(getIntent().getBooleanExtra("isLeavewords", false) ? "提问留言" : "在线咨询");
		getActivityHelper().setupActionLeftButton("返回", this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.bt_online_consultation_create:
			// Trimmed first, so text made only of spaces becomes empty and is caught by the check
			// below.
			String context = et_online_consultation_create.getText().toString().trim();
			if (!StringHelper.isText(context)) {
				Utils.Toast(getApplicationContext(), "咨询内容不能为空");
				return;
			}
			helper.showLoading("正在创建咨询，请稍后...");
			CreateModel o = new CreateModel();
			o.serviceNo = serviceNo;
			o.userSeq = userSeq;
			o.context = context;
			o.id = "";
			BaseParam p = new BaseParam();
			p.putService("ONLINE_ADVISORY");
			p.putInfo(new Gson().toJson(o, CreateModel.class));
			new AToolHttp().post("http://203.0.113.10:29203/api/mCloud?", p, new CallBack());
			break;
		default:
			break;
		}
	}

	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			helper.dismissDialog();
			BaseParser parser = new BaseParser() {};
			parser.parser(t);
			// Any status other than SUCCESS_CODE is read as the consultation limit having been
			// reached, whatever the server's error. It opens BuyServiceActivity and leaves this
			// screen open with no result set.
			if (parser.status == BaseParser.SUCCESS_CODE) {
				Utils.Toast(getApplicationContext(), "提交成功");
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				Utils.Toast(getApplicationContext(), "已达到咨询的最大次数，请联系客服");
				startActivity(new Intent(OnlineConsultationCreateActivity.this, BuyServiceActivity.class));
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			helper.dismissDialog();
			Utils.Toast(getApplicationContext(), "咨询内容上传失败，请检查网络设置");
		}
	}

	/**
	 * Gson writes these field names as the JSON keys, so renaming a field changes the request the
	 * server receives.
	 */
	private class CreateModel {
		public String serviceNo;
		public int userSeq;
		public String context;
		public String id;
	}
}
