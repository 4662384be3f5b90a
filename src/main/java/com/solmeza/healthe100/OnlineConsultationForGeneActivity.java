/*
 * Shows one user's consultation history list. init reads the cached response file and then posts a
 * history request. CallBack parses the reply into the shared list field, caches it, and uses
 * refreshListview to sort it into three status buckets; the filter dialog later narrows one bucket
 * by date range. The adapter and item clicks always read whatever list holds at that moment. When
 * the request fails, the cached json read by init is parsed instead. Pull-to-refresh and a
 * RESULT_OK return from the create or detail screens both rerun init, and isPullToRefresh decides
 * whether the loading dialog or the pull header is shown and hidden.
 */
package com.solmeza.healthe100;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.OnlineConsultationHistoryParser;
import com.solmeza.healthe100.utils.DateTimeFormatter;
import com.solmeza.healthe100.utils.NetworkHelper;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;
import com.solmeza.healthe100.view.OnRefreshStateChangeListener;
import com.solmeza.healthe100.view.PullToRefreshView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * One OnClickListener serves the action bar buttons, the dial row, the create button and the
 * filter dialog's views, and onClick dispatches on view id.
 */
public class OnlineConsultationForGeneActivity extends BaseActivity implements OnClickListener, OnItemClickListener {
	
	/**
	 * serviceNo and userSeq identify the user in the request body and also name the cache file, so
	 * each user keeps a separate cache.
	 */
	private String serviceNo;
	private int userSeq;
	
	/**
	 * These filter dialog views stay null until showQueryDialog inflates them. The onClick
	 * branches for their ids can only fire after that.
	 */
	private EditText et_begin_date, et_end_date, et_status;
	private Button bt_choose, bt_online_consultation; // 确定 创建申请按钮
	private LinearLayout ll_online_consultation_dial;
	private TextView tv_online_consultation_dial; // 电话号码
	private ProgressDialogHelper mDialogHelper; // 加载框
	private AlertDialog dialog;
	/**
	 * list is what the adapter displays. It is replaced by each parse and by each filter, while
	 * the three buckets are rebuilt only in refreshListview.
	 */
	private List<OnlineConsultationHistoryParser.OnlineConsultation> list, replyList = new ArrayList<OnlineConsultationHistoryParser.OnlineConsultation>(), noReplyList = new ArrayList<OnlineConsultationHistoryParser.OnlineConsultation>(), closeList = new ArrayList<OnlineConsultationHistoryParser.OnlineConsultation>();
	private ListView lv_online_consultation; // listview 集合
	private PullToRefreshView ll_online_consultation; // 父布局
	/**
	 * json is the cache text read by the last init and used as the failure fallback. strBeginDate
	 * and strEndDate are set in the bt_choose branch before getQueryList reads them.
	 */
	private String json, path, strBeginDate, strEndDate; 
	/**
	 * pw is non-null only while the status dropdown is showing; onBackPressed checks it to close
	 * the dropdown first.
	 */
	private PopupWindow pw;
	private String[] status={"未答复","已答复","已结束"};
	private OnlineConsultationAdapter adapter;
	/**
	 * Set by pullDownRefresh and cleared when a callback finishes. While it is true no loading
	 * dialog is shown, and the pull header is hidden instead.
	 */
	private boolean isPullToRefresh = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.root_onlineconsultation_gene);
		serviceNo = HomeActivity.getServiceNo(OnlineConsultationForGeneActivity.this);
		userSeq = HomeActivity.getUserSeq(OnlineConsultationForGeneActivity.this);
		// For serviceNo "A1" and userSeq 7 this gives the cache directory plus "/A1_7_leavewords".
		path = getCacheDir() + "/" + serviceNo + "_" + userSeq+"_leavewords";
		// setupRootLayout must run before init, because init uses mDialogHelper, which
		// setupRootLayout creates.
		setupRootLayout();
		init();
	}
	
	private void init() {
		if (!isPullToRefresh) {
			mDialogHelper.showLoading("正在加载数据，请稍后...");
		}
		// The cache is read before the request is sent so that onFailure has something to fall
		// back on. It is null when the file is missing or unreadable.
		json = loadFromLocal(path);
		loadFromNet();
	}
	
	private void loadFromNet() {
		// This fixed begin time asks for the whole history. endDateTime and maxRecordPer stay
		// null, and a default Gson leaves null fields out of the JSON.
		String beginDateTime = "1990-10-10 10:00:00";
		BaseParam param = new BaseParam();
		OnlineConsultationHistory model = new OnlineConsultationHistory();
		model.setServiceNo(serviceNo);
		model.setUserSeq(userSeq);
		model.setBeginDateTime(beginDateTime);
		Gson gson = new Gson();
		String value = gson.toJson(model, OnlineConsultationHistory.class);
		param.putService("ONLINE_ADVISORY_HISTORY");
		param.putInfo(value);
		AToolHttp toolHttp = new AToolHttp();
		// The post is asynchronous; CallBack receives either the response text or the failure.
		toolHttp.post("http://203.0.113.10:29203/api/mCloud?", param,new CallBack());
	}
	
	/**
	 * Any exception, such as a missing file, is swallowed and the method returns null.
	 */
	private String loadFromLocal(String path) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(path));
			StringBuilder sb = new StringBuilder();
			String result = null;
			// readLine drops line terminators, so a multi-line file comes back as a single joined
			// string.
			while((result = reader.readLine()) != null) {
				sb.append(result);
			}
			return sb.toString();
		} catch (Exception e) {
		}finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	// 设置布局
	private void setupRootLayout() {
		mDialogHelper = new ProgressDialogHelper(this);
		setupView();
		setupActionBar();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	// 初始化View
	private void setupView() {

		lv_online_consultation = (ListView) findViewById(R.id.lv_online_consultation);
		ll_online_consultation = (PullToRefreshView) findViewById(R.id.ll_online_consultation);
		
		lv_online_consultation.setOnItemClickListener(this);// 单条列表项点击事件
		bt_online_consultation = (Button) findViewById(R.id.bt_online_consultation);
		bt_online_consultation.setOnClickListener(this);

		tv_online_consultation_dial = (TextView) findViewById(R.id.tv_online_consultation_dial);
		ll_online_consultation_dial = (LinearLayout) findViewById(R.id.ll_online_consultation_dial);
		ll_online_consultation_dial.setOnClickListener(this);
		
		ll_online_consultation.setListView(lv_online_consultation);
		// pullDownRefresh sets the flag before calling init so that no loading dialog appears;
		// LoadMore does nothing.
		ll_online_consultation.setOnRrefreshStateChangeListener(new OnRefreshStateChangeListener() {
			
			@Override
			public void pullDownRefresh() {
				isPullToRefresh = true;

				init();
			}
			
			@Override
			public void LoadMore() {
			}
		});

		// Shows the refresh time stored by onSuccess, or "" if none has been saved yet.
		ll_online_consultation.setLastRefreshDate(getSharedPreferences("config", Context.MODE_PRIVATE).getString("lastDate"+"_leavewords", ""));
	}
	
	// 头部导航栏
	private void setupActionBar() {
		getActivityHelper().setActionBarTitle("提问留言");
		getActivityHelper().setupActionLeftButton("返回", this);
		getActivityHelper().setupActionRightButton("筛选",this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left_btn: // 返回
			finish();
			break;
		case R.id.actionbar_right_btn: // 筛选
			showQueryDialog();
			break;
		case R.id.et_begin_date: // 开始时间
			// The date pickers write the chosen value into the given EditText, which bt_choose
			// later reads.
			ProgressDialogHelper.onCreateDateSelectorDialogAsHour(this, et_begin_date).show();
			break;
		case R.id.et_end_date: // 结束时间
			ProgressDialogHelper.onCreateDateSelectorDialogAsHour(this, et_end_date).show();
			break;
		case R.id.et_status:
			ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, R.layout.item_spinner, R.id.tv_item_spinner, status);
			
			ListView lv_status = new ListView(this);
			lv_status.setDividerHeight(0);
			lv_status.setDivider(null);
			lv_status.setAdapter(adapter2);
			lv_status.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					et_status.setText(status[position]);
					if (pw != null) {
						pw.dismiss();
						pw=null;
					}
				}
			});
			// The dropdown is sized to et_status's current width, which is known because the
			// dialog holding it is already laid out.
			pw = new PopupWindow(lv_status,et_status.getWidth(),LayoutParams.WRAP_CONTENT);
			//设置pw可聚焦
			pw.setFocusable(true);
			//设置pw的背景
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			pw.setBackgroundDrawable(dw);
			// The -5 offset lifts the dropdown slightly so it overlaps the field's bottom edge.
			pw.showAsDropDown(et_status, 0, -5);
			break;
		case R.id.bt_choose: // 筛选确定
			strBeginDate = et_begin_date.getText().toString().trim();
			strEndDate = et_end_date.getText().toString().trim();
			String strStatus = et_status.getText().toString().trim();
			// When compareDate2 returns true, the toast shows and the dialog stays open with its
			// fields unchanged.
			if(DateTimeFormatter.compareDate2(strBeginDate, strEndDate)){
				Utils.Toast(getApplicationContext(), "开始时间不能大于结束时间");
			} else {
				// Widens the range to whole days: a begin day D becomes "D 00:00:00" and an end
				// day E becomes "E 23:59:59", both inclusive in getQueryList.
				strBeginDate += " 00:00:00";
				strEndDate += " 23:59:59";
				// Only the exact labels pick replyList or noReplyList; any other text, including
				// empty, filters closeList.
				if("已答复".equals(strStatus)){
					list = getQueryList(replyList);
				} else if("未答复".equals(strStatus)){
					list = getQueryList(noReplyList);
				} else {
					list = getQueryList(closeList);
				}
				// adapter is null until refreshListview has run once, so in that case the filtered
				// list is stored but nothing is redrawn.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// The dialog closes only after a range that passes the check.
				dialog.dismiss();
			}
			break;
		case R.id.bt_online_consultation: // 创建申请
			Intent intent = new Intent(getApplicationContext(),OnlineConsultationCreateActivity.class);
			intent.putExtra("isLeavewords", true);
			// Request code 100 makes onActivityResult reload the list when the create screen
			// returns RESULT_OK.
			startActivityForResult(intent, 100);
			break;
		case R.id.ll_online_consultation_dial: // 拨打电话
			Intent intentDail = new Intent();
			// ACTION_CALL dials at once instead of opening the dialer, which requires the
			// CALL_PHONE permission.
			intentDail.setAction(Intent.ACTION_CALL);
			intentDail.setData(Uri.parse("tel:"+ tv_online_consultation_dial.getText().toString().trim()));
			startActivity(intentDail);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Keeps the items whose createdate falls inside [strBeginDate, strEndDate]. The parameter
	 * shadows the list field. On a ParseException the loop stops, and the items matched so far are
	 * returned (none if a bound fails to parse).
	 */
	public List<OnlineConsultationHistoryParser.OnlineConsultation> getQueryList(List<OnlineConsultationHistoryParser.OnlineConsultation> list) {
		List<OnlineConsultationHistoryParser.OnlineConsultation> retList = new ArrayList<OnlineConsultationHistoryParser.OnlineConsultation>();
		try {
			long beginTime = DateTimeFormatter.SQL_DATA_TIME_FORMAT.parse(strBeginDate).getTime();
			long endTime = DateTimeFormatter.SQL_DATA_TIME_FORMAT.parse(strEndDate).getTime();
			long createTime;
			for (OnlineConsultationHistoryParser.OnlineConsultation item : list) {
				createTime = DateTimeFormatter.SQL_DATA_TIME_FORMAT.parse(item.createdate).getTime();
				// Both bounds are inclusive, so an item created at exactly 23:59:59 on the end day
				// is kept.
				if (createTime >= beginTime && createTime<=endTime) {
					retList.add(item);
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return retList;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request codes simply rerun init on RESULT_OK.
		switch (requestCode) {
		case 100:
			if (resultCode == Activity.RESULT_OK) {
				init();
			}
			break;
		case 101:
			if (resultCode == Activity.RESULT_OK) {
				init();
			}
			break;
		default:
			break;
		}
	}
	
	// 筛选对话框
	private void showQueryDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Each opening builds a new dialog and rebinds the field views, so earlier choices are not
		// kept and the fields reset to their defaults.
		dialog = builder.create();
		View view = View.inflate(this, R.layout.dialog_onlineconsultation_query, null);
		et_status = (EditText) view.findViewById(R.id.et_status);
		et_begin_date = (EditText) view.findViewById(R.id.et_begin_date);
		et_end_date = (EditText) view.findViewById(R.id.et_end_date);
		bt_choose = (Button) view.findViewById(R.id.bt_choose);
		
		et_status.setText("未答复");
		et_status.setOnClickListener(this);
		bt_choose.setOnClickListener(this);
		et_begin_date.setOnClickListener(this);
		et_end_date.setOnClickListener(this);

		String currTime = DateTimeFormatter.formatAsSqlTime(System.currentTimeMillis());
		
		// The default begin is one calendar month before now, formatted as yyyy-MM-dd; the end
		// comes from formatAsSqlTime.
		Calendar c = Calendar.getInstance();
		 c.add(Calendar.MONTH, -1);
		 SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		 String  previousMonthTime = format.format(c.getTime());
		
		if (StringHelper.isText(previousMonthTime)) {
			et_begin_date.setText(previousMonthTime);
		}
		if (StringHelper.isText(currTime)) {
			et_end_date.setText(currTime);
		}
		
		dialog.setView(view,0,0,0,0);
		dialog.show();
	}
	
	/**
	 * An item whose status is "1" goes to closeList whatever its isReply. Otherwise isReply "1"
	 * picks replyList and anything else noReplyList. A new adapter is set each time, showing the
	 * full unfiltered list.
	 */
	public void refreshListview(){
		replyList.clear();
		noReplyList.clear();
		closeList.clear();
		for (OnlineConsultationHistoryParser.OnlineConsultation it : list) {
			if("1".equals(it.status)){
				closeList.add(it);
			} else if ("1".equals(it.isReply)) { // 已答复
				replyList.add(it);
			} else { // 未答复
				noReplyList.add(it);
			}
		}
		adapter = new OnlineConsultationAdapter();
		lv_online_consultation.setAdapter(adapter);
	}
	
	/**
	 * Overwrites the cache file with the raw response and swallows any write exception.
	 */
	private void saveToLocal(String path,String str){
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(path));
			writer.write(str.toCharArray());
			writer.flush();
		} catch (Exception e){
		}finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private class OnlineConsultationAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			
			// Reads the field on every call, so after list is reassigned, notifyDataSetChanged
			// shows the new list.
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
			 // Recycled rows reuse the holder stored in their tag, so findViewById runs only when
			 // a row is first inflated.
			 OnlineConsultationViewHolder holder=null;
			if (convertView==null) {
				holder = new OnlineConsultationViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.item_onlineconsultation, null);
				holder.tv_context = (TextView) convertView.findViewById(R.id.tv_context);
				holder.tv_createdate = (TextView) convertView.findViewById(R.id.tv_createdate);
				holder.tv_isreply = (TextView) convertView.findViewById(R.id.tv_isreply);
				
				convertView.setTag(holder);
			}else{
				holder = (OnlineConsultationViewHolder) convertView.getTag();
			}
			try {
				// context is URL-decoded as UTF-8. If decoding throws, a recycled row keeps its
				// earlier text.
				holder.tv_context.setText(URLDecoder.decode(list.get(position).context, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			holder.tv_createdate.setText(list.get(position).createdate);
			// Applies the same priority as refreshListview: closed first, then replied, then
			// unreplied.
			if ("1".equals(list.get(position).status)) {
				holder.tv_isreply.setText("已结束");
				holder.tv_isreply.setTextColor(Color.RED);
			} else if("1".equals(list.get(position).isReply)){
				holder.tv_isreply.setText("已答复");
				holder.tv_isreply.setTextColor(Color.BLACK);
			} else {
				holder.tv_isreply.setText("未答复");
				holder.tv_isreply.setTextColor(getResources().getColor(R.color.grgray));
			}
			return convertView;
		}
	}
	
	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String result) {
			super.onSuccess(result);
			// Dismisses the dialog only when init showed one.
			if (!isPullToRefresh) {
				mDialogHelper.dismissDialog();
			}
			OnlineConsultationHistoryParser parser = new OnlineConsultationHistoryParser();
			// list is replaced before the status is checked, so even a failed parse overwrites
			// what the adapter reads.
			list = (List<OnlineConsultationHistoryParser.OnlineConsultation>) parser.parser(result);
			if (parser.status == BaseParser.SUCCESS_CODE){
				if (list==null || list.size() == 0) {
					Utils.Toast(OnlineConsultationForGeneActivity.this, "当前您还没有咨询记录，请创建咨询记录");
				} else {
					// Only a successful, non-empty response is cached, so the file keeps the last
					// history that had records.
					saveToLocal(path, result);
					refreshListview();
				} 
			}else{
				Utils.Toast(OnlineConsultationForGeneActivity.this, "咨询记录查询失败");
			}
			if (isPullToRefresh) {
				ll_online_consultation.hideHeadView();
				isPullToRefresh = false;
				
				// Saves the header's refresh time under the same key that setupView reads on the
				// next start.
				getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("lastDate"+"_leavewords",ll_online_consultation.getLastRefreshDate()).commit();
			}
		}
		
		@Override
		public void onFailure(Throwable error, int errorNo, String strMsg) {
			super.onFailure(error, errorNo, strMsg);
			if (!isPullToRefresh) {
				mDialogHelper.dismissDialog();
			}
			if (!NetworkHelper.isNetworkAvailable(getApplicationContext())) {
				Utils.Toast(OnlineConsultationForGeneActivity.this, "网络连接不可用，请检查网络设置");
			}else {
				Utils.Toast(OnlineConsultationForGeneActivity.this, "请求服务器失败，请检查网络状况");
			}
			// Falls back to the cache read at init, using the same parse and display rules as
			// onSuccess but without rewriting the file.
			if (StringHelper.isText(json)) {
				OnlineConsultationHistoryParser parser = new OnlineConsultationHistoryParser();
				list = (List<OnlineConsultationHistoryParser.OnlineConsultation>) parser.parser(json);
				if (parser.status == BaseParser.SUCCESS_CODE){
					if (list==null || list.size() == 0) {
						Utils.Toast(OnlineConsultationForGeneActivity.this, "当前您还没有咨询记录，请创建咨询记录");
					} else {
						refreshListview();
					} 
				}
			}
			if (isPullToRefresh) {
				ll_online_consultation.hideHeadView();
				isPullToRefresh = false;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getApplicationContext(),OnlineConsultationDetailActivity.class);
		// position indexes the current list, so after filtering it points into the filtered items.
		intent.putExtra("id", list.get(position).id);
		intent.putExtra("userSeq", userSeq);
		intent.putExtra("status", list.get(position).status);
		startActivityForResult(intent, 101);
	}
	
	/**
	 * This is the request body: Gson turns it into the info string in loadFromNet.
	 */
	private class OnlineConsultationHistory {
		public String serviceNo;

		public int userSeq;

		public String beginDateTime;

		public String endDateTime;

		public Integer maxRecordPer;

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

		public String getBeginDateTime() {
			return beginDateTime;
		}

		public void setBeginDateTime(String beginDateTime) {
			this.beginDateTime = beginDateTime;
		}

		public String getEndDateTime() {
			return endDateTime;
		}

		public void setEndDateTime(String endDateTime) {
			this.endDateTime = endDateTime;
		}

		public Integer getMaxRecordPer() {
			return maxRecordPer;
		}

		public void setMaxRecordPer(Integer maxRecordPer) {
			this.maxRecordPer = maxRecordPer;
		}
	}
	
	/**
	 * Caches the three row views so getView avoids repeated lookups.
	 */
	private class OnlineConsultationViewHolder {
		public TextView tv_context, tv_isreply, tv_createdate;
	}
	@Override
	public void onBackPressed() {
		// Back closes an open status dropdown first, and leaves the screen only on the next press.
		if (pw!=null) {
			pw.dismiss();
			pw=null;
		} else {
			super.onBackPressed();
		}
	}
}
