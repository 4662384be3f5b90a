/*
 * Shows one consultation thread as a chat-style list and lets the user append a follow-up question
 * or close the consultation. onCreate reads the intent extras and builds the views, then
 * loadDetailData reads a cached copy of the thread and posts a record request. CallBack writes
 * each response to that cache and fills the list, or on failure renders the copy read earlier. The
 * send button and the close confirmation each post their own request carrying the same serviceNo,
 * userSeq and id, serialized by Gson. The field list is shared: the callbacks replace it and the
 * adapter reads it whenever rows are drawn.
 */
package com.solmeza.healthe100;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.OnlineConsultationRecordParser;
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
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * Acts as the click listener for the action bar buttons, the send button and the confirmation
 * dialog's buttons, so every click is routed through onClick.
 */
public class OnlineConsultationDetailActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * These three values identify the thread in every request and also name its cache file.
	 */
	private String serviceNo;
	private int userSeq;
	private String id;
	
	private List<OnlineConsultationRecordParser.OnlineConsultationRecord> list;
	private ListView lv_onlineconsultation_detail;
	private EditText et_ask;
	private Button bt_send;
	/**
	 * Only selects the action bar title; it has no other effect.
	 */
	private boolean isOnlineQuery;
	private RelativeLayout rl_ask;
	
	private ProgressDialogHelper mDialogHelper;
	private AlertDialog dialog;
	/**
	 * A value of "1" hides the input bar and the close button in setupView.
	 */
	private String status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		isOnlineQuery = bundle.getBoolean("isOnlineQuery", false);
		id = bundle.getString("id");
		userSeq = bundle.getInt("userSeq");
		status = bundle.getString("status");
		serviceNo = HomeActivity.getServiceNo(this);

		setContentView(R.layout.root_onlineconsultationdetail);
		// Must run before loadDetailData, because it creates mDialogHelper, which loadDetailData
		// uses straight away.
		setupRootLayout();
		loadDetailData();
	}

	/**
	 * Holds the cached text read by loadDetailData and is used only as the fallback in
	 * CallBack.onFailure; the locals named json in loadFromNet and onClick shadow it.
	 */
	private String json;
	private String path;
	private void loadDetailData() {
		// For example, serviceNo "S1", userSeq 3 and id "42" give the file S1_3_42 in the app's
		// cache directory.
		path = this.getCacheDir() + "/" + serviceNo + "_" + userSeq + "_" + id;
		mDialogHelper.showLoading("正在加载数据，请稍后...");
		// The cache is read before the request is posted, so the fallback sees the state from the
		// previous load, not the response that is about to overwrite the file.
		json = loadFromLocal(path);
		loadFromNet();
	}
	
	/**
	 * Returns null when the file is missing or unreadable, since every exception is caught. Lines
	 * are joined without separators, so line breaks in the file are lost.
	 */
	private String loadFromLocal(String path) {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(path));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Replaces the whole file with the given text. A null json fails at toCharArray and the
	 * exception is swallowed like any other write error.
	 */
	private void saveToLocal(String path, String json) {
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new FileWriter(path));
			char[] cbuf = json.toCharArray();
			bw.write(cbuf);
			bw.flush();
		} catch (Exception e) {
			// the cache is optional, a failed write is ignored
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
	 * Request body for all three services. Gson serializes the public fields, not the accessors,
	 * and by default it leaves out null fields, so the record and close requests carry no context
	 * key.
	 */
	@SuppressWarnings("unused")
	private class OnlineConsultationDetail {
		public String serviceNo;
		public int userSeq;
		public String context;
		public String id;
		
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
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getContext() {
			return context;
		}
		public void setContext(String context) {
			this.context = context;
		}
	}
	
	/**
	 * Public and callable again after a follow-up is sent; the reply is handled by CallBack.
	 */
	public void loadFromNet() {
		OnlineConsultationDetail model = new OnlineConsultationDetail();
		model.setServiceNo(serviceNo);
		model.setUserSeq(userSeq);
		model.setId(id);
		
		Gson gson = new Gson();
		String json = gson.toJson(model, OnlineConsultationDetail.class);
		BaseParam param = new BaseParam();
		param.putService("ONLINE_ADVISORY_RECORD");
		param.putInfo(json);
		
		AToolHttp http = new AToolHttp();
		// All three operations post to the same endpoint; the service name put into BaseParam
		// selects which one runs.
		http.post("http://203.0.113.10:29203/api/mCloud?", param, new CallBack());
	}
	
	private void setupRootLayout() {
		mDialogHelper = new ProgressDialogHelper(this);
		setupActionBar();
		setupView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void setupView() {
		lv_onlineconsultation_detail = (ListView)findViewById(R.id.lv_onlineconsultation_detail);
		et_ask = (EditText)findViewById(R.id.et_ask);
		et_ask.setTextColor(Color.BLACK);
		bt_send = (Button)findViewById(R.id.bt_send);
		rl_ask = (RelativeLayout)findViewById(R.id.rl_ask);
		// This runs after setupActionBar, so clearing the right button here overrides the close
		// button that setupActionBar added for a thread with status "1".
		if ("1".equals(status)) {
			rl_ask.setVisibility(View.GONE);
			getActivityHelper().setupActionRightButton(null, null);
		}
		bt_send.setOnClickListener(this);
	}
	
	private void setupActionBar() {
		if (isOnlineQuery) getActivityHelper().setActionBarTitle("在线咨询");
		else getActivityHelper().setActionBarTitle("提问留言");
		getActivityHelper().setupActionLeftButton("返回", this);
		getActivityHelper().setupActionRightButton("结束", this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// The template dialog receives this activity as its listener, so its two buttons arrive
		// here as bt_dialog_left and bt_dialog_right.
		switch (v.getId()) {
		case R.id.actionbar_left_btn:
			this.finish();
			break;
		case R.id.actionbar_right_btn:
			// Kept in a field so the dialog-button cases can dismiss it on a later click.
			dialog = ProgressDialogHelper.showTemplateDialog(this,
					"已经解决您的问题？" + "若有其他问题，您可以发起新的咨询。", "取消", "确认", this);
			break;
		case R.id.bt_dialog_left:
			dialog.dismiss();
			break;
		case R.id.bt_dialog_right:
			// Closing uses the same three identifiers as the record request, with no context, and
			// the result is handled by CloseCallBackAsk.
			dialog.dismiss();
			mDialogHelper.showLoading("正在结束咨询，请稍后...");
			OnlineConsultationDetail modelClose = new OnlineConsultationDetail();
			modelClose.setServiceNo(serviceNo);
			modelClose.setUserSeq(userSeq);
			modelClose.setId(id);
			
			Gson gsonClose = new Gson();
			String jsonClose = gsonClose.toJson(modelClose, OnlineConsultationDetail.class);
			BaseParam paramClose = new BaseParam();
			paramClose.putService("ONLINE_ADVISORY_CLOSE");
			paramClose.putInfo(jsonClose);
			
			AToolHttp httpClose = new AToolHttp();
			httpClose.post("http://203.0.113.10:29203/api/mCloud?", paramClose, new CloseCallBackAsk());
			break;
		case R.id.bt_send:
			// Trimmed first, so surrounding whitespace is neither checked nor sent.
			String context = et_ask.getText().toString().trim();
			if (!StringHelper.isText(context)) {
				Utils.Toast(this, "咨询内容不能为空");
				break;
			}
			mDialogHelper.showLoading("正在上传问题，请稍后...");
			OnlineConsultationDetail model = new OnlineConsultationDetail();
			model.setServiceNo(serviceNo);
			model.setUserSeq(userSeq);
			model.setContext(context);
			model.setId(id);
			
			Gson gson = new Gson();
			String json = gson.toJson(model, OnlineConsultationDetail.class);
			BaseParam param = new BaseParam();
			param.putService("ONLINE_ADVISORY");
			param.putInfo(json);
			
			AToolHttp http = new AToolHttp();
			http.post("http://203.0.113.10:29203/api/mCloud?", param, new CallBackAsk());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Handles the thread request; on success and on a cache fallback it builds a fresh adapter
	 * only when the parsed list has entries.
	 */
	private class CallBack extends AjaxCallBack<String> {

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			mDialogHelper.dismissDialog();
			// The raw response is cached before it is parsed, whatever status it carries.
			saveToLocal(path, t);
			OnlineConsultationRecordParser ocrp = new OnlineConsultationRecordParser();
			list = (List) ocrp.parser(t);
			if (ocrp.status == BaseParser.SUCCESS_CODE) {
				if ((list != null) && (list.size() > 0)) {
					OnlineConsultationDetailAdapter adapter = new OnlineConsultationDetailAdapter();
					lv_onlineconsultation_detail.setAdapter(adapter);
				} else {
					Utils.Toast(OnlineConsultationDetailActivity.this, "该条咨询没有记录");
				}
			} else {
				Utils.Toast(OnlineConsultationDetailActivity.this, "查询咨询记录详细信息失败");
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			mDialogHelper.dismissDialog();
			if (!NetworkHelper.isNetworkAvailable(getApplicationContext())) {
				Utils.Toast(OnlineConsultationDetailActivity.this, "网络连接不可用，请检查网络设置");
			} else {
				Utils.Toast(OnlineConsultationDetailActivity.this, "请求服务器失败");
			}
			// fall back to the cached copy of the record
			if (StringHelper.isText(json)) {
				OnlineConsultationRecordParser ocrp = new OnlineConsultationRecordParser();
				list = (List) ocrp.parser(json);
				if (ocrp.status == BaseParser.SUCCESS_CODE) {
					if ((list != null) && (list.size() > 0)) {
						OnlineConsultationDetailAdapter adapter = new OnlineConsultationDetailAdapter();
						lv_onlineconsultation_detail.setAdapter(adapter);
					} else {
						Utils.Toast(OnlineConsultationDetailActivity.this, "该条咨询没有记录");
					}
				} else {
					Utils.Toast(OnlineConsultationDetailActivity.this, "查询咨询记录详细信息失败");
				}
			}
		}
		
	}
	
	/**
	 * Handles the follow-up question request.
	 */
	private class CallBackAsk extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			mDialogHelper.dismissDialog();
			// An empty anonymous subclass is enough here because only the parsed status is read,
			// not any payload.
			BaseParser bp = new BaseParser() {};
			bp.parser(t);
			if (bp.status == BaseParser.SUCCESS_CODE) {
				Utils.Toast(OnlineConsultationDetailActivity.this, "追加咨询已提交，请耐心等待回复通知");
				// Runs the whole load again, with a new loading dialog and cache read, so the new
				// question appears; the input is cleared only on success.
				loadDetailData();
				et_ask.setText("");
			} else {
				// Any non-success status produces this message about reaching the follow-up limit,
				// whatever the server's reason was.
				Utils.Toast(OnlineConsultationDetailActivity.this, "已达到追加咨询最大次数");
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			mDialogHelper.dismissDialog();
			if (!NetworkHelper.isNetworkAvailable(getApplicationContext())) {
				Utils.Toast(OnlineConsultationDetailActivity.this, "网络连接不可用，请检查网络设置");
			} else {
				Utils.Toast(OnlineConsultationDetailActivity.this, "请求服务器失败");
			}
		}
	}
	
	/**
	 * Handles the close request; only a success status ends the activity.
	 */
	private class CloseCallBackAsk extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			mDialogHelper.dismissDialog();
			BaseParser bp = new BaseParser() {};
			bp.parser(t);
			if (bp.status == BaseParser.SUCCESS_CODE) {
				Utils.Toast(OnlineConsultationDetailActivity.this, "关闭咨询记录成功");
				// RESULT_OK lets the launching screen know the consultation was closed.
				OnlineConsultationDetailActivity.this.setResult(RESULT_OK);
				OnlineConsultationDetailActivity.this.finish();
			} else {
				Utils.Toast(OnlineConsultationDetailActivity.this, "关闭咨询记录失败");
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			mDialogHelper.dismissDialog();
			if (!NetworkHelper.isNetworkAvailable(getApplicationContext())) {
				Utils.Toast(OnlineConsultationDetailActivity.this, "网络连接不可用，请检查网络设置");
			} else {
				Utils.Toast(OnlineConsultationDetailActivity.this, "请求服务器失败");
			}
		}
	}
	
	/**
	 * Caches the row's views on the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	private class OnlineConsultationDetailViewHolder {
		public LinearLayout rl_online_item_doctor;
		private ImageView iv_online_iteme_doctor;
		public TextView tv_online_item_name_doctor;
		public TextView tv_online_item_date_doctor;
		public TextView tv_online_item_context_doctor;
		
		public LinearLayout rl_online_item_patient;
		private ImageView iv_online_iteme_patient;
		public TextView tv_online_item_name_patient;
		public TextView tv_online_item_date_patient;
		public TextView tv_online_item_context_patient;
	}
	
	/**
	 * Reads the activity's list field on every call, so it always shows the most recently parsed
	 * thread.
	 */
	private class OnlineConsultationDetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The adapter is only installed after a non-empty list has been parsed, so list is set
			// by the time this is called.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OnlineConsultationDetailViewHolder holder;
			// A null convertView means a new row must be inflated; otherwise a recycled row and
			// its holder are reused.
			if (convertView == null) {
				holder = new OnlineConsultationDetailViewHolder();
				convertView = View.inflate(
						OnlineConsultationDetailActivity.this.getApplicationContext(),
						R.layout.item_onlineconsultationdetail, null);
				
				holder.rl_online_item_doctor = (LinearLayout)convertView.findViewById(R.id.rl_online_item_doctor);
				holder.iv_online_iteme_doctor = (ImageView)convertView.findViewById(R.id.iv_online_iteme_doctor);
				holder.tv_online_item_name_doctor = (TextView)convertView.findViewById(R.id.tv_online_item_name_doctor);
				holder.tv_online_item_date_doctor = (TextView)convertView.findViewById(R.id.tv_online_item_date_doctor);
				holder.tv_online_item_context_doctor = (TextView)convertView.findViewById(R.id.tv_online_item_context_doctor);
				
				holder.rl_online_item_patient = (LinearLayout)convertView.findViewById(R.id.rl_online_item_patient);
				holder.iv_online_iteme_patient = (ImageView)convertView.findViewById(R.id.iv_online_iteme_patient);
				holder.tv_online_item_name_patient = (TextView)convertView.findViewById(R.id.tv_online_item_name_patient);
				holder.tv_online_item_date_patient = (TextView)convertView.findViewById(R.id.tv_online_item_date_patient);
				holder.tv_online_item_context_patient = (TextView)convertView.findViewById(R.id.tv_online_item_context_patient);
				convertView.setTag(holder);
			} else {
				holder = (OnlineConsultationDetailViewHolder) convertView.getTag();
			}
			
			// role "1" is the patient, anything else is the doctor
			if ("1".equals(list.get(position).role)) {
				// Both halves exist in every row, and a recycled row may last have shown the other
				// role, so both visibilities are set on every bind.
				holder.rl_online_item_doctor.setVisibility(View.GONE);
				holder.rl_online_item_patient.setVisibility(View.VISIBLE);
				holder.iv_online_iteme_patient.setBackgroundResource(R.drawable.patient);
				try {
					// URLDecoder turns percent escapes and '+' into characters, so "a%20b+c" is
					// shown as "a b c".
					holder.tv_online_item_name_patient.setText(URLDecoder.decode(list.get(position).roleName, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				holder.tv_online_item_date_patient.setText(list.get(position).createDate);
				try {
					holder.tv_online_item_context_patient.setText(URLDecoder.decode(list.get(position).context, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				holder.rl_online_item_doctor.setVisibility(View.VISIBLE);
				holder.rl_online_item_patient.setVisibility(View.GONE);
				holder.iv_online_iteme_doctor.setBackgroundResource(R.drawable.doctor);
				try {
					holder.tv_online_item_name_doctor.setText(URLDecoder.decode(list.get(position).roleName, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// createDate is shown as it arrives, without decoding, unlike the name and the
				// message.
				holder.tv_online_item_date_doctor.setText(list.get(position).createDate);
				try {
					holder.tv_online_item_context_doctor.setText(URLDecoder.decode(list.get(position).context, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			return convertView;
		}
		
	}
	
}
