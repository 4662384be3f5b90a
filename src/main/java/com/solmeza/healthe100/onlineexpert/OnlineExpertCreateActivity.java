/*
 * Lets the user type a consultation question and submit it, then opens the detail screen for the
 * new consultation. onCreate reads serviceNo and userSeq from HomeActivity before any click can
 * happen. onClick builds a JSON request and posts it, and the inner CallBack parses the reply and
 * picks the next screen. The ProgressDialogHelper is shared between the click handler and the
 * callback, so the loading dialog opened on submit is closed on both success and failure.
 */
package com.solmeza.healthe100.onlineexpert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.BaseActivity;
import com.solmeza.healthe100.BuyServiceActivity;
import com.solmeza.healthe100.HomeActivity;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.utils.LogUtils;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

public class OnlineExpertCreateActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_online_expert_create;
	private TextView tv_online_expert_create;
	private ProgressDialogHelper helper;
	private int userSeq;
	private String serviceNo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper = new ProgressDialogHelper(this);
		serviceNo=HomeActivity.getServiceNo(getApplicationContext());
		userSeq = HomeActivity.getUserSeq(getApplicationContext());
		setContentView(R.layout.root_online_expert_create);
		setupRootLayout();
	}
	
	private void setupRootLayout(){
		setupActionBar();
		setupView();
	}
	
	private void setupView(){
		et_online_expert_create = (EditText)findViewById(R.id.et_online_expert_create);
		tv_online_expert_create = (TextView)findViewById(R.id.tv_online_expert_create);
		tv_online_expert_create.setOnClickListener(this);
	}
	
	private void setupActionBar(){
		getActivityHelper().setActionBarTitle("在线咨询");
		getActivityHelper().setupActionLeftButton("返回", this);
	}
	
	/**
	 * Handles two views: the action bar back button, registered in setupActionBar, and the submit
	 * label, registered in setupView.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.tv_online_expert_create:
			String context = et_online_expert_create.getText().toString().trim();
			// Blank input returns here before showLoading is called, so no dialog is left open
			// with no request to close it.
			if(!StringHelper.isText(context)){
				Utils.Toast(getApplicationContext(), "咨询内容不能为空");
				return;
			}
			helper.showLoading("正在创建咨询，请稍后...");
			OnlineExpertCreateModel o = new OnlineExpertCreateModel();
			o.setServiceNo(serviceNo);
			o.setUserSeq(userSeq);
			o.setContext(context);
			o.setId("");
			Gson gson = new Gson();
			// The model is serialized to JSON and sent as the info of a BaseParam whose service is
			// ONLINE_ADVISORY.
			String data = gson.toJson(o, OnlineExpertCreateModel.class);
			BaseParam p = new BaseParam();
			p.putService("ONLINE_ADVISORY");
			p.putInfo(data);
			AToolHttp atoolHttp = new AToolHttp();
			atoolHttp.post("http://203.0.113.10:29203/api/mCloud?", p, new CallBack());
			break;
		}
	}
	
	/**
	 * Runs when the post returns, and every path through it dismisses the dialog opened in
	 * onClick.
	 */
	private class CallBack extends AjaxCallBack<String>{
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			LogUtils.e(t);
			helper.dismissDialog();
			OnlineExpertCreateParser parser =new OnlineExpertCreateParser(){};
			String id = (String)parser.parser(t);
			// The new advisory id and count from the parser go to OnlineExpertDetailActivity as a
			// record extra. finish() then removes this form from the back stack.
			if(parser.status==BaseParser.SUCCESS_CODE){
				Intent intent = new Intent(OnlineExpertCreateActivity.this, OnlineExpertDetailActivity.class);
				OnlineExpertHistoryRecord record = new OnlineExpertHistoryRecord();
				record.id=id;
				record.count = parser.count;
				intent.putExtra("record", record);
				startActivity(intent);
				finish();
			}else{
				Utils.Toast(getApplicationContext(), "已达到咨询的最大次数，请联系客服");
				Intent mIntent = new Intent(OnlineExpertCreateActivity.this, BuyServiceActivity.class);
				OnlineExpertCreateActivity.this.startActivity(mIntent);
			}
		}
		@Override
		public void onFailure(Throwable t, int strMsg, String errorMsg) {
			super.onFailure(t, strMsg, errorMsg);
			helper.dismissDialog();
			Utils.Toast(getApplicationContext(), "咨询内容上传失败，请检查网络设置");
		}
	}

}
