/*
 * Fetches the user's health reports from a remote service and lists them in a ListView. onCreate
 * builds the action bar and views, then setData serializes a ReportModel with Gson and posts it
 * with the service name through AToolHttp. The response reaches CallBack, which dismisses the
 * loading dialog, parses the text into report rows and stores them in mData. MyAdapter then
 * renders each row of mData as a date, a send day and the report text.
 */
package com.solmeza.healthe100;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branemex.health.e100.R;
import com.solmeza.healthe100.parser.BaseParam;
import com.solmeza.healthe100.parser.BaseParser;
import com.solmeza.healthe100.parser.ReportParser;
import com.solmeza.healthe100.request.BaseRequest;
import com.solmeza.healthe100.utils.ProgressDialogHelper;
import com.solmeza.healthe100.utils.StringHelper;
import com.solmeza.healthe100.utils.Utils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import net.zhulin.android.atools.AToolHttp;
import net.zhulin.android.atools.http.AjaxCallBack;

/**
 * Also serves as the click listener for its own action-bar left button, which closes the screen.
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener{

	private ListView mListView;
	/**
	 * Replaced wholesale in CallBack.onSuccess; MyAdapter reads it on every call, so it always
	 * reflects the list parsed last.
	 */
	private List<ReportParser.ReportLST> mData = new ArrayList<ReportParser.ReportLST>();
	ProgressDialogHelper mProgressDialogHelper; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.root_report);	
		setupRootLayout();
	}
    
	private void setupRootLayout(){
		// setupView must run before setData, because setData shows the progress dialog that
		// setupView creates; in the reverse order mProgressDialogHelper would still be null.
		setupActionBar();
		setupView();
		setData();
	}
	
	private void setData(){
		ReportModel model = new ReportModel(this);

		Gson gson = new Gson();
		Utils.dateFormatYMD(new Date(2000, 1, 1).getTime());
		String endDate = "";
		// Fixed query filters for every request; maxRecordPer keeps its default of 20.
		model.setDataType("0");
		model.setResType("0");
		model.setBeginDateTime("2011-01-01");
		model.setEndDateTime(endDate);
		
		// The JSON of the model becomes the info part of the parameter, sent together with the
		// service name.
		String json = gson.toJson(model, ReportModel.class);
		
		BaseParam parm = new BaseParam();
		parm.putService("GET_HEALTH_REPORT");
		parm.putInfo(json);	
		// Shown before the post and dismissed in both the success and the failure path of
		// CallBack.
		mProgressDialogHelper.showLoading("\u6570\u636e\u52a0\u8f7d\u4e2d...");
		AToolHttp http = new AToolHttp();
		http.post("http://203.0.113.10:29203/api/mCloud?", parm, new CallBack());		
		
	}
  
	private void setupView(){
		mProgressDialogHelper = new ProgressDialogHelper(this);
		mListView = (ListView) findViewById(R.id.listView1);
	}

	private void setupActionBar(){
		getActivityHelper().setActionBarTitle("\u5065\u5eb7\u62a5\u544a");
		getActivityHelper().setupActionLeftButton("\u8fd4\u56de", this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.actionbar_left_btn:
			finish();
			break;
		}
	}
	
	/**
	 * Request body for the report query; Gson reads its fields, so renaming one changes the JSON
	 * key the server receives.
	 */
	public class ReportModel extends BaseRequest{
		public String beginDateTime; // 开始时间
		public String endDateTime; // 结束时间（格式举例：2015-01-01
									// 00:00:00）
		public int maxRecordPer = 20; // 每页记录数(不填默认为10)
		public String dataType = ""; // 是否对数据格式解析（0：是，1：否）,对应
		public String resType = ""; // 0：标准格式，1：格式文本 输出

		public ReportModel(Context ctx) {
			super(ctx);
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

		public int getMaxRecordPer() {
			return maxRecordPer;
		}

		public void setMaxRecordPer(int maxRecordPer) {
			this.maxRecordPer = maxRecordPer;
		}

		public String getDataType() {
			return dataType;
		}

		public void setDataType(String dataType) {
			this.dataType = dataType;
		}

		public String getResType() {
			return resType;
		}

		public void setResType(String resType) {
			this.resType = resType;
		}
	}


	
	/**
	 * Handles the post's outcome: on success it parses the response into mData and attaches a
	 * fresh adapter; on failure it only closes the dialog and shows a toast.
	 */
	private class CallBack extends AjaxCallBack<String>{
		public void onSuccess(String t){
			super.onSuccess(t);
			System.out.println("json = "+ t);
			mProgressDialogHelper.dismissDialog();
			ReportParser parser = new ReportParser();
			mData = (List<ReportParser.ReportLST>) parser.parser(t);
			// A new adapter is built after mData is replaced, so the list shows the freshly parsed
			// rows.
			mListView.setAdapter(new MyAdapter());
			if(parser.status == BaseParser.SUCCESS_CODE){
				
			}else{
			
			}
		};
	
		public void onFailure(Throwable t, int errorNo, java.lang.String strMsg){
			super.onFailure(t, errorNo, strMsg);
			mProgressDialogHelper.dismissDialog();
			Utils.Toast(ReportActivity.this, "请求失败,请检查当前网络...");
		};
		
	}
	
	/**
	 * Reads mData directly rather than a copy, so it must be recreated or notified whenever mData
	 * is swapped.
	 */
	private class MyAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; ids are not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ReportParser.ReportLST data = mData.get(position);
			// Inflates a row only when no recycled view is passed in; otherwise the recycled view
			// is reused and its text views are overwritten below.
			if(convertView == null){
				convertView = LayoutInflater.from(ReportActivity.this).inflate(R.layout.item_freedback_listitem, null);
			}
			TextView txtDay = (TextView) convertView.findViewById(R.id.txtDay);
			TextView send_time = (TextView) convertView.findViewById(R.id.action_settings);
			TextView txtText = (TextView) convertView.findViewById(R.id.txtText_jianyi);

			LinearLayout root_layout =(LinearLayout) convertView.findViewById(R.id.root_layout);
			String info = data.reportInfo;

			
			System.out.println("info = " + info);
			if((data != null) || !StringHelper.isText(info.trim())) {
				root_layout.setVisibility(View.VISIBLE);
			} else {
				root_layout.setVisibility(View.GONE);
			}
			
			String reportDateTime = data.reportDateTime;

			txtDay.setText(reportDateTime);
			String sendTime = data.sendDateTime;
			// Keeps only the first 10 characters of a longer send time; a 19-character date-time
			// value is cut down to its leading date part, while values of 10 characters or fewer
			// leave the view's text unchanged.
			if(StringHelper.isText(sendTime)&&sendTime.length()>10){
				sendTime = sendTime.substring(0, 10);
				send_time.setText(sendTime);
			}
			String reportInfo = data.reportInfo;
			txtText.setText(reportInfo);
			return convertView;
		}
	}
	
	
}
