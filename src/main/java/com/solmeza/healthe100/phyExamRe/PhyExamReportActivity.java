/*
 * Shows the user's physical examination report list, fetched from the server and cached in a
 * per-user file. onCreate builds the cache path from the service number and user sequence, then
 * posts a history request. The callback writes the raw reply to that file only when its status is
 * success. On every outcome, including a network failure, loadData reads the file back and binds
 * the parsed list to the ListView. A failed request therefore still shows the last cached reports,
 * and nothing is shown if no cache exists yet.
 */
package com.solmeza.healthe100.phyExamRe;

import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.BaseActivity;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.HomeActivity;
import com.solmeza.healthe100.adapter.PhyExamReportAdapter;
import com.solmeza.healthe100.mod.PhyExamRepMod;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.PhyExamReportParser;
import com.solmeza.healthe100.utils.GlobalConstant;
import com.solmeza.healthe100.utils.NetworkHelper;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/***
 * 体检报告
 * 
 */
public class PhyExamReportActivity extends BaseActivity implements
		View.OnClickListener {

	private List<PhyExamRepMod> dataList;
	private ListView phyExamRepLvLV;

	// 创建ProgressDialogHelper 对象
	private ProgressDialogHelper helper;

	private static final String TAG = "PhyExamReportActivity";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// path must be set before syncNet2Local, because the callback both writes and reads this
		// file; each service number and user sequence pair gets its own cache.
		path = getCacheDir() + "/phyreport_" + HomeActivity.getServiceNo(getApplicationContext())
				+ "_" + HomeActivity.getUserSeq(getApplicationContext());
		helper = new ProgressDialogHelper(this);
		setContentView(R.layout.root_health_report);
		setupRootLayout(); // 初始化界面
		// Must come after setupRootLayout, because loadData in the callback uses the list view
		// found there.
		syncNet2Local();
	}

	private String path;

	/**
	 * 初始化界面
	 */
	private void setupRootLayout() {
		setupActionBar();
		setupView();
	}

	/***
	 * 初始化每个控件
	 */
	private void setupView() {
		phyExamRepLvLV = (ListView) findViewById(R.id.lv_health_report);
	}

	/**
	 * 初始化ActionBar
	 */
	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("体检报告");
		getActivityHelper().setupActionLeftButton("返回", this);

	}

	private void syncNet2Local() {
		
		// Both callback methods dismiss this dialog before loading the cache.
		helper.showLoading("正在加载数据，请稍后...");
		
		HealthReportModel mod=new HealthReportModel();
		mod.setServiceNo(HomeActivity.getServiceNo(getApplicationContext()));
		mod.setUserSeq(HomeActivity.getUserSeq(getApplicationContext()));
		mod.setUserId(HEApplication.getInstance().getLoginRegistUserInfo().id);
		mod.setBeginTime("");
		// Asks for at most 50 records with an empty begin time; endTime stays null, so Gson leaves
		// it out of the JSON.
		mod.setMaxNumber("50");
		
		Gson gson=new Gson();
		String json = gson.toJson(mod,HealthReportModel.class);
		
		
		BaseParam param = new BaseParam();
		Log.e(TAG, "体检报告 个人历史记录:"+json);
		String b64info = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
		Log.e(TAG, "体检报告 个人历史记录编码后:"+b64info);
		param.putService(GlobalConstant.GET_HEALTHREPORT_HISTORY);
		
		param.putInfo(json);
		
		AToolHttp req = new AToolHttp();
		req.post("http://203.0.113.10:29203/api/mCloud?", param, new CallBack());
	}

	private void loadData() {
		// loadFromLocal returns null when the file is missing or unreadable, in which case nothing
		// is bound to the list.
		String json = loadFromLocal(path);
		if(StringHelper.isText(json)){
			PhyExamReportParser parser = new PhyExamReportParser();
			dataList = (List<PhyExamRepMod>) parser.parser(json);
			PhyExamReportAdapter adapter = new PhyExamReportAdapter(dataList, this);
			phyExamRepLvLV.setAdapter(adapter);
			// The empty-list notice appears only when a cached reply parsed into zero reports.
			if(dataList.size() == 0){
				Utils.Toast(getApplicationContext(), "对不起，您还没有体检报告");
			}
		}
	}
	
	private class CallBack extends AjaxCallBack<String> {

		public CallBack() {
		}

		/**
		 * 成功
		 */
		@Override
		public void onSuccess(String arg0) {
			super.onSuccess(arg0);
			// 拿到了json 但是到底是成功还是失败的状态还未知
			Log.e(TAG, "arg0:" + Uri.decode(arg0));
			helper.dismissDialog();
			// 先确定状态
			BaseParser parser = new BaseParser() {
			};
			parser.parser(arg0);

			if(parser.status==BaseParser.SUCCESS_CODE){
				// Only successful replies overwrite the cache, so an error reply never replaces
				// earlier good data.
				saveToLocal(path, arg0);
			}else{
				Utils.Toast(getApplicationContext(), "获取体检报告失败");
			}
			// Runs after both success and error statuses, showing whatever the cache holds now.
			loadData();
		}

		/**
		 * 网络访问失败
		 */
		@Override
		public void onFailure(Throwable t, int strMsg, String errorMsg) {
			super.onFailure(t, strMsg, errorMsg);

			helper.dismissDialog();
			if (NetworkHelper.isNetworkAvailable(getApplicationContext())) {
				Utils.Toast(getApplicationContext(), "请求服务器失败");
			} else {
				Utils.Toast(getApplicationContext(), "****网络不给力，请检查网络设置");
			}
			// Falls back to the cached reports from an earlier successful request.
			loadData();
		}
	}

	/**
	 * 内部类
	 * 
	 */
	private class HealthReportModel {

		private String serviceNo;

		private int userSeq;

		private String userId;

		private String beginTime;

		private String endTime;

		private String maxNumber;

		public String getServiceNo() {
			return serviceNo;
		}

		public void setServiceNo(String serviceNo) {
			this.serviceNo = serviceNo;
		}

		public int getUserSeq() {
			return userSeq;
		}

		public void setUserSeq(int userSeq) {
			this.userSeq = userSeq;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getBeginTime() {
			return beginTime;
		}

		public void setBeginTime(String beginTime) {
			this.beginTime = beginTime;
		}

		public String getEndTime() {
			return endTime;
		}

		public void setEndTime(String endTime) {
			this.endTime = endTime;
		}

		public String getMaxNumber() {
			return maxNumber;
		}

		public void setMaxNumber(String maxNumber) {
			this.maxNumber = maxNumber;
		}

		@Override
		public String toString() {
			return "HealthReportModel [serviceNo=" + serviceNo + ", userSeq="
					+ userSeq + ", userId=" + userId + ", beginTime="
					+ beginTime + ", endTime=" + endTime + ", maxNumber="
					+ maxNumber + "]";
		}

	}


	@Override
	public void onClick(View v) {
		// Only the left action bar button is handled; setupActionBar registers this activity as
		// its listener.
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;

		}
	}
	
	private void saveToLocal(String path,String str){
		BufferedWriter bw = null;
		try{
			// FileWriter truncates any existing cache, so a write failure partway can leave an
			// empty or partial file; errors are silently ignored.
			bw = new BufferedWriter(new FileWriter(path));
			bw.write(str.toCharArray());
			bw.flush();
		}catch (Exception e) {
		}finally{
			if(bw != null){
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private String loadFromLocal(String path){
		BufferedReader br = null;
		String result = null;
		try{
			br = new BufferedReader(new FileReader(path));
			StringBuilder sb = new StringBuilder();
			String temp;
			// readLine drops the line breaks, so the text is rejoined without them; raw newlines
			// in JSON can only fall between tokens, so the parse result is unchanged.
			while((temp = br.readLine()) != null){
				sb.append(temp);
			}
			result = sb.toString();
		}catch (Exception e) {
		}finally{
			if(br != null){
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

}
