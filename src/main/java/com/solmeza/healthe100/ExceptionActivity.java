/*
 * Shows an error screen for a crash passed in through the intent and, on request, uploads it as a
 * JSON report. onCreate reads serviceNo, userSeq and the exception text into fields. When the
 * report button is clicked, the handler takes serviceName from that text, builds an ExceptionMod,
 * wraps it in a BaseParam under the UPLOAD_EXCEPTION service and posts it asynchronously.
 * ExceptionCallBack closes the shared progress dialog and finishes the activity only when the
 * server reports success.
 */
package com.solmeza.healthe100;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.mod.ExceptionMod;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.LogUtils;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.Utils;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

public class ExceptionActivity extends BaseActivity implements View.OnClickListener {
	private String userSeq;
	private String serviceNo;//错误代码服务器的编号
	private String serviceName;//出现异常的方法名或文件名
	private String exception;//异常信息
	/**
	 * Created in onCreate and shared with ExceptionCallBack, which dismisses it on both success
	 * and failure.
	 */
	ProgressDialogHelper helper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取消标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.root_exception);
		helper=new ProgressDialogHelper(this);
		//获取intent传过来的参数
		Intent it = getIntent();
		this.serviceNo = it.getStringExtra("serviceNo");
		this.userSeq = it.getStringExtra("userSeq");
		this.exception = it.getStringExtra("exception");
		initActionBar();
		initView();
	}
	
	private void initView() {
		// 上传错误报表
		findViewById(R.id.bt_exception_report).setOnClickListener(this);
	}
	
	private void initActionBar() {
		getActivityHelper().setActionBarTitle("出错了");
		getActivityHelper().setupActionLeftButton("返回", this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.bt_exception_report:
			helper.showLoading("正在上传错误日志，请稍后...");
			// Splitting on "at " breaks a stack trace into pieces, and the first piece that starts
			// with this app's package becomes serviceName. For example, "...\n\tat
			// com.solmeza.healthe100.A.b(A.java:10)\n\tat android..." yields
			// "com.solmeza.healthe100.A.b(A.java:10)" after trim. If no piece matches, serviceName
			// keeps its previous value, which is null on the first click.
			String[] temp = exception.split("at ");
			for (String string : temp) {
				if (string.indexOf("com.solmeza.healthe100")==0) {
					this.serviceName=string.toString().trim();
					LogUtils.e(serviceName);
					break;
				}
			}
			//创建数据对象
			ExceptionMod model=new ExceptionMod();
			model.setServiceNo(serviceNo);
			model.setUserSeq(userSeq);
			model.setServiceName(serviceName);
			model.setException(exception);
			model.setSendTime(DateTimeFormatter.formatAsSqlDateTime(System.currentTimeMillis()));
			// A null serviceName is encoded as an empty string, so the parameter field is always
			// set.
			model.setParameter(Base64.encodeToString((serviceName == null ? "" : serviceName).getBytes(), Base64.DEFAULT));
			//创建解析封装对象
			Gson json=new Gson();
			String temps=json.toJson(model, ExceptionMod.class);
			LogUtils.e(temps);
			//异步上传到服务器
			BaseParam param=new BaseParam();
			param.putService("UPLOAD_EXCEPTION");
			param.putInfo(temps);
			//发送到服务器
			AToolHttp tool=new AToolHttp();
			tool.post("http://203.0.113.10:29203/api/mCloud?", param, new ExceptionCallBack());
			break;
		default:
			break;
		}
	}
	private class ExceptionCallBack extends AjaxCallBack<String>{
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			LogUtils.e(t);
			helper.dismissDialog();
			BaseParser parser=new BaseParser(){};
			parser.parser(t);
			// On any other status the screen stays open, so the user can press report again.
			if (parser.status==BaseParser.SUCCESS_CODE) {
				Utils.Toast(getApplicationContext(), "上传成功");
				finish();
			}else {
				Utils.Toast(getApplicationContext(), "上传失败");
			}
		}
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			helper.dismissDialog();
			Utils.Toast(getApplicationContext(), "上传失败，请检查网络设置");
		}
	}
}
