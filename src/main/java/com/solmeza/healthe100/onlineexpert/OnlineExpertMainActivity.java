/*
 * Shows the user's history of online consultations and lets them start a new one. onResume calls
 * SyncNet2Local, which posts a history request; GetHistoryCallBack writes a successful response to
 * a per-service, per-user cache file and then calls loadData. loadData parses that file into the
 * list and, while the screen is visible, sends a delayed handler message that runs SyncNet2Local
 * again, so the list is polled every two seconds. The create button checks the card-binding flag,
 * then queries the user's services (loadData2) so MyServiceCallBack can find the online product
 * and show a confirmation dialog whose buttons come back through onClick.
 */
package com.solmeza.healthe100.onlineexpert;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.BaseActivity;
import com.solmeza.healthe100.BuyServiceActivity;
import com.solmeza.healthe100.HEApplication;
import com.solmeza.healthe100.HomeActivity;
import com.solmeza.healthe100.mod.MyServiceMod;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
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
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

public class OnlineExpertMainActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Read once in onCreate and used in both the cache file name and the request bodies.
	 */
	private String serviceNo;
	private int userSeq;
	/**
	 * Cache file for the raw history response; for example, serviceNo "S1" and userSeq 7 give the
	 * cache directory plus "/oe_S1_7".
	 */
	private String path;
	private ListView lv_online_expert;
	private Button bt_online_expert_create;
	/**
	 * Replaced with a new list by loadData, and that list is also handed to the adapter, so
	 * onItemClick positions match what the ListView shows.
	 */
	private List<OnlineExpertHistoryRecord> historyList = new ArrayList<OnlineExpertHistoryRecord>();
	private OnlineExpertHistoryAdapter adapter;
	/**
	 * Set by MyServiceCallBack; its buttons report to onClick, which dismisses it.
	 */
	private AlertDialog dialog;
	private ProgressDialogHelper helper;
	/**
	 * Limits the loading dialog and the offline toast to the first history request of this
	 * activity instance; it is never set back to true.
	 */
	private boolean isFirst = true;

	/**
	 * Cleared in onPause, onStop and onDestroy, so loadData stops scheduling the next poll.
	 */
	private boolean isShow = true;

	/**
	 * The online-service product found by the last service query, or null if none was found.
	 */
	private MyServiceMod.Product value;

	/**
	 * The message content is ignored; any message starts another sync. loadData sends message 100
	 * after a delay.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SyncNet2Local();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		serviceNo = HomeActivity.getServiceNo(this);
		userSeq = HomeActivity.getUserSeq(this);
		helper = new ProgressDialogHelper(this);
		// Must be set before the first sync, because both callbacks write or read this path.
		path = getCacheDir() + "/oe_" + serviceNo + "_" + userSeq;
		setContentView(R.layout.root_online_expert_main);
		setupRootLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isShow = true;
		// Starts a poll chain on every resume. After a pause, a message that is already pending
		// still syncs once, but its loadData no longer reschedules.
		SyncNet2Local();
	}

	/**
	 * The begin time is fixed, so each poll asks for the whole history rather than only new
	 * records.
	 */
	private void SyncNet2Local() {
		if (isFirst) {
			helper.showLoading("正在加载数据，请稍后...");
		}
		String beginDateTime = "1990-10-10 10:00:00";
		OnlineExpertHistoryModel model = new OnlineExpertHistoryModel();
		model.setServiceNo(serviceNo);
		model.setUserSeq(userSeq);
		model.setBeginDateTime(beginDateTime);
		Gson gson = new Gson();
		String value = gson.toJson(model, OnlineExpertHistoryModel.class);
		BaseParam param = new BaseParam();
		param.putService("ONLINE_ADVISORY_HISTORY");
		param.putInfo(value);
		AToolHttp tools = new AToolHttp();
		tools.post("http://203.0.113.10:29203/api/mCloud?", param, new GetHistoryCallBack());
	}

	/**
	 * Reads the cache file, not the response, so after a failed request the last cached history is
	 * still shown. If no file exists, the text check fails and the current list is kept.
	 */
	private void loadData() {
		OnlineExpertHistoryParser parser = new OnlineExpertHistoryParser();
		String json = loadFromLocal(path);
		if (StringHelper.isText(json)) {
			historyList = (List<OnlineExpertHistoryRecord>) parser.parser(json);
			adapter.setData(historyList);
			adapter.notifyDataSetChanged();
		}
		// Poll the server again after two seconds while the screen is visible
		if (isShow) {
			Message msg = handler.obtainMessage(100);
			handler.sendMessageDelayed(msg, 2000);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isShow = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isShow = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isShow = false;
	}

	/**
	 * Replaces the whole file with the content each time.
	 */
	private void saveToLocal(String path, String content) {
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(path));
			writer.write(content.toCharArray());
			writer.flush();
		} catch (Exception e) {
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Joins the lines without separators; returns null when the file cannot be opened or read.
	 */
	private String loadFromLocal(String path) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(path));
			StringBuilder sb = new StringBuilder();
			String result = null;
			while ((result = reader.readLine()) != null) {
				sb.append(result);
			}
			return sb.toString();
		} catch (Exception e) {
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private void setupRootLayout() {
		setupActionBar();
		setupView();
	}

	private void setupView() {
		lv_online_expert = (ListView) findViewById(R.id.lv_online_expert_main);
		lv_online_expert.setOnItemClickListener(this);
		adapter = new OnlineExpertHistoryAdapter();
		adapter.setData(historyList);
		lv_online_expert.setAdapter(adapter);
		bt_online_expert_create = (Button) findViewById(R.id.bt_online_expert_create);
		bt_online_expert_create.setOnClickListener(this);
	}

	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("在线咨询");
		getActivityHelper().setupActionLeftButton("返回", this);
		getActivityHelper().setupActionRightButton("帮助", this);
	}

	/**
	 * One listener serves the action bar, the confirmation dialog and the create button.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.actionbar_left_btn:
			finish();
			break;
		case R.id.actionbar_right_btn:
			Intent intentHelp = new Intent(this, OnlineExpertHelpActivity.class);
			startActivity(intentHelp);
			break;
		case R.id.bt_dialog_left:
			dialog.dismiss();
			break;
		case R.id.bt_dialog_right:
			dialog.dismiss();
			Intent intent = new Intent(getApplicationContext(), OnlineExpertCreateActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_online_expert_create:
			String isBindService = HEApplication.getInstance()
					.getLoginPacket().getIsBindService();
			// "0" means no service card is bound, so the user is sent to the purchase screen
			// instead of querying services.
			if("0".equals(isBindService)){
				Utils.Toast(getApplicationContext(), "未绑定服务卡，请联系客服购买");
				Intent mIntent = new Intent(this, BuyServiceActivity.class);
				startActivity(mIntent);
				break;
			}
			// The service query's callback dismisses this dialog on both success and failure.
			helper.showLoading("正在加载服务信息，请稍后...");
			loadData2();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes historyList, the same list the adapter was given.
		OnlineExpertHistoryRecord record = historyList.get(position);
		Intent intent = new Intent(this, OnlineExpertDetailActivity.class);
		intent.putExtra("record", record);
		startActivity(intent);
	}

	private class GetHistoryCallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String response) {
			super.onSuccess(response);
			try {
				Log.e("XXX", URLDecoder.decode(response, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Only the first response closes the loading dialog; later polls run silently.
			if (isFirst) {
				helper.dismissDialog();
				isFirst = false;
			}
			BaseParser baseParser = new BaseParser() {
			};
			baseParser.parser(response);
			// Only a success status is cached, so an error response does not overwrite the last
			// good history.
			if (baseParser.status == BaseParser.SUCCESS_CODE) {
				saveToLocal(path, response);
			}
			// Runs whether or not the response was cached, which keeps the poll going.
			loadData();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			if (isFirst) {
				helper.dismissDialog();
				isFirst = false;
				Utils.Toast(OnlineExpertMainActivity.this, "网络连接不可用，请检查网络设置");
			}
			// Falls back to the cached file and keeps polling even when offline.
			loadData();
		}
	}

	/**
	 * Gson body for the QUERY_MYSERVICE request; userSeq is a String here, so it is serialized as
	 * a JSON string.
	 */
	private class MyService {
		private String serviceNo;
		private String userSeq;

		public String getServiceNo() {
			return serviceNo;
		}

		public void setServiceNo(String serviceNo) {
			this.serviceNo = serviceNo;
		}

		public String getUserSeq() {
			return userSeq;
		}

		public void setUserSeq(String userSeq) {
			this.userSeq = userSeq;
		}
	}

	private void loadData2() {
		MyService mod = new MyService();
		mod.setServiceNo(serviceNo);
		mod.setUserSeq(userSeq + "");
		Gson gson = new Gson();
		String value = gson.toJson(mod, MyService.class);
		BaseParam param = new BaseParam();
		param.putService("QUERY_MYSERVICE");
		param.putInfo(value);
		AToolHttp tools = new AToolHttp();
		tools.post("http://203.0.113.10:29203/api/mCloud?", param, new MyServiceCallBack());
	}

	private class MyServiceCallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String response) {
			super.onSuccess(response);
			LogUtils.e(response);
			helper.dismissDialog();
			Gson gson = new Gson();
			try {
				MyServiceMod res = gson.fromJson(
						URLDecoder.decode(response, "utf-8"),
						MyServiceMod.class);
				// Only errorCode "1" is treated as a successful query.
				if ("1".equals(res.errorCode)) {
					List<MyServiceMod.Product> list = res.userSProductRes;
					value = null;
					// The first product with the ONLINE_SERVICE code is used; any later ones are
					// ignored.
					for (MyServiceMod.Product p : list) {
						if ("ONLINE_SERVICE".equals(p.serviceItemCode)) {
							value = p;
							break;
						}
					}

					// No matching product is reported as having no consultations left, and the
					// user is sent to buy a service.
					if (value == null) {
						Utils.Toast(getApplicationContext(), "已达到创建咨询最大次数，请联系客服");
						Intent mIntent = new Intent(
								OnlineExpertMainActivity.this,
								BuyServiceActivity.class);
						startActivity(mIntent);
						return;
					}
					// Shows the product's remaining count; choosing yes in onClick opens the
					// create screen.
					dialog = ProgressDialogHelper.showTemplateDialog2(
							OnlineExpertMainActivity.this, "您今天还有"
									+ value.serviceItemRemain
									+ "次咨询机会，是否创建咨询？", "否", "是",
							OnlineExpertMainActivity.this);

				} else {
					Utils.Toast(getApplicationContext(), "获取我的服务失败");
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			helper.dismissDialog();
			// The failure message differs only by whether the device currently reports a network
			// connection.
			if (NetworkHelper
					.isNetworkAvailable(getApplicationContext())) {
				Utils.Toast(getApplicationContext(), "请求服务器失败");
			} else {
				Utils.Toast(getApplicationContext(), "请求服务器失败，请检查网络设置");
			}
		}

	}
}
