/*
 * Shows one online consultation thread and keeps it fresh by polling the server every 2 seconds
 * while the screen is visible. onResume calls SyncNet2Local, GetDetailCallBack writes a successful
 * response to a per-conversation cache file, and loadData parses that file into the list and
 * queues message 100, which the handler turns into the next SyncNet2Local. The same screen also
 * sends follow-up questions, closes the consultation and submits a good or bad review. Each of
 * these posts a Gson body of an inner model class to the same endpoint under a different service
 * name. onCreate requires a "record" extra.
 */
package com.solmeza.healthe100.onlineexpert;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.BaseActivity;
import com.solmeza.healthe100.HomeActivity;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.OnlineConsultationRecordParser;
import com.solmeza.healthe100.utils.LogUtils;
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

/**
 * Also serves as the click listener for the action bar, the send, close and review buttons, and
 * the buttons of the template dialog.
 */
public class OnlineExpertDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView lv_online_expert;
	private OnlineExpertDetailAdapter adapter;
	private LinearLayout ll_send;
	private EditText et_online_expert_content;
	private TextView tv_online_expert_send;
	private ProgressDialogHelper helper;
	/**
	 * serviceNo and userSeq are put into every request body and into the cache file name.
	 */
	private String serviceNo;
	private int userSeq;
	/**
	 * True only until the first detail callback arrives, so the loading dialog and the network
	 * toast appear once; later polls stay silent.
	 */
	private boolean isFirst = true;
	private Button bt_online_expert_close;
	private LinearLayout ll_goto_pingjia;
	private LinearLayout ll_pingjia;
	private TextView tv_pingjia_content_good;
	private TextView tv_pingjia_content_bad;
	private TextView tv_pingjia_date;
	private Button bt_online_expert_pingjia;
	/**
	 * The conversation passed in the intent; its id, status, count, reviewContext and star drive
	 * both the layout and every request.
	 */
	private OnlineExpertHistoryRecord record;
	/**
	 * Cache file holding the last successful detail response; it is the only source loadData
	 * renders from.
	 */
	private String path;
	/**
	 * Replaced as a whole by loadData with the freshly parsed list.
	 */
	private List<OnlineConsultationRecordParser.OnlineConsultationRecord> historyList = new ArrayList<OnlineConsultationRecordParser.OnlineConsultationRecord>();
	/**
	 * Starts true and is set true again after a successful follow-up, so the next list refresh
	 * jumps once to the newest row.
	 */
	private boolean scrollToLast = true;
	/**
	 * Shared by the close confirmation and the review dialog; the dialog button cases and
	 * ReviewCallBack dismiss whichever was assigned last.
	 */
	private AlertDialog dialog;
	/**
	 * loadData queues the next poll only while this is true.
	 */
	private boolean isShow = true;// 记录页面显示状态

	/**
	 * Every message it receives starts a new detail request, which closes the polling loop that
	 * loadData keeps going.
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
		// 初始化变量
		serviceNo = HomeActivity.getServiceNo(getApplicationContext());
		userSeq = HomeActivity.getUserSeq(getApplicationContext());
		record = (OnlineExpertHistoryRecord) getIntent().getSerializableExtra(
				"record");
		// For launches from a notification, the string extra "userSeq" replaces the stored value;
		// a non-numeric string makes parseInt throw NumberFormatException.
		if (getIntent().getBooleanExtra("isNotification", false)) {
			userSeq = Integer.parseInt(getIntent().getStringExtra("userSeq"));
		}
		helper = new ProgressDialogHelper(this);
		// Built after the userSeq override so a notification launch caches under the notified
		// user, e.g. serviceNo "S1", userSeq 7, id "42" gives cacheDir/oe_detail_S1_7_42.
		path = getCacheDir() + "/oe_detail_" + serviceNo + "_" + userSeq + "_" + record.id;
		setContentView(R.layout.root_online_expert_detail);
		setupRootLayout();
	}

	/**
	 * 初始化布局
	 */
	private void setupRootLayout() {
		setupActionBar();
		// 初始化控件
		setupView();
	}

	/**
	 * 初始化控件
	 */
	private void setupView() {
		lv_online_expert = (ListView) findViewById(R.id.lv_online_expert_detail);
		adapter = new OnlineExpertDetailAdapter();
		// Starts with the empty list; loadData later swaps in the parsed one.
		adapter.setData(historyList);
		lv_online_expert.setAdapter(adapter);
		// 发送内容布局
		ll_send = (LinearLayout) findViewById(R.id.ll_send);
		// 输入内容
		et_online_expert_content = (EditText) findViewById(R.id.et_online_expert_content);
		// 发送button
		tv_online_expert_send = (TextView) findViewById(R.id.tv_online_expert_send);
		tv_online_expert_send.setOnClickListener(this);
		// 关闭询问
		bt_online_expert_close = (Button) findViewById(R.id.bt_online_expert_close);
		ll_goto_pingjia = (LinearLayout) findViewById(R.id.ll_goto_pingjia);
		bt_online_expert_pingjia = (Button) findViewById(R.id.bt_online_expert_pingjia);
		bt_online_expert_close.setOnClickListener(this);
		bt_online_expert_pingjia.setOnClickListener(this);
		ll_pingjia = (LinearLayout) findViewById(R.id.ll_pingjia);
		tv_pingjia_content_good = (TextView) findViewById(R.id.tv_pingjia_content_good);
		tv_pingjia_content_bad = (TextView) findViewById(R.id.tv_pingjia_content_bad);
		tv_pingjia_date = (TextView) findViewById(R.id.tv_pingjia_date);
		// 布局初始化
		if ("1".equals(record.status)) {
			// 已解决
			ll_send.setVisibility(View.GONE);
			bt_online_expert_close.setVisibility(View.GONE);
			// 该病历是否评价过
			if (StringHelper.isText(record.reviewContext)) {
				// 已经评价
				ll_goto_pingjia.setVisibility(View.GONE);
				ll_pingjia.setVisibility(View.VISIBLE);
				// Star "1" fills the good-review view; any other value fills the bad-review view,
				// and the unused view is hidden.
				if ("1".equals(record.star)) {
					// 好评
					tv_pingjia_content_bad.setVisibility(View.GONE);
					tv_pingjia_content_good.setText(record.reviewContext);
				} else {
					// 差评
					tv_pingjia_content_good.setVisibility(View.GONE);
					tv_pingjia_content_bad.setText(record.reviewContext);
				}
				tv_pingjia_date.setText(record.replyDate);
			} else {
				// 未评价
				ll_goto_pingjia.setVisibility(View.VISIBLE);
				ll_pingjia.setVisibility(View.GONE);
			}
		} else {
			// 未解决
			ll_send.setVisibility(View.VISIBLE);
			bt_online_expert_close.setVisibility(View.VISIBLE);
			ll_goto_pingjia.setVisibility(View.GONE);
			ll_pingjia.setVisibility(View.GONE);
			// The remaining follow-up count is shown as a hint only when count has text.
			if (StringHelper.isText(record.count)) {
				et_online_expert_content.setHint("还可追问" + record.count + "次");
			}
		}
	}

	/**
	 * 初始化返回
	 */
	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("在线咨询");
		getActivityHelper().setupActionLeftButton("返回", this);
	}

	/**
	 * 页面显示数据初始化
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isShow = true;
		// Restarts the polling chain that onPause stopped.
		SyncNet2Local();
	}

	/**
	 * 请求网络数据---定时器循环
	 */
	private void SyncNet2Local() {
		if (isFirst) {
			helper.showLoading("正在加载数据，请稍后...");
		}
		// 设置请求bean
		OnlineExpertModel model = new OnlineExpertModel();
		model.setServiceNo(serviceNo);
		model.setUserSeq(userSeq);
		model.setId(record.id);
		Gson gson = new Gson();
		String value = gson.toJson(model, OnlineExpertModel.class);
		// 设置请求param
		BaseParam param = new BaseParam();
		param.putService("ONLINE_ADVISORY_RECORD");
		param.putInfo(value);
		AToolHttp http = new AToolHttp();
		// GetDetailCallBack handles both outcomes and continues the loop through loadData.
		http.post("http://203.0.113.10:29203/api/mCloud?", param, new GetDetailCallBack());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.actionbar_left_btn:
			finish();
			break;

		// 发送
		case R.id.tv_online_expert_send:
			sendQuestion();
			break;
		// 弹出对话框关闭咨询
		case R.id.bt_online_expert_close:
			// The activity is passed as the listener, so the dialog's left and right buttons come
			// back to the bt_dialog_left and bt_dialog_right cases below.
			dialog = ProgressDialogHelper.showTemplateDialog(this,
					"已经解决您的问题？若有其他问题，您可以发起新的咨询。", "取消", "确认", this);
			break;
		// 弹出评价页面
		case R.id.bt_online_expert_pingjia:
			dialog = ProgressDialogHelper.showPingjiaDialog(this);
			// The review request has star "1" for good and "0" for bad, and ReviewCallBack handles
			// the answer.
			helper.setOnSendPingJiaLintener(new ProgressDialogHelper.OnSendPingJiaLintener() {

				@Override
				public void sendPingjia(boolean isGood, String content) {
					helper.showLoading("正在上传评价内容，请稍后...");
					// 设置请求bean
					PingjiaModel model = new PingjiaModel();
					model.setServiceNo(serviceNo);
					model.setUserSeq(userSeq);
					model.setAdvisoryId(record.id);
					model.setContext(content);
					if (isGood) {
						model.setStar("1");
					} else {
						model.setStar("0");
					}
					Gson gson = new Gson();
					String value = gson.toJson(model, PingjiaModel.class);
					// 设置请求param
					BaseParam param = new BaseParam();
					param.putService("ONLINE_ADVISORY_REVIEW");
					param.putInfo(value);
					AToolHttp http = new AToolHttp();
					http.post("http://203.0.113.10:29203/api/mCloud?", param,
							new ReviewCallBack());
				}
			});
			break;
		case R.id.bt_dialog_left:
			// Left cancels; right dismisses first and then sends the close request.
			dialog.dismiss();
			break;
		case R.id.bt_dialog_right:
			dialog.dismiss();
			closeQuestion();
			break;

		default:
			break;
		}
	}

	/**
	 * 注销问题
	 */
	private void closeQuestion() {
		helper.showLoading("正在关闭咨询，请稍后...");
		// 设置请求bean
		OnlineExpertModel model = new OnlineExpertModel();
		model.setServiceNo(serviceNo);
		model.setUserSeq(userSeq);
		model.setId(record.id);
		Gson gson = new Gson();
		String value = gson.toJson(model, OnlineExpertModel.class);
		// 设置请求param
		BaseParam param = new BaseParam();
		param.putService("ONLINE_ADVISORY_CLOSE");
		param.putInfo(value);
		AToolHttp http = new AToolHttp();
		http.post("http://203.0.113.10:29203/api/mCloud?", param, new CallBackClose());
	}

	/**
	 * 发送追问的内容
	 */
	private void sendQuestion() {
		// Trimmed, so input of only whitespace counts as empty and is rejected before any request.
		String context = et_online_expert_content.getText().toString().trim();
		if (!StringHelper.isText(context)) {
			Utils.Toast(OnlineExpertDetailActivity.this, "咨询内容不能为空");
			return;
		}
		helper.showLoading("正在上传追问内容，请稍后...");
		// 设置请求bean
		OnlineExpertModel model = new OnlineExpertModel();
		model.setServiceNo(serviceNo);
		model.setUserSeq(userSeq);
		model.setContext(context);
		model.setId(record.id);
		Gson gson = new Gson();
		String value = gson.toJson(model, OnlineExpertModel.class);
		LogUtils.e(value);
		// 设置请求param
		BaseParam param = new BaseParam();
		param.putService("ONLINE_ADVISORY");
		param.putInfo(value);
		AToolHttp http = new AToolHttp();
		http.post("http://203.0.113.10:29203/api/mCloud?", param, new CallBackAsk());
	}

	// ///网络请求回调内部类
	/**
	 * 请求问题详情的回调
	 * 
	 */
	private class GetDetailCallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			// Only the first response dismisses the loading dialog.
			if (isFirst) {
				helper.dismissDialog();
				isFirst = false;
			}
			Log.e("XXX", Uri.decode(t));
			// 验证是否成功
			BaseParser parser = new BaseParser() {
			};
			parser.parser(t);
			// Only successful responses overwrite the cache, so an error reply leaves the last
			// good copy for loadData to show.
			if (parser.status == BaseParser.SUCCESS_CODE) {
				// 保存到本地
				saveToLocal(path, t);
			}
			// Runs on every reply, whatever the status, so polling keeps going.
			loadData();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// After the first load, network failures redraw from the cache and reschedule without
			// telling the user.
			if (isFirst) {
				helper.dismissDialog();
				isFirst = false;
				Utils.Toast(OnlineExpertDetailActivity.this, "网络连接不可用，请检查网络设置");
			}
			loadData();
		}

	}

	/**
	 * 发送追问信息的回调
	 * 
	 */
	private class CallBackAsk extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			LogUtils.e(t);
			helper.dismissDialog();
			// 解析返回值
			OnlineExpertCreateParser parser = new OnlineExpertCreateParser();
			parser.parser(t);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				Utils.Toast(OnlineExpertDetailActivity.this, "追问内容已经提交，请耐心等待回复通知");
				et_online_expert_content.setText("");
				// The hint now shows the server's remaining count, not the count in record.
				et_online_expert_content.setHint("还可追问" + parser.count + "次");
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				// The next poll's loadData will scroll to the new message.
				scrollToLast = true;
			} else {
				Utils.Toast(OnlineExpertDetailActivity.this, "本次咨询已达到提问最大次数，请创建新的咨询");
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			helper.dismissDialog();
			Utils.Toast(OnlineExpertDetailActivity.this, "提交追问内容失败，请检查网络设置");
		}

	}

	/**
	 * 请求关闭咨询记录回调
	 * 
	 */
	private class CallBackClose extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			helper.dismissDialog();
			// 解析返回值
			BaseParser parser = new BaseParser() {
			};
			parser.parser(t);
			// On success the layout switches to the resolved but not yet reviewed state, as
			// setupView does for status "1" with no review, without reloading record.
			if (parser.status == BaseParser.SUCCESS_CODE) {
				Utils.Toast(OnlineExpertDetailActivity.this, "关闭咨询记录成功");
				// 隐藏发送内容发框，弹出评价框
				ll_send.setVisibility(View.GONE);
				bt_online_expert_close.setVisibility(View.GONE);
				ll_goto_pingjia.setVisibility(View.VISIBLE);
				ll_pingjia.setVisibility(View.GONE);
				// 弹出评价对话框---second
				dialog = ProgressDialogHelper
						.showPingjiaDialog(OnlineExpertDetailActivity.this);
				helper.setOnSendPingJiaLintener(new ProgressDialogHelper.OnSendPingJiaLintener() {

					@Override
					public void sendPingjia(boolean isGood, String content) {
						// 设置请求bean
						PingjiaModel model = new PingjiaModel();
						model.setServiceNo(serviceNo);
						model.setUserSeq(userSeq);
						model.setAdvisoryId(record.id);
						model.setContext(content);
						if (isGood) {
							model.setStar("1");
						} else {
							model.setStar("0");
						}
						Gson gson = new Gson();
						String value = gson.toJson(model, PingjiaModel.class);
						// 设置请求param
						BaseParam param = new BaseParam();
						param.putService("ONLINE_ADVISORY_REVIEW");
						param.putInfo(value);
						AToolHttp http = new AToolHttp();
						http.post("http://203.0.113.10:29203/api/mCloud?", param,
								new ReviewCallBack());
					}
				});
			} else {
				Utils.Toast(OnlineExpertDetailActivity.this, "关闭咨询记录失败");
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			helper.dismissDialog();
			Utils.Toast(OnlineExpertDetailActivity.this, "关闭咨询记录失败，请检查网络设置");
		}

	}

	/**
	 * 评价问题
	 * 
	 */
	private class ReviewCallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			helper.dismissDialog();
			try {
				// The reply is logged URL-decoded; a decoding failure only prints a stack trace.
				Log.e("XXX", URLDecoder.decode(t, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			BaseParser parser = new BaseParser() {
			};
			parser.parser(t);
			// A successful review dismisses the dialog and leaves the screen.
			if (parser.status == BaseParser.SUCCESS_CODE) {
				Utils.Toast(getApplicationContext(), "追加评论成功");
				dialog.dismiss();
				finish();
			} else {
				Utils.Toast(getApplicationContext(), "评论失败，请检查网络设置");
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			helper.dismissDialog();
			Utils.Toast(getApplicationContext(), "追加评论失败，请检查网络设置");
		}

	}

	/**
	 * Gson serialises these fields as the review body; onClick and CallBackClose set star to "1"
	 * or "0".
	 */
	private class PingjiaModel {
		private String serviceNo;// 系统编号
		private int userSeq;// 用户唯一性
		private String advisoryId;// 问题id
		private String context;// 评论内容
		private String star;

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

		public String getAdvisoryId() {
			return advisoryId;
		}

		public void setAdvisoryId(String advisoryId) {
			this.advisoryId = advisoryId;
		}

		public String getContext() {
			return context;
		}

		public void setContext(String context) {
			this.context = context;
		}

		public String getStar() {
			return star;
		}

		public void setStar(String star) {
			this.star = star;
		}

	}

	// ///内部bean类/////
	/**
	 * 关闭问题与追问问题
	 * 
	 */
	private class OnlineExpertModel {
		public String context;
		public String id;
		public String serviceNo;// 系统编号
		public int userSeq;// 用户唯一性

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

		public String getContext() {
			return context;
		}

		public void setContext(String context) {
			this.context = context;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

	}

	/**
	 * 加载数据
	 */
	public void loadData() {
		// Renders from the cache file and not from the response, so the last saved thread still
		// shows when offline.
		OnlineConsultationRecordParser parser = new OnlineConsultationRecordParser();
		String json = loadFromLocal(path);
		// A missing or empty file skips the list update but still lets the next poll be queued
		// below.
		if (StringHelper.isText(json)) {
			historyList = (List<OnlineConsultationRecordParser.OnlineConsultationRecord>) parser.parser(json);
			// Notification launches take the hint from the first entry's count, since record may
			// not carry a fresh one.
			if (getIntent().getBooleanExtra("isNotification", false)) {
				et_online_expert_content.setHint("还可追问"
						+ historyList.get(0).count + "次");
			}
			adapter.setData(historyList);
			adapter.notifyDataSetChanged();
			if (scrollToLast) {
				// Selects the last position, e.g. 5 messages give position 4.
				lv_online_expert.setSelection(historyList.size() - 1);
				scrollToLast = false;
			}
		}
		// 判断页面处于显示状态
		if (isShow) {
			// Removing first keeps at most one poll queued, even when responses overlap.
			handler.removeMessages(100);
			Message msg = handler.obtainMessage(100);
			handler.sendMessageDelayed(msg, 2000);
		}
	}

	/**
	 * 页面非显示状态结束定时请求
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isShow = false;
		// A request already in flight still reaches loadData, but isShow is false, so it does not
		// queue another poll.
		handler.removeMessages(100);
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
	 * 保存信息至本地
	 */
	private void saveToLocal(String path, String str) {
		// FileWriter truncates the file, so each save replaces the whole cached response; write
		// errors are swallowed.
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new FileWriter(path));
			bw.write(str.toCharArray());
			bw.flush();
		} catch (Exception e) {
			// 写入失败时忽略
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 从本地读取
	 */
	private String loadFromLocal(String path) {
		// readLine drops line breaks, so lines are joined together; the method returns null when
		// the file is missing or unreadable.
		String str = null;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(path));
			StringBuilder strb = new StringBuilder();
			String len;
			while ((len = br.readLine()) != null) {
				strb.append(len);
			}
			str = strb.toString();
			return str;
		} catch (Exception e) {
			// 读取失败时返回null
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
