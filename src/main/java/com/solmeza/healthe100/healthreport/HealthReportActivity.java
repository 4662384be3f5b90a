/*
 * Fetches the current user's health report list from a server, caches the raw response in a
 * per-user file and shows the list from that file. onCreate builds the cache path, then
 * syncNet2Local posts a JSON request while a loading dialog is shown. The callback stores the
 * response only when its status is success, and in every outcome calls loadData, which parses the
 * cache file into the ListView. A previously cached list is therefore still shown when the request
 * or its status fails.
 */
package com.solmeza.healthe100.healthreport;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.BaseActivity;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.HomeActivity;
import com.solmeza.healthe100.adapter.HealthReportAdapter;
import com.solmeza.healthe100.mod.HealthReport;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.HealthReportParser;
import com.solmeza.healthe100.utils.LogUtils;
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

public class HealthReportActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView lv_health_report;
	private String path;
	private ProgressDialogHelper helper;

	/**
	 * Request body that Gson serializes into the info part of the call. Field names become JSON
	 * keys, so renaming a field changes what the server receives.
	 */
	private class HealthReportModel {
		private String serviceNo;
		private int userSeq;
		private String type;
		private String userId;
		private String time;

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

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏

		// Builds a cache path per service number and user sequence. For example, serviceNo "A1"
		// and userSeq 3 give "<cacheDir>/healthreport_A1_3", so each user reads only their own
		// file.
		path = getCacheDir() + "/healthreport_"
				+ HomeActivity.getServiceNo(getApplicationContext()) + "_"
				+ HomeActivity.getUserSeq(getApplicationContext());
		helper = new ProgressDialogHelper(this);
		setContentView(R.layout.root_health_report);

		setupRootLayout();
		syncNet2Local();
	}

	private void setupRootLayout() {
		setupActionBar();
		setupView();
	}

	private void setupView() {
		lv_health_report = (ListView) findViewById(R.id.lv_health_report);
	}

	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("健康报告");
		getActivityHelper().setupActionLeftButton("返回", this);
	}

	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			LogUtils.e(t);
			helper.dismissDialog();
			// This anonymous BaseParser is used only to read the response status. The list itself
			// is parsed later in loadData by HealthReportParser.
			BaseParser parser = new BaseParser() {
			};
			parser.parser(t);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				// Only a success status overwrites the cache, so a failed reply leaves the older
				// file in place.
				saveToLocal(path, t);
			} else {
				Utils.Toast(getApplicationContext(), "获取健康报告失败");
			}
			// loadData runs even when the status failed, showing whatever is already cached.
			loadData();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			helper.dismissDialog();
			// Picks the message by connectivity: with a network the server is blamed, and without
			// one the user is asked to check their network.
			if (NetworkHelper.isNetworkAvailable(getApplicationContext())) {
				Utils.Toast(getApplicationContext(), "请求服务器失败");
			} else {
				Utils.Toast(getApplicationContext(), "网络不给力，请检查网络设置");
			}
			loadData();
		}
	}

	private void syncNet2Local() {
		helper.showLoading("正在加载数据，请稍后...");

		HealthReportModel mod = new HealthReportModel();
		mod.setServiceNo(HomeActivity.getServiceNo(getApplicationContext()));
		mod.setUserSeq(HomeActivity.getUserSeq(getApplicationContext()));
		// The type and the fixed time value are sent exactly as written, alongside the logged-in
		// user's id.
		mod.setType("2");
		mod.setUserId(HEApplication.getInstance().getLoginRegistUserInfo().id);
		mod.setTime("1970-01-01");
		Gson gson = new Gson();
		String netStr = gson.toJson(mod, HealthReportModel.class);

		BaseParam bp = new BaseParam();
		StringBuilder serviceBuilder = new StringBuilder();
		// The service name selects the server-side operation, and the serialized model goes in the
		// info part.
		serviceBuilder.append("GENE_DOWNLOAD_HEALTHGUIDE");
		bp.putService(serviceBuilder.toString());
		bp.putInfo(netStr);

		new AToolHttp().post(
				"http://203.0.113.10:29203/api/mCloud?", bp,
				new CallBack());
	}

	private List<HealthReport> dataList;

	private void loadData() {
		String str = loadFromLocal(path);
		// Only text that passes StringHelper.isText is parsed. When loadFromLocal returns null
		// because the file is missing or unreadable, the list is left as it was and no message is
		// shown.
		if (StringHelper.isText(str)) {
			BaseParser parser = new HealthReportParser();
			dataList = (List<HealthReport>) parser.parser(str);
			HealthReportAdapter adapter = new HealthReportAdapter(dataList,
					this);
			lv_health_report.setAdapter(adapter);
			// An empty parsed list still gets an adapter, and a toast then tells the user there
			// are no reports yet.
			if (dataList.size() == 0) {
				Utils.Toast(getApplicationContext(), "对不起，您还没有健康报告");
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		}
	}

	/**
	 * Overwrites the file at path with the whole response. Write errors are ignored, and the
	 * caller goes on to loadData either way.
	 */
	private void saveToLocal(String path, String result) {
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(path));
			writer.write(result.toCharArray());
			writer.flush();
		} catch (Exception e) {
		} finally {
			if (writer != null)
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * Reads the file line by line and joins the lines without separators, so line breaks in the
	 * cached response are dropped. Any exception, including a missing file, makes the method
	 * return null.
	 */
	private String loadFromLocal(String path) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(path));
			String tmp = null;
			StringBuilder sb = new StringBuilder();
			while ((tmp = reader.readLine()) != null) {
				sb.append(tmp);
			}
			return sb.toString();
		} catch (Exception e) {

		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// This line is reached only when reading threw an exception.
		return null;
	}
}
